<#-- A new value of a registry variable for a topology type, or for one object of the type
     (CreateRegistryValueAction): getObjectNames lists the objects of the chosen type, goNext
     stores the value. -->
<#assign nv = dialog.newValue name = dialog.registryHelper.name topologyHelper = dialog.topologyHelper>
<#assign url = base + "/registry/createRegistryValue">
<@page title=text("registry.value.create.title", [name])>
<h1>${text("registry.value.create.title", [name?html])}</h1>
<#if dialog.isError><div class="alert" id="error"><#list dialog.errorMsg as m>${m?html} </#list></div></#if>
<form method="post" action="${url}!goNext.action">
<input type="hidden" name="variableName" value="${name?html}"/>
<table class="summary">
  <tr><th>${text("registry.value.type")}</th><td><select name="dialog.newValue.newTopologyType">
    <#list topologyHelper.topologyTypeList.topologies as cartridge>
    <optgroup label="${(cartridge.displayName!"")?html}">
      <#list cartridge.topologies as type><option value="${type.topologyName?html}"<#if type.topologyName == nv.newTopologyType> selected</#if>>${type.displayName?html}</option></#list>
    </optgroup>
    </#list>
  </select>
  <input type="submit" id="objects" value="${text("registry.value.objects")}" formaction="${url}!getObjectNames.action"/></td></tr>
  <tr><th>${text("registry.value.object")}</th><td><select name="dialog.newValue.newTopologyObject">
    <#if topologyHelper.topologyObjectList??>
      <#list topologyHelper.topologyObjectList as o><option value="${o.uniqueId?html}"<#if o.uniqueId == (nv.newTopologyObject!"0")> selected</#if>>${o.displayableName?html}</option></#list>
    <#else><option value="0">${text("filter_content_default_objectid")}</option></#if>
  </select></td></tr>
  <tr><th>${text("registry.value.value")}</th><td>
    <label><input type="radio" name="dialog.newValue.isStaticValue" value="true"<#if nv.isStaticValue> checked</#if>/>${text("registry.edit.globalDefault.static")}</label>
    <label><input type="radio" name="dialog.newValue.isStaticValue" value="false"<#if !nv.isStaticValue> checked</#if>/>${text("registry.edit.globalDefault.reference")}</label>
    <input type="text" name="dialog.newValue.newValue" value="${nv.newValue?html}" size="40"/></td></tr>
</table>
<p><input type="submit" id="submit" value="${text("registry.value.submit")}"/>
<a href="${base}/registry/editRegistryVariable.action?variableName=${name?url('UTF-8')}">${text("registry.edit.back")}</a></p>
</form>
</@page>
