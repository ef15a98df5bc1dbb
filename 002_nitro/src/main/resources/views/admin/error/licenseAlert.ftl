<#-- The licence alert (HandleGeneralErrorAction): a request ended at the error page of a server
     that has no valid licence. The page also says what failed: the container's error status and
     request URI, when the request came to the error page as an error. -->
<#assign status = (Request["javax.servlet.error.status_code"])!0>
<@page title=text("license.alert.title")>
<h1>${text("license.alert.title")}</h1>
<p id="licenseAlert" class="alert">${text("license.alert." + licenseStatusCode?c)}
  <a href="${base}/license/installLicenseGrid.action">${text("license.alert.install")}</a></p>
<#if (status > 0)>
<p id="errorText">${text("error." + status?c)}</p>
</#if>
<p>${text("error.request")}: <span id="request">${((Request["javax.servlet.error.request_uri"])!originalRequestUri)?html}</span></p>
<p><a href="${base}/navigation/home.action">${text("error.home")}</a></p>
</@page>
