/*
 * Builds the data for a model-editing page. Execute reads the user-driven models from the topology
 * service and turns them into a node tree, then computes two JSON strings: one for topology types
 * and one for type identity fields. The getters hand these to the view. All three services must be
 * set through the setters before execute runs, because execute passes them straight on. Any
 * failure is logged at info level and gives ERROR, and fields that were not yet reached stay
 * unset.
 */
package com.raldaro.nitro.admin.ui.xwork.action.model;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.model.ModelNode;
import com.raldaro.nitro.admin.ui.data.model.TopologyModelData;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.uiquery.UIQueryServiceMBean;

import java.util.List;

import javax.management.RuntimeMBeanException;

public class EditModelsAction
    extends QuestActionSupport
{
    private static final LogCategory CAT = LogCategory.getInstance(EditModelsAction.class);

    /**
     * Stays null until execute gets past the tree-building step, and is exposed to the view as the
     * head node.
     */
    private transient ModelNode mRootNode;

    private String mTopologyTypesJSON;
    private String mTypeIdentityFieldsJSON;

    protected transient RegistryServiceInterface mRegistryService;
    private transient UIQueryServiceMBean mUIQueryService;
    private transient TopologyServiceMBean mTopologyService;

    public ModelNode getHeadNode()
    {
        return mRootNode;
    }

    public String getTopologyTypesJSON()
    {
        return mTopologyTypesJSON;
    }

    public String getTypeIdentityFieldsJSON()
    {
        return mTypeIdentityFieldsJSON;
    }

    @Override
    public String execute()
    {
        try
        {
            List<TopologyObject> models = TopologyModelData.getUserDrivenModels(mTopologyService);
            // The root label is the action's localized text for "models"; the model list is passed
            // on unchanged together with the literal values shown.
            mRootNode = TopologyModelData.loadList(getText("models"), "<models>", models, 3);
            mTopologyTypesJSON = TopologyModelData.computeTopologyTypesJSON(mTopologyService);
            mTypeIdentityFieldsJSON = TopologyModelData.computeTypeInformationJSON(mTopologyService, mUIQueryService, mRegistryService);
            return SUCCESS;
        }
        catch (RuntimeMBeanException m)
        {
            // For an MBean-wrapped failure, the message names the wrapped cause rather than the
            // wrapper.
            CAT.log("info", new Object[]{"Execute: " + m.getCause() + "."}, m);
            return ERROR;
        }
        catch (Throwable t)
        {
            CAT.log("info", new Object[]{"Execute: " + t}, t);
            return ERROR;
        }
    }

    public void setRegistryService(RegistryServiceInterface rs)
    {
        mRegistryService = rs;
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
