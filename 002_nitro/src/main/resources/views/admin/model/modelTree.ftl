<#-- A tree of ModelNodes (TopologyModelData), included by the model views: each object with its
     type, its properties and its lists of child objects (a "<list>" node heads each list). An
     object's name opens it on the script page. -->
<#macro modelNode node>
  <li class="object">
    <#if node.id?? && node.id != "Error"><a class="objectName" href="${base}/model/script!display.action?objectId=${node.id?url('UTF-8')}">${node.name?html}</a><#else><b>${node.name?html}</b></#if>
    <#if node.type??><span class="note">(${node.type?html})</span></#if>
    <#if node.properties?? && (node.properties?size > 1)>
    <table class="properties">
      <#list node.properties as property>
        <#if property.name != "<list>"><tr><th>${property.name?html}</th><td>${(property.value!"")?html}</td></tr></#if>
      </#list>
    </table>
    </#if>
    <#if node.children?? && (node.children?size > 0)>
    <ul>
      <#list node.children as child>
        <#if child.name == "<list>">
      <li class="list">${(child.list!"")?html}</li>
        <#else>
      <@modelNode child/>
        </#if>
      </#list>
    </ul>
    </#if>
  </li>
</#macro>
