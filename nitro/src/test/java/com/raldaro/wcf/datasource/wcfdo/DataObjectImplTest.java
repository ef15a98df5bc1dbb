package com.raldaro.wcf.datasource.wcfdo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.datasupport.wcfdo.TypeRegistry;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/**
 * The data object model as the topology provider uses it: a type inherits the properties of its
 * super type, an object of the type holds values set through the type's properties, and a value
 * that does not fit a property's value type is refused.
 */
public class DataObjectImplTest
{
    private static PropertyImpl property(TypeImpl owner, String name, com.raldaro.wcf.data.wcfdo.Type valueType,
                                         boolean many, boolean containment)
    {
        PropertyImpl property = new PropertyImpl(name, valueType, many);
        property.setContainment(containment);
        property.setContainingType(owner);
        owner.addProperty(property);
        return property;
    }

    @Test
    public void valuesAreSetAndReadBackThroughTheTypesProperties()
    {
        TypeImpl base = new TypeImpl("test", "TopologyObject", DataObject.class);
        property(base, "name", TypeRegistry.getWCFTypeForClass(String.class), false, false);

        TypeImpl disk = new TypeImpl("test", "Disk", DataObject.class);
        disk.setSuperType(base);

        TypeImpl host = new TypeImpl("test", "Host", DataObject.class);
        host.setSuperType(base);
        property(host, "cpuCount", TypeRegistry.getWCFTypeForClass(Integer.class), false, false);
        property(host, "disks", disk, true, true);

        assertSame(base, host.getSuperType());
        assertEquals(Arrays.asList("name", "cpuCount", "disks"), names(host.getProperties()));
        assertTrue(base.isAssignableFrom(host));
        assertFalse(disk.isAssignableFrom(host));

        DataObjectImpl hostObj = new DataObjectImpl(host, "test-ds", "1");
        Property name = host.findProperty("name");
        Property cpuCount = host.getProperty("cpuCount");
        Property disks = host.findProperty("disks");

        assertFalse(hostObj.isSet(name, null));
        hostObj.set(name, "host1", null);
        hostObj.set(cpuCount, 4, null);
        DataObjectImpl diskObj = new DataObjectImpl(disk, "test-ds", "1");
        diskObj.set("name", "sda", null);
        hostObj.set(disks, Arrays.asList(diskObj), null);

        assertEquals("host1", hostObj.get(name, null));
        assertEquals("host1", hostObj.get("name", null));
        assertEquals(Integer.valueOf(4), hostObj.get(cpuCount, null));
        List<DataObject> readDisks = hostObj.getList(disks, null);
        assertEquals(1, readDisks.size());
        assertSame(diskObj, readDisks.get(0));
        hostObj.unset(disks, null);
        assertTrue(hostObj.getList(disks, null).isEmpty());

        hostObj.unset(name, null);
        assertFalse(hostObj.isSet(name, null));
        assertNull(hostObj.get(name, null));
    }

    @Test
    public void aValueOfTheWrongTypeIsRefused()
    {
        TypeImpl host = new TypeImpl("test", "Host", DataObject.class);
        TypeImpl disk = new TypeImpl("test", "Disk", DataObject.class);
        TypeImpl agent = new TypeImpl("test", "Agent", DataObject.class);
        Property cpuCount = property(host, "cpuCount", TypeRegistry.getWCFTypeForClass(Integer.class), false, false);
        Property bootDisk = property(host, "bootDisk", disk, false, false);

        DataObjectImpl hostObj = new DataObjectImpl(host, "test-ds", "1");
        try
        {
            hostObj.set(cpuCount, "four", null);
            fail("a String was taken for an Integer property");
        }
        catch (IllegalArgumentException expected)
        {
            assertFalse(hostObj.isSet(cpuCount, null));
        }
        try
        {
            hostObj.set(bootDisk, new DataObjectImpl(agent, "test-ds", "1"), null);
            fail("an Agent was taken for a Disk property");
        }
        catch (IllegalArgumentException expected)
        {
            assertFalse(hostObj.isSet(bootDisk, null));
        }
        try
        {
            hostObj.set("noSuchProperty", "x", null);
            fail("a property the type does not have was set");
        }
        catch (IllegalArgumentException expected)
        {
            // refused
        }
        // numbers convert to the property's number class
        hostObj.set(cpuCount, 8L, null);
        assertEquals(Integer.valueOf(8), hostObj.get(cpuCount, null));
    }

    @Test
    public void anObjectSetAsAContainedValueKnowsItsContainer()
    {
        TypeImpl disk = new TypeImpl("test", "Disk", DataObject.class);
        TypeImpl host = new TypeImpl("test", "Host", DataObject.class);
        Property disks = property(host, "disks", disk, true, true);
        Property bootDisk = property(host, "bootDisk", disk, false, true);

        DataObjectImpl hostObj = new DataObjectImpl(host, "test-ds", "1");
        DataObjectImpl diskObj = new DataObjectImpl(disk, "test-ds", "1");
        DataObjectImpl bootDiskObj = new DataObjectImpl(disk, "test-ds", "1");
        hostObj.set(disks, Arrays.asList(diskObj), null);
        hostObj.set(bootDisk, bootDiskObj, null);

        assertSame(hostObj, diskObj.getContainer());
        assertSame(disks, diskObj.getContainmentProperty());
        assertSame(hostObj, bootDiskObj.getContainer());
        assertSame(bootDisk, bootDiskObj.getContainmentProperty());
    }

    private static List<String> names(java.util.Collection<Property> properties)
    {
        List<String> names = new java.util.ArrayList<String>();
        for (Property property : properties)
        {
            names.add(property.getName());
        }
        return names;
    }
}
