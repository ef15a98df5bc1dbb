/*
 * Sends one SNMPv1 enterprise-specific trap each time the action is invoked, built from a map of
 * named parameters. getParametersMetadata advertises the parameter names and their defaults, and
 * invoke reads the same names, falling back to built-in defaults for absent ones. invoke also
 * validates numeric inputs, collects up to twenty OID/value variable bindings and passes
 * everything to TrapSender over a fresh UDP transport that is closed afterwards. Both service
 * ObjectNames must be set through the setters before startService resolves them into MBean
 * implementations.
 */
package com.raldaro.nitro.service.action.impl.snmptrap;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.BaseAction;
import com.raldaro.nitro.service.action.api.SimpleActionParameterMetaData;
import com.raldaro.nitro.service.rule.service.RuleServiceMBean;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.nitro.service.util.JmxHelper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

import javax.management.ObjectName;

import org.snmp4j.Snmp;
import org.snmp4j.TransportMapping;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

public class SNMPTrapAction extends
BaseAction implements SNMPTrapActionMBean{

	/**
	 * Max number of VarBinds accepted by this action.
	 */
	private static final int MAX_VARBINDS = 20; 

	/**
	 * JMX name of the topology service, looked up only in startService, so it must be set before
	 * the service starts.
	 */
	private ObjectName topologyServiceName;
	
	private ObjectName ruleServiceName;
	
	/**
	 * Resolved in startService from topologyServiceName and null until then.
	 */
	private TopologyServiceMBean topologyService;
	
	private RuleServiceMBean ruleService;
	
	private static final LogCategory CAT = LogCategory.getInstance(SNMPTrapAction.class);

	@Override
	protected void startService() {
		// Both lookups depend on the setters having been called first, and changing a name later
		// does not re-resolve the service.
		topologyService = (TopologyServiceMBean)JmxHelper.getMBeanImpl(getServer(), topologyServiceName);
		ruleService = (RuleServiceMBean)JmxHelper.getMBeanImpl(getServer(), ruleServiceName);
	}

	@Override
	public Collection<ActionParameterMetaData> getParametersMetadata() {
		// Yields 48 entries: ten fixed ones plus an OID/Value pair for each index from 1 to 19.
		Collection<ActionParameterMetaData> parameterMetaData = new ArrayList<ActionParameterMetaData>();
		parameterMetaData.add(new SimpleActionParameterMetaData("TargetAddress", String.class, "Trap Target Address", true, getTargetAddressDefault()));
		parameterMetaData.add(new SimpleActionParameterMetaData("TargetPort", Integer.class, "Trap Target Port", true, getTargetPortDefault()));
		parameterMetaData.add(new SimpleActionParameterMetaData("CommunityString", String.class, "SNMP Community String", true, getCommunityStringDefault()));
		parameterMetaData.add(new SimpleActionParameterMetaData("EnterpriseOID", String.class, "Enterprise OID", true, Constants.ENTERPRISE_OID));
		parameterMetaData.add(new SimpleActionParameterMetaData("SpecificTrap", Integer.class, "Specific Trap", true, Constants.FGALERTTRAP_TYPE));
		parameterMetaData.add(new SimpleActionParameterMetaData("Severity", Integer.class, "Severity", false, null));
		parameterMetaData.add(new SimpleActionParameterMetaData("HostName", String.class, "Host Name", false, null));
		parameterMetaData.add(new SimpleActionParameterMetaData("Cleared", Boolean.class, "Cleared", false, new Boolean(false)));
		// Only the metadata gives slot 00 a default OID, and invoke skips that slot when no
		// VarBind00OID parameter is supplied.
		parameterMetaData.add(new SimpleActionParameterMetaData("VarBind00OID", String.class, "Variable 0 OID", false, Constants.AGENT_MESSAGE_OID));
		parameterMetaData.add(new SimpleActionParameterMetaData("VarBind00Value", String.class, "Variable 0 Value", false, null));
		for (int i = 1; i < MAX_VARBINDS; ++i) {
			String n = Integer.toString(i);
			// Pads the index to two digits so the names match what invoke looks up; for example
			// i=7 gives VarBind07OID and i=12 gives VarBind12OID.
			if (n.length() == 1) {
				n = "0" + n;
			}
			parameterMetaData.add(new SimpleActionParameterMetaData("VarBind" + n + "OID", String.class, "Variable " + i + " OID", false, null));
			parameterMetaData.add(new SimpleActionParameterMetaData("VarBind" + n + "Value", String.class, "Variable " + i + " Value", false, null));
		}
		return parameterMetaData;
	}

	/**
	 * These default getters are shared by the metadata and invoke, so the advertised and applied
	 * defaults agree.
	 */
	private String getTargetAddressDefault() {
		return "localhost";
	}

	private int getTargetPortDefault() {
		return 162;
	}

	private String getCommunityStringDefault() {
		return "public";
	}

	@Override
	public void invoke(Map<String, ActionParameter> parameters) throws ActionInvocationException {
		try {
			ActionParameter p;
			p = parameters.get("TargetAddress");
			// A missing parameter means the default, while a present one is cast directly to
			// String, so a value of another type fails with ClassCastException and is wrapped by
			// the outer catch.
			String targetAddress = (p != null) ? (String)p.getValue() : getTargetAddressDefault();

			p = parameters.get("TargetPort");
			int port = getTargetPortDefault();
			if (p != null) {
				try {
					// Parses a String such as "1162" and otherwise expects an Integer.
					port = (p.getValue() instanceof String) ? Integer.parseInt((String)p.getValue()) : (Integer)p.getValue();
				} catch (NumberFormatException nfe) {
					CAT.ignoreException("input value conversion error", nfe);
					throw new ActionInvocationException("Non numeric value for target port is not valid");
				}
			}

			p = parameters.get("CommunityString");
			String communityString = (p != null) ? (String)p.getValue() : getCommunityStringDefault();

			p = parameters.get("EnterpriseOID");
			OID enterpriseOID = new OID((p != null) ? (String)p.getValue() : Constants.ENTERPRISE_OID);

			p = parameters.get("Severity");
			int severity;
			try {
				// Uses toString so both Integer and String values parse, and an absent parameter
				// gives 3.
				severity = (p == null) ? 3 : Integer.parseInt(p.getValue().toString());
			} catch (NumberFormatException nfe) {
				CAT.ignoreException("input value conversion error", nfe);
				throw new ActionInvocationException("Non numeric value for severity is not valid");
			}
			p = parameters.get("Cleared");
			// The String "true" (exact and case-sensitive) or Boolean true overrides any given
			// severity with 0, and any other value leaves it unchanged.
			if (p != null) {
				Object v = p.getValue();
				if ((v instanceof String && ((String)v).equals("true"))
						|| (v instanceof Boolean && ((Boolean)v).booleanValue())) {
					severity = 0;
				}
			}

			p = parameters.get("SpecificTrap");
			int specificTrap;
			try {
				// The literal 60 equals Constants.FGALERTTRAP_TYPE, the advertised default.
				specificTrap = (p == null) ? 60 : Integer.parseInt(p.getValue().toString());
			} catch (NumberFormatException nfe) {
				CAT.ignoreException("input value conversion error", nfe);
				throw new ActionInvocationException("Non numeric value for specificTrap is not valid");
			}

			p = parameters.get("HostName");
			// Becomes the trap's agent address, and TrapSender substitutes an empty IpAddress when
			// this name cannot be resolved.
			String hostName = (p != null) ? (String)p.getValue() : "0.0.0.0";

			ArrayList<VariableBinding> varbinds = new ArrayList<VariableBinding>(MAX_VARBINDS);

			// Walks the same VarBind00 to VarBind19 names as the metadata and adds a slot only
			// when its OID parameter exists and its Value parameter exists with a non-null value,
			// so gaps are allowed and order follows the index.
			for (int i = 0; i < MAX_VARBINDS; ++i) {
				String n = Integer.toString(i);
				if (n.length() == 1) {
					n = "0" + n;
				}
				String pname = "VarBind" + n + "OID";
				p = parameters.get(pname);
				if (p != null) {
					try {
						OID oid = new OID((String)p.getValue());
						p = parameters.get("VarBind" + n + "Value");
						if (p != null) {
							Object v = p.getValue();
							if (v != null) {
								// Every value is sent as an OctetString of its toString form,
								// whatever its original type.
								varbinds.add(new VariableBinding(oid, new OctetString(v.toString())));
							}
						}

					} catch (NumberFormatException nfe) {
						CAT.ignoreException("input value conversion error", nfe);
						throw new ActionInvocationException("Non numeric value for input " + pname + " is not valid");
					}
				}
			}

			// send trap;
			TransportMapping transport = new DefaultUdpTransportMapping();
			// Each invocation opens its own transport and engine, and the finally block releases
			// them even when sending throws.
			Snmp engine = new Snmp(transport);
			try {
				TrapSender ts = new TrapSender(engine, communityString);
				ts.sendTrap(enterpriseOID, hostName, targetAddress, port, specificTrap, severity, varbinds); 
			} finally {
				engine.removeTransportMapping(transport);
				transport.close();
				engine.close();
			}
		} catch (Exception e) {
			// Every exception, including the ActionInvocationExceptions thrown above, is logged at
			// debug and rethrown wrapped in a new ActionInvocationException.
			CAT.debug("Unexpected error while sending snmp trap",e);
			throw new ActionInvocationException(e);
		}
	}

	public ObjectName getTopologyService() {
		return topologyServiceName;
	}

	/**
	 * Only stores the name, which takes effect at the next startService.
	 */
	public void setTopologyService(ObjectName topologyService) {
		this.topologyServiceName = topologyService;
	}

	public ObjectName getRuleService() {
		return ruleServiceName;
	}

	public void setRuleService(ObjectName ruleService) {
		this.ruleServiceName = ruleService;
	}
}
