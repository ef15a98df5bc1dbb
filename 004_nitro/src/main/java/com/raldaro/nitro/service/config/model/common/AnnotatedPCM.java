/*
 * Extends the persistable config model with annotation strings attached to ConfigVariables, and
 * with a map of descriptive annotations keyed by string paths that is derived from them. Callers
 * tag variables through annotateConfigVariable and then call syncConfigVariables with a root. When
 * that root carries the save-selected annotation and is a table, the first-cell values of the
 * saved rows become descriptive entries, and then the parent re-encodes the data. Only that sync
 * rebuilds the descriptive map.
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

/**
 * This subclass of PersistableConfigModel allows for data annotations useful for
 * different agent loading scenarios.
 *
 */
public class AnnotatedPCM extends PersistableConfigModel implements Versionable, CartridgeDeployable
{
    /**
     * An annotation on a table root that makes syncConfigVariables scan the root's rows.
     */
    public final static String sSaveSelectedPrimaryASPAnnotation = "SAVE-SELECTED-PRIMARY-ASP";
    /**
     * A row's cell at index 2 must carry this annotation for the row to be saved; it is also the
     * value stored with each descriptive entry.
     */
    public final static String sSaveAnnotation = "SAVE";   
    
    /**
     * Keyed by the ConfigVariable object, so a second annotation on the same variable replaces the
     * first.
     */
    private Map<ConfigVariable, String> mAnnotations;
    /**
     * Insertion order follows row order, and rows with equal first-cell values collapse into one
     * key because List equality compares contents.
     */
    private Map<List<String>, String> mDescriptiveAnnotations;
   
    /**
     * default constructor
     */
    public AnnotatedPCM()
    {
        super();
        mAnnotations = new LinkedHashMap<ConfigVariable, String>(4);
        mDescriptiveAnnotations = new LinkedHashMap<List<String>, String>(4);
    }
   
    public AnnotatedPCM(String adapter, String agentType, String encodingSystem, String encodedData)
    {
        super(adapter, agentType, encodingSystem,encodedData);
        mAnnotations = new LinkedHashMap<ConfigVariable, String>(4);
        mDescriptiveAnnotations = new LinkedHashMap<List<String>, String>(4);
    }

    /**
     * Copies the persisted fields from other, but the annotation maps start empty, so annotations
     * are not carried over.
     */
    public AnnotatedPCM(PersistableConfigModel other)
    {
        super();
        copyOther(other);

        mAnnotations = new LinkedHashMap<ConfigVariable, String>(4);
        mDescriptiveAnnotations = new LinkedHashMap<List<String>, String>(4);
    }
    
    public void annotateConfigVariable(ConfigVariable var, String annotation)
    {
        mAnnotations.put(var, annotation);
    }

    @Override
    public PersistableConfigModel syncConfigVariables(ConfigVariable annotatedVarRoot)
    {
        // Cleared first so that entries from an earlier root never survive, even when this root
        // has no annotation.
        mDescriptiveAnnotations.clear();
        
        String rootAnno = mAnnotations.get(annotatedVarRoot);
        if(rootAnno != null && rootAnno.equals(sSaveSelectedPrimaryASPAnnotation))
        {
            if (annotatedVarRoot instanceof ConfigTable)
            {
                ConfigTable root = (ConfigTable)annotatedVarRoot;
                for(ConfigTableRow row : root.getRows())
                {
                    // Example: a row whose cell 2 variable was annotated "SAVE" and whose cell 0
                    // holds "host1" yields the entry ["host1"] -> "SAVE".
                    String checkbox = mAnnotations.get(row.getCellAtIndex(2).getConfigVariable());
                    if(checkbox != null && checkbox.equals(sSaveAnnotation))
                    {
                        // Cell 0 must hold a ConfigString, or this cast throws ClassCastException.
                        ConfigString cstr = (ConfigString)row.getCellAtIndex(0).getConfigVariable();
                        if(cstr != null)
                        {
                            // Record the value of the first cell of each saved row as a single-element path
                            List<String> simplePath = new ArrayList<String>(1); 
                            simplePath.add(cstr.getValue());
                            mDescriptiveAnnotations.put(simplePath, sSaveAnnotation);
                        }
                    }
                }
            }
        }
        
        // The parent drops the cached object tree and encodes the root into the encoded data.
        return super.syncConfigVariables(annotatedVarRoot);
    }
    
    /**
     * Grab descriptive annotations, must explicitly call syncConfigVariables(..) to get up-to-date descriptions.
     * @return read-only map of descriptive annotations
     */
    public Map<List<String>, String> getDescriptiveAnnotations()
    {
        // The map returned is a live view, so a later sync changes what it shows.
        return Collections.unmodifiableMap(mDescriptiveAnnotations);
    }
    
}
