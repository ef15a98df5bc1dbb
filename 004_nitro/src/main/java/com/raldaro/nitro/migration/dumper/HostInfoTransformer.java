/*
 * Writes host data into XML. transformHost copies one HostInfo's fields onto its element and adds
 * a SysInfo child holding one property element per system property. transformRoot appends a Server
 * element describing the server host and the database type. Only transformRoot reads the shared
 * Fgl4SysInfo, and it wraps any SQLException in a TransformationException with a message.
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.common.HostInfo;

import java.sql.SQLException;
import java.util.Map;
import java.util.Properties;

import org.w3c.dom.Element;

public class HostInfoTransformer implements HostTransformer, GlobalTransformer {
	
	private Fgl4SysInfo mF4Info;
	
	public HostInfoTransformer(Fgl4SysInfo f4Info) {
		mF4Info = f4Info;
	}

	public Element transformHost(HostInfo host, Element hostElement) throws TransformationException {
		hostElement.setAttribute("HostName", host.getHostName());
		hostElement.setAttribute("HostId", String.valueOf(host.getHostId()));
		hostElement.setAttribute("IpAddr", host.getIpAddr());
		hostElement.setAttribute("Timezone", String.valueOf(host.getTimezone()));
		hostElement.setAttribute("OS", host.getOsInfo());
		/** For the missing value, don't set attribute instead of using 'unknown'. */
		if(!host.getPlatformVersion().contains("unknown"))
			hostElement.setAttribute("PlatformVersion", host.getPlatformVersion());
		// Same rule as PlatformVersion: a value containing "unknown" anywhere, such as "cpu
		// unknown", leaves CpuId out.
		if(!host.getCpuId().contains("unknown"))
			hostElement.setAttribute("CpuId", host.getCpuId());
		hostElement.setAttribute("FoglightVersion", host.getFoglightVersion());
		hostElement.setAttribute("HostType", host.getHostType());
		hostElement.setAttribute("Description", host.getDescription());
		hostElement.setAttribute("DomainName", host.getDomainName());
		Properties sysinfo = host.getSysInfo();
		Element sysInfoElement = hostElement.getOwnerDocument().createElement("SysInfo");
		// The raw Map.Entry forces casts, so a non-String key or value in the Properties would
		// throw ClassCastException.
		for (Map.Entry entries : sysinfo.entrySet()) {
			Element propElement = hostElement.getOwnerDocument().createElement("property");
			propElement.setAttribute("key", (String)entries.getKey());
			propElement.setAttribute("value", (String)entries.getValue());
			sysInfoElement.appendChild(propElement);
		}
		// SysInfo is appended even when there are no properties, giving an empty element.
		hostElement.appendChild(sysInfoElement);
		return hostElement;
	}
	
	public Element transformRoot(Element rootElement) throws TransformationException {
		try {
			HostInfo serverHost = mF4Info.getServerInfo();
			// With no server host, no Server element is added and the root is returned unchanged.
			if (serverHost != null) {
				Element serverElement = rootElement.getOwnerDocument().createElement("Server");
				serverElement.setAttribute("HostName", serverHost.getHostName());
				serverElement.setAttribute("FoglightVersion", serverHost.getFoglightVersion());
				// The server element uses "IPAddr", while host elements use "IpAddr", so readers
				// must match each spelling.
				serverElement.setAttribute("IPAddr", serverHost.getIpAddr());
				serverElement.setAttribute("OS", serverHost.getOsInfo());
				serverElement.setAttribute("DatabaseType", mF4Info.getDatabaseType());
				rootElement.appendChild(serverElement);
			}
		} catch (SQLException e) {
			throw new TransformationException("Cannot get Foglight server information", e);
		}
		return rootElement;
	}

}
