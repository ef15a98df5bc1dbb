<#-- The rules (ListRuleAction): the rows come from the session's RuleGridServer over DWR; each
     name opens the rule. deleteRules deletes the selected ones. -->
<@page title=text("rule.list.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/RuleGridServer.js"></script>
<h1>${text("rule.list.title")}</h1>
<p><a id="create" href="${base}/rule/createCompleteRule.action">${text("rule.list.create")}</a></p>
<#if dialog.isError><div class="alert" id="error">${dialog.errorMsg?html}</div></#if>
<#if dialog.isSaved><p class="note" id="saved">${text("rule.list.deleted")}</p></#if>
<form method="post" action="${base}/rule/listRule!deleteRules.action">
<table id="grid" class="grid">
  <thead><tr><th></th><th>${text("rule.column.name")}</th><th>${text("rule.column.trigger")}</th>
    <th>${text("rule.column.scope")}</th><th>${text("rule.column.cartridge")}</th><th>${text("rule.column.lastModified")}</th></tr></thead>
  <tbody id="rows"><tr><td colspan="6">${text("rule.list.loading")}</td></tr></tbody>
</table>
<p><input type="submit" id="delete" value="${text("rule.list.delete")}"/>
  <button type="button" id="refresh" onclick="refreshRows()">${text("rule.list.refresh")}</button> <span class="note">${text("rule.list.asOf")} <span id="asOf"></span></span></p>
</form>
<script type="text/javascript">
function esc(s) { return s == null ? "" : String(s).replace(/&/g, "&amp;").replace(/</g, "&lt;").replace(/>/g, "&gt;").replace(/"/g, "&quot;"); }
// the rows as the grid server holds them; refreshRows() reads them from the service again
function refreshRows() { RuleGridServer.invalidateAll(function () { location.replace("${base}/rule/listRule.action"); }); }
RuleGridServer.getRowsJSON(0, 100000, 1, function(json) {
  var data = JSON.parse(json), html = "";
  document.getElementById("asOf").textContent = data.dateTimeStamp;
  (data.rows || []).forEach(function(entry) {
    var r = entry[1];
    html += "<tr><td><input type=\"checkbox\" name=\"dialog.selectedItems\" value=\"" + esc(r.id) + "\"" + (r.canRead && r.canWrite ? "" : " disabled") + "/></td>"
      + "<td><a href=\"${base}/rule/editRule.action?id=" + encodeURIComponent(r.id) + "\">" + esc(r.name) + "</a></td>"
      + "<td>" + esc(r.triggerTypeString) + "</td><td>" + esc(r.domainQuery) + "</td><td>" + esc(r.cartridgeName) + "</td><td>" + esc(r.lastModifiedDate) + "</td></tr>";
  });
  document.getElementById("rows").innerHTML = html || "<tr><td colspan=\"6\">${text("rule.list.empty")}</td></tr>";
});
</script>
</@page>
