<#-- Creating a schedule, step 2 (CreateScheduleAction, create2): the times of its first single
     schedule; createSchedule!saveSchedule saves it. -->
<#include "/views/admin/schedule/single.ftl">
<@page title=text("schedule.create.title")>
<h1>${text("schedule.create.title")}: ${(dialog.name!"")?html}</h1>
<@messages/>
<form id="singleForm" method="post" action="${base}/schedule/createSchedule!saveSchedule.action">
  <@singleScheduleFields/>
  <input type="submit" id="save" value="${text("schedule.create.button")}"/>
  <input type="submit" value="${text("schedule.back")}" onclick="this.form.action='${base}/schedule/createSchedule!back.action'"/>
</form>
</@page>
