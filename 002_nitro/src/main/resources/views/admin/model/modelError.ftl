<#-- A model screen whose services did not answer (ERROR of EditModelsAction, ViewTopologyAction). -->
<@page title=text("model.error.title")>
<h1>${text("model.error.title")}</h1>
<p id="errorText">${text("model.error.text")}</p>
</@page>
