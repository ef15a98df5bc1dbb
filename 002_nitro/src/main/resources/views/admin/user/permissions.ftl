<#-- The permissions of one configuration item (ListPermissionAction): the roles and users with
     their read, write and control rights, changed or removed (editOption 1) in place, and given to
     a role or user that has none yet. -->
<#macro rights permission><#assign mask = permission.accessPerm><#if action.canRead(mask)>${text("permission.read")} </#if><#if action.canWrite(mask)>${text("permission.write")} </#if><#if action.canControl(mask)>${text("permission.control")}</#if></#macro>
<#macro boxes><label><input type="checkbox" name="read" value="true"/>${text("permission.read")}</label>
  <label><input type="checkbox" name="write" value="true"/>${text("permission.write")}</label>
  <label><input type="checkbox" name="control" value="true"/>${text("permission.control")}</label></#macro>
<@page title=text("permission.title")>
<h1>${text("permission.title")}</h1>
<p>${text("permission.object")}: <span id="objectId">${(objectId!"")?html}</span></p>
<#if isError><p class="alert" id="errorMsg">${errorMsg?html}</p></#if>
<h2>${text("user.roles")}</h2>
<table id="rolePermissions" class="list">
  <#list rolePermissions as permission>
  <tr><td>${permission.id.roleUuid.name?html}</td><td><@rights permission/></td><td>
    <form method="post" action="${base}/user/listPermission!updateRolePermission.action">
      <input type="hidden" name="roleId" value="${permission.id.roleUuid.id}"/><@boxes/>
      <select name="editOption"><option value="0">${text("permission.change")}</option><option value="1">${text("permission.remove")}</option></select>
      <input type="submit" value="${text("user.save")}"/></form></td></tr>
  </#list>
</table>
<form method="post" action="${base}/user/listPermission!addRolePermission.action">
  <select name="roleId"><#list unassignedRoles as role><option value="${role.id}">${role.name?html}</option></#list></select>
  <@boxes/> <input type="submit" id="addRole" value="${text("permission.add")}"/>
</form>
<h2>${text("user.users")}</h2>
<table id="userPermissions" class="list">
  <#list userPermissions as permission>
  <tr><td>${permission.id.userUuid.name?html}</td><td><@rights permission/></td><td>
    <form method="post" action="${base}/user/listPermission!updateUserPermission.action">
      <input type="hidden" name="userId" value="${permission.id.userUuid.id}"/><@boxes/>
      <select name="editOption"><option value="0">${text("permission.change")}</option><option value="1">${text("permission.remove")}</option></select>
      <input type="submit" value="${text("user.save")}"/></form></td></tr>
  </#list>
</table>
<form method="post" action="${base}/user/listPermission!addUserPermission.action">
  <select name="userId"><#list unassignedUsers as user><option value="${user.id}">${user.name?html}</option></#list></select>
  <@boxes/> <input type="submit" id="addUser" value="${text("permission.add")}"/>
</form>
</@page>
