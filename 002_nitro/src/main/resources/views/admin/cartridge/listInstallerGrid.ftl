<#-- The agent installers that the installed cartridges bring for manual installation
     (ListInstallerGridAction.getData), each with its details and download. isError: a download
     failed. -->
<#assign installers = data>
<@page title=text("cartridge.installers.title")>
<h1>${text("cartridge.installers.title")} (<span id="installersCount">${installers?size}</span>)</h1>
<#if isError>
<p id="downloadError" class="alert">${text("cartridge.installers.downloadFailed")}</p>
</#if>
<#if installers?size == 0>
<p class="note">${text("cartridge.installers.none")}</p>
<#else>
<table id="installers" class="grid">
  <tr><th>${text("cartridge.installer.name")}</th><th>${text("cartridge.version")}</th><th>${text("cartridge.installer.os")}</th>
    <th>${text("cartridge.installer.arch")}</th><th>${text("cartridge.installer.cartridge")}</th><th>${text("cartridge.installer.file")}</th></tr>
  <#list installers as installer>
  <tr>
    <td><a href="${base}/cartridge/listInstallerGrid!goInstallerDetails.action?name=${installer.name?url('UTF-8')}&amp;version=${installer.version?url('UTF-8')}&amp;os=${installer.os?url('UTF-8')}&amp;osVersion=${installer.osVersion?url('UTF-8')}&amp;arch=${installer.arch?url('UTF-8')}&amp;cartridgeName=${installer.cartridgeName?url('UTF-8')}&amp;cartridgeVersion=${installer.cartridgeVersion?url('UTF-8')}&amp;componentName=${installer.componentName?url('UTF-8')}&amp;componentVersion=${installer.componentVersion?url('UTF-8')}&amp;fileName=${installer.filename?url('UTF-8')}&amp;installerLocale=${installer.installerLocale?url('UTF-8')}&amp;viewId=${installer.id?url('UTF-8')}">${installer.name?html}</a></td>
    <td>${installer.version?html}</td><td>${installer.os?html} ${installer.osVersion?html}</td><td>${installer.arch?html}</td>
    <td>${installer.cartridgeName?html} ${installer.cartridgeVersion?html}</td>
    <td><a href="${base}/cartridge/listInstallerGrid!downloadFile.action?downloadId=${installer.id?url('UTF-8')}">${installer.filename?html}</a></td>
  </tr>
  </#list>
</table>
</#if>
</@page>
