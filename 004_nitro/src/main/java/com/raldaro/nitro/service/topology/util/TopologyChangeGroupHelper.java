/*
 * Builds, on demand, a tree of change-group data objects for everything reachable by containment
 * from the given roots within a time range. A private instance holds the settings and the result
 * list. Each root is re-fetched and walked depth-first through its containment properties. Each
 * object's change summary is bucketed into groups that are reused, nested under an ancestor's
 * group that is close in time, or added at top level. A stack of per-ancestor group lists is
 * shared across the walk and popped as it leaves each object, after which top-level groups are
 * sorted and counts are filled in recursively.
 */
package com.raldaro.nitro.service.topology.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyServiceInterface;
import com.raldaro.nitro.service.topology.CoreSchemaConstants;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.data.wcfdo.Type;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

/**
 * This class is responsible for creating the change groups that are not
 * currently stored in the model.  They must be created on the fly for
 * requests from the UI.
 */
public class TopologyChangeGroupHelper implements CoreSchemaConstants {
    private final static LogCategory CAT = LogCategory.getInstance(TopologyChangeGroupHelper.class);

    /**
     * First segment of every generated group unique id.
     */
    public final static String ROOT_PATH_CHANGE_GROUP = "changeGroup";

    private final TopologyServiceInterface mTopologyService;

    private final Collection<TopologyObject> mRootObjs;

    private final SpecificTimeRange mTimeRange;
    private final long mGroupWidth;

    private final TopologyType mChangeGroupType;

    /**
     * Holds top-level groups only; a group nested under an ancestor's group lives in that group's
     * "subgroups" list instead.
     */
    private final List<DataObject> mChangeGroups;

    /**
     * Reset for each root in getChangeGroups and read by createChangeGroup, so every group id
     * carries its root, range and width.
     */
    private String mUniqueIdPrefix;


    public static List<DataObject> getTopologyChangeGroups(TopologyServiceInterface topSrv,
                                                           Collection<TopologyObject> rootObjs,
                                                           SpecificTimeRange timeRange,
                                                           long groupWidth) {

        // Returns before any helper or type lookup exists when there is nothing to walk.
        if(rootObjs == null || rootObjs.isEmpty()) {
            return Collections.emptyList();
        }

        TopologyChangeGroupHelper helper = new TopologyChangeGroupHelper(topSrv, rootObjs, timeRange, groupWidth);

        return helper.getChangeGroups();
    }


    private TopologyChangeGroupHelper(TopologyServiceInterface topSrv,
                                      Collection<TopologyObject> rootObjs,
                                      SpecificTimeRange timeRange,
                                      long groupWidth) {
        mTopologyService = topSrv;

        mRootObjs = rootObjs;

        if(timeRange != null) {
            mTimeRange = timeRange;
        }
        else {
            // With no range given, the window is the last hour up to now.
            mTimeRange = new SpecificTimeRange(new Date(System.currentTimeMillis() - 60L * 60L * 1000L),
                    new Date(),
                    0L,
                    500);
        }

        mGroupWidth = groupWidth;

        // Looked up once per request; every group created below is of this type.
        mChangeGroupType = mTopologyService.getType("TopologyChangeGroup");
        mChangeGroups = new ArrayList<DataObject>();
    }


    private List<DataObject> getChangeGroups() {

        for(TopologyObject obj : mRootObjs) {

            // Example: root "r1", range 1000 to 5000 and width 200 give
            // "/changeGroup/r1/1000/5000/200".
            mUniqueIdPrefix = "/" + ROOT_PATH_CHANGE_GROUP + "/" + obj.getUniqueId() + "/" +
                    mTimeRange.getStart().getTime() + "/" + mTimeRange.getEnd().getTime() + "/" + mGroupWidth;

            // The root is re-fetched by id, and a null result ends the walk at once in
            // traverseContainment; each root gets a fresh path and group stack, so no nesting
            // crosses roots.
            obj = mTopologyService.getObject(obj.getUniqueId());

            traverseContainment(obj, new ArrayList<TopologyObject>(), new ArrayList<List<DataObject>>());
        }

        // Only the top-level list is ordered, by timestamp ascending; subgroups keep the order
        // they were added in.
        Collections.sort(mChangeGroups, new Comparator<DataObject>() {
            @Override
            public int compare(DataObject o1, DataObject o2) {
                return o1.getDate("timestamp").compareTo(o2.getDate("timestamp"));
            }
        });

        // Counts are filled only after every group exists, because aggregates depend on complete
        // subgroup lists.
        for(DataObject changeGroup : mChangeGroups) {
            populateChangeCounts(changeGroup);
        }

        return mChangeGroups;
    }

