<#-- A schedule that does not exist (EditScheduleScheduleAction, notfound). -->
<@page title=text("schedule.edit.title")>
<h1>${text("schedule.edit.title")}</h1>
<p id="errorText">${text("schedule.notFound", [(Session.Error_Id)!""])}</p>
<p><a href="${base}/schedule/listScheduleGrid.action">${text("schedule.list.title")}</a></p>
</@page>
