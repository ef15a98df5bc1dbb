/*
 * Wraps a config model root that is either an Fgl4ConfigObject or an Asp. It stores the root in
 * the matching field and returns it from getRoot.
 */
package com.raldaro.nitro.service.config.model.common;

import com.raldaro.nitro.service.config.model.agent.fgl4.Asp;
import com.raldaro.nitro.service.config.model.agent.fgl4.Fgl4ConfigObject;

public class ConfigModelRootWrapper
{
    private Fgl4ConfigObject mFgl4Root = null;

    private Asp mFgl4Asp = null;

    public ConfigModelRootWrapper()
    {
    }

    public ConfigModelRootWrapper(ConfigModelObject rootObject)
    {
        this();
        if (rootObject instanceof Fgl4ConfigObject)
        {
            mFgl4Root = (Fgl4ConfigObject) rootObject;
            // An Fgl4ConfigObject root is flattened once, when it is wrapped. Any other type
            // leaves both fields null, so getRoot returns null.
            mFgl4Root.flatten();
        }
        else if (rootObject instanceof Asp)
        {
            mFgl4Asp = (Asp) rootObject;
        }
    }

    public ConfigModelObject getRoot()
    {
        if (mFgl4Root != null)
        {
            return mFgl4Root;
        }
        else if (mFgl4Asp != null)
        {
            return mFgl4Asp;
        }
        else
        {
            return null;
        }
    }
}
