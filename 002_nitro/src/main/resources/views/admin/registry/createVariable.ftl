<#-- Create a registry variable (CreateRegistryVariableAction): name, value type and comment;
     createVariable stores it and opens it. -->
<@page title=text("registry.create.title")>
<h1>${text("registry.create.title")}</h1>
<#if dialog.isError><div class="alert" id="error"><#list dialog.errorMsg as m>${m?html} </#list></div></#if>
<form method="post" action="${base}/registry/createRegistryVariable!createVariable.action">
<table class="summary">
  <tr><th>${text("registry.create.name")}</th><td><input type="text" name="dialog.name" value="${(dialog.name!"")?html}" size="40"/></td></tr>
  <tr><th>${text("registry.create.valueType")}</th><td><select name="dialog.valueType">
    <#list dialog.supportedClassTypes as type><option value="${type.name}"<#if type.name == dialog.valueType> selected</#if>>${type.simpleName}</option></#list>
  </select></td></tr>
  <tr><th>${text("registry.create.comment")}</th><td><textarea name="dialog.comment" rows="3" cols="40">${(dialog.comment!"")?html}</textarea></td></tr>
</table>
<p><input type="submit" id="submit" value="${text("registry.create.submit")}"/>
<a href="${base}/registry/listRegistryVariableGrid.action">${text("registry.edit.back")}</a></p>
</form>
</@page>
