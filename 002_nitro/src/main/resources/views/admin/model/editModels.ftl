<#-- The service models (EditModelsAction): the user-driven models of the custom model root, three
     levels deep. -->
<#include "/views/admin/model/modelTree.ftl">
<@page title=text("model.models.title")>
<h1>${text("model.models.title")}</h1>
<ul id="models" class="tree"><@modelNode headNode/></ul>
</@page>
