<#-- ViewCartridgeAction found no cartridge of the id it got. -->
<@page title=text("cartridge.list.title")>
<h1>${text("cartridge.list.title")}</h1>
<p id="notFound" class="alert">${text("cartridge.notFound", [cartridgeId])}</p>
<p><a href="${base}/cartridge/listCartridgeGrid.action">${text("cartridge.backToList")}</a></p>
</@page>