    /**
     * path is the current ancestor chain, used for cycle detection; parentChanges is a stack with
     * one list per object on the chain that produced groups, each list holding only that object's
     * groups.
     */
    private void traverseContainment(TopologyObject object, List<TopologyObject> path, List<List<DataObject>> parentChanges) {
        if(object == null) {
            return;
        }

        // Only the current chain is checked, so an object reached by two separate branches is
        // visited twice, but a loop back to an ancestor stops here.
        if(path.contains(object)) {
            CAT.debug("Encountered cycle in the containment hierarchy: " + path);
            return;
        }

        // This object's groups are built before its children are visited, so the children's groups
        // can nest under them.
        createChangeGroups(object, parentChanges);

        path.add(object);

        for(Property property : object.getTopologyType().getProperties()) {
            // Only containment properties whose values are topology objects are followed; all
            // other properties are skipped.
            if (property.isContainment() && TopologyObject.class.isAssignableFrom(property.getType().getInstanceClass())) {
                if (property.isMany()) {
                    List<TopologyObject> children = object.getList(property);
                    for (TopologyObject child : children) {
                        traverseContainment(child, path, parentChanges);
                    }
                } else {
                    TopologyObject child = (TopologyObject) object.get(property);
                    if (child != null) {
                        traverseContainment(child, path, parentChanges);
                    }
                }
            }
        }

        // Removes this object so the path is back to what the caller passed in.
        path.remove(path.size() - 1);

        // Drops this object's own level if it pushed one, so siblings and later objects nest only
        // under their real ancestors; get(0) always finds an element because createChangeGroup
        // pushes every list with a group already in it.
        if(!parentChanges.isEmpty() &&
                parentChanges.get(parentChanges.size() - 1).get(0).getDataObject("topologyObject").getUniqueId().equals(object.getUniqueId())) {
            parentChanges.remove(parentChanges.size() - 1);
        }
    }

    /**
     * Walks the changes in list order and puts each run of consecutive changes with the same
     * timestamp into one group, chosen by searching the stack from the innermost level outward.
     */
    private void createChangeGroups(TopologyObject object, List<List<DataObject>> parentChanges) {

        List<DataObject> changes = object.getList("changeSummary", mTimeRange);

        int index = 0;

        while(index < changes.size()) {
            DataObject change = changes.get(index);

            Date changeTime = change.getDate("timestamp");

            DataObject changeGroup = null;

            // The top of the stack is this object's own list once it has a group, so an own group
            // within the width is reused before any ancestor's; within a level, the first group in
            // list order that fits wins.
            for(int i = parentChanges.size() - 1; i >= 0; i--) {
                List<DataObject> parentChangeGroups = parentChanges.get(i);

                for(DataObject parentChangeGroup : parentChangeGroups) {

                    Date parentChangeTime = parentChangeGroup.getDate("timestamp");

                    // Example with width 5000: a parent group at 10000 and a change at 13000
                    // differ by 3000, so the change nests under that group; a change at 16000
                    // differs by 6000 and does not match it.
                    if(Math.abs(changeTime.getTime() - parentChangeTime.getTime()) <= mGroupWidth) {

                        changeGroup = createChangeGroup(object, changeTime, parentChangeGroup, parentChanges);
                        break;
                    }
                }

                if(changeGroup != null) {
                    break;
                }
            }

            // When no group at any level is within the width, the change starts a new top-level
            // group.
            if(changeGroup == null) {
                changeGroup = createChangeGroup(object, changeTime, null, parentChanges);
            }

            List<DataObject> groupChanges = changeGroup.getList("changes");

            // The first change is always added, so index advances on every pass and the outer loop
            // ends; only immediately following changes whose timestamp equals changeTime join the
            // same group.
            do {
                groupChanges.add(changes.get(index));

                index++;
            } while(index < changes.size() && changes.get(index).getDate("timestamp").equals(changeTime));
        }
    }

    /**
     * When parentGroup belongs to the same object it is returned as is, so close changes of one
     * object share a single group instead of nesting under themselves.
     */
    private DataObject createChangeGroup(TopologyObject object, Date time, DataObject parentGroup, List<List<DataObject>> parentChanges) {

        if(parentGroup != null && parentGroup.getDataObject("topologyObject").getUniqueId().equals(object.getUniqueId())) {
            return parentGroup;
        }

        DataObject changeGroup = mTopologyService.createDataObject(mChangeGroupType);

        // The id is the root prefix plus the object id and the time of the group's first change.
        changeGroup.setUniqueId(mUniqueIdPrefix + "/" + object.getUniqueId() + "/" + time.getTime());
        changeGroup.set("topologyObject", object);
        changeGroup.set("timestamp", time);

        if(parentGroup != null) {
            parentGroup.getList("subgroups").add(changeGroup);
        }
        else {
            mChangeGroups.add(changeGroup);
        }

        // The new group joins this object's level if that level is on top; otherwise a new level
        // is pushed for it.
        if(!parentChanges.isEmpty() &&
                parentChanges.get(parentChanges.size() - 1).get(0).getDataObject("topologyObject").getUniqueId().equals(object.getUniqueId())) {
            parentChanges.get(parentChanges.size() - 1).add(changeGroup);
        }
        else {
            List<DataObject> groups = new ArrayList<DataObject>();
            parentChanges.add(groups);
            groups.add(changeGroup);
        }

        return changeGroup;
    }

    /**
     * Returns the group's own changes plus all of its descendants'. Example: 2 own changes with
     * subgroups aggregating 3 and 1 give changeCount 2 and aggregateChangeCount 6.
     */
    private int populateChangeCounts(DataObject changeGroup) {

        int changeCount = changeGroup.getList("changes").size();

        changeGroup.set("changeCount", changeCount);

        Iterator iter = changeGroup.getList("subgroups").iterator();
        while(iter.hasNext()) {
            DataObject childGroup = (DataObject)iter.next();
            changeCount += populateChangeCounts(childGroup);
        }

        changeGroup.set("aggregateChangeCount", changeCount);

        return changeCount;
    }
}
