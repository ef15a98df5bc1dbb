<#-- The JSON answer of an agent action (jsonResp: state, message, data): BuildScriptableAgent's
     getNextVersion (data: the version) and check, TaggingAction's findAllTags (data: the tags as
     name/value pairs). -->
<#macro string v><#if v??>"${v?string?j_string}"<#else>null</#if></#macro>
<#assign data = jsonResp.data!>
{"state": <@string jsonResp.state!/>, "message": <@string jsonResp.message!/>, "data": <#if !jsonResp.data??>null<#elseif data?is_sequence || data?is_collection>[<#list data as tag>{"name": <@string tag.name/>, "value": <@string tag.value/>}<#if tag_has_next>, </#if></#list>]<#else><@string data/></#if>}
