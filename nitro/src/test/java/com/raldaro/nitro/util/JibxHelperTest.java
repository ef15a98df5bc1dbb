package com.raldaro.nitro.util;

import static org.junit.Assert.assertEquals;

import java.util.Properties;

import org.junit.Test;

import com.raldaro.nitro.service.registry.TopologyTypeRegistryValue;

/**
 * Registry values written to XML and read back, as the export and import of monitoring policies do.
 */
public class JibxHelperTest {

    @Test
    public void propertiesDefaultValueIsReadBack() throws Exception {
        Properties properties = new Properties();
        properties.setProperty("host", "alpha");
        properties.setProperty("port", "8080");

        String xml = JibxHelper.toXML(new TopologyTypeRegistryValue("Host", properties));
        TopologyTypeRegistryValue read =
            (TopologyTypeRegistryValue) JibxHelper.unmarshalXML(xml, TopologyTypeRegistryValue.class);

        assertEquals(properties, read.getDefaultValue());
    }
}
