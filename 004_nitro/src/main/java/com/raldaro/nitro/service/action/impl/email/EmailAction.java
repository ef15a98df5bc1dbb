/*
 * Sends one email per invocation: the parameter map from the caller becomes an EmailRequest that
 * goes to the injected EmailSenderService, and any send failure is rethrown as
 * ActionInvocationException. getParametersMetadata describes the nine mail parameters, and its
 * three defaults come from mDefaultValues, which buildDefaultValues fills during startService, so
 * the metadata relies on the service having started. When a mandatory value is missing,
 * getParameterValue fills it in, either from that default or, for the recipient, from a registry
 * variable looked up through the topology and registry services.
 */
package com.raldaro.nitro.service.action.impl.email;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.action.api.ActionInvocationException;
import com.raldaro.nitro.service.action.api.ActionParameter;
import com.raldaro.nitro.service.action.api.ActionParameterMetaData;
import com.raldaro.nitro.service.action.api.BaseAction;
import com.raldaro.nitro.service.action.api.RegistryValueActionParameterMetaData;
import com.raldaro.nitro.service.action.api.SimpleActionParameterMetaData;
import com.raldaro.nitro.service.email.EmailSenderService;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.registry.RegistryService;
import com.raldaro.nitro.service.sl.interfaces.email.EmailRequest;
import com.raldaro.nitro.service.sl.interfaces.topology.TopologyObjectNotFoundException;
import com.raldaro.nitro.service.topology.TopologyService;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

public class EmailAction extends BaseAction implements EmailActionMBean {
	private static final LogCategory CAT = LogCategory.getInstance(EmailAction.class);

	/**
	 * Collaborators injected through the setters at the end of the class; each stays null until
	 * its setter runs, and invoke needs the sender while recipient resolution needs the other two.
	 */
	private RegistryService mRegistryService;
	private TopologyService mTopologyService;
	private EmailSenderService mEmailSenderService;

	private static final String DEFAULT_BODY_MIME_TYPE = "text/plain";
	private static final String DEFAULT_ATTACHMENT_FILE_NAME = "report.pdf";
	private static final String DEFAULT_ATTACHMENT_MIME_TYPE = "application/pdf";

	/**
	 * Keys of the parameter map; MAIL_RECIPIENT is also the default value of the recipient
	 * metadata and so serves as the registry variable name looked up for it.
	 */
	public static final String MAIL_RECIPIENT = "mail.recipient";
	public static final String MAIL_CC = "mail.cc";
	public static final String MAIL_BCC = "mail.bcc";
	public static final String MAIL_SUBJECT = "mail.subject";
	public static final String MAIL_MESSAGE = "mail.message";
	public static final String MAIL_MIME_TYPE = "mail.content.type";
	public static final String MAIL_ATTACHMENT = "mail.attachment";
	public static final String MAIL_ATTACHMENT_FILE_NAME = "mail.attachment.file.name";
	public static final String MAIL_ATTACHMENT_MIME_TYPE = "mail.attachment.mime.type";

