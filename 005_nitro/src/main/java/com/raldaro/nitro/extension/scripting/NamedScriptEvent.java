package com.raldaro.nitro.extension.scripting;

import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;

/**
 * Class for returning details about Controller Plugin script changes.
 */
public interface NamedScriptEvent
{
    /**
     * Script operation.
     * 
     * @return action
     */
    NamedScriptEventType getEventType();

    /**
     * Script
     * 
     * @return script
     */
    NamedScript getScript();
}
