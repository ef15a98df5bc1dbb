<#-- A derivation request that the action could not carry out (results failure, notfound). -->
<@page title=text("derivation.failure.title")>
<h1>${text("derivation.failure.title")}</h1>
<p id="failure">${text("derivation.failure.text")}</p>
<p><a href="${base}/derivation/listDerivation.action">${text("derivation.back")}</a></p>
</@page>
