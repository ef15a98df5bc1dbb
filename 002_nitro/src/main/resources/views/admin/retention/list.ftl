<#-- Retention policies (ListRetentionPolicyAction and the add, edit and delete actions, which
     show this list again): the topology types of the chosen cartridge, a page at a time, each with
     its policies and the policies of its observations; each policy is a lifecycle, a list of
     periods: after an age, the data is kept at a granularity. Adding, changing and deleting needs
     the data archiving licence. -->
<#assign units = ["month", "week", "d", "h", "min", "sec", "ms", "purge"]>
<#macro policies list>
  <#list list as policy>
    <#list policy.lifecyclePeriod as period>
    <tr class="policy"><td><input type="checkbox" name="dialog.selectedTopologySubItems" value="${policy.topologyTypeName?html}_lifecycleId${period.lifecycleId?html}_item${(period.lifecyclePeriodId!"")?html}"/></td>
      <td>${policy.topologyTypeName?html}<#if policy.propertyName?has_content>.${policy.propertyName?html}</#if></td>
      <td>${period.period.string?html}</td><td>${period.granularity.string?html}</td>
      <td><#if policy.isCore>${text("retention.core")}</#if> <#if policy.isDefault>${text("retention.default")}</#if> <#if policy.isInherited>${text("retention.inherited")}</#if></td></tr>
    </#list>
  </#list>
</#macro>
<#macro unitSelect name><select name="${name}"><#list units as unit><option value="${unit}">${text("retention.unit." + unit)}</option></#list></select></#macro>
<@page title=text("retention.title")>
<h1>${text("retention.title")}</h1>
<#if !dialog.isLicensed><p class="alert" id="licence">${text("retention.notLicensed")}</p></#if>
<#if dialog.isError><p class="alert" id="errorMsg">${dialog.errorMsg?html}</p></#if>
<#if dialog.isSaved><p class="note" id="savedMsg">${text("retention.saved")}</p></#if>
<form id="filterForm" method="post" action="${base}/retention/listRetentionPolicy!filterByCartridge.action">
  ${text("retention.cartridge")} <select name="dialog.tmpFilteredCartridge">
    <option value=""<#if dialog.filteredCartridge == ""> selected="selected"</#if>>${text("retention.noCartridge")}</option>
    <#list dialog.cartridgeNames as name><option<#if dialog.filteredCartridge == name> selected="selected"</#if>>${name?html}</option></#list>
  </select>
  <input type="submit" id="filter" value="${text("retention.show")}"/>
  <span class="note">${text("retention.page", [dialog.dataArray.currentLocation, dialog.dataArray.totalNumPages])}</span>
  <#if dialog.dataArray.hasPrev><a id="prev" href="${base}/retention/listRetentionPolicy!showPrev.action">${text("retention.prev")}</a></#if>
  <#if dialog.dataArray.hasNext><a id="next" href="${base}/retention/listRetentionPolicy!showNext.action">${text("retention.nextPage")}</a></#if>
  <a href="${base}/retention/listRetentionPolicy!sortByTopologyName.action">${text("retention.sort")}</a>
</form>
<form id="deleteForm" method="post" action="${base}/retention/deleteRetentionPolicy!deleteRetentionPolicy.action">
<table id="types" class="list">
  <tr><th></th><th>${text("retention.type")}</th><th>${text("retention.age")}</th><th>${text("retention.granularity")}</th><th></th></tr>
  <#list dialog.dataArray.data as type>
  <tr class="type"><td></td><th colspan="4">${type.name?html}</th></tr>
  <@policies type.retentionPolicies/>
  <#list type.properties as property><@policies property.retentionPolicies/></#list>
  </#list>
</table>
<input type="submit" id="deletePolicies" value="${text("retention.delete")}"/>
</form>
<h2>${text("retention.add")}</h2>
<form id="addForm" method="post" action="${base}/retention/addRetentionPolicy!addRetentionPolicy.action">
  <p>${text("retention.type")} <select name="dialog.addRetentionState.topologyType">
    <#list dialog.dataArray.data as type><option>${type.name?html}</option></#list></select>
  ${text("retention.observation")} <input type="text" name="dialog.addRetentionState.property" value=""/> <span class="note">${text("retention.observationNote")}</span></p>
  <p>${text("retention.after")} <input type="text" name="dialog.addRetentionState.mainPeriod.period.newTimeLength" size="4" value="1"/>
    <@unitSelect "dialog.addRetentionState.mainPeriod.period.newUnit"/>
    ${text("retention.keepAt")} <input type="text" name="dialog.addRetentionState.mainPeriod.granularity.newTimeLength" size="4" value="1"/>
    <@unitSelect "dialog.addRetentionState.mainPeriod.granularity.newUnit"/>
  <input type="submit" id="addPolicy" value="${text("retention.addButton")}"/></p>
</form>
</@page>
