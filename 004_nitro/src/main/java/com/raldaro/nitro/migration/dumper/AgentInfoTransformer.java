/*
 * Fills an agent's XML element with identifying attributes (instance name, DCM, root DCM, group,
 * ASP group and host ids, and host name), looking up DCM and host details through the shared
 * Fgl4SysInfo. Any SQLException from those lookups is rethrown as a TransformationException.
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.nitro.migration.common.AgentInstance;
import com.raldaro.nitro.migration.common.DcmInfo;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.common.HostInfo;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class AgentInfoTransformer implements AgentTransformer {
	
	private Fgl4SysInfo mF4Info;
	
	public AgentInfoTransformer(Fgl4SysInfo f4Info) {
		mF4Info = f4Info;
	}

	@Override
	public Element transformAgent(AgentInstance agent, Element agentElement) throws TransformationException {	
		try {
			agentElement.setAttribute("name", agent.getAgentInstanceName());
			agentElement.setAttribute("dcm", agent.getDcmName());
			DcmInfo dcmInfo = mF4Info.getDcmInfo(agent.getDcmName());
			// A DCM without a parent still gets rootDcm, set to an empty string, so both branches
			// write the attribute.
			if (dcmInfo.getParentDcm() != null) {
				 agentElement.setAttribute("rootDcm", mF4Info.getRootDcm(agent.getDcmName()));
			} else {
				 agentElement.setAttribute("rootDcm", "");
			}
			agentElement.setAttribute("groupId", String.valueOf(agent.getGroupId()));
			agentElement.setAttribute("aspGroupId", String.valueOf(agent.getAspGroupId()));
			agentElement.setAttribute("hostId", String.valueOf(agent.getHostId()));
			HostInfo host = mF4Info.getHostById(agent.getHostId());
			if (host != null) {
				agentElement.setAttribute("host", host.getHostName());
			} else {
				// fall back to the part of the agent instance name after '@'
				String name = agent.getAgentInstanceName();
				// For "agent@hostA" the host becomes "hostA"; with no '@', indexOf gives -1 and
				// the whole instance name is used.
				agentElement.setAttribute("host", name.substring(name.indexOf('@') + 1));
			}
		} catch (SQLException e) {
			throw new TransformationException(e);
		}
		return agentElement;
	}

}
