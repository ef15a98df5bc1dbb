/*
 * Renders and collects the settings of an admin data source as HTML table rows: a description plus
 * 26 service-name settings, each stored in a string map under its own key. displayProperties
 * writes read-only rows. editProperties writes text inputs through renderInputRow.
 * processParameters copies submitted form values back into the same map. All three walk the
 * serviceNames table in the same order, so adding a setting means a new key constant, a label key
 * and a row in serviceNames, while description stays outside that table and is handled first in
 * each method.
 */
package com.raldaro.nitro.wcf.datasource.admin;

import com.raldaro.wcf.data.datasource.DataSourceEditor;
import com.raldaro.wcf.datasupport.datasource.EditorUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;

public class AdminEditor implements DataSourceEditor {

    /**
     * Map key and form field name of the description; it is not in serviceNames, so each method
     * handles it separately before the loop, which makes it the first row of every output.
     */
    private static final String DESCRIPTION = "description";

    /**
     * Map keys for the service-name settings; each value also becomes the name of its form input
     * and is the text shown in read-only mode when the map has no entry for it.
     */
    private static final String SCHEDULE_SERVICE_NAME = "scheduleServiceName";
    private static final String TOPOLOGY_SERVICE_NAME = "topologyServiceName";
    private static final String REGISTRY_SERVICE_NAME = "registryServiceName";
    private static final String SECURITY_SERVICE_NAME = "securityServiceName";
    private static final String DERIVATION_SERVICE_NAME = "derivationServiceName";
    private static final String RULE_SERVICE_NAME = "ruleServiceName";
    private static final String ACTION_SERVICE_NAME = "actionServiceName";
    private static final String AGENTPROPERTY_SERVICE_NAME = "agentPropertyServiceName";
    private static final String THRESHOLD_SERVICE_NAME = "thresholdServiceName";
    private static final String CONFIGURATION_SERVICE_NAME = "configurationServiceName";
    private static final String PERSISTENCE_CONFIG_SERVICE_NAME = "persistenceConfigServiceName";
    private static final String CARTRIDGE_SERVICE_NAME = "cartridgeServiceName";
    private static final String LICENSE_SERVICE_NAME = "licenseServiceName";
    private static final String AUDIT_SERVICE_NAME = "auditServiceName";
    private static final String SUPPORT_BUNDLE_SERVICE_NAME = "supportBundleServiceName";
    private static final String AGENT_SERVICE_NAME = "agentServiceName";
    private static final String AGENT_ADAPTER_SERVICE_NAME = "agentAdapterServiceName";
    private static final String AGENT_BLACKOUT_SERVICE_NAME = "agentBlackoutServiceName";
    private static final String REMOTE_AGENT_MANAGEMENT_SERVICE_NAME = "remoteAgentManagementServiceName";
    private static final String INSTALLER_REPOSITORY_SERVICE_NAME = "installerRepositoryServiceName";
    private static final String TASKMANAGER_SERVICE_NAME = "taskmanagerServiceName";
    private static final String BASELINE_SERVICE_NAME = "baselineServiceName";
    private static final String SCRIPTING_SERVICE_NAME = "scriptingServiceName";
    private static final String QUERY_SERVICE_NAME = "queryServiceName";
    private static final String HA_MEMBERSHIP_SERVICE_NAME = "haMembershipServiceName";
    private static final String POLICY_CONFIG_SERVICE_NAME = "policyConfigServiceName";

    /**
     * Prefix for the label keys, so DESCRIPTION gives "editor.description"; the label written to
     * the page is this key string itself, HTML-escaped.
     */
    private static final String I18N_PREFIX = "editor.";

    private static final String KEY_DESCRIPTION = I18N_PREFIX + DESCRIPTION;

