<#-- A threshold (EditThresholdAction): its topology type, metric and level enumeration, and its
     bounds; the changes are kept in the page's state until editThreshold!saveThreshold. -->
<#include "/views/admin/threshold/bounds.ftl">
<@page title=text("threshold.edit.title")>
<h1>${text("threshold.edit.title")}</h1>
<@messages/>
<form id="thresholdForm" method="post" action="${base}/threshold/editThreshold!saveThreshold.action">
<table class="summary">
  <tr><th>${text("threshold.topologyType")}</th><td id="topologyType">${dialog.topologyType?html}</td></tr>
  <tr><th>${text("threshold.metric")}</th><td><select name="dialog.metric" id="metric"><#list dialog.metricSet as metric><option<#if metric == dialog.metric> selected="selected"</#if>>${metric?html}</option></#list></select></td></tr>
  <tr><th>${text("threshold.level")}</th><td><select name="dialog.thresholdLevel" id="level"><#list action.thresholdLevels as level><option<#if level == dialog.thresholdLevel> selected="selected"</#if>>${level?html}</option></#list></select>
    <input type="submit" id="changeLevel" value="${text("threshold.level.change")}" onclick="this.form.action='${base}/threshold/editThreshold!updateThresholdLevel.action'"/></td></tr>
  <tr><th>${text("threshold.lastChanged")}</th><td id="lastChanged">${dialog.thresholdWrapper.lastChangedString?html}</td></tr>
</table>
<p><input type="submit" id="save" value="${text("threshold.save")}"/>
  <a href="${base}/threshold/listThresholdGrid.action">${text("threshold.list.title")}</a>
  <#if dialog.thresholdWrapper.canControl>| <a href="${base}/user/listPermission.action?type=5&amp;objectId=${dialog.thresholdId?url('UTF-8')}">${text("threshold.permissions")}</a></#if></p>
</form>
<h2>${text("threshold.bounds")}</h2>
<@boundList "editThreshold"/>
</@page>
