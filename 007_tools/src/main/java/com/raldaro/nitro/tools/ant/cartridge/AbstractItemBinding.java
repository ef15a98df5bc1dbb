/*
 * Ant element that turns its file attribute into an Item named after the file's base name; getItem
 * returns null until setFile has run.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.CartFile;
import com.raldaro.nitro.service.cartridge.api.Item;

import java.io.File;

import org.apache.tools.ant.Task;

public class AbstractItemBinding extends Task {
    protected Item item;
    
    // TODO: core - don't do file handling for user
    public void setFile(String filename) {
        File file = new File(filename);
        item = CartFile.create(file.getName(), file);
    }
    
    public Item getItem() {
        return item;
    }

}
