<#-- The create-rule wizard (CreateCompleteRuleAction). The definition tab takes the name, the
     kind of rule, its trigger and its scoping query (testDomainQuery checks the query; openTab
     with nextLocation 1 checks the definition and goes on to the severities); the severity tab
     takes the conditions and saveAllSeverities tests them and stores the rule. -->
<#include "conditions.ftl">
<#assign tab = dialog.currentSubstate.typeInt rule = dialog.rule>
<#assign url = base + "/rule/createCompleteRule">
<@page title=text("rule.create.title")>
<h1>${text("rule.create.title")}</h1>
<#if dialog.isError><div class="alert" id="error">${dialog.errorMsg?html}</div></#if>
<#if dialog.currentSubstate.isError && !dialog.isError><div class="alert" id="tabError">${dialog.currentSubstate.errorMsg?html}</div></#if>
<#if tab == 0>
<h2>${text("rule.create.definition")}</h2>
<form method="post" action="${url}!openTab.action">
<input type="hidden" name="nextLocation" value="1"/>
<table class="summary">
  <tr><th>${text("rule.name")}</th><td><input type="text" name="dialog.rule.name" value="${(rule.name!"")?html}" size="50"/></td></tr>
  <tr><th>${text("rule.type")}</th><td><select name="dialog.rule.type">
    <option value="1"<#if rule.type == 1> selected</#if>>${text("ruletype_simplerule")}</option>
    <option value="2"<#if rule.type == 2> selected</#if>>${text("ruletype_severityrule")}</option></select></td></tr>
  <tr><th>${text("rule.trigger")}</th><td><select name="dialog.rule.triggerType">
    <option value="DATA_DRIVEN"<#if rule.triggerType == "DATA_DRIVEN"> selected</#if>>${text("triggertype_datadriven")}</option>
    <option value="TIME_DRIVEN"<#if rule.triggerType == "TIME_DRIVEN"> selected</#if>>${text("triggertype_timedriven")}</option></select></td></tr>
  <tr><th>${text("rule.firingInterval")}</th><td><#list ["hour", "minute", "second"] as unit>
    <input type="text" name="dialog.rule.firingInterval.${unit}" value="${(rule.firingInterval[unit]!0)?c}" size="3"/> ${text("rule.firingInterval." + unit)}</#list>
    <label><input type="checkbox" name="dialog.rule.isTriggerWithoutData" value="true"<#if rule.isTriggerWithoutData> checked</#if>/>${text("rule.triggerWithoutData")}</label>
    <input type="hidden" name="__checkbox_dialog.rule.isTriggerWithoutData" value="true"/></td></tr>
  <tr><th>${text("rule.scopingQuery")}</th><td><input type="text" name="dialog.rule.domainQuery" value="${(rule.domainQuery!"")?html}" size="50"/>
    <input type="submit" id="testQuery" value="${text("rule.scopingQuery.test")}" formaction="${url}!testDomainQuery.action"/>
    <div id="queryResult" style="color: ${dialog.domainQueryStateObject.resultColor}">${(dialog.domainQueryStateObject.testResult!"")?html}</div></td></tr>
  <tr><th>${text("rule.comments")}</th><td><textarea name="dialog.rule.comments" rows="2" cols="50">${(rule.comments!"")?html}</textarea></td></tr>
</table>
<p><input type="submit" id="next" value="${text("rule.create.next")}"/></p>
</form>
<#elseif tab == 1>
<h2>${text("rule.create.severities", [rule.name?html])}</h2>
<form method="post" action="${url}!saveAllSeverities.action">
<@conditions rule/>
<p><input type="submit" id="save" value="${text("rule.create.save")}"/></p>
</form>
<#else>
<p>${text("rule.create.otherTab")}</p>
</#if>
<p><a href="${base}/rule/listRule.action">${text("rule.back")}</a></p>
</@page>
