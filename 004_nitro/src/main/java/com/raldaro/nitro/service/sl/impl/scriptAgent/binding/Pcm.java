/*
 * Holds a configuration record and its nested Asp, and maps it to and from XML child elements
 * through the JiBX runtime. The unmarshal method reads nine text elements in a fixed sequence and
 * then the asp element, and the marshal method writes them in the same sequence, so the two must
 * change together. The asp element carries both attributes and content, so its attribute method
 * runs while its start tag is current and its content method runs after the tag is passed.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class Pcm {
	protected String configId;
	protected String typeId;
	protected String adapter;
	protected String agentType;

	protected String encodingSystem;
	protected Asp asp;
	protected String sharingName;

	protected String knownName;
	protected String configType;
	protected String configQualifier;

	protected String creationDate = null;

	public String getConfigId() {
		return configId;
	}

	public void setConfigId(String configId) {
		this.configId = configId;
	}

	public String getTypeId() {
		return typeId;
	}

	public void setTypeId(String typeId) {
		this.typeId = typeId;
	}

	public String getAdapter() {
		return adapter;
	}

	public void setAdapter(String adapter) {
		this.adapter = adapter;
	}

	public String getKnownName() {
		return knownName;
	}

	public void setKnownName(String knownName) {
		this.knownName = knownName;
	}

	public String getAgentType() {
		return agentType;
	}

	public void setAgentType(String agentType) {
		this.agentType = agentType;
	}

	public String getEncodingSystem() {
		return encodingSystem;
	}

	public void setEncodingSystem(String enc) {
		encodingSystem = enc;
	}

	public Asp getAsp() {
		return asp;
	}

	public void setAsp(Asp asp) {
		this.asp = asp;
	}

	public String getSharingName() {
		return sharingName;
	}

	public void setSharingName(String sharingName) {
		this.sharingName = sharingName;
	}

	public String getConfigType() {
		return configType;
	}

	public void setConfigType(String configType) {
		this.configType = configType;
	}

	public String getConfigQualifier() {
		return configQualifier;
	}

	public void setConfigQualifier(String configQualifier) {
		this.configQualifier = configQualifier;
	}

	public void setCreationDate(String date) {
		creationDate = date;
	}

	//
	// JiBX generated methods
	// You should not call these methods directly
	//
	public static Pcm JiBX_MonitoringPolicy_newinstance_1_0(UnmarshallingContext ctx) throws JiBXException {
		return new Pcm();
	}

	public final Pcm JiBX_MonitoringPolicy_unmarshal_1_0(UnmarshallingContext ctx) throws JiBXException {

		ctx.pushTrackedObject(this);
		// Each parseElementText call expects the named element as the next one in document order
		// and fails otherwise, so reordering these lines or the XML breaks parsing; for example, a
		// document with adapter before config_id is rejected.
		configId = ctx.parseElementText(null, "config_id");
		adapter = ctx.parseElementText(null, "adapter");
		agentType = ctx.parseElementText(null, "agent_type");
		encodingSystem = ctx.parseElementText(null, "encoding_system");
		configType = ctx.parseElementText(null, "config_type");
		configQualifier = ctx.parseElementText(null, "config_qualifier");
		sharingName = ctx.parseElementText(null, "sharing_name");
		knownName = ctx.parseElementText(null, "known_name");
		typeId = ctx.parseElementText(null, "type_id");
		ctx.parseToStartTag(null, "asp");
		// An Asp already set on this object is reused and filled in, and a new one is created only
		// when none is set.
		Asp tmp_asp = this.asp;
		if (tmp_asp == null) {
			tmp_asp = Asp.JiBX_MonitoringPolicy_newinstance_1_0(ctx);
		}
		// Attributes must be read before parsePastStartTag moves beyond the asp start tag, since
		// they belong to that tag.
		this.asp = tmp_asp.JiBX_MonitoringPolicy_unmarshalAttr_1_0(ctx);
		ctx.parsePastStartTag(null, "asp");
		this.asp.JiBX_MonitoringPolicy_unmarshal_1_0(ctx);
		ctx.parsePastCurrentEndTag(null, "asp");
		ctx.popObject();
		return this;
	}

	public final void JiBX_MonitoringPolicy_marshal_1_0(MarshallingContext ctx) throws JiBXException {

		ctx.pushObject(this);

		// Writes the elements in the same order the unmarshal method reads them, and keeping both
		// in step lets a marshalled record be read back.
		ctx.element(0, "config_id", configId).element(0, "adapter", adapter).element(0, "agent_type", agentType).element(0, "encoding_system",
					encodingSystem).element(0, "config_type", configType).element(0, "config_qualifier", configQualifier).element(0, "sharing_name",
					sharingName).element(0, "known_name", knownName).element(0, "type_id", typeId);
		// opening element so attributes can be added
		ctx.startTagAttributes(0, "asp");
		// The asp field is used without a null check, so it must be set before marshalling.
		asp.JiBX_MonitoringPolicy_marshalAttr_1_0(ctx);
		// close start tag and add any element content
		ctx.closeStartContent();
		asp.JiBX_MonitoringPolicy_marshal_1_0(ctx);
		// end tag with no namespaces
		ctx.endTag(0, "asp");

		ctx.popObject();
	}

}
