<#-- A registry request that the action could not carry out (result failure). -->
<@page title=text("registry.failure.title")>
<h1>${text("registry.failure.title")}</h1>
<p id="failure">${text("registry.failure.text")}</p>
<p><a href="${base}/registry/listRegistryVariableGrid.action">${text("registry.edit.back")}</a></p>
</@page>
