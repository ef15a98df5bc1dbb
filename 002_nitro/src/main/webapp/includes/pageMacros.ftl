<#-- Included in every view of the console (FreemarkerManager): the frame of a page. -->
<#macro page title>
<!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8"/>
<title>${title?html}</title>
<@stylesheet/>
</head>
<body>
<#nested>
</body>
</html>
</#macro>
