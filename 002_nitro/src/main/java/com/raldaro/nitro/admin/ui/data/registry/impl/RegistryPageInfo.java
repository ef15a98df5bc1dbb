/*
 * Pairs a page number with a registry variable name, taken from a RegistryVariableInfoWrapper or
 * left empty; getVariableName turns a null name into "".
 */
package com.raldaro.nitro.admin.ui.data.registry.impl;

public class RegistryPageInfo
{
	private String variableName;
	private int pageNum = 0;
	

	public RegistryPageInfo(int pageNum, RegistryVariableInfoWrapper info)
	{
		this.pageNum = pageNum;
		this.variableName = info.getName();
	}
    
	public RegistryPageInfo(int pageNum)
	{
		this.pageNum = pageNum;
		this.variableName = "";
	}
	
	public String getVariableName() 
	{
		if(variableName == null)
			return "";
		
		return variableName;
	}
	
	public int getPageNum()
	{
		return pageNum;
	}
	

}
