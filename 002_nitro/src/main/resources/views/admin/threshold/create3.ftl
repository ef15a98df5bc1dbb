<#-- Creating a threshold, step 3 (CreateThresholdAction, addbounds): its bounds; then the threshold
     is saved (createThreshold!addThreshold). -->
<#include "/views/admin/threshold/bounds.ftl">
<@page title=text("threshold.create.title")>
<h1>${text("threshold.create.title")}</h1>
<p>${text("threshold.topologyType")}: <b>${dialog.topologyType?html}</b>, ${text("threshold.metric")}: <b>${dialog.metric?html}</b>,
   ${text("threshold.level")}: <b>${dialog.thresholdLevel?html}</b></p>
<@messages/>
<@boundList "createThreshold"/>
<form id="saveForm" method="post" action="${base}/threshold/createThreshold!addThreshold.action">
  <p><input type="submit" id="createThreshold" value="${text("threshold.create.button")}"/>
  <a href="${base}/threshold/listThresholdGrid.action">${text("threshold.cancel")}</a></p>
</form>
</@page>
