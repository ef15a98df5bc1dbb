package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

/**
 * This is the root element of the
 * FGL4 config-data. It is called
 * "config".
 *
 * @JiBX-mapping class-name="class-name" version="version" map-type="com.raldaro.nitro.service.config.model.agent.fgl4.Fgl4ConfigObject"
 */
public class Fgl4ConfigObject extends AbstractFgl4ConfigObject {
    private Asps mAsps;
    private String mVersion;
    private String mClassName;

    /**
     * Starts with an empty, flat Asps, so isFlat() holds until restructure is called.
     */
    private Fgl4ConfigObject() { this(new Asps()); }

    public Fgl4ConfigObject(Asps asps) {
        mAsps = asps;
        mVersion = null;
        mClassName = null;
    }

    public Asps getAsps() {
        return mAsps;
    }

    /**
     * Structured means the Asps have been inflated into a single primary.
     */
    public boolean isStructured() {
        return ! mAsps.isFlat();
    }

    /**
     * Repeat calls are no-ops, because Asps checks its own flat flag. The same holds for flatten.
     */
    public void restructure() {
        mAsps.inflate();
    }

    public void flatten() {
        mAsps.deflate();
    }

    public PrimaryAsp getStructuredPrimaryAsp() {
        // Null while flat. Once structured, index 0 is the only entry and is the primary.
        return mAsps.isFlat() ? null : (PrimaryAsp)mAsps.getAsps().get(0);
    }

    /**
     * JiBX cruft
     *
     * @return always null
     */
    public String getClassName() {
        return mClassName;
    }

    /**
     * JiBX cruft
     *
     * @return always null
     */
    public String getVersion() {
        return mVersion;
    }

    /**
     * Not a real config-var
     * as this is the wrapper.
     *
     * @return thrown UnsupportedOperationException
     */
    public ConfigVariable emitConfigVariable() {
        throw new UnsupportedOperationException();
    }
}
