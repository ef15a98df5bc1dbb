<#-- The server's settings (FoglightConfigAction): its database and the ports it listens on. -->
<#macro setting key value><tr><th>${text("support.config." + key)}</th><td id="${key}">${value!text("common.status.na")}</td></tr></#macro>
<@page title=text("support.config.title")>
<h1>${text("support.config.title")}</h1>
<h2>${text("support.config.database")}</h2>
<table class="summary">
  <@setting "dbType" dbType/><@setting "dbHost" dbHost/><@setting "dbPort" dbPort/><@setting "dbName" dbName/>
</table>
<h2>${text("support.config.ports")}</h2>
<table class="summary">
  <@setting "httpPort" httpPort/><@setting "httpsPort" httpsPort/>
  <@setting "jndiRmiPort" jndiRmiPort/><@setting "jndiJnpPort" jndiJnpPort/><@setting "jrmpInvokerPort" jrmpInvokerPort/>
  <@setting "clusterMcastPort" clusterMcastPort/>
  <@setting "haJndiRmiPort" haJndiRmiPort/><@setting "haJndiJnpPort" haJndiJnpPort/><@setting "haJrmpInvokerPort" haJrmpInvokerPort/>
  <@setting "haPooledInvokerPort" haPooledInvokerPort/><@setting "haJndiUdpgroupPort" haJndiUdpgroupPort/>
</table>
</@page>
