<#-- Creating a threshold, step 1 (CreateThresholdAction): the topology type and the metric, among
     the metrics of each type that have no threshold yet. -->
<#include "/views/admin/threshold/bounds.ftl">
<@page title=text("threshold.create.title")>
<h1>${text("threshold.create.title")}</h1>
<@messages/>
<form id="typeForm" method="post" action="${base}/threshold/createThreshold!goPage2.action" onsubmit="chooseMetric()">
  <p>${text("threshold.topologyType")} / ${text("threshold.metric")}
  <select id="typeMetric">
  <#list action.typeNamesDescendentOfTopologyObjectGroupByCartridgeWithUndefinedMetric.topologies as cartridge>
    <#list cartridge.topologies as type>
    <optgroup label="${type.displayName?html}<#if cartridge.hasCartridgeName> (${cartridge.displayName?html})</#if>">
      <#list action.getMetricPropertiesForTopologyMinusExistingProperty(type.topologyName) as metric>
      <option value="${metric?html}" data-type="${type.topologyName?html}"<#if (dialog.topologyType!"") == type.topologyName && (dialog.metric!"") == metric> selected="selected"</#if>>${type.topologyName?html}: ${metric?html}</option>
      </#list>
    </optgroup>
    </#list>
  </#list>
  </select></p>
  <input type="hidden" name="dialog.topologyType" id="topologyType" value=""/>
  <input type="hidden" name="dialog.metric" id="metric" value=""/>
  <input type="submit" id="next" value="${text("threshold.next")}"/>
  <a href="${base}/threshold/listThresholdGrid.action">${text("threshold.cancel")}</a>
</form>
<script type="text/javascript">
  function chooseMetric() {
    var select = document.getElementById("typeMetric");
    if (select.selectedIndex >= 0) {
      var option = select.options[select.selectedIndex];
      document.getElementById("topologyType").value = option.getAttribute("data-type");
      document.getElementById("metric").value = option.value;
    }
  }
</script>
</@page>
