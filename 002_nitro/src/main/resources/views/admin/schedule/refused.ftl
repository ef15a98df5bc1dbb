<#-- A schedule action that could not go on (failure): without the performance calendars licence
     schedules are not created or changed; otherwise the page's state has gone from the session or
     the schedule could not be read. -->
<@page title=text("schedule.list.title")>
<h1>${text("schedule.list.title")}</h1>
<#if !action.licensingService.isFeatureLicensed("performance_calendars")>
<p class="alert" id="errorText">${text("schedule.refused.licence")}</p>
<#else>
<p class="alert" id="errorText">${text("schedule.refused")}</p>
</#if>
<p><a href="${base}/schedule/listScheduleGrid.action">${text("schedule.list.title")}</a></p>
</@page>
