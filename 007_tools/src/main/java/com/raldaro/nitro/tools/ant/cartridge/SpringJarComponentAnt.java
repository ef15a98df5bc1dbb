/*
 * A jar component that adds a spring_context attribute after the attributes the plain jar
 * component builds, and that reports its type as "Spring Jar".
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Attribute;

import java.util.List;

public class SpringJarComponentAnt extends JarComponentAnt
{
    private String mSpringContext;

    public String getSpringContext()
    {
        return mSpringContext;
    }

    /**
     * The spring context for this jar.
     */
    public void setSpringContext(String springContext)
    {
        mSpringContext = springContext;
    }

    @Override
    public List<Attribute> listAttributes()
    {
        List<Attribute> attrs = super.listAttributes();
        // Added even when no context was set, carrying a null value.
        attrs.add(new Attribute("spring_context", mSpringContext));
        return attrs;
    }

    @Override
    public String getType()
    {
        return "Spring Jar";
    }
}
