<#-- Included in every view of the console (FreemarkerManager): the style of the pages. -->
<#macro stylesheet><link rel="stylesheet" type="text/css" href="${base}/css/console.css"/></#macro>
<#-- a value the page got from a service, or N/A when the service did not answer -->
<#macro value value failed><#if failed><span class="unavailable">${text("common.status.na")}</span><#else>${value}</#if></#macro>
<#macro yesNo flag><#if flag>${text("common.yes")}<#else>${text("common.no")}</#if></#macro>
