<#-- The console (MenuAction): the signed-in user and logout, the menu of menuItems.xml without the
     items hidden from this user, and the content frame "contentBox" where the items open. Every
     heartBeatRate seconds the page asks the server whether the session still stands; after
     sessionTimeout seconds without use of the page it stops asking, so the session ends. -->
<@page title=text("console.title")>
<div id="header">
  <span class="title">${text("console.title")}</span>
  <span class="user">${text("console.signedInAs")} <b id="userName">${userName?html}</b></span>
  <a id="logout" href="${base}/auth/logout.action">${text("console.logout")}</a>
</div>
<div id="menu">
<#list document.menu.section as section>
  <h3>${text("${section.@label}")}</h3>
  <ul>
  <#list section.item as item>
    <#if !excludes?seq_contains("${item.@key}")>
    <li><a id="menu-${item.@key}" href="${base}/${item.@href}" target="contentBox">${text("${item.@label}")}</a></li>
    </#if>
  </#list>
  </ul>
</#list>
</div>
<iframe id="contentBox" name="contentBox" src="${base}/navigation/home.action"></iframe>
<div id="connection" class="alert" style="display: none">${text("console.connectionLost")}</div>
<script type="text/javascript">
  var lastUse = new Date().getTime();
  document.onclick = document.onkeydown = document.getElementById("contentBox").onload =
    function () { lastUse = new Date().getTime(); };
  var heartbeat = setInterval(function () {
    if (new Date().getTime() - lastUse > ${sessionTimeout} * 1000) {
      clearInterval(heartbeat);
      return;
    }
    var request = new XMLHttpRequest();
    request.open("GET", "${base}/navigation/sessionUpdater.action", true);
    request.onload = function () { connected(request.status == 200 && request.responseText.indexOf('"OK"') >= 0); };
    request.onerror = function () { connected(false); };
    request.send();
  }, ${heartBeatRate?c} * 1000);
  function connected(ok) {
    document.getElementById("connection").style.display = ok ? "none" : "block";
  }
</script>
</@page>
