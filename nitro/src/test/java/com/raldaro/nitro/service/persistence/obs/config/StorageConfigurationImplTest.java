package com.raldaro.nitro.service.persistence.obs.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.io.StringReader;
import java.util.List;

import org.jibx.runtime.BindingDirectory;
import org.junit.Test;

/**
 * Destinations of a storage configuration are numbered in the order they were added, and the
 * current destinations are the effective ones in that order.
 */
public class StorageConfigurationImplTest {

    @Test
    public void aReplacementTakesTheNumberOfTheDestinationItReplaces() {
        StorageConfigurationImpl config = new StorageConfigurationImpl();
        config.addDestination(filesystem("/a"));
        config.addDestination(filesystem("/b"));
        config.addDestination(filesystem("/c"));
        config.removeDestination(0);

        FilesystemStorageDestinationImpl replacement = filesystem("/d");
        config.replaceDestination(1, replacement);

        assertEquals(2, replacement.getNumber());
        List<StorageDestination> current = config.getCurrentDestinations();
        assertEquals(2, current.size());
        assertSame(replacement, current.get(1));
    }

    @Test
    public void aLoadedConfigurationKeepsItsDestinationsWhenOneIsAdded() throws Exception {
        String xml = "<storage-config partitions-per-destination=\"1\"><generations/>"
                + "<destinations><default/><filesystem directory=\"/a\"/></destinations></storage-config>";
        StorageConfigurationImpl config = (StorageConfigurationImpl) BindingDirectory
                .getFactory(StorageConfigurationImpl.class).createUnmarshallingContext()
                .unmarshalDocument(new StringReader(xml), null);

        FilesystemStorageDestinationImpl added = filesystem("/b");
        config.addDestination(added);

        List<StorageDestination> current = config.getCurrentDestinations();
        assertEquals(3, current.size());
        assertEquals(2, added.getNumber());
        assertSame(added, current.get(2));
    }

    private static FilesystemStorageDestinationImpl filesystem(String directory) {
        FilesystemStorageDestinationImpl dest = new FilesystemStorageDestinationImpl();
        dest.setDirectory(directory);
        return dest;
    }
}
