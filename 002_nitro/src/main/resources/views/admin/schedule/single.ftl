<#-- The form of one single schedule (SingleScheduleHelper, the state's newSchedule), included by
     create2.ftl and edit2.ftl: how it recurs (option 1 once, 2 hourly, 3 daily, 4 weekly,
     5 monthly, 6 yearly), when it starts, how long it lasts, and when the recurrence ends
     (endOption 1 on a date, 2 never). -->
<#macro singleScheduleFields>
<#assign single = dialog.newSchedule>
<#assign p = "dialog.newSchedule.">
<table class="summary">
  <tr><th>${text("schedule.single.recurs")}</th><td>
    <#list 1..6 as option><label><input type="radio" name="${p}option" value="${option}"<#if single.option == option> checked="checked"</#if>/>${text("schedule.single.option" + option)}</label> </#list></td></tr>
  <tr><th>${text("schedule.single.startDate")}</th><td>
    <input type="text" name="${p}startDate.year" size="4" value="${single.startDate.year?c}"/> -
    <input type="text" name="${p}startDate.month" size="2" value="${single.startDate.month?c}"/> -
    <input type="text" name="${p}startDate.date" size="2" value="${single.startDate.date?c}"/> <span class="note">${text("schedule.single.dateFormat")}</span></td></tr>
  <tr><th>${text("schedule.single.startTime")}</th><td>
    <input type="text" name="${p}startTime.hour" size="2" value="${single.startTime.hourString}"/> :
    <input type="text" name="${p}startTime.minute" size="2" value="${single.startTime.minuteString}"/></td></tr>
  <tr><th>${text("schedule.single.duration")}</th><td>
    <input type="hidden" name="${p}durationSelected" value="true"/>
    <input type="text" name="${p}durationLength.hour" size="2" value="${single.durationLength.hourString}"/> :
    <input type="text" name="${p}durationLength.minute" size="2" value="${single.durationLength.minuteString}"/>
    <label><input type="checkbox" name="${p}isWholeDayOnly" value="true"<#if single.isWholeDayOnly> checked="checked"</#if>/>${text("schedule.single.wholeDay")}</label></td></tr>
  <tr><th>${text("schedule.single.every")}</th><td><input type="text" name="${p}recur" size="3" value="${single.recur?c}"/>
    <span class="note">${text("schedule.single.everyNote")}</span>
    ${text("schedule.single.everyHour")} <input type="text" name="${p}everyhour.hour" size="2" value="${single.everyhour.hourString}"/> :
    <input type="text" name="${p}everyhour.minute" size="2" value="${single.everyhour.minuteString}"/></td></tr>
  <tr><th>${text("schedule.single.days")}</th><td>
    <#list ["sunday", "monday", "tuesday", "wednesday", "thursday", "friday", "saturday"] as day>
    <label><input type="checkbox" name="${p}${day}" value="true"<#if single[day]> checked="checked"</#if>/>${text(day)}</label></#list></td></tr>
  <tr><th>${text("schedule.single.dayOfMonth")}</th><td><input type="text" name="${p}dayofmonth" size="2" value="${single.dayofmonth?c}"/>
    ${text("schedule.single.month")} <input type="text" name="${p}month" size="2" value="${single.month?c}"/></td></tr>
  <tr><th>${text("schedule.single.ends")}</th><td>
    <label><input type="radio" name="${p}endOption" value="2"<#if single.isEndOptionNoEnd> checked="checked"</#if>/>${text("schedule.single.noEnd")}</label>
    <label><input type="radio" name="${p}endOption" value="1"<#if single.isEndOptionByDate> checked="checked"</#if>/>${text("schedule.single.endDate")}</label>
    <input type="text" name="${p}endDate.year" size="4" value="${single.endDate.year?c}"/> -
    <input type="text" name="${p}endDate.month" size="2" value="${single.endDate.month?c}"/> -
    <input type="text" name="${p}endDate.date" size="2" value="${single.endDate.date?c}"/></td></tr>
</table>
<#if dialog.shouldAlertForNeverOccurFutureSchedule><p class="alert">${text("schedule.single.never")}</p></#if>
</#macro>
<#macro messages>
<#if dialog.isError><#list dialog.errorMsg as message><p class="alert errorMsg">${message?html}</p></#list></#if>
<#if dialog.isSaved><p class="note" id="savedMsg">${text("schedule.saved")}</p></#if>
</#macro>
