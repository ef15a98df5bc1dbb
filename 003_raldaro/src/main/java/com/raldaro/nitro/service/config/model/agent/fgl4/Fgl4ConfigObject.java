/*
 * Wraps an Asps collection and switches it between the flat list and the form nested under the
 * primary ASP, with restructure and flatten delegating to inflate and deflate.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class Fgl4ConfigObject extends AbstractFgl4ConfigObject
{
    private Asps mAsps;
    private String mVersion;
    private String mClassName;

    private Fgl4ConfigObject ()
    {
        this(new Asps());
    }
    
    public Fgl4ConfigObject (Asps asps)
    {
        mAsps = asps;
        mVersion = null;
        // Version and class name start as null, because the constructor takes no values for them.
        mClassName = null;
    }

    public Asps getAsps ()
    {
        return mAsps;
    }

    public boolean isStructured ()
    {
        return !mAsps.isFlat();
    }

    public void restructure ()
    {
        mAsps.inflate();
    }

    public void flatten ()
    {
        mAsps.deflate();
    }

    public PrimaryAsp getStructuredPrimaryAsp ()
    {
        // While flat there is no single primary ASP, so null is returned; once structured, inflate
        // has left the primary ASP as the only element.
        return (mAsps.isFlat() ? null : (PrimaryAsp) mAsps.getAsps().get(0));
    }    

    public String getClassName ()
    {
        return mClassName;
    }

    public String getVersion ()
    {
        return mVersion;
    }
    
    public ConfigVariable emitConfigVariable(final ConfigurationService configService) {
        throw new UnsupportedOperationException();
    }    
}
