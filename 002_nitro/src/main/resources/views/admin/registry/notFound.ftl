<#-- A registry variable that does not exist (EditRegistryVariableAction, result notfound). -->
<@page title=text("registry.notfound.title")>
<h1>${text("registry.notfound.title")}</h1>
<p id="notFound">${text("registry.notfound.text", [(variableName!"")?html])}</p>
<p><a href="${base}/registry/listRegistryVariableGrid.action">${text("registry.edit.back")}</a></p>
</@page>
