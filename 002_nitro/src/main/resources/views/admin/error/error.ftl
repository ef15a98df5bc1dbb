<#-- An error page (HandleGeneralErrorAction): the status of the request, the failure if an action
     failed (with its stack trace in development mode). -->
<@page title=text("error.title")>
<h1>${text("error.title")} ${Session.statusCode}</h1>
<p id="errorText">${text("error." + Session.statusCode?c)}</p>
<p>${text("error.request")}: <span id="request">${((Request["javax.servlet.error.request_uri"])!originalRequestUri)?html}</span></p>
<#if exceptionMessage?has_content>
<p>${text("error.cause")}: <span id="exceptionMessage">${exceptionMessage?html}</span></p>
</#if>
<#if displayStackTrace>
<pre>${stackTraceText?html}</pre>
</#if>
<p><a href="${base}/navigation/home.action">${text("error.home")}</a></p>
</@page>
