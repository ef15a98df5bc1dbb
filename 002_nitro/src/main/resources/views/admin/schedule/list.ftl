<#-- The schedules (ListScheduleGridAction): the rows come from ScheduleGridServer (DWR); the
     chosen ones are deleted with listScheduleGrid!deleteSchedules, which needs the performance
     calendars licence. -->
<#include "/views/admin/schedule/single.ftl">
<@page title=text("schedule.list.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/ScheduleGridServer.js"></script>
<h1>${text("schedule.list.title")}</h1>
<#if !dialog.isLicensed><p class="alert" id="licence">${text("schedule.notLicensed")}</p></#if>
<@messages/>
<form id="listForm" method="post" action="${base}/schedule/listScheduleGrid!deleteSchedules.action">
<table id="schedules" class="list">
  <tr><th></th><th>${text("schedule.name")}</th><th>${text("schedule.description")}</th><th>${text("schedule.next")}</th><th>${text("schedule.lastChanged")}</th><th></th></tr>
</table>
<p><input type="submit" id="delete" value="${text("schedule.list.delete")}"/>
  <a id="create" href="${base}/schedule/createSchedule.action">${text("schedule.list.create")}</a>
  <button type="button" id="refresh" onclick="refreshRows()">${text("schedule.list.refresh")}</button> <span class="note">${text("schedule.list.asOf")} <span id="asOf"></span></span></p>
</form>
<script type="text/javascript">
  function cell(row, content) { var td = row.insertCell(-1); td.innerHTML = content; return td; }
  function escapeHtml(text) { var div = document.createElement("div"); div.textContent = text == null ? "" : text; return div.innerHTML; }
  // the rows as the grid server holds them; refreshRows() reads them from the service again
  function refreshRows() { ScheduleGridServer.invalidateAll(function () { location.replace("${base}/schedule/listScheduleGrid.action"); }); }
  ScheduleGridServer.getRowsJSON(0, 10000, 1, function (json) {
    var table = document.getElementById("schedules");
    document.getElementById("asOf").textContent = JSON.parse(json).dateTimeStamp;
    JSON.parse(json).rows.forEach(function (entry) {
      var row = table.insertRow(-1), data = entry[1], id = encodeURIComponent(data.id);
      row.className = "schedule";
      cell(row, data.canWrite ? '<input type="checkbox" name="selectedItems" value="' + escapeHtml(data.id) + '"/>' : "");
      cell(row, '<a href="${base}/schedule/editScheduleSchedule.action?id=' + id + '">' + escapeHtml(data.name) + '</a>');
      cell(row, escapeHtml(data.description));
      cell(row, escapeHtml(data.nextScheduleString));
      cell(row, escapeHtml(data.lastChanged));
      cell(row, data.canControl ? '<a href="${base}/user/listPermission.action?type=3&objectId=' + id + '">${text("schedule.permissions")?js_string}</a>' : "");
    });
  });
</script>
</@page>
