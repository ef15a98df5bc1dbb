<#-- The script page (ScriptAction): a script runs against the object of objectId (or none), on the
     server page (script!run) or through ScriptServer (DWR), and its result shows below; an object's
     types and properties (script!display), and the instances of a type (script!listInstances). The
     result, type summary, property values and links come as HTML from ScriptAction. -->
<@page title=text("model.script.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/ScriptServer.js"></script>
<h1>${text("model.script.title")}</h1>
<form id="scriptForm" method="post" action="${base}/model/script!run.action">
  <p>${text("model.script.script")}<br/><textarea id="script" name="script" rows="8" cols="100">${script?html}</textarea></p>
  <p>${text("model.script.objectId")} <input type="text" id="objectId" name="objectId" size="60" value="${objectId?html}"/></p>
  <input type="hidden" id="query" name="query" value="${query?html}"/>
  <input type="hidden" id="queryClass" name="queryClass" value="${queryClass?html}"/>
  <input type="submit" id="run" value="${text("model.script.run")}"/>
  <button type="button" id="runHere" onclick="runScript()">${text("model.script.runHere")}</button>
</form>
<h2>${text("model.script.result")}</h2>
<div id="result" class="result">${result}</div>
<#if objectId?has_content>
<h2>${text("model.script.object")}</h2>
<p id="supertypes">${supertypeSummary}</p>
<table id="objectProperties" class="list">
  <#list objectProperties as row><tr><th>${row[0]?html}</th><td>${row[1]}</td></tr></#list>
</table>
</#if>
<h2>${text("model.script.instances")}</h2>
<form id="instancesForm" method="post" action="${base}/model/script!listInstances.action">
  <input type="hidden" name="script" value="${script?html}"/>
  <input type="hidden" name="objectId" value="${objectId?html}"/>
  <select id="typeName" name="queryClass">
    <#list topologyTypeNames?sort as typeName><option<#if typeName == queryClass> selected="selected"</#if>>${typeName?html}</option></#list>
  </select>
  <input type="submit" id="listInstances" value="${text("model.script.list")}"/>
</form>
<#if query?has_content>
<table id="instances" class="list">
  <tr><th>${text("model.script.type")}</th><th>${text("model.script.name")}</th><th>${text("model.script.id")}</th></tr>
  <#list topologyMaps as row><tr><td>${row.typeName?html}</td><td>${row.name?html}</td><td>${row.link}</td></tr></#list>
</table>
</#if>
<script type="text/javascript">
  function runScript() {
    ScriptServer.run(document.getElementById("script").value, document.getElementById("objectId").value,
        document.getElementById("query").value, document.getElementById("queryClass").value,
        function (result) { document.getElementById("result").innerHTML = result; });
  }
</script>
</@page>
