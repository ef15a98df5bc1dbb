<#-- ListCartridgeGridAction results deleting: wait.ftl, asking checkDelete -->
<#assign check = "checkDelete">
<#include "wait.ftl">
