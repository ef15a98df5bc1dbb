<#-- The topology (ViewTopologyAction): the root of the topology with its properties and its lists
     of objects, and the types of topology objects; a type opens its instances on the script page. -->
<#include "/views/admin/model/modelTree.ftl">
<@page title=text("model.topology.title")>
<h1>${text("model.topology.title")}</h1>
<ul id="topology" class="tree"><@modelNode headNode/></ul>
<h2>${text("model.topology.types")}</h2>
<p id="topologyTypes">
<#assign typeNames = []><#list topologyTypes as type><#assign typeNames = typeNames + [type.name]></#list>
<#list typeNames?sort as typeName><a href="${base}/model/script!listInstances.action?queryClass=${typeName?url('UTF-8')}">${typeName?html}</a><#if typeName_has_next>, </#if></#list>
</p>
<p><a id="scriptPage" href="${base}/model/script.action">${text("model.script.title")}</a></p>
</@page>
