<#-- An agent's log files (FindLogsAction: findLogFilenames lists them, doesAgentHaveLogs tells
     whether the agent gives access to them), each downloaded through findLogs. -->
<@page title=text("agent.logs.title")>
<h1>${text("agent.logs.title")}</h1>
<#if logFilenames??>
  <#if logFilenames?size == 0><p class="note">${text("agent.logs.none")}</p><#else>
<ul id="logs"><#list logFilenames as file>
  <li><a href="${base}/agent/findLogs.action?agentId=${Parameters.agentId?url('UTF-8')}&amp;logFilenameToRetrieve=${file?url('UTF-8')}">${file?html}</a></li>
</#list></ul>
  </#if>
<#else>
<p id="hasLogs"><#if agentHasLogs>${text("agent.logs.available")}<#else>${text("agent.logs.unavailable")}</#if></p>
</#if>
<p><a href="${base}/agent/agentStatus.action">${text("agent.status.title")}</a></p>
</@page>
