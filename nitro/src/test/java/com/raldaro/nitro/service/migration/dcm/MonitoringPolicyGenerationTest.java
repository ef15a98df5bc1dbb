package com.raldaro.nitro.service.migration.dcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.rule.rule.ConditionalSeverity;
import com.raldaro.nitro.service.rule.rule.Rule;
import com.raldaro.nitro.service.rule.rule.RuleSeverityFamily;
import com.raldaro.nitro.service.rule.rule.SimpleRule;
import com.raldaro.nitro.service.sl.jibx.FoglightConfiguration;
import com.raldaro.nitro.tools.cartridgecreator.generators.MPController;
import com.raldaro.nitro.upgrade.policy.MonitoringPolicyUpgradeManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import org.jibx.runtime.BindingDirectory;
import org.junit.Test;

/**
 * The monitoring policy that the DCM migration generates (Fog4DcmMigManager.generateMonitoringPolicy
 * through MPController) from a dumped DCM, read by the policy import (the binding and upgrade step
 * of MonitoringPoliciesImportExport.importAsString): rules with their severities, conditions and
 * disabled state, the ASPs as configuration models (the shareable one shared), and the same ids
 * when generated again.
 */
public class MonitoringPolicyGenerationTest {

    @Test
    public void generatedPolicyIsReadByThePolicyImport() throws Exception {
        Map<String, Object> items = importPolicy(generate());

        RuleSeverityFamily cpu = (RuleSeverityFamily) items.get("CpuBusy");
        assertEquals("[0, 2, 3, 4]", new TreeSet<Integer>(cpu.getSeverities().keySet()).toString());
        assertEquals("busy > 70 && busy <= 85", ((ConditionalSeverity) cpu.getSeverities().get(2)).getCondition().getText());
        assertFalse(cpu.isSuspended());
        assertTrue(((Rule) items.get("MemoryLow")).isSuspended());
        assertEquals("age > 900", ((SimpleRule) items.get("AgentDown")).getConditionText());

        PersistableConfigModel primary = (PersistableConfigModel) items.get("primary");
        assertEquals("HostMonitorAgent", primary.getAgentType());
        assertTrue(primary.isDefault());
        PersistableConfigModel mounts = (PersistableConfigModel) items.get("FileSystems");
        assertTrue(mounts.isSharable());
        assertEquals("FileSystems", mounts.getSharingName());
        assertTrue(mounts.syncConfigObjects().getEncodedData().contains("/var"));

        assertEquals(cpu.getId(), ((Rule) importPolicy(generate()).get("CpuBusy")).getId());
    }

    private String generate() throws Exception {
        MPController generator = new MPController();
        generator.setRoles(new ArrayList<Object>());
        generator.setMigration(read("HostMonitor-migration.xml"));
        return generator.generateMonitoringPolicy("HostMonitorAgent", read("HostMonitor-dcm.xml")).toString();
    }

    private static Map<String, Object> importPolicy(String policy) throws Exception {
        FoglightConfiguration config = (FoglightConfiguration) BindingDirectory.getFactory(FoglightConfiguration.class)
            .createUnmarshallingContext().unmarshalDocument(new MonitoringPolicyUpgradeManager()
                .upgradeToLatestVersion(new ByteArrayInputStream(policy.getBytes(StandardCharsets.UTF_8))), null);
        Map<String, Object> items = new HashMap<String, Object>();
        for (Object item : config.getConfigItems()) {
            if (item instanceof Rule) {
                items.put(((Rule) item).getName(), item);
            } else {
                PersistableConfigModel model = (PersistableConfigModel) item;
                items.put(model.getKnownName().length() > 0 ? model.getKnownName() : "primary", model);
            }
        }
        return items;
    }

    private String read(String resource) throws Exception {
        return new String(Files.readAllBytes(new File(getClass().getResource(resource).toURI()).toPath()),
            StandardCharsets.UTF_8);
    }
}
