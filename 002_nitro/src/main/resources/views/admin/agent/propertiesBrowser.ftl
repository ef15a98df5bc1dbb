<#-- An agent's properties (PropertiesBrowserAction): the property path (propertyPath, or the
     agents with a tag) and the agents it names. -->
<#assign agents = pathAgents?eval>
<@page title=text("agent.properties.title")>
<h1>${text("agent.properties.title")}</h1>
<table class="summary">
  <tr><th>${text("agent.properties.path")}</th><td id="path">${pathAsString?html}</td></tr>
  <tr><th>${text("agent.adapter")}</th><td>${pathAdapterId?html}</td></tr>
  <tr><th>${text("agent.type")}</th><td>${pathAgentType?html}</td></tr>
  <tr><th>${text("agent.properties.private")}</th><td>${propertiesArePrivate}</td></tr>
  <tr><th>${text("agent.tags")}</th><td><#list tags as e>${e?html}<#if e_has_next>, </#if></#list></td></tr>
</table>
<h2>${text("agent.properties.agents")}</h2>
<table id="pathAgents" class="grid">
  <tr><th>${text("agent.name")}</th><th>${text("agent.host")}</th><th>${text("agent.type")}</th></tr>
  <#list agents as agent><tr><td>${agent[1]?html}</td><td>${agent[2]?html}</td><td>${agent[3]?html}</td></tr></#list>
</table>
<p><a href="${base}/agent/agentStatus.action">${text("agent.status.title")}</a></p>
</@page>
