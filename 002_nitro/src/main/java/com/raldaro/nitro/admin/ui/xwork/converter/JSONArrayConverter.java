/*
 * Struts type converter that wraps the first submitted string as the single element of a new
 * JSONArray, and renders any value with its toString().
 */
package com.raldaro.nitro.admin.ui.xwork.converter;

import java.util.Map;

import net.sf.json.JSONArray;

import org.apache.struts2.util.StrutsTypeConverter;

public class JSONArrayConverter extends StrutsTypeConverter {

	@Override
	public Object convertFromString(@SuppressWarnings("rawtypes") Map context, String[] values, @SuppressWarnings("rawtypes") Class toType) {
		JSONArray jsonArray = null;
		jsonArray = new JSONArray();
		// Any values after index 0 are ignored.
		jsonArray.add(values[0]);
		return jsonArray;
	}

	@Override
	public String convertToString(@SuppressWarnings("rawtypes") Map context, Object jsonArray) {
		return jsonArray.toString();
	}

}
