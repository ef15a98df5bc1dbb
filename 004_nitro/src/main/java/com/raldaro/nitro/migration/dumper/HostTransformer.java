/*
 * Contract for steps that add one HostInfo's data to its XML element and return it.
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.nitro.migration.common.HostInfo;

import org.w3c.dom.Element;

public interface HostTransformer {
	public Element transformHost(HostInfo host, Element hostElement) throws TransformationException;
}
