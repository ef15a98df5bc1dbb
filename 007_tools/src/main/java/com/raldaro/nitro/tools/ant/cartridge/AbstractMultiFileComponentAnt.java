/*
 * Gathers a component's files into CartFile items from nested filesets and filelists, plus one
 * optional file from the deprecated file attribute. listItems rescans on every call. Fileset
 * matches come first, then filelist entries, each in the order the sets were added, and the file
 * attribute's item is inserted in front. getDeploymentItem takes the first of these: the file
 * attribute's item when it is set, otherwise the first match, or null when nothing is found.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.CartFile;
import com.raldaro.nitro.service.cartridge.api.Item;

import java.io.File;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileList;
import org.apache.tools.ant.types.FileSet;

public abstract class AbstractMultiFileComponentAnt extends AbstractComponentAnt {
    protected Vector<FileSet> filesets = new Vector<FileSet>();
    protected Vector<FileList> filelists = new Vector<FileList>();
    
    protected Item item = null;
    
    public Item getDeploymentItem() {
        List<Item> items = listItems();
        return items.size() > 0 ? items.get(0) : null;
    }
    
    public void addFileset(FileSet fileset) {
        filesets.add(fileset);
    }
    
    public void addFileList(FileList filelist) {
        filelists.add(filelist);
    }
    
    @Deprecated // TODO: core - don't do file handling for user
    public void setFile(String filename) {
        File file = new File(filename);
        item = CartFile.create(file.getName(), file);
    }

    public List<Item> listItems() {
        final Vector<Item> files = new Vector<Item>();
        log("adding FileSet items", Project.MSG_DEBUG);
        for (FileSet fileset : filesets) {
            final String[] fileArray = fileset.
                getDirectoryScanner(getProject()).getIncludedFiles();
            final File baseDir = fileset.getDir(getProject());
            for (String fileString : fileArray) {
                File file = new File(baseDir, fileString);
                log("adding Item: " + file.getAbsolutePath(), Project.MSG_VERBOSE);
                // Each item is named by its path relative to the set's base directory and points
                // at the absolute path; the local item here shadows the field of the same name.
                Item item = new CartFile(fileString, 
                        file.length(), null, file.getAbsolutePath(), 
                        file.isDirectory());
                files.add(item);
            }
        }
        
        log("adding FileList items", Project.MSG_DEBUG);
        for (FileList filelist : filelists) {
            final String[] fileArray = filelist.getFiles(getProject());
            final File baseDir = filelist.getDir(getProject());
            for (String fileString : fileArray) {
                // Filelist entries need not exist; for a missing file, File.length() gives 0 and
                // isDirectory() gives false.
                File file = new File(baseDir, fileString);
                log("adding Item: " + file.getAbsolutePath(), Project.MSG_VERBOSE);
                Item item = new CartFile(fileString, 
                        file.length(), null, file.getAbsolutePath(), 
                        file.isDirectory());
                files.add(item);
            }
        }

        // Inserting at index 0 keeps the file attribute's item ahead of all scanned files, which
        // makes it the deployment item.
        if (this.item != null) {
            files.add(0, this.item);
        }
        return files;
    }
}
