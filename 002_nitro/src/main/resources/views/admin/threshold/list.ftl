<#-- The thresholds (ListThresholdGridAction): the rows come from ThresholdGridServer (DWR); the
     chosen ones are deleted with listThresholdGrid!deleteThresholds. -->
<@page title=text("threshold.list.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/ThresholdGridServer.js"></script>
<h1>${text("threshold.list.title")}</h1>
<#if isError><p class="alert" id="errorMsg">${text("threshold.list.deleteFailed")} ${errorMsg?html}</p></#if>
<#if isSaved><p class="note" id="savedMsg">${text("threshold.list.deleted")}</p></#if>
<form id="listForm" method="post" action="${base}/threshold/listThresholdGrid!deleteThresholds.action">
<table id="thresholds" class="list">
  <tr><th></th><th>${text("threshold.topologyType")}</th><th>${text("threshold.metric")}</th><th>${text("threshold.bounds")}</th><th></th></tr>
</table>
<p><input type="submit" id="delete" value="${text("threshold.list.delete")}"/>
  <a id="create" href="${base}/threshold/createThreshold.action">${text("threshold.list.create")}</a>
  <button type="button" id="refresh" onclick="refreshRows()">${text("threshold.list.refresh")}</button> <span class="note">${text("threshold.list.asOf")} <span id="asOf"></span></span></p>
</form>
<script type="text/javascript">
  function cell(row, content) { var td = row.insertCell(-1); td.innerHTML = content; return td; }
  function escapeHtml(text) { var div = document.createElement("div"); div.textContent = text == null ? "" : text; return div.innerHTML; }
  // the rows as the grid server holds them; refreshRows() reads them from the service again
  function refreshRows() { ThresholdGridServer.invalidateAll(function () { location.replace("${base}/threshold/listThresholdGrid.action"); }); }
  ThresholdGridServer.getRowsJSON(0, 10000, 1, function (json) {
    var table = document.getElementById("thresholds");
    document.getElementById("asOf").textContent = JSON.parse(json).dateTimeStamp;
    JSON.parse(json).rows.forEach(function (entry) {
      var row = table.insertRow(-1), data = entry[1], id = encodeURIComponent(data.id);
      row.className = "threshold";
      cell(row, data.canWrite ? '<input type="checkbox" name="selectedItems" value="' + escapeHtml(data.id) + '"/>' : "");
      cell(row, '<a href="${base}/threshold/editThreshold.action?id=' + id + '">' + escapeHtml(data.topologyType) + '</a>');
      cell(row, escapeHtml(data.metric));
      cell(row, escapeHtml(data.boundInfoShort));
      cell(row, data.canControl ? '<a href="${base}/user/listPermission.action?type=5&objectId=' + id + '">${text("threshold.permissions")?js_string}</a>' : "");
    });
  });
</script>
</@page>
