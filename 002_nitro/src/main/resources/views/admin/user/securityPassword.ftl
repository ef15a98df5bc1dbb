<#-- The password policies (SecurityPasswordAction): shown (execute, save), or in a form
     (securityPassword!edit, or a save whose values were refused, with the reason by each field);
     restore fills the form with the service's defaults, to be saved. -->
<#assign fields = ["usrPwdExpireAfter", "admPwdExpireAfter", "maxBadLogons", "lockoutDuration", "pwdMinLen", "pwdHistSize",
                   "expRemindBefore", "usrPwdComplexLevel", "admPwdComplexLevel", "userCacheTimeout", "userMaxLength"]>
<@page title=text("user.policies")>
<h1>${text("user.policies")}</h1>
<#list actionMessages as message><p class="note" id="actionMessage">${message?html}</p></#list>
<#if viewMode>
<table id="policies" class="summary">
  <#list fields as field><tr><th>${text("password." + field)}</th><td id="${field}">${(action[field]!"")?trim?html}</td></tr></#list>
</table>
<p><a id="edit" href="${base}/user/securityPassword!edit.action">${text("user.policies.edit")}</a>
 | <a href="${base}/user/security.action">${text("user.title")}</a></p>
<#else>
<form id="policyForm" method="post" action="${base}/user/securityPassword!save.action">
<table class="summary">
  <#list fields as field>
  <tr><th>${text("password." + field)}</th><td><input type="text" name="${field}" value="${(action[field]!"")?trim?html}"/></td>
    <td class="alert-text"><#if fieldErrors[field]??><#list fieldErrors[field] as error><span class="fieldError">${error?html}</span> </#list></#if></td></tr>
  </#list>
</table>
<input type="submit" id="save" value="${text("user.save")}"/>
<input type="submit" id="restore" value="${text("user.policies.restore")}" onclick="this.form.action='${base}/user/securityPassword!restore.action'"/>
<a href="${base}/user/securityPassword.action">${text("user.cancel")}</a>
</form>
</#if>
</@page>
