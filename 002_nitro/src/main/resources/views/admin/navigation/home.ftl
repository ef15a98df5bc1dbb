<#-- The home page (LandingPageAction): a licence alert when the server has no valid licence, the
     counts of what the server holds, whether its database runs, and its licensed features. A
     count a service could not give shows N/A. -->
<#assign agents = numActiveAgents cartridges = numActiveCartridges rules = numRules users = numUsers
         activeUsers = numActiveUsers databaseRunning = isSQLRunning license = licenseStatus>
<@page title=text("home.title")>
<h1>${text("home.title")}</h1>
<p>${text("home.welcome")}</p>
<p>${text("home.serverTime")}: <span id="serverTime">${currentDateTime}</span></p>
<#if (license < 0)>
<div id="licenseAlert" class="alert">
  <b>${text("license.alert.title")}</b>: ${text("license.alert." + license?c)}
  <a href="${base}/license/installLicenseGrid.action">${text("license.alert.install")}</a>
</div>
</#if>
<h2>${text("home.summary")}</h2>
<table id="summary" class="summary">
  <tr><th>${text("home.activeAgents")}</th><td id="activeAgents"><@value agents isAgentError/></td></tr>
  <tr><th>${text("home.activeCartridges")}</th><td id="activeCartridges"><@value cartridges isCartridgeError/></td></tr>
  <tr><th>${text("home.rules")}</th><td id="rules"><@value rules isRuleError/></td></tr>
  <tr><th>${text("home.users")}</th><td id="users"><@value users isUserError/></td></tr>
  <tr><th>${text("home.activeUsers")}</th><td id="activeUsers">${activeUsers}</td></tr>
  <tr><th>${text("home.database")}</th><td id="database"><#if databaseRunning>${text("home.database.running")}<#else><span class="unavailable">${text("home.database.down")}</span></#if></td></tr>
</table>
<#if isAgentError || isCartridgeError || isRuleError || isUserError>
<p class="note">${text("home.unavailable")}</p>
</#if>
<h2>${text("home.features")}</h2>
<table id="features" class="summary">
  <tr><th>${text("home.feature.cartridgeInstallation")}</th><td><@yesNo serverfeatureCartridgeInstallation/></td></tr>
  <tr><th>${text("home.feature.configurationManagement")}</th><td><@yesNo serverfeatureConfigurationManagement/></td></tr>
  <tr><th>${text("home.feature.dataArchivingTrending")}</th><td><@yesNo serverfeatureDataArchivingTrending/></td></tr>
  <tr><th>${text("home.feature.highAvailability")}</th><td><@yesNo serverfeatureHighAvailability/></td></tr>
  <tr><th>${text("home.feature.ldapIntegration")}</th><td><@yesNo serverfeatureLdapIntegration/></td></tr>
  <tr><th>${text("home.feature.performanceCalendars")}</th><td><@yesNo serverfeaturePerformanceCalendars/></td></tr>
  <tr><th>${text("home.feature.requestTraceAnalysis")}</th><td><@yesNo serverfeatureRequestTraceAnalysis/></td></tr>
</table>
</@page>
