/*
 * Serves the group grid to the admin UI, using the "group" data owner taken from the application
 * context. It filters and sorts that owner's rows and reports which buttons are enabled for the
 * current selection. It also applies commands and user or role membership changes to the selected
 * groups. Every change goes through the owner's security service, and afterwards the user, role,
 * object and group owners are invalidated so their grids rebuild. Each public action catches every
 * Throwable and turns a failure into its result string instead of throwing.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.AbstractGridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServer;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.util.CollectionFactory;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.RuntimeMBeanException;
import javax.servlet.ServletContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class GroupServer extends GridServer {

	private static final LogCategory CAT = LogCategory.getInstance(GroupServer.class);

	public GroupServer() {
		super();
		// Looked up once per server; every method below casts it to GroupGridDataOwner to reach
		// its security service.
		mGridDataOwner = getOwnerFromApplicationContext("group");
	}

    @Override
    protected boolean filterPasses(GridDataRow row) {
		SecGroupBean bean = (SecGroupBean) row;
		// A row must pass every active filter. A filter on a column index not listed below rejects
		// the row outright, so such a filter empties the grid. Example: filters {0:"adm"} keep a
		// group named "Admins", and adding {3:"hide"} drops it if it is hidden.
		for (Map.Entry<Integer, String> entry : mColumnFilters.entrySet()) {
			switch(entry.getKey()) {
			default:
				CAT.debug("Could not filter by the column " + entry.getKey());
				return false;
			case 0: if (!stringContains(bean.getName(), entry.getValue())) return false; break;
			case 1: if (!stringContains(bean.getUserNames(), entry.getValue())) return false; break;
			case 2: if (!stringContains(bean.getRoleNames(), entry.getValue())) return false; break;
			// Column 3 is not a text match: only the value "hide" drops hidden groups, and any
			// other value keeps every row.
			case 3: if ((bean.getHidden()) && entry.getValue().equals("hide")) return false; break;
			case 4: if (!stringContains(bean.getType(), entry.getValue())) return false; break;
			}
		}
		return true;
	}

    @Override
    protected int compareRows(GridDataRow rowA, GridDataRow rowB) {
		SecGroupBean groupA = (SecGroupBean) rowA;
		SecGroupBean groupB = (SecGroupBean) rowB;
		// Sort columns are numbered differently from filter columns: here 3 is the type, while for
		// filters 3 is the hidden flag and 4 the type. An unknown column compares every pair as
		// equal.
		switch(getSortColumn()) {
		default:
			CAT.debug("Could not sort by the column " + getSortColumn());
			return 0;
		case 0: return groupA.getName().compareToIgnoreCase(groupB.getName());
		case 1: return groupA.getUserNames().compareToIgnoreCase(groupB.getUserNames());
		case 2: return groupA.getRoleNames().compareToIgnoreCase(groupB.getRoleNames());
		case 3: return groupA.getType().compareToIgnoreCase(groupB.getType());
		}
	}

    @Override
    public Class<? extends GridDataRow> getRowClass() {
		return SecGroupBean.class;
	}

    @Override
    public String[] getButtonFlagNames() {
		return new String[]{"Delete", "Hide", "Show"};
	}

    @Override
    public String[] getPerRowDataNames() {
		return new String[]{"Name", "Type"};
	}

    @Override
    protected void fillSelectionReportFields(JSONObject jsonObject, int totalRowsSelected, GridDataRow singleRow) {
		 GroupGridDataOwner groupGridDataOwner = (GroupGridDataOwner) mGridDataOwner;
		 ISecurityService secService = groupGridDataOwner.mSecurityService;
		 // Both edit buttons are enabled only when the caller may execute the resource with this
		 // fixed id and at least one row is selected.
		 boolean canAdminSecurity = (secService.checkResourceAccess("c11aa55c-cb7a-4e94-9069-02d17ee20161", "execute"))
		     && (totalRowsSelected > 0);
		 addButtonFlag(jsonObject, "EditUsers", canAdminSecurity, true);
		 addButtonFlag(jsonObject, "EditRoles", canAdminSecurity, true);
		 // userInfo and roleInfo list every user and every role, each passed to getPerListFlags
		 // with the name of the membership check to apply to it.
		 jsonObject.accumulate("userInfo", getPerUserFlags(secService));
		 jsonObject.accumulate("roleInfo", getPerRoleFlags(secService));
	}

	private JSONArray getPerUserFlags(ISecurityService secService) {
		List<SecUser> users = SecurityHelper.findAllUsers(secService);
		List<AbstractGridServer.TristateItem> items = new ArrayList<AbstractGridServer.TristateItem>();
		for (SecUser user : users) {
		    items.add(new AbstractGridServer.TristateItem(user.getId(), user.getName()));
		}
		return getPerListFlags(items, "containsUserId");
	}

	private JSONArray getPerRoleFlags(ISecurityService secService) {
		List<SecRole> roles = SecurityHelper.findAllRoles(secService);
		List<AbstractGridServer.TristateItem> items = new ArrayList<AbstractGridServer.TristateItem>();
		for (SecRole role : roles) {
		    items.add(new AbstractGridServer.TristateItem(role.getId(), role.getName()));
		}
		return getPerListFlags(items, "containsRoleId");
	}

	@Override
    public String controlSelectedRows(String command) {
		JSONObject result = new JSONObject();
		CAT.debug("At controlSelectedRows with " + mVisibleRows.size() + " visible rows!");
		try {
			GroupGridDataOwner groupGridDataOwner = (GroupGridDataOwner) mGridDataOwner;
			RoleGridDataOwner roleGridDataOwner = (RoleGridDataOwner) getOwnerFromApplicationContext("role");
			UserGridDataOwner userGridDataOwner = (UserGridDataOwner) getOwnerFromApplicationContext("user");
			ObjectGridDataOwner objectGridDataOwner = (ObjectGridDataOwner) getOwnerFromApplicationContext("object");
			ISecurityService secService = groupGridDataOwner.mSecurityService;
			// The command names a security service method taking a single SecGroup.
			Method method = secService.getClass().getMethod(command, SecGroup.class);
			boolean dirty = false;
			for (GridServerRow selectedRow : getSelectedRows()) {
				SecGroupBean groupBean = (SecGroupBean) selectedRow.getDataRow();
				// The group is read again by id so the command acts on the service's current copy,
				// not on the bean held by the grid.
				SecGroup group = secService.findGroupById(groupBean.getId());
				method.invoke(secService, group);
			    // Only deleteGroup removes the row from the group owner and marks the other grids
			    // stale; any other command changes no owner here.
			    if ("deleteGroup".equals(method.getName())) {
				groupGridDataOwner.recordDeleted(groupBean.getId());
				dirty = true;
			    }
			}
			// The other owners are invalidated once after the loop, not once per deleted group.
			if (dirty) {
			    roleGridDataOwner.invalidateAll();
			    userGridDataOwner.invalidateAll();
			    objectGridDataOwner.invalidateAll();
			}
			result.accumulate("state", "success");
		} catch (Throwable t) {
			CAT.errorUnexpected(t.toString(), t);
			result.accumulate("state", "error");
			result.accumulate("message", t.toString());
		}
		return result.toString();
	}

	public String updateUsers(List<Map<String, String>> assignments, ServletContext servletContext) {
		String result = "Failure!";
		try {
			ISecurityService securityService = SecurityHelper.getSecurityService(servletContext);
			for (GridServerRow selectedRow : getSelectedRows()) {
				SecGroupBean secGroupBean = (SecGroupBean) selectedRow.getDataRow();
				SecGroup secGroup = securityService.forUpdate(secGroupBean.getSecGroup());
				// The new set starts from the current members, so the assignments change only the
				// users they list.
				Set<SecUser> groupUsers = CollectionFactory.getSet();
				groupUsers.addAll(secGroup.getSecUsers());
				// "t" adds the user, "f" removes it, anything else leaves it as is.
				for (Map<String, String> assignment : assignments) {
					SecUser user = securityService.findUserById(assignment.get("id"));
					String value = assignment.get("value");
					// Each assignment needs a "value" entry; a missing one throws and ends in the
					// catch below, leaving earlier groups already stored.
					if (value.equals("t")) {
						groupUsers.add(user);
					} else if (value.equals("f")) {
						groupUsers.remove(user);
					}
				}
				secGroup.setSecUsers(groupUsers);
				securityService.storeGroup(secGroup);
				// Stored and invalidated per selected group. The user, role and object grids are
				// rebuilt entirely, but only this group's row is refreshed.
				securityService.flagRolesUpdated();
				SecurityHelper.getUserGridDataOwner(servletContext).invalidateAll();
				SecurityHelper.getRoleGridDataOwner(servletContext).invalidateAll();
				SecurityHelper.getGroupGridDataOwner(servletContext).invalidate(secGroup.getId());
				SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();
			}
			result = "Success!";
		} catch(RuntimeMBeanException r) {
			Throwable e = r.getCause();
			CAT.errorUnexpected(e.toString(), r);
			result = e.getMessage();
		} catch (Throwable e) {
			CAT.errorUnexpected(e.toString(), e);
			result = e.getMessage();
		}
		return result;
	}

	public String updateRoles(List<Map<String, String>> assignments, ServletContext servletContext) {
		String result = "Failure!";
		try {
			ISecurityService securityService = SecurityHelper.getSecurityService(servletContext);
			for (GridServerRow selectedRow : getSelectedRows()) {
				SecGroupBean secGroupBean = (SecGroupBean) selectedRow.getDataRow();
				SecGroup secGroup = securityService.forUpdate(secGroupBean.getSecGroup());
				// Works like updateUsers, applying "t" and "f" assignments to the group's roles
				// instead of its users.
				Set<SecRole> groupRoles = CollectionFactory.getSet();
				groupRoles.addAll(secGroup.getSecRoles());
				// "t" adds the role, "f" removes it, anything else leaves it as is.
				for (Map<String, String> assignment : assignments) {
					SecRole role = securityService.findRoleById(assignment.get("id"));
					String value = assignment.get("value");
					if (value.equals("t")) {
						groupRoles.add(role);
					} else if (value.equals("f")) {
						groupRoles.remove(role);
					}
				}
				secGroup.setSecRoles(groupRoles);
				securityService.storeGroup(secGroup);
				securityService.flagRolesUpdated();
				SecurityHelper.getUserGridDataOwner(servletContext).invalidateAll();
				SecurityHelper.getRoleGridDataOwner(servletContext).invalidateAll();
				SecurityHelper.getGroupGridDataOwner(servletContext).invalidate(secGroup.getId());
				SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();
			}
			result = "Success!";
		} catch(RuntimeMBeanException r) {
			Throwable e = r.getCause();
			CAT.errorUnexpected(e.toString(), r);
			result = e.getMessage();
		} catch (Throwable e) {
			CAT.errorUnexpected(e.toString(), e);
			result = e.getMessage();
		}
		return result;
	}
}
