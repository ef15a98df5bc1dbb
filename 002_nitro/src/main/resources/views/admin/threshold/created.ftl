<#-- A threshold was created (CreateThresholdAction, thresholdadded): what was saved. -->
<#include "/views/admin/threshold/bounds.ftl">
<@page title=text("threshold.create.title")>
<h1>${text("threshold.created")}</h1>
<table id="threshold" class="summary">
  <tr><th>${text("threshold.topologyType")}</th><td>${dialog.topologyType?html}</td></tr>
  <tr><th>${text("threshold.metric")}</th><td>${dialog.metric?html}</td></tr>
  <tr><th>${text("threshold.level")}</th><td>${dialog.thresholdLevel?html}</td></tr>
</table>
<h2>${text("threshold.bounds")}</h2>
<table id="bounds" class="list">
  <tr><th>${text("threshold.bound.level")}</th><th>${text("threshold.bound.value")}</th><th>${text("threshold.bound.inclusive")}</th><th>${text("threshold.bound.override")}</th></tr>
  <#list dialog.thresholdWrapper.boundList as bound>
  <tr class="bound"><td>${dialog.getReadableNameForState(bound.state)?html}</td><td><@boundValue bound/></td><td><@yesNo bound.isInclusive/></td><td><@yesNo bound.isOverride/></td></tr>
  </#list>
</table>
<p><a id="edit" href="${base}/threshold/editThreshold.action?id=${dialog.thresholdId?url('UTF-8')}">${text("threshold.edit")}</a>
 | <a id="list" href="${base}/threshold/listThresholdGrid.action">${text("threshold.list.title")}</a></p>
</@page>
