<#-- A cartridge action refused (result failure): cartridge installation is not licensed on this
     server, or the cartridge list was not opened in this session. -->
<@page title=text("cartridge.list.title")>
<h1>${text("cartridge.list.title")}</h1>
<#if dialog?? && dialog.isLicensed?? && !dialog.isLicensed>
<p id="failure" class="alert">${text("cartridge.failure.notLicensed")}</p>
<#else>
<p id="failure" class="alert">${text("cartridge.failure.noState")}</p>
</#if>
<p><a href="${base}/cartridge/listCartridgeGrid.action">${text("cartridge.backToList")}</a></p>
</@page>
