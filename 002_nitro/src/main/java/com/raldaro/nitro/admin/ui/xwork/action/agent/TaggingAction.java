/*
 * Loads every tag from the tagging service into a JsonResp for the view, with state "success".
 * Each tag becomes a map whose "name" and "value" both hold the tag text, the shape the JSON
 * response uses for selectable items.
 */
package com.raldaro.nitro.admin.ui.xwork.action.agent;

import com.raldaro.nitro.admin.ui.data.common.JsonResp;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.service.sl.interfaces.tagging.TaggingService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class TaggingAction  extends QuestActionSupport {

	private TaggingService agentTaggingService;
	private JsonResp jsonResp;

	public String findAllTags(){
		// A new response is built on each call, so getJsonResp() returns null until findAllTags()
		// has run.
		jsonResp = new JsonResp();
		Set<String> allTags = agentTaggingService.findAllTags();

		// convert the Set<String> to a list of name/value items for the JSON response
		List<Map<String, String>> allTagsList = new ArrayList<Map<String, String>>();
		Iterator<String> itTags = allTags.iterator();
		while(itTags.hasNext()){
			Map<String, String> tagItem = new HashMap<String, String> (2);
			String tag = itTags.next();
			tagItem.put("name", tag);
			tagItem.put("value", tag);
			allTagsList.add(tagItem);
		}
		jsonResp.setState("success");
		jsonResp.setData(allTagsList);

		return "success";
	}

	public void setAgentTaggingService(TaggingService agentTaggingService) {
		this.agentTaggingService = agentTaggingService;
	}

	public JsonResp getJsonResp() {
		return jsonResp;
	}
}
