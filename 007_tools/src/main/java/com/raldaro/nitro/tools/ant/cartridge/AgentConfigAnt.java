/*
 * Turns a set of agent configuration files into one monitoring policy item named agent-config.xml.
 * Nested filesets and filelists select the files, and the nested name mapper maps each relative
 * path to a known name. getDeploymentItem reads every file as text and wraps it in a
 * PersistableConfigModel that carries the adapter, agent type, encoding system and sharing name
 * set as attributes. The models are collected into one configuration object in selection order,
 * with fileset files before filelist files. The files are read again whenever getDeploymentItem or
 * listItems is called.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.cartridge.api.MonitoringPolicyItem;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.sl.jibx.FoglightConfiguration;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.FileList;
import org.apache.tools.ant.types.FileSet;
import org.apache.tools.ant.types.Mapper;

public class AgentConfigAnt extends AbstractComponentAnt {
    private static final int CHAR_BUFFER_SIZE = 2048;
    private final Vector<FileSet> mFileSets = new Vector<FileSet>();
    private final Vector<FileList> mFileLists = new Vector<FileList>();
    /**
     * Must be set through addNameMapper whenever any file is selected, because every selected path
     * is mapped through it; a later addNameMapper replaces the earlier mapper.
     */
    private Mapper mCfgNameMapper;
	private String mAgentType;
	private String mEncodingSystem;
	private String mAdapter;
    private String mSharingName;

    /** 
     * {@inheritDoc}
     */
    public String getType() {
        return "Agent Configuration";
    }

    /** 
     * {@inheritDoc}
     */
    public Item getDeploymentItem() {
        List<PersistableConfigModel> cfgModels = new ArrayList<PersistableConfigModel>();
        // One unreadable file aborts the whole item: the IOException is logged at error level and
        // rethrown as an unchecked IllegalStateException.
        try {
            for (CfgItemHolder holder: getCfgFiles()) {
                String data = readCfgFile(holder.getFile());
                PersistableConfigModel element = new PersistableConfigModel(mAdapter, holder.getType(), mEncodingSystem, data);
                // Every model gets a generated ID and the fixed type default with the qualifier
                // named; only the data and the known name differ between files.
                element.generateID();              
                element.setConfigType("default");
                element.setConfigQualifier("named");
                element.setKnownName(holder.getName());
                element.setSharingName(mSharingName);
                cfgModels.add(element);
            }
        } catch (IOException ex) {
            log("Illegal State in deployment item for AgentConfig: " + ex.getMessage(), Project.MSG_ERR);
            throw new IllegalStateException(ex);
        }
        
        FoglightConfiguration cfg = new FoglightConfiguration();
        cfg.setConfigItems(cfgModels);
        return new MonitoringPolicyItem(cfg, "agent-config.xml");
    }

    /** 
     * {@inheritDoc}
     */
    public List<Item> listItems() {
        // Arrays.asList gives a fixed-size list holding just the generated item.
        return Arrays.asList(getDeploymentItem());
    }
    
    public void addFileSet(FileSet fileSet) {
        mFileSets.add(fileSet);
    }
    
    public void addFileList(FileList fileList) {
        mFileLists.add(fileList);
    }
    
    private static String readCfgFile(File file) throws IOException {
        // Reads in chunks of 2048 chars using the platform default charset, since no charset is
        // given to the reader; the stream is closed even when a read fails.
        final char[] buf = new char[CHAR_BUFFER_SIZE];
        final StringWriter wr = new StringWriter();
        final InputStreamReader rd = 
            new InputStreamReader(new FileInputStream(file));
        try {
            int sz;
            while ((sz = rd.read(buf, 0, buf.length)) != -1) {
                wr.write(buf, 0, sz);
            }
            return wr.toString();
        } finally {
            rd.close();
        }
    }

    private String getCfgName(String relCfgFileName) {
        final String[] names = 
            mCfgNameMapper.getImplementation().mapFileName(relCfgFileName);
        // Only the first name the mapper returns is used; for example, a glob mapper from *.cfg to
        // * maps unix/host.cfg to unix/host.
        return names[0];
    }
    
    private void processFileNames(
            List<CfgItemHolder> holders, File baseDir, 
            String[] relFileNames) {
        for (String fileString : relFileNames) {
            // Every holder gets the same agent type, so all files of one task share it.
            holders.add(new CfgItemHolder(new File(baseDir, fileString), 
                    getCfgName(fileString), mAgentType));
        }
    }

    private List<CfgItemHolder> getCfgFiles() {
        final List<CfgItemHolder> res = new ArrayList<CfgItemHolder>();
        for (FileSet fileSet : mFileSets) {
            final String[] relFileNames = 
                fileSet.getDirectoryScanner(getProject()).getIncludedFiles();
            final File baseDir = fileSet.getDir(getProject());
            processFileNames(res, baseDir, relFileNames);
        }
        
        for (FileList fileList : mFileLists) {
            final String[] relFileNames = fileList.getFiles(getProject());
            final File baseDir = fileList.getDir(getProject());
            processFileNames(res, baseDir, relFileNames);
        }
        return res;
    }

    public void addNameMapper(Mapper mapper) {
        mCfgNameMapper = mapper;
    }

    public void setAgentType(final String globalType) {
        mAgentType = globalType;
    }

    public void setEncodingSystem(final String encodingSystem) {
        mEncodingSystem = encodingSystem;
    }

    public void setAdapter(final String adapter) {
        mAdapter = adapter;
    }

    public void setSharingName(final String sharingName) {
        mSharingName = sharingName;
    }
    

    /**
     * Immutable triple of a config file, its mapped name and the agent type, passed from
     * getCfgFiles to getDeploymentItem.
     */
    private static final class CfgItemHolder {
        private final File mFile;
        private final String mName;
        private final String mType;
        
        public CfgItemHolder(File file, String name, String type) {
            mFile = file;
            mName = name;
            mType = type;
        }

        public File getFile() {
            return mFile;
        }

        public String getName() {
            return mName;
        }

        public String getType() {
            return mType;
        }
    }
}
