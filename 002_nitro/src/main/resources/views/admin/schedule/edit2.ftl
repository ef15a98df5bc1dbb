<#-- One single schedule of a schedule (EditScheduleScheduleAction, schedule_edit2): a new one, or
     the one chosen for change; editScheduleSchedule!addSchedule saves it into the schedule. -->
<#include "/views/admin/schedule/single.ftl">
<@page title=text("schedule.edit.title")>
<h1>${text("schedule.edit.title")}: ${dialog.schedule.name?html}</h1>
<@messages/>
<form id="singleForm" method="post" action="${base}/schedule/editScheduleSchedule!addSchedule.action">
  <@singleScheduleFields/>
  <input type="submit" id="save" value="${text("schedule.save")}"/>
  <input type="submit" value="${text("schedule.back")}" onclick="this.form.action='${base}/schedule/editScheduleSchedule!goBack.action'"/>
</form>
</@page>
