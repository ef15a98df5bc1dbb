<#-- The derived properties (ListDerivationAction): the rows come from the session's
     DerivationGridServer over DWR; each name opens the derivation. deleteDerivations deletes the
     selected ones. -->
<@page title=text("derivation.list.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/DerivationGridServer.js"></script>
<h1>${text("derivation.list.title")}</h1>
<p><a id="create" href="${base}/derivation/createDerivation.action">${text("derivation.list.create")}</a></p>
<#if dialog.isError><div class="alert" id="error">${dialog.errorMsg?html}</div></#if>
<#if dialog.isSaved><p class="note" id="saved">${text("derivation.list.deleted")}</p></#if>
<form method="post" action="${base}/derivation/listDerivation!deleteDerivations.action">
<table id="grid" class="grid">
  <thead><tr><th></th><th>${text("derivation.column.propertyName")}</th><th>${text("derivation.column.scopingQuery")}</th>
    <th>${text("derivation.column.comments")}</th><th>${text("derivation.column.cartridge")}</th><th>${text("derivation.column.lastChanged")}</th></tr></thead>
  <tbody id="rows"><tr><td colspan="6">${text("derivation.list.loading")}</td></tr></tbody>
</table>
<p><input type="submit" id="delete" value="${text("derivation.list.delete")}"/>
  <button type="button" id="refresh" onclick="refreshRows()">${text("derivation.list.refresh")}</button> <span class="note">${text("derivation.list.asOf")} <span id="asOf"></span></span></p>
</form>
<script type="text/javascript">
function esc(s) { return s == null ? "" : String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;"); }
// the rows as the grid server holds them; refreshRows() reads them from the service again
function refreshRows() { DerivationGridServer.invalidateAll(function () { location.replace("${base}/derivation/listDerivation.action"); }); }
DerivationGridServer.getRowsJSON(0, 100000, 1, function(json) {
  var data = JSON.parse(json), html = "";
  document.getElementById("asOf").textContent = data.dateTimeStamp;
  (data.rows || []).forEach(function(entry) {
    var r = entry[1];
    html += "<tr><td><input type=\"checkbox\" name=\"dialog.selectedItems\" value=\"" + esc(r.id) + "\"" + (r.canRead && r.canWrite ? "" : " disabled") + "/></td>"
      + "<td><a href=\"${base}/derivation/editDerivation.action?derivationId=" + encodeURIComponent(r.id) + "\">" + esc(r.propertyName) + "</a></td>"
      + "<td>" + esc(r.scopingQuery) + "</td><td>" + esc(r.comments) + "</td><td>" + esc(r.cartridgeName) + "</td><td>" + esc(r.lastChanged) + "</td></tr>";
  });
  document.getElementById("rows").innerHTML = html || "<tr><td colspan=\"6\">${text("derivation.list.empty")}</td></tr>";
});
</script>
</@page>
