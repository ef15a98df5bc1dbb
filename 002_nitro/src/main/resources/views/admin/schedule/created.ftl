<#-- A schedule was created (CreateScheduleAction, added). -->
<#include "/views/admin/schedule/single.ftl">
<@page title=text("schedule.create.title")>
<h1>${text("schedule.created")}</h1>
<p><a id="edit" href="${base}/schedule/createSchedule!goEdit.action">${text("schedule.edit")}</a>
 | <a href="${base}/schedule/listScheduleGrid.action">${text("schedule.list.title")}</a></p>
</@page>
