/*
 * Extends a persistable config model with annotation strings per config variable, and derives from
 * them a map of descriptive annotations keyed by a path of names. Callers attach annotations with
 * annotateConfigVariable. syncConfigVariables then rebuilds the descriptive map from the root
 * table before handing off to the parent sync. getDescriptiveAnnotations gives a read-only view
 * that reflects only the most recent sync.
 */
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

public class AnnotatedPCM extends PersistableConfigModel implements Versionable, CartridgeDeployable
{
    private static final long serialVersionUID = -175592500062185126L;

    public static final String sSaveSelectedPrimaryASPAnnotation = "SAVE-SELECTED-PRIMARY-ASP";
    public static final String sSaveAnnotation = "SAVE";

    /**
     * Insertion-ordered; annotating the same variable again replaces its earlier annotation.
     */
    private LinkedHashMap<ConfigVariable, String> mAnnotations = new LinkedHashMap<ConfigVariable, String>(4);
    /**
     * Keys are name paths; this class only ever builds single-element paths.
     */
    private LinkedHashMap<List<String>, String> mDescriptiveAnnotations = new LinkedHashMap<List<String>, String>(4);

    public AnnotatedPCM()
    {
    }

    public AnnotatedPCM(
        String adapter,
        String agentType,
        String encodingSystem,
        String encodedData)
    {
        super(adapter, agentType, encodingSystem, encodedData);
    }

    public AnnotatedPCM(PersistableConfigModel other)
    {
        copyOther(other);
    }

    public void annotateConfigVariable(ConfigVariable variable, String annotation)
    {
        mAnnotations.put(variable, annotation);
    }

    @Override
    public PersistableConfigModel syncConfigVariables(ConfigVariable root)
    {
        // Cleared first so rows marked for saving in an earlier sync do not linger.
        mDescriptiveAnnotations.clear();

        String rootAnnotation = mAnnotations.get(root);

        // Descriptive entries are built only when the root itself is annotated
        // SAVE-SELECTED-PRIMARY-ASP and is a table.
        if (rootAnnotation != null && rootAnnotation.equals(sSaveSelectedPrimaryASPAnnotation))
        {
            if (root instanceof ConfigTable)
            {
                ConfigTable rootTable = (ConfigTable) root;

                for (ConfigTableRow row : rootTable.getRows())
                {
                    // Column 2 carries the SAVE marker and column 0 holds the name. For example, a
                    // row whose column 0 is "Main" with column 2 annotated SAVE yields the entry
                    // ["Main"] -> "SAVE".
                    String annotation = mAnnotations.get(row.getCellAtIndex(2).getConfigVariable());

                    if (annotation != null && annotation.equals(sSaveAnnotation))
                    {
                        ConfigString cstr = (ConfigString) row.getCellAtIndex(0).getConfigVariable();

                        if (cstr != null)
                        {
                            List<String> simplePath = new ArrayList<String>(1);
                            simplePath.add(cstr.getValue());

                            mDescriptiveAnnotations.put(simplePath, sSaveAnnotation);
                        }
                    }
                }
            }
        }

        // The parent sync runs after the descriptive map is rebuilt, whatever the annotations
        // were.
        return super.syncConfigVariables(root);
    }

    public Map<List<String>, String> getDescriptiveAnnotations()
    {
        // Read-only view of the live map, so later syncs show through it.
        return Collections.unmodifiableMap(mDescriptiveAnnotations);
    }
}
