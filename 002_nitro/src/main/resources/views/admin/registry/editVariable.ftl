<#-- A registry variable (EditRegistryVariableAction): its comment (saveComments), its global
     default (saveGlobalDefault: a value, or the name of another variable whose value it takes),
     its values for a topology type or object (add, edit, deleteRegistryValues) and
     deleteRegistryVar. -->
<#assign helper = dialog.registryHelper gd = helper.globalDefault name = helper.name>
<#assign url = base + "/registry/editRegistryVariable">
<@page title=text("registry.edit.title", [name])>
<h1>${text("registry.edit.title", [name?html])}</h1>
<#if dialog.isError><div class="alert" id="error"><#list dialog.errorMsg as m>${m?html} </#list></div></#if>
<#if dialog.isSaved><p class="note" id="saved">${text("registry.edit.saved")}</p></#if>
<table id="variable" class="summary">
  <tr><th>${text("registry.edit.valueType")}</th><td id="valueType">${helper.valueClassName}</td></tr>
  <tr><th>${text("registry.edit.cartridge")}</th><td>${(helper.cartridgeName!"")?html}</td></tr>
  <tr><th>${text("registry.edit.lastChanged")}</th><td>${(helper.lastChangedString!"")?html}</td></tr>
  <tr><th>${text("registry.edit.globalDefault")}</th><td id="globalDefault">${gd.newValue2?html}</td></tr>
  <tr><th>${text("registry.edit.comment")}</th><td id="comment">${(helper.original.comment!"")?html}</td></tr>
</table>

<h2>${text("registry.edit.globalDefault")}</h2>
<form method="post" action="${url}!saveGlobalDefault.action">
<input type="hidden" name="variableName" value="${name?html}"/>
<label><input type="radio" name="dialog.registryHelper.globalDefault.isStaticValue" value="true"<#if gd.isStaticValue> checked</#if>/>${text("registry.edit.globalDefault.static")}</label>
<label><input type="radio" name="dialog.registryHelper.globalDefault.isStaticValue" value="false"<#if !gd.isStaticValue> checked</#if>/>${text("registry.edit.globalDefault.reference")}</label>
<input type="<#if helper.passwordValue>password<#else>text</#if>" name="dialog.registryHelper.globalDefault.newValue" value="${gd.newValue2?html}" size="40"/>
<input type="submit" id="saveGlobalDefault" value="${text("registry.edit.saveGlobalDefault")}"/>
</form>

<h2>${text("registry.edit.comment")}</h2>
<form method="post" action="${url}!saveComments.action">
<input type="hidden" name="variableName" value="${name?html}"/>
<textarea name="dialog.registryHelper.newComment" rows="3" cols="60">${(helper.newComment!"")?html}</textarea>
<input type="submit" id="saveComment" value="${text("registry.edit.saveComment")}"/>
</form>

<h2>${text("registry.edit.values")}</h2>
<form method="post" action="${url}!deleteRegistryValues.action">
<input type="hidden" name="variableName" value="${name?html}"/>
<#if helper.valueList.size == 0><p id="noValues">${text("registry.edit.values.none")}</p><#else>
<table id="values" class="grid">
  <tr><th></th><th>${text("registry.edit.values.scope")}</th><th>${text("registry.value.type")}</th><th>${text("registry.edit.values.value")}</th><th></th></tr>
  <#list helper.valueList.valueList as v>
  <tr><td><input type="checkbox" name="dialog.registryHelper.valueList.selectedItems" value="${v_index}"/></td>
    <td>${(v.displayableName!v.scope)?html}</td><td>${(v.topologyType!"")?html}</td><td>${v.newValue2?html}</td>
    <td><a href="${base}/registry/editRegistryValue.action?variableName=${name?url('UTF-8')}&amp;scope=${v.scope?url('UTF-8')}">${text("registry.edit.values.edit")}</a></td></tr>
  </#list>
</table>
<p><input type="submit" id="deleteValues" value="${text("registry.edit.values.delete")}"/></p>
</#if>
</form>
<p><a id="addValue" href="${base}/registry/createRegistryValue.action?variableName=${name?url('UTF-8')}">${text("registry.edit.values.add")}</a></p>

<form method="post" action="${url}!deleteRegistryVar.action">
<input type="hidden" name="variableName" value="${name?html}"/>
<p><input type="submit" id="deleteVariable" value="${text("registry.edit.delete")}"/>
<a href="${base}/registry/listRegistryVariableGrid.action">${text("registry.edit.back")}</a></p>
</form>
</@page>
