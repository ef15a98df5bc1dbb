/*
 * Prepares a topology browsing page. Execute asks the UI query service for the topology root and
 * wraps it into a model node tree. It then collects every descendant type of the "TopologyObject"
 * type from the topology service for the view. Both services come in through the setters and must
 * be set before execute. Any exception, whether MBean-wrapped or not, is logged as unexpected and
 * yields ERROR.
 */
package com.raldaro.nitro.admin.ui.xwork.action.model;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.model.ModelNode;
import com.raldaro.nitro.admin.ui.data.model.TopologyModelData;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;

import java.util.Set;

import javax.management.RuntimeMBeanException;

public class ViewTopologyAction
    extends QuestActionSupport
{
    private static final LogCategory CAT = LogCategory.getInstance(ViewTopologyAction.class);

    /**
     * Both fields stay null until execute reaches them, so a failure part way can leave mRootNode
     * set while mTopologyTypes is still null.
     */
    private ModelNode mRootNode;
    private Set<TopologyType> mTopologyTypes;

    private transient UIQueryServiceMBean mUIQueryService;
    private transient TopologyServiceMBean mTopologyService;

    public ModelNode getHeadNode()
    {
        return mRootNode;
    }

    public Set<TopologyType> getTopologyTypes()
    {
        return mTopologyTypes;
    }

    @Override
    public String execute()
    {
        try
        {
            // The cast expects the query service to return a TopologyObject; any other type throws
            // ClassCastException, which the Throwable handler turns into ERROR.
            TopologyObject dataObject = (TopologyObject) mUIQueryService.retrieveTopologyRoot();
            // Logs the runtime class of the root at info level before the tree is built.
            CAT.log("info", new Object[]{dataObject.getClass()});
            mRootNode = TopologyModelData.makeModelForTopology("Models", "models", dataObject, 1);
            TopologyType type = mTopologyService.getType("TopologyObject");
            mTopologyTypes = mTopologyService.getDescendentTypes(type);
            return SUCCESS;
        }
        catch (RuntimeMBeanException m)
        {
            CAT.errorUnexpected("ViewTopologyAction: " + m, m);
            return ERROR;
        }
        catch (Throwable th)
        {
            CAT.errorUnexpected("ViewTopologyAction: " + th, th);
            return ERROR;
        }
    }

    public void setUiqueryService(UIQueryServiceMBean uiQueryService)
    {
        mUIQueryService = uiQueryService;
    }

    public void setTopologyService(TopologyServiceMBean topologyService)
    {
        mTopologyService = topologyService;
    }

}
