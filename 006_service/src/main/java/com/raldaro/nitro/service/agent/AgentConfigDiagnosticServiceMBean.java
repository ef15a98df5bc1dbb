/*
 * Managed service exposing one diagnostic call that returns agent configurations dumped as an HTML
 * string.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface AgentConfigDiagnosticServiceMBean extends AbstractNitrogenServiceMBean {
    String diagnosticDumpAgentConfigsForHtml();
}
