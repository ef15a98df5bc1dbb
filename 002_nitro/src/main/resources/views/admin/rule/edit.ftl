<#-- A rule (EditAllSeveritiesAction): its definition, the conditions of its severities
     (saveAllSeverities tests and stores them) and deleteRule. -->
<#include "conditions.ftl">
<#assign rule = dialog.rule url = base + "/rule/editAllSeverities">
<@page title=text("rule.edit.title", [rule.name])>
<h1>${text("rule.edit.title", [rule.name?html])}</h1>
<#if dialog.isError><div class="alert" id="error">${dialog.errorMsg?html}</div></#if>
<#if dialog.isSaved><p class="note" id="saved">${text("rule.edit.saved")}</p></#if>
<table id="rule" class="summary">
  <tr><th>${text("rule.type")}</th><td id="type"><#if rule.type == 1>${text("ruletype_simplerule")}<#else>${text("ruletype_severityrule")}</#if></td></tr>
  <tr><th>${text("rule.trigger")}</th><td><#if (rule.triggerType!"") == "TIME_DRIVEN">${text("triggertype_timedriven")}<#elseif (rule.triggerType!"") == "DATA_DRIVEN">${text("triggertype_datadriven")}</#if></td></tr>
  <tr><th>${text("rule.scopingQuery")}</th><td id="scope">${(rule.domainQuery!"")?html}</td></tr>
  <tr><th>${text("rule.comments")}</th><td>${(rule.comments!"")?html}</td></tr>
</table>
<h2>${text("rule.edit.conditions")}</h2>
<form method="post" action="${url}!saveAllSeverities.action">
<@conditions rule/>
<p><input type="submit" id="save" value="${text("rule.edit.save")}"/></p>
</form>
<form method="post" action="${url}!deleteRule.action"><p><input type="submit" id="deleteRule" value="${text("rule.edit.delete")}"/>
<a href="${base}/rule/listRule.action">${text("rule.back")}</a></p></form>
</@page>
