<#-- One cartridge (ViewCartridgeAction): its identity, state and dependencies. -->
<@page title=cartridge.name>
<h1>${cartridge.name?html} ${cartridge.version?html}</h1>
<table id="cartridge" class="summary">
  <tr><th>${text("cartridge.status")}</th><td id="status"><#if cartridge.isTotallyActivated>${text("cartridge.status.enabled")}<#elseif cartridge.isPartiallyActivated>${text("cartridge.status.partial")}<#elseif cartridge.isActivatedPendingDependency>${text("cartridge.status.pending")}<#else>${text("cartridge.status.disabled")}</#if></td></tr>
  <tr><th>${text("cartridge.type")}</th><td>${cartridge.type!?html}</td></tr>
  <tr><th>${text("cartridge.core")}</th><td><@yesNo cartridge.isCore/></td></tr>
  <tr><th>${text("cartridge.author")}</th><td>${cartridge.author!?html}</td></tr>
  <tr><th>${text("cartridge.buildId")}</th><td>${cartridge.buildId!?html}</td></tr>
  <tr><th>${text("cartridge.created")}</th><td>${cartridge.creationDateString!?html}</td></tr>
</table>
<h2>${text("cartridge.dependencies")}</h2>
<#if cartridge.dependencies?size == 0>
<p class="note">${text("cartridge.dependencies.none")}</p>
<#else>
<table class="grid">
  <tr><th>${text("cartridge.name")}</th><th>${text("cartridge.version")}</th><th>${text("cartridge.dependency.match")}</th><th>${text("cartridge.dependency.description")}</th></tr>
  <#list cartridge.dependencies as dependency>
  <tr><td>${dependency.name?html}</td><td>${dependency.version?html}</td><td>${dependency.matchType?html}</td><td>${dependency.description?html}</td></tr>
  </#list>
</table>
</#if>
<p><a href="${base}/cartridge/listCartridgeGrid.action">${text("cartridge.backToList")}</a></p>
</@page>
