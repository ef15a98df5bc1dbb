<#-- ListCartridgeGridAction results disabling: wait.ftl, asking checkDisable -->
<#assign check = "checkDisable">
<#include "wait.ftl">
