<#-- Creating a schedule, step 1 (CreateScheduleAction): its name and description; a name that
     another schedule has asks for confirmation. -->
<#include "/views/admin/schedule/single.ftl">
<@page title=text("schedule.create.title")>
<h1>${text("schedule.create.title")}</h1>
<@messages/>
<form id="nameForm" method="post" action="${base}/schedule/createSchedule!goNext.action">
  <p>${text("schedule.name")} <input type="text" name="dialog.name" value="${(dialog.name!"")?html}"/></p>
  <p>${text("schedule.description")}<br/><textarea name="dialog.description" rows="3" cols="60">${(dialog.description!"")?html}</textarea></p>
  <#if dialog.isWarning><p class="alert">${text("schedule.nameExists")}
    <label><input type="checkbox" name="dialog.isConfirmed" value="true"/>${text("schedule.confirmName")}</label></p></#if>
  <input type="submit" id="next" value="${text("schedule.next.button")}"/>
  <a href="${base}/schedule/createSchedule!goListing.action">${text("schedule.cancel")}</a>
</form>
</@page>
