<#-- The conditions of a rule's severities, shared by create.ftl and edit.ftl: a simple rule has
     the condition under which it fires; a rule of several severities a condition for each of
     Fatal, Critical and Warning, each used or not. "Check" asks DWRFormatChecker whether the
     expression compiles in the rule's scope and shows its answer. -->
<#macro conditions rule>
<#if rule.type == 1>
  <#assign levels = [["fire", rule.fire, 1]]>
<#else>
  <#assign levels = [["fatal", rule.fatal, 4], ["critical", rule.critical, 3], ["warning", rule.warning, 2]]>
</#if>
<table id="conditions" class="summary">
<#list levels as l>
  <tr><th>${text("rule.severity." + l[0])}</th><td>
  <#if rule.type != 1>
    <select name="dialog.rule.${l[0]}.useThisCondition" id="use_${l[0]}">
      <option value="true"<#if l[1].useThisCondition> selected</#if>>${text("rule.condition.used")}</option>
      <option value="false"<#if !l[1].useThisCondition> selected</#if>>${text("rule.condition.unused")}</option>
    </select><br/>
  </#if>
    <textarea name="dialog.rule.${l[0]}.condition" id="condition_${l[0]}" rows="3" cols="70">${(l[1].condition!"")?html}</textarea>
    <input type="button" id="check_${l[0]}" value="${text("rule.condition.check")}" onclick="checkCondition('${l[0]}', ${l[2]})"/>
    <div class="note" id="checked_${l[0]}"></div>
  </td></tr>
</#list>
</table>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/DWRFormatChecker.js"></script>
<script type="text/javascript">
var scopingQuery = "${(rule.domainQuery!"")?js_string}";
function checkCondition(name, level) {
  var out = document.getElementById("checked_" + name);
  DWRFormatChecker.validateSeverityVariable(document.getElementById("condition_" + name).value, scopingQuery, true, level, 0, function(json) {
    var r = JSON.parse(json);
    out.className = r.resultSuccess ? "note" : "alert";
    out.textContent = r.resultSuccess ? "${text("rule.condition.valid")?js_string}"
      : (r.otherError || "${text("rule.condition.unknownVariables")?js_string} " + (r.variableNames || []).join(", "));
  });
}
</script>
</#macro>
