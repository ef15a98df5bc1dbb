<#-- A rule request that the action could not carry out (results failure, notfound, invalid,
     domainquery). -->
<@page title=text("rule.failure.title")>
<h1>${text("rule.failure.title")}</h1>
<p id="failure">${text("rule.failure.text")}</p>
<p><a href="${base}/rule/listRule.action">${text("rule.back")}</a></p>
</@page>
