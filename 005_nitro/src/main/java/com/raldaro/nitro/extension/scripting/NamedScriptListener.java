package com.raldaro.nitro.extension.scripting;

/**
 * Listener for changes to named scripts.
 */
public interface NamedScriptListener
{
    /**
     * Listener method for named controller plugin changes.
     *
     * @param event the script change event
     */
    void onChange(NamedScriptEvent event);
}
