<#-- Creating a threshold, step 2 (CreateThresholdAction, definetlevel): the enumeration whose
     values are the threshold's levels. -->
<#include "/views/admin/threshold/bounds.ftl">
<@page title=text("threshold.create.title")>
<h1>${text("threshold.create.title")}</h1>
<p>${text("threshold.topologyType")}: <b>${dialog.topologyType?html}</b>, ${text("threshold.metric")}: <b>${dialog.metric?html}</b></p>
<@messages/>
<form id="levelForm" method="post" action="${base}/threshold/createThreshold!goPage3.action">
  <p>${text("threshold.level")} <select name="dialog.thresholdLevel"><#list action.thresholdLevels as level><option<#if (dialog.thresholdLevel!"") == level> selected="selected"</#if>>${level?html}</option></#list></select></p>
  <input type="submit" id="next" value="${text("threshold.next")}"/>
  <a href="${base}/threshold/createThreshold!backToPage1.action">${text("threshold.back")}</a>
</form>
</@page>
