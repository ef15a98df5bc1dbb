<#-- The bounds of a threshold being created or edited (included by create3.ftl and edit.ftl):
     the list, with removal of the chosen bounds and moving one up or down, and the form that adds
     a bound (a constant, another metric with a number of standard deviations, a registry
     variable, or a bound of a baseline) for a level. "target" is the action the forms go to. -->
<#macro boundList target>
<form id="boundsForm" method="post" action="${base}/threshold/${target}!removeBounds.action">
<table id="bounds" class="list">
  <tr><th></th><th>${text("threshold.bound.level")}</th><th>${text("threshold.bound.value")}</th><th>${text("threshold.bound.inclusive")}</th><th>${text("threshold.bound.override")}</th></tr>
  <#list dialog.thresholdWrapper.boundList as bound>
  <tr class="bound"><td><input type="checkbox" name="dialog.thresholdWrapper.selectedBounds" value="${bound_index}"/>
      <input type="radio" name="boundIndex" value="${bound_index}"/></td>
    <td>${dialog.getReadableNameForState(bound.state)?html}</td>
    <td><@boundValue bound/></td>
    <td><@yesNo bound.isInclusive/></td><td><@yesNo bound.isOverride/></td></tr>
  </#list>
</table>
<input type="radio" name="boundIndex" value="-1" checked="checked" style="display: none"/>
<input type="submit" id="removeBounds" value="${text("threshold.bound.remove")}"/>
<input type="submit" id="moveUp" value="${text("threshold.bound.up")}" onclick="this.form.action='${base}/threshold/${target}!moveUpBound.action'"/>
<input type="submit" id="moveDown" value="${text("threshold.bound.down")}" onclick="this.form.action='${base}/threshold/${target}!moveDownBound.action'"/>
</form>
<h3>${text("threshold.bound.add")}</h3>
<form id="addBoundForm" method="post" action="${base}/threshold/${target}!addBound.action">
  <p>${text("threshold.bound.level")} <select name="state"><#list dialog.levels as level><option value="${level.getString("value")?html}">${level.getString("name")?html}</option></#list></select>
    <label><input type="checkbox" name="isInclusive" value="true"/>${text("threshold.bound.inclusive")}</label>
    <label><input type="checkbox" name="isOverride" value="true"/>${text("threshold.bound.override")}</label></p>
  <p><label><input type="radio" name="boundType" value="Constant" checked="checked"/>${text("threshold.bound.constant")}</label>
    <input type="text" name="constValue" value="0"/></p>
  <p><label><input type="radio" name="boundType" value="Metric"/>${text("threshold.bound.metric")}</label>
    <select name="metric"><#list action.getMetricPropertiesForTopology(dialog.topologyType) as metric><option>${metric?html}</option></#list></select>
    <input type="text" name="standardDeviation" value="0"/> ${text("threshold.bound.stdDeviations")}</p>
  <p><label><input type="radio" name="boundType" value="Registry"/>${text("threshold.bound.registry")}</label>
    <select name="variable"><#list action.getAllRegistryVariablesForTopology(dialog.topologyType) as variable><option>${variable?html}</option></#list></select></p>
  <#if (dialog.thresholdWrapper.validConfigEntries?size > 0)>
  <p><label><input type="radio" name="boundType" value="Baseline"/>${text("threshold.bound.baseline")}</label>
    <select name="baseline" id="baseline" onchange="baselineBounds()"><#list dialog.thresholdWrapper.validConfigEntries as config><option value="${config.id?html},${config.name?html}">${config.name?html}</option></#list></select>
    <select name="boundId" id="baselineBound"></select></p>
  <script type="text/javascript" src="${base}/dwr/engine.js"></script>
  <script type="text/javascript" src="${base}/dwr/interface/DWRThresholdUtility.js"></script>
  <script type="text/javascript">
    function baselineBounds() {
      var baseline = document.getElementById("baseline").value;
      DWRThresholdUtility.getBaselineThresholdBoundInfos(baseline.substring(0, baseline.indexOf(",")), function (json) {
        var select = document.getElementById("baselineBound");
        select.options.length = 0;
        JSON.parse(json).forEach(function (info) { select.add(new Option(info.name, info.boundId + "," + info.name)); });
      });
    }
    baselineBounds();
  </script>
  </#if>
  <input type="submit" id="addBound" value="${text("threshold.bound.addButton")}"/>
</form>
</#macro>
<#macro boundValue bound><#if bound.isBoundTypeConstant>${bound.constant?c}<#elseif bound.isBoundTypeMetric>${bound.metric?html} (${bound.stdDeviations?c} ${text("threshold.bound.stdDeviations")})<#elseif bound.isBoundTypeRegistry>${bound.variable?html}<#elseif bound.isBoundTypeBaseline>${bound.baselineName?html}: ${bound.boundName?html}</#if></#macro>
<#macro messages>
<#if dialog.isError><p class="alert" id="errorMsg">${dialog.errorMsg?html}</p></#if>
<#if dialog.isSaved><p class="note" id="savedMsg">${text("threshold.saved")}</p></#if>
</#macro>
