<#-- A user screen whose security service did not answer (error of SecurityAction,
     SecurityObjectAction, SecurityPasswordAction). -->
<@page title=text("user.title")>
<h1>${text("user.title")}</h1>
<p id="errorText">${text("user.error")}</p>
</@page>
