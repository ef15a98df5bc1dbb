<#-- The agents (AgentStatusAction): those of the agent grid server (AgentServer over DWR), with
     their state, host, adapter, type, version and tags; the selected ones are activated,
     deactivated, or start or stop collecting data (AgentServer.controlSelectedRows). Each links
     to its properties and its log files. Below them the agent adapters (AgentAdapterServer) and
     the agents' blackout schedules (AgentBlackoutServer). -->
<@page title=text("agent.status.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/AgentServer.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/AgentAdapterServer.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/AgentBlackoutServer.js"></script>
<script type="text/javascript" src="${base}/js/gridServer.js"></script>
<h1>${text("agent.status.title")} (<span id="agentsCount">0</span>)</h1>
<#if notification?has_content><p class="note">${notification?html}</p></#if>
<div id="gridError" class="alert" style="display: none"></div>
<table id="agents" class="grid">
  <thead><tr><th></th><th>${text("agent.active")}</th><th>${text("agent.collecting")}</th><th>${text("agent.host")}</th>
    <th>${text("agent.name")}</th><th>${text("agent.adapter")}</th><th>${text("agent.type")}</th><th>${text("agent.version")}</th>
    <th>${text("agent.tags")}</th><th>${text("agent.health")}</th><th></th></tr></thead>
  <tbody></tbody>
</table>
<p>
  <button type="button" onclick="control('activate')">${text("agent.activate")}</button>
  <button type="button" onclick="control('deactivate')">${text("agent.deactivate")}</button>
  <button type="button" onclick="control('startDataCollection')">${text("agent.startDataCollection")}</button>
  <button type="button" onclick="control('stopDataCollection')">${text("agent.stopDataCollection")}</button>
</p>
<p id="controlResult"></p>
<h2>${text("agent.adapters")} (<span id="adaptersCount">0</span>)</h2>
<table id="adapters" class="grid">
  <thead><tr><th>${text("agent.adapter")}</th><th>${text("agent.active")}</th><th>${text("agent.health")}</th><th>${text("agent.adapters.cartridge")}</th></tr></thead>
  <tbody></tbody>
</table>
<h2>${text("agent.blackouts")} (<span id="blackoutsCount">0</span>)</h2>
<table id="blackouts" class="grid">
  <thead><tr><th>${text("agent.name")}</th><th>${text("agent.host")}</th><th>${text("agent.type")}</th><th>${text("agent.blackouts.schedule")}</th></tr></thead>
  <tbody></tbody>
</table>
<p><a href="${base}/agent/agentHelp.action">${text("agent.help.title")}</a></p>
<script type="text/javascript">
  var yes = "${text("common.yes")}", no = "${text("common.no")}";
  function show() {
    fillGrid(AgentServer, "agents", [
      function (row) { return '<input type="checkbox" onclick="AgentServer.toggleRowSelection(' + row.index + ')"' + (row.isSelected ? ' checked="checked"' : '') + '/>'; },
      function (row) { return row.isActive ? yes : no; },
      function (row) { return row.isCollectingData ? yes : no; },
      function (row) { return row.hostName; },
      function (row) { return row.agentName; },
      function (row) { return row.namespace; },
      function (row) { return row.typeId; },
      function (row) { return row.version; },
      function (row) { return row.tags.join(", "); },
      function (row) { return row.healthLabel; },
      function (row) {
        var path = "/" + encodeURIComponent(row.namespace) + "/" + encodeURIComponent(row.typeId) + "/" + encodeURIComponent(row.id);
        return '<a href="${base}/agent/propertiesBrowser.action?propertyPath=' + encodeURIComponent(path) + '">${text("agent.properties")}</a> '
          + '<a href="${base}/agent/agentLogs!findLogFilenames.action?agentId=' + encodeURIComponent(row.id) + '">${text("agent.logs")}</a>';
      }
    ]);
  }
  function control(command) {
    AgentServer.controlSelectedRows(command, function (answer) {
      document.getElementById("controlResult").innerHTML = JSON.parse(answer).map(function (done) {
        return (done.description + ": " + (done.successful ? "${text("agent.control.done")}" : "${text("agent.control.failed")}")
          + (done.error ? " (" + done.reason + ")" : "")).replace(/</g, "&lt;");
      }).join("<br/>");
      show();
    });
  }
  AgentServer.invalidateAll(show);
  AgentAdapterServer.invalidateAll(function () {
    fillGrid(AgentAdapterServer, "adapters", [
      function (row) { return row.simpleName; },
      function (row) { return row.isActive ? yes : no; },
      function (row) { return row.healthState; },
      function (row) { return row.cartridgeName + " " + row.cartridgeVersion; }
    ]);
  });
  AgentBlackoutServer.invalidateAll(function () {
    fillGrid(AgentBlackoutServer, "blackouts", [
      function (row) { return row.agentName; },
      function (row) { return row.hostName; },
      function (row) { return row.agentType; },
      function (row) { return row.scheduleName; }
    ]);
  });
</script>
</@page>
