/*
 * Storage destination identified by a directory path, which the JiBX binding reads from and writes
 * to a directory attribute. Equivalence with another destination compares only the directory
 * string, while toString also shows the inherited id, number and effective flag. Reading creates
 * the instance through the static factory method and then fills the directory. Writing emits the
 * attribute only when a directory is set.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class FilesystemStorageDestinationImpl extends StorageDestinationImpl implements FilesystemStorageDestination, IUnmarshallable, IMarshallable {

    private String mDirectory;
    /**
     * Names the binding factory class through which the JiBX runtime finds this class's handlers.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.persistence.obs.config.JiBX_storage_configFactory|";

    public String getDirectory() {
        return mDirectory;
    }

    public void setDirectory(String path) {
        this.mDirectory = path;
    }

    /**{@inheritDoc} */
    public boolean isEquivalent(StorageDestination dest) {
        if (!(dest instanceof FilesystemStorageDestination)) {
            return false;
        }
        String directory = ((FilesystemStorageDestination) dest).getDirectory();
        // Works with nulls and is exact: two null directories are equivalent, but "data" and
        // "data/" are not, because the strings are compared as written with no path normalisation.
        return directory == null ? mDirectory == null : directory.equals(mDirectory);
    }

    /**{@inheritDoc} */
    @Override
    public String toString() {
        return "FilesystemStorageDestination: id=" + this.getId() +
                "; number=" + this.getNumber() +
                "; is-effective=" + this.isEffective() +
                "; directory=" + this.getDirectory();
    }


    // JiBX generated methods
    public static FilesystemStorageDestinationImpl JiBX_storage_config_newinstance_2_0(UnmarshallingContext ctx) throws JiBXException {
        return new FilesystemStorageDestinationImpl();
    }


    public final FilesystemStorageDestinationImpl JiBX_storage_config_unmarshalAttr_2_0(UnmarshallingContext ctx)
            throws JiBXException {
        // The object is kept on the context only while its attribute is read, and the popObject
        // below must follow.
        ctx.pushTrackedObject(this);
        // An absent directory attribute leaves the field null.
        this.mDirectory = ctx.attributeText(null,"directory",null);
        ctx.popObject();
        return this;
    }

    public void unmarshal(IUnmarshallingContext ctx) throws JiBXException {
        // Index 6 is the value JiBX_getIndex returns, so this class's own handler does the work.
        ctx.getUnmarshaller(6).unmarshal(this,ctx);
    }



    public final void JiBX_storage_config_marshalAttr_2_0(MarshallingContext ctx) throws JiBXException {
        ctx.pushObject(this);
        // A null directory produces no attribute, so reading the output back restores null.
        if (mDirectory != null) {
            ctx.attribute(0,"directory",mDirectory);
        }
        ctx.popObject();
    }


    public void marshal(IMarshallingContext ctx) throws JiBXException {
        ctx.getMarshaller(6,"com.raldaro.nitro.service.persistence.obs.config.FilesystemStorageDestinationImpl").marshal(this,ctx);
    }



    public int JiBX_getIndex() { return 6; }
}
