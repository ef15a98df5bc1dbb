package com.raldaro.wcf.datasource.wcfdo;

import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SimpleProperty;
import com.raldaro.wcf.data.wcfdo.SimpleType;
import com.raldaro.wcf.data.wcfdo.Type;
import com.raldaro.wcf.datasupport.wcfdo.TypeRegistry;
import com.raldaro.wcf.datasupport.wcfdo.TypeSupport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A type held in memory. Its property map holds the inherited properties first (added when the
 * super type is set), then its own ones in the order they are added.
 */
public class TypeImpl implements Type
{
    protected String name;

    protected String namespace;

    protected Type superType;

    protected Class<?> instanceClass;

    protected String instanceClassName;

    /** All properties by name, inherited ones included. */
    protected Map<String, Property> properties = new LinkedHashMap<String, Property>(4);

    /** The properties that are not private, by name. */
    protected Map<String, Property> publicProperties = new LinkedHashMap<String, Property>(4);

    /** Names of the types this type implements, resolved in its namespace. */
    protected List<String> interfaceNames = new ArrayList<String>();

    protected boolean hiddenInContextTypeList;

    protected boolean hiddenInQueryTypeList;

    protected boolean reloadable;

    protected boolean comparable;

    protected boolean enumType;

    private final Set<String> keywords = new LinkedHashSet<String>();

    public TypeImpl()
    {
    }

    public TypeImpl(String namespace, String name, Class<?> instanceClass)
    {
        this.namespace = namespace;
        this.name = name;
        setInstanceClass(instanceClass);
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getNamespace()
    {
        return namespace;
    }

    public void setNamespace(String namespace)
    {
        this.namespace = namespace;
    }

    public String getQualifiedName()
    {
        return namespace == null ? name : namespace + ":" + name;
    }

    public String getName(Locale locale)
    {
        return getLocalizedValue(locale, getQualifiedName() + ".name", getName());
    }

    public String getDescription(Locale locale)
    {
        return getLocalizedValue(locale, getQualifiedName() + ".description", getName());
    }

    /**
     * Looks up a localized text; this implementation has no resources and returns the default.
     */
    protected String getLocalizedValue(Locale locale, String key, String defaultValue)
    {
        return defaultValue;
    }

    public Class getInstanceClass()
    {
        if (instanceClass == null && instanceClassName != null)
        {
            try
            {
                instanceClass = Class.forName(instanceClassName, true, getClassLoader());
            }
            catch (ClassNotFoundException e)
            {
                throw new IllegalStateException("Instance class " + instanceClassName + " of type " + getQualifiedName()
                        + " not found", e);
            }
        }
        return instanceClass;
    }

    private ClassLoader getClassLoader()
    {
        ClassLoader loader = Thread.currentThread().getContextClassLoader();
        return loader != null ? loader : TypeImpl.class.getClassLoader();
    }

    public void setInstanceClass(Class<?> instanceClass)
    {
        this.instanceClass = instanceClass;
        this.instanceClassName = instanceClass == null ? null : instanceClass.getName();
    }

    public String getInstanceClassName()
    {
        return instanceClassName;
    }

    /**
     * Sets the instance class by name; the class is loaded when first asked for.
     */
    public void setInstanceClassName(String className)
    {
        if (className == null ? instanceClassName != null : !className.equals(instanceClassName))
        {
            instanceClass = null;
        }
        instanceClassName = className;
    }

    public SimpleType getSuperType()
    {
        return superType;
    }

    /**
     * Sets the super type; its properties become properties of this type, ahead of the ones this
     * type adds itself.
     */
    public void setSuperType(Type superType)
    {
        this.superType = superType;
        Map<String, Property> all = new LinkedHashMap<String, Property>(4);
        if (superType != null)
        {
            for (Property property : superType.getProperties())
            {
                all.put(property.getName(), property);
            }
        }
        for (Map.Entry<String, Property> entry : properties.entrySet())
        {
            all.put(entry.getKey(), entry.getValue());
        }
        properties = all;
        rebuildPublicProperties();
    }

    /**
     * Sets the super type by its name in this type's namespace.
     * @throws IllegalArgumentException if no such type is registered.
     */
    public void setSuperType(String name)
    {
        Type type = TypeRegistry.getType(namespace, name);
        if (type == null)
        {
            throw new IllegalArgumentException("Unknown super type " + name + " for type " + getQualifiedName());
        }
        setSuperType(type);
    }

    /**
     * Adds a property (or replaces the one of the same name).
     */
    public void addProperty(Property property)
    {
        properties.put(property.getName(), property);
        if (property.isPrivate())
        {
            publicProperties.remove(property.getName());
        }
        else
        {
            publicProperties.put(property.getName(), property);
        }
    }

    private void rebuildPublicProperties()
    {
        Map<String, Property> result = new LinkedHashMap<String, Property>(4);
        for (Map.Entry<String, Property> entry : properties.entrySet())
        {
            if (!entry.getValue().isPrivate())
            {
                result.put(entry.getKey(), entry.getValue());
            }
        }
        publicProperties = result;
    }

    public Collection<Property> getProperties()
    {
        return Collections.unmodifiableCollection(properties.values());
    }

    public Collection<Property> getPublicProperties()
    {
        return Collections.unmodifiableCollection(publicProperties.values());
    }

    public <P extends SimpleProperty> P getProperty(String name) throws IllegalArgumentException
    {
        Property property = findProperty(name);
        if (property == null)
        {
            throw new IllegalArgumentException("Type " + getQualifiedName() + " has no property " + name);
        }
        return cast(property);
    }

    public <P extends Property> P findProperty(String name)
    {
        return cast(properties.get(name));
    }

    @SuppressWarnings("unchecked")
    private static <P> P cast(Property property)
    {
        return (P) property;
    }

    public Collection<Type> getInterfaces()
    {
        List<Type> result = new ArrayList<Type>(interfaceNames.size());
        for (String interfaceName : interfaceNames)
        {
            Type type = TypeRegistry.getType(namespace, interfaceName);
            if (type != null)
            {
                result.add(type);
            }
        }
        return result;
    }

    public boolean isAssignableFrom(SimpleType type)
    {
        return TypeSupport.isAssignableFrom(this, type);
    }

    public boolean isComparable()
    {
        return comparable || (getInstanceClass() != null && Comparable.class.isAssignableFrom(getInstanceClass()));
    }

    public boolean isEnum()
    {
        return enumType;
    }

    public boolean isHiddenInContextTypeList()
    {
        return hiddenInContextTypeList;
    }

    public boolean isHiddenInQueryTypeList()
    {
        return hiddenInQueryTypeList;
    }

    public boolean isReloadable()
    {
        return reloadable;
    }

    public int getWeight()
    {
        return 0;
    }

    public Set<String> getKeywords()
    {
        return Collections.unmodifiableSet(keywords);
    }

    public void addKeyword(String keyword)
    {
        keywords.add(keyword);
    }

    public String toString()
    {
        return getQualifiedName();
    }
}
