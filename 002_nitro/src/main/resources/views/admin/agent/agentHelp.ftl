<#-- How agents come to the server (AgentHelp). -->
<@page title=text("agent.help.title")>
<h1>${text("agent.help.title")}</h1>
<#if notification?has_content><p class="note">${notification?html}</p></#if>
<p>${text("agent.help.text")}</p>
<p><a href="${base}/agent/agentStatus.action">${text("agent.status.title")}</a></p>
</@page>
