<#-- A schedule (EditScheduleScheduleAction): its name and description, and the single schedules
     it is the union of, each with its recurrence, time period, next time and end. Name and
     description are saved one by one; single schedules are added, changed and removed; the
     schedule is copied or deleted. Every change needs the performance calendars licence. -->
<#include "/views/admin/schedule/single.ftl">
<#assign schedule = dialog.schedule>
<@page title=text("schedule.edit.title")>
<h1>${text("schedule.edit.title")}: <span id="scheduleName">${schedule.name?html}</span></h1>
<#if !dialog.isLicensed><p class="alert" id="licence">${text("schedule.notLicensed")}</p></#if>
<@messages/>
<form id="nameForm" method="post" action="${base}/schedule/editScheduleSchedule!saveName.action">
  <p>${text("schedule.name")} <input type="text" name="dialog.schedule.name" value="${schedule.name?html}"/>
  <#if dialog.isWarning><span class="alert">${text("schedule.nameExists")}</span>
    <label><input type="checkbox" name="dialog.isConfirmed" value="true"/>${text("schedule.confirmName")}</label></#if>
  <input type="submit" id="saveName" value="${text("schedule.save")}"/></p>
</form>
<form id="descriptionForm" method="post" action="${base}/schedule/editScheduleSchedule!saveDescription.action">
  <p>${text("schedule.description")}<br/><textarea name="dialog.schedule.description" id="description" rows="3" cols="60">${(schedule.description!"")?html}</textarea>
  <input type="submit" id="saveDescription" value="${text("schedule.save")}"/></p>
</form>
<h2>${text("schedule.singles")}</h2>
<form id="singlesForm" method="post" action="${base}/schedule/editScheduleSchedule!deleteSelected.action">
<table id="singles" class="list">
  <tr><th></th><th>${text("schedule.recurrence")}</th><th>${text("schedule.timePeriod")}</th><th>${text("schedule.next")}</th><th>${text("schedule.end")}</th></tr>
  <#list schedule.schedules as single>
  <tr class="single"><td><input type="checkbox" name="dialog.schedule.selectedItems" value="${single_index}"/>
      <input type="radio" name="editingIndex" value="${single_index}"/></td>
    <td>${single.detailsString?html}</td><td>${single.timeperiod?html}</td><td>${single.nextScheduledString?html}</td><td>${single.scheduleEndDateString?html}</td></tr>
  </#list>
</table>
<input type="submit" id="deleteSelected" value="${text("schedule.deleteSelected")}"/>
<input type="submit" id="editSingle" value="${text("schedule.editSingle")}" onclick="this.form.action='${base}/schedule/editScheduleSchedule!goEditScheduleItem.action'"/>
<input type="submit" id="addSingle" value="${text("schedule.addSingle")}" onclick="this.form.action='${base}/schedule/editScheduleSchedule!goAdd.action'"/>
</form>
<form id="scheduleForm" method="post" action="${base}/schedule/editScheduleSchedule!deleteSchedule.action">
<p><input type="submit" id="deleteSchedule" value="${text("schedule.delete")}"/>
  <input type="submit" id="copy" value="${text("schedule.copy")}" onclick="this.form.action='${base}/schedule/editScheduleSchedule!copy.action?copyId=${schedule.id?url('UTF-8')}'"/>
  <a href="${base}/schedule/listScheduleGrid.action">${text("schedule.list.title")}</a>
  <#if schedule.canControl>| <a href="${base}/user/listPermission.action?type=3&amp;objectId=${schedule.id?url('UTF-8')}">${text("schedule.permissions")}</a></#if></p>
</form>
</@page>
