/*
 * Static helpers the JiBX runtime calls to read and write the lists in the storage configuration.
 * Reading starts from a new ArrayList and keeps unmarshalling while the handler at a given index
 * reports its element present, so a list ends at the first element of another kind. Writing walks
 * the list and hands each item to the handler for its type.
 */
package com.raldaro.nitro.service.persistence.obs.config;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.jibx.runtime.IAbstractMarshaller;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public abstract class JiBX_MungeAdapter
{

    public static List JiBX_storage_config_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException
    {
        return new ArrayList();
    }

    public static List JiBX_storage_config_unmarshal_1_0(List obj, UnmarshallingContext ctx) throws JiBXException
    {
        ctx.pushTrackedObject(obj);
        // Index 1 is the handler the write helper below requests under the StorageGenerationImpl
        // class name, so each element read is cast to that type; if none is present the list stays
        // empty.
        while (ctx.getUnmarshaller(1).isPresent(ctx)) {
            obj.add((StorageGenerationImpl)ctx.getUnmarshaller(1).unmarshal(null,ctx));
        }
        ctx.popObject();
        return obj;
    }

    public static List JiBX_storage_config_unmarshal_1_1(List obj, UnmarshallingContext ctx) throws JiBXException
    {
        ctx.pushTrackedObject(obj);
        while (ctx.getUnmarshaller(4).isPresent(ctx)) {
            // Index 4 is the StorageDestination handler, whose extensions include the database and
            // default destination handlers, so one loop collects mixed destination kinds.
            obj.add((StorageDestination)ctx.getUnmarshaller(4).unmarshal(null,ctx));
        }
        ctx.popObject();
        return obj;
    }

    public static void JiBX_storage_config_marshal_1_1(List col, MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(col);
        StorageGenerationImpl item;
        for (Iterator iter = col.iterator(); iter.hasNext();) {
            // Any list item that is not a StorageGenerationImpl throws ClassCastException here and
            // stops the write.
            item = (StorageGenerationImpl)iter.next();
            ctx.getMarshaller(1,"com.raldaro.nitro.service.persistence.obs.config.StorageGenerationImpl").marshal(item,ctx);
        }
        ctx.popObject();
    }

    public static void JiBX_storage_config_marshal_1_2(List col, MarshallingContext ctx) throws JiBXException
    {
        ctx.pushObject(col);
        Object item;
        for (Iterator iter = col.iterator(); iter.hasNext();) {
            // baseMarshal on the abstract StorageDestination handler chooses the output from each
            // item's own class, so items of different destination types need no cast.
            item = iter.next();
            ((IAbstractMarshaller)ctx.getMarshaller(4,"com.raldaro.nitro.service.persistence.obs.config.StorageDestination")).baseMarshal(item,ctx);
        }
        ctx.popObject();
    }

}
