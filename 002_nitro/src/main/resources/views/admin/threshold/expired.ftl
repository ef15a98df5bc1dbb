<#-- A threshold page whose state has gone from the session, or that failed (failure). -->
<@page title=text("threshold.list.title")>
<h1>${text("threshold.list.title")}</h1>
<p id="errorText">${text("threshold.expired")}</p>
<p><a href="${base}/threshold/listThresholdGrid.action">${text("threshold.list.title")}</a></p>
</@page>
