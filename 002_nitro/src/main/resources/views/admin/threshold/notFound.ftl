<#-- A threshold that does not exist (EditThresholdAction, thresholdnotfound). -->
<@page title=text("threshold.edit.title")>
<h1>${text("threshold.edit.title")}</h1>
<p id="errorText">${text("threshold.notFound", [(Session.Error_Id)!""])}</p>
<p><a href="${base}/threshold/listThresholdGrid.action">${text("threshold.list.title")}</a></p>
</@page>
