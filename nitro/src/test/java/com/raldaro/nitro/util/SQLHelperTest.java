package com.raldaro.nitro.util;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.util.JDBCHelper;
import com.raldaro.nitro.util.SQLHelper.StorageParameter;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Storage clauses that {@link SQLHelper} adds to the statements of a create script.
 */
public class SQLHelperTest
{
    @BeforeClass
    public static void setHome()
    {
        if (System.getProperty("quest.home") == null)
        {
            System.setProperty("quest.home", new File("../home").getAbsolutePath());
        }
    }

    @Test
    public void multiLineCreateTableGetsMySqlDataDirectory() throws Exception
    {
        String sql = "create table t (\n  id bigint not null,\n  primary key (id)\n) engine=InnoDB;\n";
        List<String> script = SQLHelper.extractStatements(new ByteArrayInputStream(sql.getBytes("UTF-8")));
        Map<StorageParameter, String> params = new EnumMap<StorageParameter, String>(StorageParameter.class);
        params.put(StorageParameter.DATA_DIRECTORY, "/data");

        SQLHelper.addStorageInformation(script, "t", JDBCHelper.DBType.MySQL, params);

        assertEquals("create table t (\n  id bigint not null,\n  primary key (id)\n) engine=InnoDB DATA DIRECTORY = '/data'",
                     script.get(0));
    }
}
