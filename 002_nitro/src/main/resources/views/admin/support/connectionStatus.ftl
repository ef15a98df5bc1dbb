<#-- The console's sessions (ConnectionStatusAction): those of the connection grid server
     (ConnectionStatusServer over DWR), as SessionAuditor keeps them. -->
<@page title=text("support.connections.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/ConnectionStatusServer.js"></script>
<script type="text/javascript" src="${base}/js/gridServer.js"></script>
<h1>${text("support.connections.title")} (<span id="connectionsCount">0</span>)</h1>
<div id="gridError" class="alert" style="display: none"></div>
<table id="connections" class="grid">
  <thead><tr><th>${text("support.connections.clientIP")}</th><th>${text("support.connections.loginTime")}</th>
    <th>${text("support.connections.requestURL")}</th><th>${text("support.connections.requestTime")}</th></tr></thead>
  <tbody></tbody>
</table>
<script type="text/javascript">
  ConnectionStatusServer.invalidateAll(function () {
    fillGrid(ConnectionStatusServer, "connections", [
      function (row) { return row.clientIP; },
      function (row) { return row.loginTime; },
      function (row) { return row.requestURL; },
      function (row) { return row.requestTime; }
    ]);
  });
</script>
</@page>