    private static final String KEY_SCHEDULE_SERVICE_NAME = I18N_PREFIX + SCHEDULE_SERVICE_NAME;
    private static final String KEY_TOPOLOGY_SERVICE_NAME = I18N_PREFIX + TOPOLOGY_SERVICE_NAME;
    private static final String KEY_REGISTRY_SERVICE_NAME = I18N_PREFIX + REGISTRY_SERVICE_NAME;
    private static final String KEY_SECURITY_SERVICE_NAME = I18N_PREFIX + SECURITY_SERVICE_NAME;
    private static final String KEY_DERIVATION_SERVICE_NAME = I18N_PREFIX + DERIVATION_SERVICE_NAME;
    private static final String KEY_RULE_SERVICE_NAME = I18N_PREFIX + RULE_SERVICE_NAME;
    private static final String KEY_ACTION_SERVICE_NAME = I18N_PREFIX + ACTION_SERVICE_NAME;
    private static final String KEY_AGENTPROPERTY_SERVICE_NAME = I18N_PREFIX + AGENTPROPERTY_SERVICE_NAME;
    private static final String KEY_THRESHOLD_SERVICE_NAME = I18N_PREFIX + THRESHOLD_SERVICE_NAME;
    private static final String KEY_CONFIGURATION_SERVICE_NAME = I18N_PREFIX + CONFIGURATION_SERVICE_NAME;
    private static final String KEY_PERSISTENCE_CONFIG_SERVICE_NAME = I18N_PREFIX + PERSISTENCE_CONFIG_SERVICE_NAME;
    private static final String KEY_CARTRIDGE_SERVICE_NAME = I18N_PREFIX + CARTRIDGE_SERVICE_NAME;
    private static final String KEY_LICENSE_SERVICE_NAME = I18N_PREFIX + LICENSE_SERVICE_NAME;
    private static final String KEY_AUDIT_SERVICE_NAME = I18N_PREFIX + AUDIT_SERVICE_NAME;
    private static final String KEY_SUPPORT_BUNDLE_SERVICE_NAME = I18N_PREFIX + SUPPORT_BUNDLE_SERVICE_NAME;
    private static final String KEY_AGENT_SERVICE_NAME = I18N_PREFIX + AGENT_SERVICE_NAME;
    private static final String KEY_AGENT_ADAPTER_SERVICE_NAME = I18N_PREFIX + AGENT_ADAPTER_SERVICE_NAME;
    private static final String KEY_AGENT_BLACKOUT_SERVICE_NAME = I18N_PREFIX + AGENT_BLACKOUT_SERVICE_NAME;
    private static final String KEY_REMOTE_AGENT_MANAGEMENT_SERVICE_NAME = I18N_PREFIX
            + REMOTE_AGENT_MANAGEMENT_SERVICE_NAME;
    private static final String KEY_INSTALLER_REPOSITORY_SERVICE_NAME = I18N_PREFIX + INSTALLER_REPOSITORY_SERVICE_NAME;
    private static final String KEY_TASKMANAGER_SERVICE_NAME = I18N_PREFIX + TASKMANAGER_SERVICE_NAME;
    private static final String KEY_BASELINE_SERVICE_NAME = I18N_PREFIX + BASELINE_SERVICE_NAME;
    private static final String KEY_SCRIPTING_SERVICE_NAME = I18N_PREFIX + SCRIPTING_SERVICE_NAME;
    private static final String KEY_QUERY_SERVICE_NAME = I18N_PREFIX + QUERY_SERVICE_NAME;
    private static final String KEY_HA_MEMBERSHIP_SERVICE_NAME = I18N_PREFIX + HA_MEMBERSHIP_SERVICE_NAME;
    private static final String KEY_POLICY_CONFIG_SERVICE_NAME = I18N_PREFIX + POLICY_CONFIG_SERVICE_NAME;

    /**
     * Pairs each map key with its label key as {key, label}: index 0 is read from and written to
     * the map, index 1 is written as the label. Row order here is the row order of both display
     * and edit output, and processParameters writes every key listed.
     */
    private String[][] serviceNames = { { SCHEDULE_SERVICE_NAME, KEY_SCHEDULE_SERVICE_NAME },
            { TOPOLOGY_SERVICE_NAME, KEY_TOPOLOGY_SERVICE_NAME },
            { REGISTRY_SERVICE_NAME, KEY_REGISTRY_SERVICE_NAME },
            { SECURITY_SERVICE_NAME, KEY_SECURITY_SERVICE_NAME },
            { DERIVATION_SERVICE_NAME, KEY_DERIVATION_SERVICE_NAME }, { RULE_SERVICE_NAME, KEY_RULE_SERVICE_NAME },
            { ACTION_SERVICE_NAME, KEY_ACTION_SERVICE_NAME },
            { AGENTPROPERTY_SERVICE_NAME, KEY_AGENTPROPERTY_SERVICE_NAME },
            { THRESHOLD_SERVICE_NAME, KEY_THRESHOLD_SERVICE_NAME },
            { CONFIGURATION_SERVICE_NAME, KEY_CONFIGURATION_SERVICE_NAME },
            { PERSISTENCE_CONFIG_SERVICE_NAME, KEY_PERSISTENCE_CONFIG_SERVICE_NAME },
            { CARTRIDGE_SERVICE_NAME, KEY_CARTRIDGE_SERVICE_NAME }, { LICENSE_SERVICE_NAME, KEY_LICENSE_SERVICE_NAME },
            { AUDIT_SERVICE_NAME, KEY_AUDIT_SERVICE_NAME },
            { SUPPORT_BUNDLE_SERVICE_NAME, KEY_SUPPORT_BUNDLE_SERVICE_NAME },
            { AGENT_SERVICE_NAME, KEY_AGENT_SERVICE_NAME },
            { AGENT_ADAPTER_SERVICE_NAME, KEY_AGENT_ADAPTER_SERVICE_NAME },
            { AGENT_BLACKOUT_SERVICE_NAME, KEY_AGENT_BLACKOUT_SERVICE_NAME },
            { REMOTE_AGENT_MANAGEMENT_SERVICE_NAME, KEY_REMOTE_AGENT_MANAGEMENT_SERVICE_NAME },
            { INSTALLER_REPOSITORY_SERVICE_NAME, KEY_INSTALLER_REPOSITORY_SERVICE_NAME },
            { TASKMANAGER_SERVICE_NAME, KEY_TASKMANAGER_SERVICE_NAME },
            { BASELINE_SERVICE_NAME, KEY_BASELINE_SERVICE_NAME },
            { SCRIPTING_SERVICE_NAME, KEY_SCRIPTING_SERVICE_NAME },
            { QUERY_SERVICE_NAME, KEY_QUERY_SERVICE_NAME },
            { HA_MEMBERSHIP_SERVICE_NAME, KEY_HA_MEMBERSHIP_SERVICE_NAME },
            { POLICY_CONFIG_SERVICE_NAME, KEY_POLICY_CONFIG_SERVICE_NAME }

    };

