<#-- Support bundles (ListSupportBundlesAction): the form that creates a bundle of the signed-in
     user (CreateSupportBundleAction), the bundle just created, and the bundles of the bundle grid
     server (BundleServer over DWR), each with its download (DownloadSupportBundleAction). -->
<@page title=text("support.bundles.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/BundleServer.js"></script>
<script type="text/javascript" src="${base}/js/gridServer.js"></script>
<h1>${text("support.bundles.title")}</h1>
<#if Parameters.created??>
<p id="created" class="note">${text("support.bundles.created", [Parameters.created])}</p>
</#if>
<form id="createForm" method="post" action="${base}/support/createSupportBundle.action">
  <label>${text("support.bundles.description")} <input type="text" name="bundleDescription" size="60"/></label>
  <input type="submit" id="create" value="${text("support.bundles.create")}"/>
</form>

<h2>${text("support.bundles.list")} (<span id="bundlesCount">${bundles?size}</span>)</h2>
<div id="gridError" class="alert" style="display: none"></div>
<table id="bundles" class="grid">
  <thead><tr><th>${text("support.bundles.name")}</th><th>${text("support.bundles.description")}</th>
    <th>${text("support.bundles.createdAt")}</th><th>${text("support.bundles.createdBy")}</th></tr></thead>
  <tbody></tbody>
</table>
<p><a href="${base}/support/supportBundle.action?asJson=true">${text("support.bundles.json")}</a></p>
<script type="text/javascript">
  BundleServer.invalidateAll(function () {
    fillGrid(BundleServer, "bundles", [
      function (row) { return '<a href="${base}/support/downloadSupportBundle.action?archiveFilename=' + encodeURIComponent(row.archiveFilename) + '">' + row.name + '</a>'; },
      function (row) { return row.description; },
      function (row) { return row.created; },
      function (row) { return row.createdBy; }
    ]);
  });
</script>
</@page>
