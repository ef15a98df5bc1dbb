<#-- ListCartridgeGridAction results wait,waitactivate: wait.ftl, asking checkInstall -->
<#assign check = "checkInstall">
<#include "wait.ftl">