    /**
     * Adds nothing to the given set.
     */
    public void addRequiredScripts(Set<String> setscripts) {
    }

    /**
     * Writes one read-only row per setting; neither theString nor locale affects the output, and
     * both label and value are HTML-escaped before writing.
     */
    public void displayProperties(Writer writer, String theString, Locale locale, Map<String, String> map)
            throws IOException {

        String description = map.get(DESCRIPTION);
        writer.write("<tr><td><label>");
        writer.write(StringEscapeUtils.escapeHtml(KEY_DESCRIPTION));
        writer.write("</label></td><td>");
        // A missing description yields an empty cell, unlike the service rows below, which fall
        // back to their key.
        writer.write(description == null ? "" : StringEscapeUtils.escapeHtml(description));
        writer.write("</td></tr>\n");

        for (String[] service : serviceNames) {
            String serviceName = map.get(service[0]);
            // With no stored value the key itself is shown, e.g. a map without "ruleServiceName"
            // shows the text ruleServiceName in that row.
            if (serviceName == null) {
                serviceName = service[0];
            }
            writer.write("<tr><td><label>");
            writer.write(StringEscapeUtils.escapeHtml(service[1]));
            writer.write("</label></td><td>");
            writer.write(StringEscapeUtils.escapeHtml(serviceName));
            writer.write("</td></tr>\n");

        }
    }

    /**
     * Writes one text input per setting, 30 characters wide and named after its map key, so the
     * submitted form carries exactly the names processParameters reads back.
     */
    public void editProperties(Writer writer, String theString, Locale locale, Map<String, String> map)
            throws IOException {

        String description = map.get(DESCRIPTION);
        renderInputRow(writer, locale, KEY_DESCRIPTION, DESCRIPTION, "30", description);

        for (String[] service : serviceNames) {
            // No fallback here: a missing entry stays null and renderInputRow leaves the input
            // empty rather than prefilling the key as displayProperties does.
            String serviceName = map.get(service[0]);
            renderInputRow(writer, locale, service[1], service[0], "30", serviceName);
        }

    }

    /**
     * Copies the submitted values for the description and every key in serviceNames into map,
     * overwriting any existing entry with whatever EditorUtils.getParameter returns for that name;
     * locale and ls are not used.
     */
    public void processParameters(Locale locale, Map<String, String[]> parameters, Map<String, String> map,
            List<String> ls) {

        map.put(DESCRIPTION, EditorUtils.getParameter(parameters, DESCRIPTION));
        for (String[] service : serviceNames) {
            map.put(service[0], EditorUtils.getParameter(parameters, service[0]));
        }

    }

    /**
     * Writes one row holding a label and a text input; only prompt and value are escaped, while
     * name and size are written into the attributes as given, and callers pass the constant keys
     * and "30".
     */
    private static void renderInputRow(Writer writer, Locale locale, String prompt, String name, String size,
            String value) throws IOException {
        String escapedPrompt = StringEscapeUtils.escapeHtml(prompt);

        writer.write("<tr><td><label>");
        writer.write(escapedPrompt);
        writer.write("</label></td><td>");
        writer.write("<input type=\"text\" name=\"");
        writer.write(name);
        writer.write("\" size=\"");
        writer.write(size);
        // The value attribute is omitted for null. Both branches end at the closing quote written
        // next, so the tag stays well-formed. For example, name "ruleServiceName", size "30" and
        // value "a&b" give <input type="text" name="ruleServiceName" size="30" value="a&amp;b" />.
        if (value != null) {
            writer.write("\" value=\"");
            writer.write(StringEscapeUtils.escapeHtml(value));
        }
        writer.write("\" />");
        writer.write("</td></tr>\n");
    }

}
