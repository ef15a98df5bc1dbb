/*
 * Component task built from exactly one file, whose item is renamed so its name ends with the
 * subclass's getItemSuffix(). listItems wraps that one item and holds null if setFile was never
 * called.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.CartFile;
import com.raldaro.nitro.service.cartridge.api.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public abstract class AbstractSimpleFileComponentAnt extends AbstractComponentAnt {

    protected Item item;

    // TODO: core - don't do file handling for user
    public void setFile(String filename) {
        File file = new File(filename);
        // renaming the item to be different from the filename.
        item = CartFile.create(getItemFilename(file.getName()), file);
    }
    
    public Item getDeploymentItem() {
        return item;
    }

    public List<Item> listItems() {
        List<Item> list = new ArrayList<Item>();
        list.add(item);
        return list;
    }
    
    public abstract String getItemSuffix();

    /**
     * A name that already ends with the suffix is kept; otherwise the last extension is swapped.
     * With suffix .foo, both rules.txt and rules give rules.foo, and a.b.txt gives a.b.foo.
     */
    public String getItemFilename(final String originalFilename) {
        final String suffix = getItemSuffix();
        if (originalFilename.endsWith(suffix)) {
            return originalFilename;
        } else {
            final int extensionIndex = originalFilename.lastIndexOf(".");
            if (extensionIndex == -1) {
                return originalFilename + suffix;
            } else {
                return originalFilename.substring(0, 
                        extensionIndex) + suffix;
            }
        }
    }
    
}
