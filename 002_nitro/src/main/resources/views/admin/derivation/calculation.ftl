<#-- A calculation of a derived property (CreateDerivationAction / EditDerivationAction, result
     add_calculation / edit_calcuation): the scoping query of the objects that get the property
     and the expression that computes it; saveCalculation / saveDomainQueryAndExpression checks
     both and returns to the derivation. -->
<#assign create = action.class.simpleName == "CreateDerivationAction" c = dialog.currentCalculation>
<#assign url = base + "/derivation/" + create?string("createDerivation", "editDerivation")>
<@page title=text("derivation.calculation.title")>
<h1>${text("derivation.calculation.title")}</h1>
<#if dialog.isError><div class="alert" id="error">${dialog.errorMsg?html}</div></#if>
<form method="post" action="${url}!${create?string("saveCalculation", "saveDomainQueryAndExpression")}.action">
<table class="summary">
  <tr><th>${text("derivation.column.scopingQuery")}</th><td><input type="text" name="dialog.currentCalculation.newDomainQuery" value="${(c.newDomainQuery!"")?html}" size="60"/></td></tr>
  <tr><th>${text("derivation.expression")}</th><td><textarea name="dialog.currentCalculation.newExpressionText" rows="4" cols="60">${(c.newExpressionText!"")?html}</textarea></td></tr>
  <tr><th>${text("derivation.description")}</th><td><input type="text" name="dialog.currentCalculation.newDescription" value="${(c.newDescription!"")?html}" size="60"/></td></tr>
</table>
<p><input type="submit" id="submit" value="${text("derivation.calculation.submit")}"/></p>
</form>
</@page>