	/**
	 * Gets the parameters metadata for the action. The parameter meta data is used at action creation time to get the user to
	 * provide values for the parameters.
	 * 
	 * @return The parameters metadata.
	 */
	public Collection<ActionParameterMetaData> getParametersMetadata() {
		Collection<ActionParameterMetaData> parameterMetaData = new ArrayList<ActionParameterMetaData>();

		// Mandatory registry-backed parameter: when no recipient is supplied, getParameterValue
		// looks up the registry variable named by the default value "mail.recipient".
		parameterMetaData.add(new RegistryValueActionParameterMetaData(MAIL_RECIPIENT, String.class,
				"Recipient's email address or comma delimited list of addresses", true, MAIL_RECIPIENT));
		parameterMetaData.add(new SimpleActionParameterMetaData(MAIL_CC, String.class,
				"CC recipient's email address or comma delimited list of addresses", false, null));
		parameterMetaData.add(new SimpleActionParameterMetaData(MAIL_BCC, String.class,
				"BCC recipient's email address or comma delimited list of addresses", false, null));
		parameterMetaData.add(new SimpleActionParameterMetaData(MAIL_SUBJECT, String.class, "Emails' subject", false, null));
		parameterMetaData.add(new SimpleActionParameterMetaData(MAIL_MESSAGE, String.class, "Emails' body", false, null));
		// The default is read from mDefaultValues at call time, so it is "text/plain" only once
		// startService has run buildDefaultValues.
		parameterMetaData.add(new SimpleActionParameterMetaData(MAIL_MIME_TYPE, String.class,
				"Emails' body mime type - text/plain (default) or text/html", true, mDefaultValues.get(MAIL_MIME_TYPE)));

		Class byteArrayClass = null;
		try {
			// Resolves the byte-array class; if the lookup fails the exception is ignored and the
			// attachment metadata is built with a null type.
			byteArrayClass = Class.forName("[B");
		} catch (ClassNotFoundException e) {
			CAT.ignoreException("Getting class for name on byte array", e);
		}
		parameterMetaData.add(new SimpleActionParameterMetaData(MAIL_ATTACHMENT, byteArrayClass,
				"Emails' attachment passed as a blob", false, null));
		parameterMetaData.add(new SimpleActionParameterMetaData(MAIL_ATTACHMENT_FILE_NAME, String.class,
				"File name the attachment should appear as in the email", true, mDefaultValues
						.get(MAIL_ATTACHMENT_FILE_NAME)));
		parameterMetaData.add(new SimpleActionParameterMetaData(MAIL_ATTACHMENT_MIME_TYPE, String.class,
				"Attachments' mime type", true, mDefaultValues.get(MAIL_ATTACHMENT_MIME_TYPE)));

		return parameterMetaData;
	}

	/**
	 * Invokes the action on the executor.
	 * 
	 * @throws ActionInvocationException
	 *             If the action fails to complete.
	 */
	public void invoke(Map<String, ActionParameter> parameters) throws ActionInvocationException {
		// Validation runs before the request is built, so a rejected map never reaches the sender.
		validateParameterMap(parameters);

		EmailRequest email = createEmailRequest(parameters);
		try {
			mEmailSenderService.sendMail(email);
		} catch (Throwable me) {
			throw new ActionInvocationException("Failed to send email to recipient=" + email.getRecipients() + " ["
					+ me.toString() + "]", me);
		}
	}

	private EmailRequest createEmailRequest(Map<String, ActionParameter> parameters) throws ActionInvocationException {
		EmailRequest email = new EmailRequest();
		email.setRecipients(getParameterValueAsString(parameters, MAIL_RECIPIENT));
		email.setCc(getParameterValueAsString(parameters, MAIL_CC));
		email.setBcc(getParameterValueAsString(parameters, MAIL_BCC));
		// Subject and body become "" when absent, while recipients, CC, BCC and body mime type may
		// stay null.
		email.setSubject(getParameterValueAsNotNullString(parameters, MAIL_SUBJECT));
		email.setBody(getParameterValueAsNotNullString(parameters, MAIL_MESSAGE));
		email.setBodyMimeType(getParameterValueAsString(parameters, MAIL_MIME_TYPE));

		ActionParameter param = parameters.get(MAIL_ATTACHMENT);
		// An absent or null attachment sends a plain mail; any non-byte[] value is rejected before
		// the request is sent.
		if (param != null && param.getValue() != null) {
			if (!(param.getValue() instanceof byte[])) {
				throw new ActionInvocationException(
						"Incorrect type for the attachment parameter. Expected: byte[] recieved: "
								+ param.getValue().getClass().getName());
			}

			email.setAttachment((byte[]) parameters.get(MAIL_ATTACHMENT).getValue());
			// Attachment mime type and file name are read only when an attachment exists, so they
			// are ignored otherwise.
			email.setAttachmentMimeType(getParameterValueAsString(parameters, MAIL_ATTACHMENT_MIME_TYPE));
			email.setFileName(getParameterValueAsString(parameters, MAIL_ATTACHMENT_FILE_NAME));
		}

		return email;
	}

