<#-- Users and security (SecurityAction): the users, groups and roles with their links, and the
     password policies. Users, groups and roles are created, linked and deleted, and passwords
     changed, through SecUserUpdater, SecGroupUpdater and SecRoleUpdater (DWR); a choice of groups
     or roles goes to them as one 't' or 'f' per group or role, in the order of the names without
     regard to case (the internal groups come in that order already). -->
<@page title=text("user.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/SecUserUpdater.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/SecGroupUpdater.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/SecRoleUpdater.js"></script>
<h1>${text("user.title")}</h1>
<p id="message" class="alert" style="display: none"></p>

<h2>${text("user.users")}</h2>
<table id="users" class="list">
  <tr><th>${text("user.name")}</th><th>${text("user.type")}</th><th>${text("user.groups")}</th><th>${text("user.roles")}</th><th>${text("user.locked")}</th></tr>
  <#list users as user>
  <tr id="user-${user.name?html}"><td>${user.name?html}</td><td>${user.type?html}</td><td>${user.groupNames?html}</td><td>${user.roleNames?html}</td><td><@yesNo user.isLocked/></td></tr>
  </#list>
</table>
<h3>${text("user.create")}</h3>
<form onsubmit="return false">
  ${text("user.name")} <input type="text" id="newUserName" maxlength="${maxUserNameLength}"/>
  ${text("user.password")} <input type="password" id="newUserPassword" maxlength="${maxPasswordLength}"/>
  ${text("user.confirmPassword")} <input type="password" id="newUserPassword2" maxlength="${maxPasswordLength}"/>
  <button type="button" id="createUser" onclick="SecUserUpdater.createNewUser(fieldValue('newUserName'), fieldValue('newUserPassword'), fieldValue('newUserPassword2'), done)">${text("user.create.button")}</button>
</form>
<h3>${text("user.change")}</h3>
<form onsubmit="return false">
  <p>${text("user.user")} <select id="userChoice" onchange="showUser()">
    <#list users as user><option value="${user.safeName?html}" data-name="${user.name?html}" data-groups="${user.groupsSelected}">${user.name?html}</option></#list>
  </select></p>
  <p>${text("user.groups")}:
    <#list internalGroups as group><label><input type="checkbox" class="userGroup" value="${group.name?html}"/>${group.name?html}</label> </#list>
    <button type="button" id="setUserGroups" onclick="SecUserUpdater.updateGroupsForUser(fieldValue('userChoice'), selectors('userGroup'), done)">${text("user.setGroups")}</button></p>
  <p>${text("user.newPassword")} <input type="password" id="changedPassword" maxlength="${maxPasswordLength}"/>
    ${text("user.confirmPassword")} <input type="password" id="changedPassword2" maxlength="${maxPasswordLength}"/>
    <button type="button" id="changePassword" onclick="changeUserPassword()">${text("user.changePassword")}</button></p>
  <p><button type="button" id="deleteUser" onclick="SecUserUpdater.deleteUser(chosenName('userChoice'), done)">${text("user.delete")}</button></p>
</form>

<h2>${text("user.groupList")}</h2>
<table id="groups" class="list">
  <tr><th>${text("user.name")}</th><th>${text("user.type")}</th><th>${text("user.users")}</th><th>${text("user.roles")}</th></tr>
  <#list groups as group>
  <tr id="group-${group.name?html}"><td>${group.name?html}</td><td>${group.type?html}</td><td>${group.userNames?html}</td><td>${group.roleNames?html}</td></tr>
  </#list>
</table>
<h3>${text("user.group.change")}</h3>
<form onsubmit="return false">
  <p>${text("user.group.name")} <input type="text" id="newGroupName" maxlength="${maxGroupNameLength}"/>
    <button type="button" id="createGroup" onclick="SecGroupUpdater.createNewGroup(fieldValue('newGroupName'), done)">${text("user.create.button")}</button></p>
  <p>${text("user.group")} <select id="groupChoice" onchange="showGroup()">
    <#list groups as group><option value="${group.safeName?html}" data-name="${group.name?html}" data-roles="${group.rolesSelected}">${group.name?html}</option></#list>
  </select>
    <button type="button" id="deleteGroup" onclick="SecGroupUpdater.deleteGroup(chosenName('groupChoice'), done)">${text("user.delete")}</button></p>
  <p>${text("user.roles")}:
    <#list roles as role><label><input type="checkbox" class="groupRole" value="${role.name?html}"/>${role.name?html}</label> </#list>
    <button type="button" id="setGroupRoles" onclick="SecGroupUpdater.updateRolesForGroup(fieldValue('groupChoice'), selectors('groupRole'), done)">${text("user.setRoles")}</button></p>
</form>

<h2>${text("user.roleList")}</h2>
<table id="roles" class="list">
  <tr><th>${text("user.name")}</th><th>${text("user.type")}</th><th>${text("user.groups")}</th></tr>
  <#list roles as role>
  <tr id="role-${role.name?html}"><td>${role.name?html}</td><td>${role.type?html}</td><td>${role.groupNames?html}</td></tr>
  </#list>
</table>
<h3>${text("user.role.change")}</h3>
<form onsubmit="return false">
  ${text("user.role.name")} <input type="text" id="newRoleName" maxlength="${maxRoleNameLength}"/>
  <button type="button" id="createRole" onclick="SecRoleUpdater.createNewRole(fieldValue('newRoleName'), done)">${text("user.create.button")}</button>
  ${text("user.role")} <select id="roleChoice"><#list roles as role><option value="${role.safeName?html}" data-name="${role.name?html}">${role.name?html}</option></#list></select>
  <button type="button" id="deleteRole" onclick="SecRoleUpdater.deleteRole(chosenName('roleChoice'), done)">${text("user.delete")}</button>
</form>

<h2>${text("user.policies")}</h2>
<table id="policies" class="summary">
  <#list passwordPolicies?keys?sort as key><tr><th>${text("password." + key)}</th><td>${(passwordPolicies[key]!"")?html}</td></tr></#list>
</table>
<p><a id="editPolicies" href="${base}/user/securityPassword!edit.action">${text("user.policies.edit")}</a>
 | <a id="directory" href="${base}/user/securityDirectory.action">${text("user.directory")}</a>
 | <a id="objects" href="${base}/user/securityObject.action">${text("user.objects")}</a></p>

<script type="text/javascript">
  function fieldValue(id) { return document.getElementById(id).value; }
  function chosenName(id) { var select = document.getElementById(id); return select.options[select.selectedIndex].getAttribute("data-name"); }
  function byName(a, b) { a = a.value.toLowerCase(); b = b.value.toLowerCase(); return a < b ? -1 : a > b ? 1 : 0; }
  function boxes(kind) { return Array.prototype.slice.call(document.getElementsByClassName(kind)).sort(byName); }
  // one 't' or 'f' per checkbox of the kind, in the order of the names
  function selectors(kind) { return boxes(kind).map(function (box) { return box.checked ? "t" : "f"; }).join(""); }
  function check(kind, flags) { boxes(kind).forEach(function (box, i) { box.checked = flags.charAt(i) == "t"; }); }
  function chosen(id) { var select = document.getElementById(id); return select.options[select.selectedIndex]; }
  function showUser() { if (chosen("userChoice")) check("userGroup", chosen("userChoice").getAttribute("data-groups")); }
  function showGroup() { if (chosen("groupChoice")) check("groupRole", chosen("groupChoice").getAttribute("data-roles")); }
  function changeUserPassword() {
    if (fieldValue("changedPassword") != fieldValue("changedPassword2")) {
      show("${text("user.passwordsDontMatch")?js_string}");
    } else {
      SecUserUpdater.updatePassword(fieldValue("userChoice"), fieldValue("changedPassword"), done);
    }
  }
  function show(text) {
    var message = document.getElementById("message");
    message.style.display = "block";
    message.textContent = text;
  }
  function done(result) {
    if (result == "Success!" || result == "<success>") {
      location.reload();
    } else {
      show(result);
    }
  }
  showUser();
  showGroup();
</script>
</@page>
