package com.raldaro.nitro.service.action.impl.snmptrap;

import com.raldaro.common.log.LogCategory;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;

import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.PDUv1;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.Address;
import org.snmp4j.smi.IpAddress;
import org.snmp4j.smi.OID;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;

/**
 * Builds and sends SNMPv1 traps through an engine and transport owned by the caller.
 */
public class TrapSender {
	private static final LogCategory CAT = LogCategory.getInstance(TrapSender.class);
	private final Snmp snmp;
	private final String mCommunityString;

	public TrapSender(Snmp snmp, String communityString){
		this.snmp = snmp;
		this.mCommunityString = communityString;
	}

	/**
	 * Sends an enterprise specific SNMPv1 trap.
	 * 
	 * @param enterpriseOID enterprise OID of the trap
	 * @param source agent address; sent as 0.0.0.0 if it cannot be resolved
	 * @param destination host of the SNMP server
	 * @param port port number of the server
	 * @param specificTrap specific trap type
	 * @param severity severity of the trap
	 * @param varbinds OID/Value pairs per SNMP RFC's
	 * @throws IOException 
	 * @throws UnknownHostException 
	 */
	public void sendTrap(OID enterpriseOID, String source, String destination, int port, int specificTrap, int severity, List<VariableBinding> varbinds) throws UnknownHostException, IOException{
		PDUv1 pdu = new PDUv1();
        pdu.setType(PDU.V1TRAP);
		pdu.setEnterprise(enterpriseOID);
		try{
			pdu.setAgentAddress(new IpAddress(InetAddress.getByName(source)));
		}catch(UnknownHostException e){
			pdu.setAgentAddress(new IpAddress());
			CAT.ignoreException("Could not resolve address '" + source + "'. Sending as 0.0.0.0", e);
		}

		// Generic trap type is fixed to enterprise-specific, so the specific trap number together
		// with the enterprise OID identifies the trap.
		pdu.setGenericTrap(PDUv1.ENTERPRISE_SPECIFIC);
		pdu.setSpecificTrap(specificTrap);

		Address targetAddress = new UdpAddress(InetAddress.getByName(destination), port);

		CommunityTarget target = new CommunityTarget();
		target.setCommunity(new OctetString(mCommunityString));
		target.setAddress(targetAddress);
		// Retries and timeout (1500 ms) are set on the target, though a v1 trap is sent without
		// waiting for a response.
		target.setRetries(2);
		target.setTimeout(1500);
		target.setVersion(SnmpConstants.version1);

		for(VariableBinding varbind : varbinds) {
			pdu.add(varbind);
		}
		CAT.debug("Sending trap to port " + port + " : " + pdu.toString());
		snmp.send(pdu, target);
	}
}