	/**
	 * Gets invoked when the service is started.
	 */
	protected void startService() throws Exception {
		super.startService();

		// Defaults are written after the base start-up so metadata requested later sees them.
		buildDefaultValues();
	}

	private void buildDefaultValues() {
		mDefaultValues.put(MAIL_MIME_TYPE, DEFAULT_BODY_MIME_TYPE);
		mDefaultValues.put(MAIL_ATTACHMENT_FILE_NAME, DEFAULT_ATTACHMENT_FILE_NAME);
		mDefaultValues.put(MAIL_ATTACHMENT_MIME_TYPE, DEFAULT_ATTACHMENT_MIME_TYPE);
	}

	/**
	 * Gets invoked when the service is stopped.
	 */
	protected void stopService() throws Exception {
		super.stopService();
	}

	protected Object getValueFromRegistry(String name, String topologyObjID) {
		Object regVal = null;
		TopologyObject topObject = null;
		// An unknown topology id is logged and ignored, which drops the lookup to the default
		// registry scope below.
		if (topologyObjID != null) {
			try {
				topObject = mTopologyService.getLastVersion(topologyObjID);
			} catch (TopologyObjectNotFoundException e) {
				CAT.ignoreException("Cannot get a topology object", e);
			}
		}

		try {
			// Without a topology object the unscoped default is used; a RegistryException is
			// logged at debug level and yields null.
			if (topObject == null) {
				regVal = mRegistryService.lookupDefault(name);
			} else {
				regVal = mRegistryService.lookup(topObject, name);
			}
		} catch (RegistryException e) {
			CAT.debug("Registry variable \"" + name + "\" is not defined or cannot be evaluated.", e);
		}
		return regVal;
	}

	private Object getParameterValue(Map<String, ActionParameter> parameters, String parameterName) {

		// A key missing from the map yields null, even for mandatory parameters; only present
		// entries get default resolution.
		if (parameters.containsKey(parameterName)) {
			ActionParameter param = parameters.get(parameterName);
			Object value = param.getValue();
			// Only mandatory parameters whose value is null or the very same object as the
			// metadata default are resolved; optional ones return their raw value, null included.
			if ((value == null || value == param.getMetaData().getDefaultValue()) && param.getMetaData().isMandatory()) {
				if (param.getMetaData() instanceof RegistryValueActionParameterMetaData) {
					String topObjID = null;
					// The scoping id, if supplied, picks the topology object whose registry scope
					// is searched; it must be a String or the cast fails.
					ActionParameter topObjParam = parameters.get("foglight_scoping_id");
					if (topObjParam != null) {
						topObjID = (String) topObjParam.getValue();
					}
					// For example, a null recipient with default "mail.recipient" and scoping id X
					// resolves the registry variable "mail.recipient" for topology object X, or
					// the default scope when X is absent or unknown.
					value = getValueFromRegistry((String) param.getMetaData().getDefaultValue(), topObjID);
				} else {
					value = param.getMetaData().getDefaultValue();
				}
			}

			return value;
		}

		return null;
	}

	private String getParameterValueAsString(Map<String, ActionParameter> parameters, String parameterName) {
		// A non-String value makes this cast throw ClassCastException.
		return (String) getParameterValue(parameters, parameterName);
	}

	private String getParameterValueAsNotNullString(Map<String, ActionParameter> parameters, String parameterName) {
		String value = getParameterValueAsString(parameters, parameterName);
		// Turns null into an empty string so subject and body are never null in the request.
		if (value == null)
			return "";
		return value;
	}

	public void setRegistryService(RegistryService registryService) {
		this.mRegistryService = registryService;
	}

	public void setTopologyService(TopologyService topologyService) {
		this.mTopologyService = topologyService;
	}

	public void setEmailSenderService(EmailSenderService emailSenderService) {
		this.mEmailSenderService = emailSenderService;
	}
}
