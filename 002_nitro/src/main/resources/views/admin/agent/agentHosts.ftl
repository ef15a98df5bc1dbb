<#-- The hosts of the connected agent managers (AgentHostsAction): those of the host grid server
     (AgentHostServer over DWR), and the agent packages and upgrades the cartridges offer them. -->
<@page title=text("agent.hosts.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/AgentHostServer.js"></script>
<script type="text/javascript" src="${base}/js/gridServer.js"></script>
<h1>${text("agent.hosts.title")} (<span id="hostsCount">0</span>)</h1>
<div id="gridError" class="alert" style="display: none"></div>
<table id="hosts" class="grid">
  <thead><tr><th>${text("agent.host")}</th><th>${text("agent.hosts.type")}</th><th>${text("agent.hosts.client")}</th>
    <th>${text("agent.version")}</th><th>${text("agent.hosts.os")}</th></tr></thead>
  <tbody></tbody>
</table>
<h2>${text("agent.hosts.packages")}</h2>
<#if installablePackages?size == 0><p class="note">${text("agent.hosts.none")}</p><#else>
<ul id="packages"><#list installablePackages as package><li>${package[0]?html}</li></#list></ul>
</#if>
<h2>${text("agent.hosts.upgrades")}</h2>
<#if installableUpgrades?size == 0><p class="note">${text("agent.hosts.none")}</p><#else>
<ul id="upgrades"><#list installableUpgrades as upgrade><li>${upgrade[0]?html}</li></#list></ul>
</#if>
<script type="text/javascript">
  AgentHostServer.invalidateAll(function () {
    fillGrid(AgentHostServer, "hosts", [
      function (row) { return row.hostName; },
      function (row) { return row.hostType; },
      function (row) { return row.clientId; },
      function (row) { return row.version; },
      function (row) { return row.OSName + " " + row.OSVersion + " " + row.OSArch; }
    ]);
  });
</script>
</@page>
