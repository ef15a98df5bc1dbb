package com.raldaro.nitro.migration;

import com.raldaro.common.config.AbstractConfigWrapper;
import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.util.CommonFileUtil;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

/**
 * White list and black list of DCMs for the migration tool, read from the dcm-control.config resource.
 */
public class MigrationDcmControlConfig extends AbstractConfigWrapper {
    // <editor-fold defaultstate="collapsed" desc="STATIC FACTORY AND CONSTRUCTOR">
    private static final String CONFIG_FILE_NAME = "dcm-control.config";
    
    /** white list of software defined entity types that are allowed for entity migration */
    public static final String DCM_WHITELIST = "dcm.whitelist";
    
    /** black list of software defined entity types that cannot be recreated for conflicts wiht existing ones */
    public static final String DCM_BLACKLIST = "dcm.blacklist";

    public static MigrationDcmControlConfig loadConfig() throws InvalidConfigException, FileNotFoundException {
        // Resolved relative to this class's package; a missing resource gives a null stream and
        // the reader constructor then throws NullPointerException, not FileNotFoundException.
        InputStream stream = MigrationDcmControlConfig.class.getResourceAsStream(CONFIG_FILE_NAME);
        InputStreamReader reader = new InputStreamReader(stream);
        try {
            // The 0L is passed straight through to Config.
            return new MigrationDcmControlConfig(new Config(CONFIG_FILE_NAME, reader, 0L));
        } finally {
            // Closing the reader also closes the resource stream.
            CommonFileUtil.close(reader);
        }
    }

    public MigrationDcmControlConfig(Config config) {
        super(config);
    }

    // </editor-fold>
    public List<String> getDcmBlacklist() {
        // The list comes straight from the config key, so its content and null handling follow
        // Config.getList.
        return mConfig.getList(DCM_BLACKLIST);
    }

    public List<String> getDcmWhitelist() {
        return mConfig.getList(DCM_WHITELIST);
    }
}
