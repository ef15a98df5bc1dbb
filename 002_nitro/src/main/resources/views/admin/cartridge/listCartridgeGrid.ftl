<#-- The installed cartridges (ListCartridgeGridAction): the outcome of the last install, enable,
     disable or removal (the screen's state, dialog), the questions a paused install asks, the
     form that uploads and installs a cartridge, and the cartridges of the cartridge grid server
     (CartridgeGridServer over DWR), which are enabled, disabled or removed as selected. Without
     the cartridge installation licence the actions refuse all four. -->
<#assign state = dialog>
<@page title=text("cartridge.list.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/CartridgeGridServer.js"></script>
<script type="text/javascript" src="${base}/js/gridServer.js"></script>
<h1>${text("cartridge.list.title")}</h1>
<#if !state.isLicensed>
<p id="notLicensed" class="alert">${text("cartridge.notLicensed")}</p>
</#if>
<#if state.isError>
<div id="errorMsg" class="alert">${state.errorMsg?html}</div>
<#elseif state.isSaved>
<p id="saved" class="note">${text("cartridge.saved")}</p>
<#elseif state.errorMsg?has_content>
<div id="errorMsg" class="alert">${state.errorMsg?html}</div>
</#if>

<#if state.shouldConfirmInstallation>
<form id="confirmInstall" method="post" action="${base}/cartridge/listCartridgeGrid!continueInstall.action">
  <p>${text("cartridge.confirm.newerEnabled")}</p>
  <ul>
  <#list state.currentEnabledNewerCartridges as newer>
    <li><label><input type="checkbox" name="forceEnableId" value="${newer.id?html}"/> ${newer.name?html} ${newer.version?html}</label></li>
  </#list>
  </ul>
  <input type="submit" value="${text("cartridge.confirm.continue")}"/>
  <input type="submit" formaction="${base}/cartridge/listCartridgeGrid!continueInstallButCancelActivate.action" value="${text("cartridge.confirm.installOnly")}"/>
</form>
<#elseif state.shouldConfirmActivation>
<form id="confirmActivation" method="post" action="${base}/cartridge/listCartridgeGrid!continueInstallActivate.action">
  <p>${text("cartridge.confirm.incompatible")}</p>
  <ul>
  <#list state.relationList as relation>
    <li>${relation.originalCartridge.name?html} ${relation.originalCartridge.version?html}:
      <#list relation.incompatibleCartridges as other>${other.name?html} ${other.version?html}<#if other_has_next>, </#if></#list></li>
  </#list>
  </ul>
  <input type="submit" value="${text("cartridge.confirm.activate")}"/>
  <input type="submit" formaction="${base}/cartridge/listCartridgeGrid!cancelIncompatibleActivationOnly.action" value="${text("cartridge.confirm.activateCompatible")}"/>
</form>
<#elseif state.shouldAlertNoActivationOnInstall>
<form id="noActivation" method="post" action="${base}/cartridge/listCartridgeGrid!continueInstall.action">
  <p>${text("cartridge.confirm.noActivation")}</p>
  <input type="submit" value="${text("cartridge.confirm.continue")}"/>
</form>
</#if>
<#if state.isPartialInstallationFailure>
<p>${text("cartridge.partial.installed")}: <#list state.installedCartridges as e>${e?html}<#if e_has_next>, </#if></#list></p>
<p>${text("cartridge.partial.failed")}: <#list state.errorCartridges as e>${e?html}<#if e_has_next>, </#if></#list></p>
</#if>

<h2>${text("cartridge.install.title")}</h2>
<form id="installForm" method="post" enctype="multipart/form-data" action="${base}/cartridge/listCartridgeGrid!install.action">
  <input type="hidden" name="dialog.selectUpload" value="true"/>
  <label>${text("cartridge.install.file")} <input type="file" name="cartridge" accept=".car"/></label>
  <label>${text("cartridge.install.enable")}
    <select name="dialog.shouldActivateInstall">
      <option value="true">${text("common.yes")}</option>
      <option value="false">${text("common.no")}</option>
    </select></label>
  <input type="submit" id="install" value="${text("cartridge.install.submit")}"/>
</form>

<h2>${text("cartridge.installed.title")} (<span id="cartridgesCount">0</span>)</h2>
<div id="gridError" class="alert" style="display: none"></div>
<form id="cartridgesForm" method="post" action="${base}/cartridge/listCartridgeGrid!enableCartridges.action">
<table id="cartridges" class="grid">
  <thead><tr><th></th><th>${text("cartridge.name")}</th><th>${text("cartridge.version")}</th>
    <th>${text("cartridge.status")}</th><th>${text("cartridge.core")}</th><th>${text("cartridge.author")}</th>
    <th>${text("cartridge.created")}</th></tr></thead>
  <tbody></tbody>
</table>
<p>
  <input type="submit" id="enable" value="${text("cartridge.enable")}"/>
  <input type="submit" id="disable" formaction="${base}/cartridge/listCartridgeGrid!disableCartridges.action" value="${text("cartridge.disable")}"/>
  <input type="submit" id="delete" formaction="${base}/cartridge/listCartridgeGrid!deleteCartridges.action" value="${text("cartridge.delete")}"/>
</p>
</form>
<script type="text/javascript">
  var statusText = {
    enabled: "${text("cartridge.status.enabled")?js_string}",
    partial: "${text("cartridge.status.partial")?js_string}",
    pending: "${text("cartridge.status.pending")?js_string}",
    disabled: "${text("cartridge.status.disabled")?js_string}"
  };
  CartridgeGridServer.invalidateAll(function () {
    fillGrid(CartridgeGridServer, "cartridges", [
      function (row) { return rowCheckbox("dialog.selectedItems", row); },
      function (row) { return '<a href="${base}/cartridge/viewCartridge.action?cartridgeId=' + encodeURIComponent(row.id) + '">' + row.name + '</a>'; },
      function (row) { return row.version; },
      function (row) {
        return row.isTotallyActivated ? statusText.enabled : row.isPartiallyActivated ? statusText.partial
          : row.isActivatedPendingDependency ? statusText.pending : statusText.disabled;
      },
      function (row) { return row.isCore ? "${text("common.yes")}" : "${text("common.no")}"; },
      function (row) { return row.author; },
      function (row) { return row.creationDateString; }
    ]);
  });
</script>
</@page>
