package com.raldaro.nitro.service.sl.interfaces.config.model;

/**
 * This identifier determines an Agent type.
 * The combination of these values identifies an Agent type.
 */
public interface IAgentTypeIdentifier {
	/**
	 * This is the namespace of the Agent.
	 * The namespace is hierarchical like a java package name and may have multiple parts joined with '.'.
	 * @return the namespace of the Agent
	 */
  String getNamespace();
  
  /**
   * This is the Agent type identifier, which only has to be unique within the namespace.
   * @return the type identifier
   */
  String getType();
  
  /**
   * This is the id of the adapter backing the monitored object.<br/><br/>
   * Deprecated; use the namespace and type instead.
   * @return the adapter id
   */
  @Deprecated
  String getAdapter();
}
