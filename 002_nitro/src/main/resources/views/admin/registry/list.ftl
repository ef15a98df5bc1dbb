<#-- The registry variables (ListRegistryVariableGridAction): the rows come from the session's
     RegistryGridServer over DWR; each name opens the variable. The selected variables are
     deleted by deleteVariables. -->
<@page title=text("registry.list.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/RegistryGridServer.js"></script>
<h1>${text("registry.list.title")}</h1>
<p><a id="create" href="${base}/registry/createRegistryVariable.action">${text("registry.list.create")}</a></p>
<#if dialog.isError><div class="alert" id="error"><#list dialog.errorMsg as m>${m?html} </#list></div></#if>
<#if dialog.isSaved><p class="note" id="saved">${text("registry.list.deleted")}</p></#if>
<form method="post" action="${base}/registry/listRegistryVariableGrid!deleteVariables.action">
<table id="grid" class="grid">
  <thead><tr><th></th><th>${text("registry.column.name")}</th><th>${text("registry.column.type")}</th>
    <th>${text("registry.column.globalDefault")}</th><th>${text("registry.column.comment")}</th>
    <th>${text("registry.column.cartridge")}</th><th>${text("registry.column.lastChanged")}</th></tr></thead>
  <tbody id="rows"><tr><td colspan="7">${text("registry.list.loading")}</td></tr></tbody>
</table>
<p><input type="submit" id="delete" value="${text("registry.list.delete")}"/>
  <button type="button" id="refresh" onclick="refreshRows()">${text("registry.list.refresh")}</button> <span class="note">${text("registry.list.asOf")} <span id="asOf"></span></span></p>
</form>
<script type="text/javascript">
function esc(s) { return s == null ? "" : String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;"); }
// the rows as the grid server holds them; refreshRows() reads them from the service again
function refreshRows() { RegistryGridServer.invalidateAll(function () { location.replace("${base}/registry/listRegistryVariableGrid.action"); }); }
RegistryGridServer.getRowsJSON(0, 100000, 1, function(json) {
  var data = JSON.parse(json), html = "";
  document.getElementById("asOf").textContent = data.dateTimeStamp;
  (data.rows || []).forEach(function(entry) {
    var r = entry[1];
    html += "<tr><td><input type=\"checkbox\" name=\"selectedItems\" value=\"" + esc(r.name) + "\"" + (r.canRead && r.canWrite ? "" : " disabled") + "/></td>"
      + "<td><a href=\"${base}/registry/editRegistryVariable.action?variableName=" + encodeURIComponent(r.name) + "\">" + esc(r.name) + "</a></td>"
      + "<td>" + esc(r.valueClassName) + "</td><td>" + esc(r.hasGlobalDefault ? r.globalDefault : "") + "</td>"
      + "<td>" + esc(r.comment) + "</td><td>" + esc(r.cartridgeName) + "</td><td>" + esc(r.lastChanged) + "</td></tr>";
  });
  document.getElementById("rows").innerHTML = html || "<tr><td colspan=\"7\">${text("registry.list.empty")}</td></tr>";
});
</script>
</@page>
