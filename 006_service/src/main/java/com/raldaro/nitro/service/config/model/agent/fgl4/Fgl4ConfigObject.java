/*
 * Wraps an Asps collection, with an optional version and class name, as a config object that
 * switches between a flat and a structured form. restructure and flatten delegate to the
 * collection's inflate and deflate calls, and isStructured and getStructuredPrimaryAsp read the
 * same flat flag. The structured primary ASP is therefore available only after the collection has
 * been inflated.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

public class Fgl4ConfigObject extends AbstractFgl4ConfigObject
{
    private Asps mAsps;
    private String mVersion;
    private String mClassName;

    /**
     * Needed for serialization, do not use!
     */
    private Fgl4ConfigObject()
    {
        // Starts with an empty Asps so the collection field is never null.
        this(new Asps());
    }


    public Fgl4ConfigObject(Asps asps)
    {
        super();
        mAsps = asps;
        mVersion = null;
        mClassName = null;
    }

    protected Fgl4ConfigObject(Asps asps, String version, String className)
    {
        super();
        mAsps = asps;
        mVersion = version;
        mClassName = className;
    }

    public Asps getAsps()
    {
        return mAsps;
    }

    public boolean isStructured()
    {
        return !mAsps.isFlat();
    }

    public void restructure()
    {
        mAsps.inflate();
    }

    public void flatten()
    {
        mAsps.deflate();
    }

    public PrimaryAsp getStructuredPrimaryAsp()
    {
        // When structured, the first entry is taken to be the primary ASP; any other type at index
        // 0 fails the cast.
        return mAsps.isFlat() ? null : (PrimaryAsp) mAsps.getAsps().get(0);
    }

    public String getClassName()
    {
        return mClassName;
    }

    public String getVersion()
    {
        return mVersion;
    }

    @Override
    public ConfigVariable emitConfigVariable(ConfigurationService configService)
    {
        // This type cannot be turned into a config variable, so any call throws.
        throw new UnsupportedOperationException();
    }
}
