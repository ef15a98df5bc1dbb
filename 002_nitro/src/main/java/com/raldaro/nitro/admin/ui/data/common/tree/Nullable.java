package com.raldaro.nitro.admin.ui.data.common.tree;

/**
 * The Nullable interface defines the ability to identify null models.
 * 
 */
public interface Nullable
{
    /**
     * Indicates if the model is null.
     * 
     * @return true if null, false otherwise.
     */
    public boolean isNull();
}
