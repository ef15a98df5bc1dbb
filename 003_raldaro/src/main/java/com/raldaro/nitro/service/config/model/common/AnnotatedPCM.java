package com.raldaro.nitro.service.config.model.common;

import com.raldaro.nitro.service.CartridgeDeployable;
import com.raldaro.nitro.service.Versionable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A PersistableConfigModel sub-class that allows dynamic annotation and provides the syncConfigVariables API to apply
 * annotations and push bindings.
 */
public class AnnotatedPCM extends PersistableConfigModel implements Versionable, CartridgeDeployable
{

    private static final long serialVersionUID = -175592500062185126L;

    /** A special FGL annotation that specifies that the primary ASP session has selected the secondary ASPs directly */
    public static final String sSaveSelectedPrimaryASPAnnotation = "SAVE-SELECTED-PRIMARY-ASP";

    /** Denotes that this node in the parsed document should be flattened into the FGL4 document being saved */
    public static final String sSaveAnnotation = "SAVE";

    /** The set of annotations applied to this agent config model prior to save */
    private Map<ConfigVariable, String> mAnnotations = new LinkedHashMap<ConfigVariable, String>(4);
    
    /** The set of annotations applied to this agent config model prior to save expressed in descriptive fashion */
    private Map<List<String>, String> mDescriptiveAnnotations = new LinkedHashMap<List<String>, String>(4);

    public AnnotatedPCM()
    {

    }

    public AnnotatedPCM(String knownConfigName, String agentType, String configEncodingSystem, String xmlAgentConfig)
    {
        super(knownConfigName, agentType, configEncodingSystem, xmlAgentConfig);
    }

    public AnnotatedPCM(PersistableConfigModel aPcm)
    {
        this.copyOther(aPcm);
    }

    /**
     * Associates a dynamic, in memory annotation to the specified ConfigVariable of this AnnotatedPCM
     * 
     * @param configVariable the ConfigVariable to associate the given annotation to
     * @param annotation the String-typed annotation to be associated to the given configVariable
     */
    public void annotateConfigVariable(ConfigVariable configVariable, String annotation)
    {
        // A second annotation for the same variable replaces the first.
        mAnnotations.put(configVariable, annotation);
    }

    /**
     * Applies internal data transformations to fit the node structure according to the given PersistableConfigModel,
     * then it applies bindings for any annotations 
     */
    @Override
    public PersistableConfigModel syncConfigVariables(ConfigVariable persistedConfigModelRootNode)
    {
        // Descriptive annotations are rebuilt on every sync, so results from an earlier root do
        // not carry over.
        mDescriptiveAnnotations.clear();
        
        // special treatment for the SAVE-SELECTED-PRIMARY-ASP annotation
        String rootVariableAnnotation = mAnnotations.get(persistedConfigModelRootNode);

        // Only a ConfigTable root annotated SAVE-SELECTED-PRIMARY-ASP is scanned; other roots go
        // straight to the standard sync.
        if (rootVariableAnnotation != null && rootVariableAnnotation.equals(sSaveSelectedPrimaryASPAnnotation)
            && (persistedConfigModelRootNode instanceof ConfigTable))
        {
            ConfigTable copyPrimaryASPSessionConfigTable = (ConfigTable) persistedConfigModelRootNode;
            for (ConfigTableRow aTableRow : copyPrimaryASPSessionConfigTable.getRows())
            {
                // Cell 2 of each row holds the per-ASP save flag; it is looked up by identity in
                // the annotations map, so the same ConfigVariable instance must have been
                // annotated.
                ConfigVariable piecewiseASPSavedFlagCV = aTableRow.getCellAtIndex(2).getConfigVariable();

                String piecewiseASPSavedFlag = mAnnotations.get(piecewiseASPSavedFlagCV);

                if (piecewiseASPSavedFlag != null && piecewiseASPSavedFlag.equals(AnnotatedPCM.sSaveAnnotation))
                {
                    // Cell 0 holds the ASP name; a row flagged SAVE yields a one-element path of
                    // that name mapped to SAVE.
                    ConfigString piecewiseASPVarCStr = (ConfigString) aTableRow.getCellAtIndex(0).getConfigVariable();
                    if (piecewiseASPVarCStr != null)
                    {
                        // found it
                        List<String> simplePath = new ArrayList<String>(1);
                        simplePath.add(piecewiseASPVarCStr.getValue());
                        mDescriptiveAnnotations.put(simplePath, AnnotatedPCM.sSaveAnnotation);
                    }
                }
            }
        }
        
        // standard treatment
        return super.syncConfigVariables(persistedConfigModelRootNode);
    }

    /**
     * Read-only view; it reflects the map filled by the latest syncConfigVariables call.
     */
    public Map<List<String>, String> getDescriptiveAnnotations()
    {
        return Collections.unmodifiableMap(mDescriptiveAnnotations);
    }
}
