<#-- Included in every view of the console (FreemarkerManager): the transforms of the grid and
     list screens, and text(key), a text of the console's bundles in the user's language. -->
<#assign createFilterBox = "com.raldaro.nitro.admin.ui.xwork.support.CreateFilterBoxTransform"?new()>
<#assign createFunctions = "com.raldaro.nitro.admin.ui.xwork.support.CreateFunctionsTransform"?new()>
<#assign modelData = "com.raldaro.nitro.admin.ui.xwork.support.ModelDataTransform"?new()>
<#assign rowColor = "com.raldaro.nitro.admin.ui.xwork.support.RowColorTransform"?new()>
<#function text key args=[]>
  <#return action.getText(key, args)>
</#function>
