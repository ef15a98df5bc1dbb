package com.raldaro.nitro.wcf.type.agentproperties;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.config.model.common.variables.ConfigString;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableColumn;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTableRow;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTitle;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.List;

import org.junit.Test;

public class AgentPrimaryConfigTableWrapperTest {

    private static void addRow(ConfigTable table, ConfigTableColumn name, ConfigTableColumn data,
                               String rowName, ConfigVariable value) {
        ConfigTableRow row = table.addNewRow();
        row.getCellForColumn(name).setConfigVariable(new ConfigString(rowName));
        row.getCellForColumn(data).setConfigVariable(value);
    }

    @Test
    public void leadingTitleHeadsItsSection() {
        ConfigTable table = new ConfigTable();
        ConfigTableColumn name = table.addNewColumn("Name", new ConfigString(""));
        ConfigTableColumn data = table.addNewColumn("Data", new ConfigString(""));
        addRow(table, name, data, "t1", new ConfigTitle("General"));
        addRow(table, name, data, "a", new ConfigString("1"));
        addRow(table, name, data, "b", new ConfigString("2"));
        addRow(table, name, data, "t2", new ConfigTitle("Network"));
        addRow(table, name, data, "c", new ConfigString("3"));

        List<AgentPrimaryConfigTitleSet> sets =
            new AgentPrimaryConfigTableWrapper("agent", table, true, false).getRows();

        assertEquals(2, sets.size());
        assertEquals("General", sets.get(0).getTitle());
        assertEquals(2, sets.get(0).getRows().size());
        assertEquals("Network", sets.get(1).getTitle());
        assertEquals(1, sets.get(1).getRows().size());
    }
}
