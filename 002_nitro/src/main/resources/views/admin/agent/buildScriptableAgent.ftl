<#-- The builder of script agent cartridges (BuildScriptableAgent): the outcome of the last build
     (message, or errorString when the action refused the input) and the form that uploads the
     script (or a zip holding it) with the cartridge's name and version; the builder's grid server
     (BuildScriptableAgentServer over DWR) suggests the next version of a name and warns of a
     cartridge of that name. -->
<@page title=text("agent.scriptAgent.title")>
<script type="text/javascript" src="${base}/dwr/engine.js"></script>
<script type="text/javascript" src="${base}/dwr/interface/BuildScriptableAgentServer.js"></script>
<h1>${text("agent.scriptAgent.title")}</h1>
<#if errorString?has_content>
<p id="errorString" class="alert">${errorString?html}</p>
<#elseif createdSuccessfully == "true">
<p id="message" class="note">${message!?html}</p>
</#if>
<form id="buildForm" method="post" enctype="multipart/form-data" action="${base}/agent/buildScriptableAgent!build.action">
  <table class="summary">
    <tr><th>${text("agent.scriptAgent.script")}</th><td><input type="file" name="script"/></td></tr>
    <tr><th>${text("agent.scriptAgent.name")}</th><td><input type="text" name="cartName" value="${cartName!?html}" onchange="nextVersion(this.value)"/> <span id="warning"></span></td></tr>
    <tr><th>${text("agent.scriptAgent.version")}</th><td>
      <input type="text" name="versionMajor" size="3" value="${versionMajor?c}"/>.<input type="text" name="versionMinor" size="3" value="${versionMinor?c}"/>.<input type="text" name="versionMicro" size="3" value="${versionMicro?c}"/></td></tr>
  </table>
  <input type="submit" id="build" value="${text("agent.scriptAgent.build")}"/>
</form>
<script type="text/javascript">
  function field(name) { return document.getElementsByName(name)[0]; }
  function nextVersion(name) {
    BuildScriptableAgentServer.getNextVersion(name, function (json) {
      var version = JSON.parse(json);
      if (version.success) {
        field("versionMajor").value = version.max;
        field("versionMinor").value = version.min;
        field("versionMicro").value = version.mic;
      }
      BuildScriptableAgentServer.checkNameAndVersion(name, [version.max, version.min, version.mic].join("."), function (json) {
        document.getElementById("warning").textContent = JSON.parse(json).warning;
      });
    });
  }
</script>
</@page>
