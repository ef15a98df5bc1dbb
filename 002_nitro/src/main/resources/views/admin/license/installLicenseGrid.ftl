<#-- Licences (InstallLicenseGridAction): the outcome of the last install or removal (the screen's
     state, dialog), the server features and cartridges the licences cover, the installed licences
     of the licence grid server (LicenseGridServer over DWR), which are removed as selected, and
     the form that installs a licence file, uploaded or on the server. -->
<#assign state = dialog>
<@page title=text("license.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/LicenseGridServer.js"></script>
<script type="text/javascript" src="${base}/js/gridServer.js"></script>
<h1>${text("license.title")}</h1>
<#if state.isError>
<div id="errorMsg" class="alert"><#if state.isFromLicense>${text("license.install.refused")}<#else>${text("license.remove.refused")}</#if>
  <ul><#list state.errorMsg as message><li>${message?html}</li></#list></ul></div>
<#elseif state.isSaved>
<p id="saved" class="note"><#if state.isFromLicense>${text("license.install.done")}<#else>${text("license.remove.done")}</#if></p>
</#if>

<h2>${text("license.features")}</h2>
<table id="features" class="summary">
  <tr><th>${text("home.feature.cartridgeInstallation")}</th><td><@yesNo state.serverfeatureCartridgeInstallation/></td></tr>
  <tr><th>${text("home.feature.configurationManagement")}</th><td><@yesNo state.serverfeatureConfigurationManagement/></td></tr>
  <tr><th>${text("home.feature.dataArchivingTrending")}</th><td><@yesNo state.serverfeatureDataArchivingTrending/></td></tr>
  <tr><th>${text("home.feature.highAvailability")}</th><td><@yesNo state.serverfeatureHighAvailability/></td></tr>
  <tr><th>${text("home.feature.ldapIntegration")}</th><td><@yesNo state.serverfeatureLdapIntegration/></td></tr>
  <tr><th>${text("home.feature.performanceCalendars")}</th><td><@yesNo state.serverfeaturePerformanceCalendars/></td></tr>
  <tr><th>${text("home.feature.requestTraceAnalysis")}</th><td><@yesNo state.serverfeatureRequestTraceAnalysis/></td></tr>
  <tr><th>${text("license.cartridges")}</th><td id="cartridgeLicenses"><#if state.isAllCartridgesLicensed>${text("license.cartridges.all")}<#elseif state.cartridgeLicenseNames?size == 0>${text("license.cartridges.none")}<#else><#list state.cartridgeLicenseNames as e>${e?html}<#if e_has_next>, </#if></#list></#if></td></tr>
</table>

<h2>${text("license.installed")} (<span id="licensesCount">0</span>)</h2>
<div id="gridError" class="alert" style="display: none"></div>
<form id="licensesForm" method="post" action="${base}/license/installLicenseGrid!removeLicense.action">
<table id="licenses" class="grid">
  <thead><tr><th></th><th>${text("license.serialNumber")}</th><th>${text("license.expires")}</th></tr></thead>
  <tbody></tbody>
</table>
<p><input type="submit" id="remove" value="${text("license.remove")}"/></p>
</form>

<h2>${text("license.install")}</h2>
<form id="uploadForm" method="post" enctype="multipart/form-data" action="${base}/license/installLicenseGrid!install.action">
  <input type="hidden" name="dialog.selectUpload" value="true"/>
  <label>${text("license.install.upload")} <input type="file" name="licenseFile"/></label>
  <input type="submit" id="upload" value="${text("license.install.submit")}"/>
</form>
<form id="serverFileForm" method="post" action="${base}/license/installLicenseGrid!install.action">
  <input type="hidden" name="dialog.selectUpload" value="false"/>
  <label>${text("license.install.onServer")} <input type="text" name="dialog.fileName" size="60"/></label>
  <input type="submit" id="installFromServer" value="${text("license.install.submit")}"/>
</form>
<script type="text/javascript">
  fillGrid(LicenseGridServer, "licenses", [
    function (row) { return rowCheckbox("dialog.selectedItems", row); },
    function (row) { return row.serialNumber; },
    function (row) { return row.expiryDate; }
  ]);
</script>
</@page>
