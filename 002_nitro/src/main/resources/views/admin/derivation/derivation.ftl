<#-- A derived property, new (CreateDerivationAction: createDerivation stores it) or stored
     (EditDerivationAction: saveDerivation, deleteDerivation): its name, value type, unit and
     comment, and its calculations (a scoping query and an expression each), added and edited on
     the calculation page. -->
<#assign create = action.class.simpleName == "CreateDerivationAction" d = dialog.derivation>
<#assign url = base + "/derivation/" + create?string("createDerivation", "editDerivation")>
<#assign title = create?string(text("derivation.create.title"), text("derivation.edit.title", [d.originalPropertyName!""]))>
<@page title=title>
<h1>${title?html}</h1>
<#if dialog.isError><div class="alert" id="error">${dialog.errorMsg?html}</div></#if>
<#if dialog.isSaved><p class="note" id="saved">${text("derivation.edit.saved")}</p></#if>
<form method="post" action="${url}!${create?string("createDerivation", "saveDerivation")}.action">
<table class="summary">
  <tr><th>${text("derivation.propertyName")}</th><td><input type="text" name="dialog.derivation.newPropertyName" value="${(d.newPropertyName!"")?html}" size="40"/></td></tr>
  <tr><th>${text("derivation.valueType")}</th><td><select name="dialog.derivation.newValueType">
    <#list d.valueTypeList as t><option<#if t == (d.newValueType!"")> selected</#if>>${t?html}</option></#list></select></td></tr>
  <tr><th>${text("derivation.unit")}</th><td><input type="text" name="dialog.newUnitName1" value="${(dialog.newUnitName1!"")?html}"/> ${text("derivation.unit.note")}</td></tr>
  <tr><th>${text("derivation.comments")}</th><td><textarea name="dialog.derivation.newComments" rows="2" cols="50">${(d.newComments!"")?html}</textarea></td></tr>
</table>
<h2>${text("derivation.calculations")}</h2>
<#if d.calculationList?size == 0><p id="noCalculations">${text("derivation.calculations.none")}</p><#else>
<table id="calculations" class="grid">
  <tr><th>${text("derivation.column.scopingQuery")}</th><th>${text("derivation.expression")}</th><th></th></tr>
  <#list d.calculationList as c>
  <tr><td>${(c.newDomainQuery!"")?html}</td><td><code>${(c.newExpressionText!"")?html}</code></td>
    <td><input type="submit" value="${text("derivation.calculations.edit")}" formaction="${url}!editCalculation.action?index=${c_index}"/></td></tr>
  </#list>
</table>
</#if>
<p><input type="submit" id="addCalculation" value="${text("derivation.calculations.add")}" formaction="${url}!openAddCalculation.action"/></p>
<p><input type="submit" id="submit" value="${create?string(text("derivation.create.submit"), text("derivation.edit.submit"))}"/>
<a href="${base}/derivation/listDerivation.action">${text("derivation.back")}</a></p>
</form>
<#if !create>
<form method="post" action="${url}!deleteDerivation.action"><p><input type="submit" id="deleteDerivation" value="${text("derivation.edit.delete")}"/></p></form>
</#if>
</@page>
