<#-- The error page when the database does not answer (HandleGeneralErrorAction): it asks again
     every dbRetryRate seconds and goes to the home page once the database answers. -->
<@page title=text("error.database.title")>
<h1>${text("error.database.title")}</h1>
<p class="alert">${text("error.database.text", [dbRetryRate?c])}</p>
<script type="text/javascript">
  setInterval(function () {
    var request = new XMLHttpRequest();
    request.open("GET", "${base}/error/checkDatabaseStatus.action", true);
    request.onload = function () {
      if (request.responseText.indexOf('"success"') >= 0)
        location = "${base}/navigation/home.action";
    };
    request.send();
  }, ${dbRetryRate?c} * 1000);
</script>
</@page>
