/*
 * Shared string constants: the fully qualified names of two import-topology bundles and a common
 * labels bundle, the "From" parameter key, and a DOCTYPE line.
 */
package com.raldaro.nitro.admin.ui.xwork.action.topology;

public class TopologyActionConstants {

	public static final String IMPORT_TOPOLOGY_LABEL_BUNDLE = "com.raldaro.nitro.admin.ui.labels.topology.ImportTopologyLabels";
	public static final String IMPORT_TOPOLOGY_MESSAGE_BUNDLE = "com.raldaro.nitro.admin.ui.messages.topology.ImportTopologyMessages";
	public static final String COMMON_BUNDLE = "com.raldaro.nitro.admin.ui.labels.Common";
	public static final String KEY_PARAM_FROM = "From";
	
	/**
	 * Document type declaration referring to the topology types DTD.
	 */
	public static final String DOC_DECLARATION = "<!DOCTYPE types SYSTEM \"../dtd/topology-types.dtd\">";
}
