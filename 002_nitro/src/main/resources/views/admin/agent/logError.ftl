<#-- An agent's log file could not be downloaded (FindLogsAction result error). -->
<@page title=text("agent.logs.title")>
<h1>${text("agent.logs.title")}</h1>
<p id="logError" class="alert">${logError!?html}</p>
<p><a href="${base}/agent/agentStatus.action">${text("agent.status.title")}</a></p>
</@page>
