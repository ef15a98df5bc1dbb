/*
 * Read-only view of a deployed component: its type, name and backing file.
 */
package com.raldaro.nitro.api.adapter;

import java.io.File;

public interface AdapterExtensionComponent {
    String getType();
    String getName();
    File getFile();
}
