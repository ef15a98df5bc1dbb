<#-- A cartridge task still runs on its task manager queue (ListCartridgeGridAction results wait,
     waitactivate, enabling, disabling, deleting): the page asks the action again every two
     seconds (check, set by the view that includes this one) until it ends. -->
<@page title=text("cartridge.wait.title")>
<h1>${text("cartridge.wait." + check)}</h1>
<p class="note">${text("cartridge.wait.note")}</p>
<script type="text/javascript">
  setTimeout(function () { location.replace("${base}/cartridge/listCartridgeGrid!${check}.action"); }, 2000);
</script>
</@page>
