package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Attribute;
import com.raldaro.nitro.service.cartridge.api.Item;

import java.util.ArrayList;
import java.util.List;

/**
 * Jar component; it has no separate deployment item.
 */
public class JarComponentAnt extends AbstractMultiFileComponentAnt
{

    @Override
    public Item getDeploymentItem()
    {
        return null;
    }

    private boolean mIsPublicInterface = false;

    public boolean getIsPublic()
    {
        return mIsPublicInterface;
    }

    /**
     * Whether this jar is a public interface.  If so, the component
     * gets a "public_interface" attribute.
     */
    public void setIsPublic(boolean isPublic)
    {
        mIsPublicInterface = isPublic;
    }

    private final List<InstantiateClassAnt> mInstantiateClasses = new ArrayList<InstantiateClassAnt>();

    /**
     * Adds a class to instantiate; each one is listed as an
     * "instantiate_class" attribute of the component.
     */
    public void addInstantiate_Class(InstantiateClassAnt instantiateClassAnt)
    {
        mInstantiateClasses.add(instantiateClassAnt);
    }

    /**
     * Appends to the list returned by the superclass, so that list must be mutable. The
     * public_interface flag goes first, then one instantiate_class attribute per nested element,
     * in the order they were added.
     */
    @Override
    public List<Attribute> listAttributes()
    {
        List<Attribute> attrs = super.listAttributes();
        if(mIsPublicInterface)
        {
            attrs.add(new Attribute("public_interface"));
        }

        for(InstantiateClassAnt extensionClass : mInstantiateClasses)
        {
            // A nested element with no class name still adds an attribute, and its value is null.
            attrs.add(new Attribute("instantiate_class", extensionClass.getClassName()));
        }

        return attrs;
    }

    public String getType()
    {
        return "Jar";
    }
}
