<#-- An agent's properties (PropertiesBrowserAction): the property path (propertyPath, or the
     agents with a tag), the agents it names, and the properties of the agent type and those of
     the agent (AgentPropertiesServer over DWR, as JSON). -->
<#assign agents = pathAgents?eval>
<@page title=text("agent.properties.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/AgentPropertiesServer.js"></script>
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
<h2>${text("agent.properties.ofType")}</h2>
<pre id="typeProperties"></pre>
<#if pathMode == "instance">
<h2>${text("agent.properties.ofAgent")}</h2>
<pre id="agentProperties"></pre>
</#if>
<script type="text/javascript">
  function show(id) {
    return function (json) { document.getElementById(id).textContent = JSON.stringify(JSON.parse(json), null, 1); };
  }
  AgentPropertiesServer.getPropertiesForAgentType("${pathAdapterId?js_string}", "${pathAgentType?js_string}", show("typeProperties"));
<#if pathMode == "instance">
  AgentPropertiesServer.getPrivatePropertiesForAgent("${pathAdapterId?js_string}", "${pathAgentType?js_string}", "${pathAgentId?js_string}", show("agentProperties"));
</#if>
</script>
<p><a href="${base}/agent/agentStatus.action">${text("agent.status.title")}</a></p>
</@page>
