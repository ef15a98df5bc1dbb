<#-- The support bundles as JSON (ListSupportBundlesAction with asJson=true), newest first. -->
[<#list bundles as bundle>
  {"name": "${bundle.basename?j_string}", "description": "${(bundle.description!"")?j_string}", "createdBy": "${(bundle.username!"")?j_string}",
   "created": ${bundle.createTime.time?c}, "archiveFilename": "${bundle.archiveFilename?j_string}"}<#if bundle_has_next>,</#if>
</#list>]
