<#-- The directory (LDAP) settings of the default LDAP source (SecurityDirectoryAction): shown
     (execute, save, cancel) or in a form (securityDirectory!edit, or a save that was refused);
     saving tests the server URLs first. Whether the licence allows directory logins is shown. -->
<@page title=text("user.directory")>
<h1>${text("user.directory")}</h1>
<p id="ldapLicensed">${text("user.directory.licensed")}: <@yesNo isLdapAuthLicensed/></p>
<#list actionMessages as message><p class="note">${message?html}</p></#list>
<#list actionErrors as error><p class="alert">${error?html}</p></#list>
<#if viewMode>
<table id="directory" class="summary">
  <#list fields as field><tr><th>${text("ldap." + field)}</th><td>${(readOnlyValues[field]!"")?html}</td></tr></#list>
</table>
<p><a id="edit" href="${base}/user/securityDirectory!edit.action">${text("user.directory.edit")}</a>
 | <a href="${base}/user/security.action">${text("user.title")}</a></p>
<#else>
<form id="directoryForm" method="post" action="${base}/user/securityDirectory!save.action">
<table class="summary">
  <#list fields as field>
  <tr><th>${text("ldap." + field)}</th><td>
  <#if field == "anonymous"><input type="checkbox" name="anonymous" value="true"<#if anonymous> checked="checked"</#if>/><input type="hidden" name="__checkbox_anonymous" value="true"/>
  <#elseif field == "password" || field == "confirmPassword"><input type="password" name="${field}" value=""/>
  <#else><input type="text" name="ldapConfig.${field}" size="60" value="${(readOnlyValues[field]!"")?html}"/></#if>
  </td></tr>
  </#list>
</table>
<input type="submit" id="save" value="${text("user.save")}"/>
<input type="submit" value="${text("user.cancel")}" onclick="this.form.action='${base}/user/securityDirectory!cancel.action'"/>
</form>
</#if>
</@page>
