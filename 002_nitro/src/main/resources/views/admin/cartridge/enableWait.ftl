<#-- ListCartridgeGridAction results enabling: wait.ftl, asking checkEnable -->
<#assign check = "checkEnable">
<#include "wait.ftl">
