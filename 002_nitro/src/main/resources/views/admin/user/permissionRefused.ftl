<#-- The permissions of an item that the user may not control, or whose page expired
     (ListPermissionAction's failure). -->
<@page title=text("permission.title")>
<h1>${text("permission.title")}</h1>
<p id="errorText">${text("permission.refused")}</p>
</@page>
