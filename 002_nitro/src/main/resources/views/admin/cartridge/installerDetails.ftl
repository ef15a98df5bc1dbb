<#-- One installer (ListInstallerGridAction.goInstallerDetails): the values the list passed, and
     its download (viewId is the installer's id). -->
<@page title=name>
<h1>${name?html}</h1>
<table id="installer" class="summary">
  <tr><th>${text("cartridge.version")}</th><td>${version?html}</td></tr>
  <tr><th>${text("cartridge.installer.os")}</th><td>${os?html} ${osVersion?html}</td></tr>
  <tr><th>${text("cartridge.installer.arch")}</th><td>${arch?html}</td></tr>
  <tr><th>${text("cartridge.installer.locale")}</th><td>${installerLocale?html}</td></tr>
  <tr><th>${text("cartridge.installer.cartridge")}</th><td>${cartridgeName?html} ${cartridgeVersion?html}</td></tr>
  <tr><th>${text("cartridge.installer.component")}</th><td>${componentName?html} ${componentVersion?html}</td></tr>
  <tr><th>${text("cartridge.installer.product")}</th><td>${applicationTitle?html}</td></tr>
</table>
<p><a href="${base}/cartridge/listInstallerGrid!downloadFile.action?downloadId=${viewIdEncoded}">${text("cartridge.installer.download")} ${fileName?html}</a></p>
<p><a href="${base}/cartridge/listInstallerGrid.action">${text("cartridge.installers.back")}</a></p>
</@page>
