/*
 * Looks up the Spring bean named baselineService through the current DWR web context and turns the
 * threshold bounds offered by one baseline configuration into a JSON array string of objects with
 * boundId and name. Any failure is logged at debug level, and whatever the array held at that
 * moment is still returned.
 */
package com.raldaro.nitro.admin.ui.data.threshold;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineBoundInfo;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineConfig;
import com.raldaro.nitro.service.sl.interfaces.baseline.BaselineService;

import javax.servlet.ServletContext;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.directwebremoting.WebContext;
import org.directwebremoting.WebContextFactory;
import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

public class DWRThresholdUtility {
	private final static LogCategory CAT = LogCategory
	.getInstance(DWRThresholdUtility.class);

	public String getBaselineThresholdBoundInfos(String configId){
		JSONArray returnJsonArray = new JSONArray();
		
		try {
			WebContext webContext = WebContextFactory.get();
			ServletContext servletContext = webContext.getServletContext();
			WebApplicationContext webApplicationContext = WebApplicationContextUtils
			.getWebApplicationContext(servletContext);
			Object result = webApplicationContext.getBean("baselineService");
			BaselineService baselineService = (BaselineService) result;
			BaselineConfig bConfig = baselineService.findBaselineConfig(configId);
		    for (BaselineBoundInfo boundinfo : bConfig.getAvailableThresholdBounds()){
		    	JSONObject obj = new JSONObject();
				obj.put("boundId", boundinfo.getBoundId());
				obj.put("name", boundinfo.getDisplayName());
				returnJsonArray.add(obj);
		    }	
		} catch (Exception  e) {
			CAT.debug("Exception trying to get threshold bound info",e);
		}
		
		// Returned even after an exception, so an empty "[]" can mean an error as well as a
		// configuration with no bounds.
		return returnJsonArray.toString();
	}

}
