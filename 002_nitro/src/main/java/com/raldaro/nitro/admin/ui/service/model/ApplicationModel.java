/*
 * Serializable contract for a named model that carries a unique id and maps each module id to a
 * set of node ids.
 */
package com.raldaro.nitro.admin.ui.service.model;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public interface ApplicationModel extends Serializable {
	public void setUniqueId(String id); 
	public String getUniqueId();
	public String getModelName();
	public Map<String, Set<String>> getNodeIdTable();
	public void addNodeIds(String moduleId, Set<String> nodeIds);
}
