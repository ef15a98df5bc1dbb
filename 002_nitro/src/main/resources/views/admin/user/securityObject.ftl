<#-- The secured objects (SecurityObjectAction): each object with its type, description and the
     roles and users that have permissions on it (SecObjectBean gives the roles as HTML). -->
<@page title=text("user.objects")>
<h1>${text("user.objects")}</h1>
<table id="objects" class="list">
  <tr><th>${text("user.name")}</th><th>${text("user.type")}</th><th>${text("user.description")}</th><th>${text("user.roles")}</th><th>${text("user.users")}</th></tr>
  <#list objects as object>
  <tr><td>${(object.name!"")?html}</td><td>${(object.type!"")?html}</td><td>${(object.description!"")?html}</td><td>${object.roleNames!""}</td><td>${(object.userNames!"")?html}</td></tr>
  </#list>
</table>
<p><a href="${base}/user/security.action">${text("user.title")}</a></p>
</@page>
