<#-- The value of a registry variable for one scope (EditRegistryValueAction): saveDefault stores
     the changed value. -->
<#assign v = dialog.editingValue name = dialog.registryHelper.name>
<#assign scopeName = (v.displayableName!v.scope)>
<@page title=text("registry.value.edit.title", [name, scopeName])>
<h1>${text("registry.value.edit.title", [name?html, scopeName?html])}</h1>
<#if dialog.isError><div class="alert" id="error"><#list dialog.errorMsg as m>${m?html} </#list></div></#if>
<#if dialog.isSaved><p class="note" id="saved">${text("registry.edit.saved")}</p></#if>
<form method="post" action="${base}/registry/editRegistryValue!saveDefault.action">
<input type="hidden" name="variableName" value="${name?html}"/>
<table class="summary">
  <tr><th>${text("registry.value.type")}</th><td>${(v.topologyType!"")?html}</td></tr>
  <tr><th>${text("registry.value.value")}</th><td>
    <label><input type="radio" name="dialog.editingValue.isStaticValue" value="true"<#if v.isStaticValue> checked</#if>/>${text("registry.edit.globalDefault.static")}</label>
    <label><input type="radio" name="dialog.editingValue.isStaticValue" value="false"<#if !v.isStaticValue> checked</#if>/>${text("registry.edit.globalDefault.reference")}</label>
    <input type="text" name="dialog.editingValue.newValue" value="${v.newValue2?html}" size="40"/></td></tr>
</table>
<p><input type="submit" id="submit" value="${text("registry.value.submit")}"/>
<a href="${base}/registry/editRegistryVariable.action?variableName=${name?url('UTF-8')}">${text("registry.edit.back")}</a></p>
</form>
</@page>
