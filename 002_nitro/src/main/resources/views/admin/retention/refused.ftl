<#-- A retention action that could not go on (failure): without the data archiving licence
     retention policies are not added, changed or deleted; otherwise the page's state has gone from
     the session. -->
<@page title=text("retention.title")>
<h1>${text("retention.title")}</h1>
<#if !action.licensingService.isFeatureLicensed("data_archiving")>
<p class="alert" id="errorText">${text("retention.refused.licence")}</p>
<#else>
<p class="alert" id="errorText">${text("retention.refused")}</p>
</#if>
<p><a href="${base}/retention/listRetentionPolicy.action">${text("retention.title")}</a></p>
</@page>
