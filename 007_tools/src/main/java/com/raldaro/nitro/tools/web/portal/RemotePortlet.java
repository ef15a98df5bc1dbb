/*
 * Portlet that shows a remote web page inside an iframe, keeping host, port, view id and iframe
 * height as portlet preferences. The form built by doEdit posts to processAction, which stores the
 * preferences on "save". Any errors reach the following render requests as the "errors" render
 * parameter, a list of resource bundle keys. doDispatch sends rendering to doEdit while no host is
 * set or errors are present, and otherwise to the standard dispatch that reaches doView. Every
 * visible text comes from getString, which falls back to ???key??? when the bundle or key is
 * missing.
 */
package com.raldaro.nitro.tools.web.portal;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.portlet.ActionRequest;
import javax.portlet.ActionResponse;
import javax.portlet.GenericPortlet;
import javax.portlet.PortletException;
import javax.portlet.PortletMode;
import javax.portlet.PortletPreferences;
import javax.portlet.RenderRequest;
import javax.portlet.RenderResponse;
import javax.portlet.ValidatorException;
import javax.portlet.WindowState;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A Portlet that generates an iframe with the contents of a Foglight page.
 * <p>
 * If a value is entered for the viewId the portlet will look up a localised
 * view name for that viewId.  If no value is entered the default url of the
 * configured host will be shown in the iframe.
 * <p>
 * <b>The Portlet does not display an error if the Foglight connection fails.</b>
 *
 */

public class RemotePortlet extends GenericPortlet {
	/**
	 * Prefixed to a non-empty view id to form the path of the iframe URL.
	 */
	private static final String INTERNAL_PATH = "/console/remote/remote/";
	private static final Log LOG = LogFactory.getLog(RemotePortlet.class);
	/**
	 * Base name of the resource bundle read by getString: this class's package name plus
	 * ".strings".
	 */
	private static final String BASE_NAME = RemotePortlet.class
			.getPackage().getName()
			+ ".strings";

	/**
	 * Fallbacks passed to getValue when a preference was never stored; only height has a non-empty
	 * default.
	 */
	private String host = "";
	private String port = "";
	private String viewId = "";
	private String height = "400";
	/**
	 * Pairs of a name the user may type and the bundle key whose localised text getViewId stores
	 * instead, e.g. "hosts" becomes the text of key "hostsID".
	 */
	private String[][] foglightViews = { { "alarms", "alarmsID" },
			{ "services", "servicesID" }, { "hosts", "hostsID" } };

	/**
	 * @see javax.portlet.Portlet#processAction(javax.portlet.ActionRequest,
	 *      javax.portlet.ActionResponse)
	 */
	public void processAction(ActionRequest request, ActionResponse response)
			throws PortletException, IOException {

		// VIEW is the default; the branches that must show the form again switch to EDIT. A save
		// rejected by the validator keeps VIEW, and only the errors parameter makes doDispatch
		// show the form.
		response.setPortletMode(PortletMode.VIEW);
		final Locale locale = request.getLocale();
		// The errors of this action reach the following render requests as a render parameter.
		ArrayList errors = new ArrayList();

		String op = request.getParameter("op");

		if (op == null || op.trim().length() == 0) {
			// Errors hold bundle keys; doEdit looks their texts up.
			errors.add("nullOp");
			response.setPortletMode(PortletMode.EDIT);
			setErrors(response, errors);
			return;
		}

		if ("save".equalsIgnoreCase(op)) {

			PortletPreferences prefs = request.getPreferences();

			// trimToEmpty turns a missing parameter into "", so each stored value is a trimmed,
			// non-null string.
			String host = StringUtils.trimToEmpty(request.getParameter("host"));
			String port = StringUtils.trimToEmpty(request.getParameter("port"));
			String viewId = StringUtils.trimToEmpty(request.getParameter("viewId"));
			String height = StringUtils.trimToEmpty(request.getParameter("height"));
			prefs.setValue("iframeheight", height);
			prefs.setValue("host", host);
			prefs.setValue("port", (port == null ? "" : port));
			// A known view name is replaced by its localised id before storing, so the form later
			// shows that id, not the name typed.
			prefs.setValue("viewId",
					(viewId == null ? "" : getViewId(locale, viewId)));

			try {
				// store runs the preference validator; on rejection the failed preference names
				// become error keys that doEdit looks up in the bundle.
				prefs.store();
				response.setPortletMode(PortletMode.VIEW);
			} catch (ValidatorException e) {

				LOG.debug("Expected ValidatorException", e);

				Enumeration keys = e.getFailedKeys();

				while (keys.hasMoreElements()) {

					errors.add((keys.nextElement()).toString());
				}

			}
			// Called on both outcomes; with no errors it sets nothing.
			setErrors(response, errors);

			return;
		}

		if ("cancel".equalsIgnoreCase(op)) {
			response.setPortletMode(PortletMode.VIEW);
			return;
		}

		// Any op other than save or cancel, compared ignoring case, is reported with the noOpFound
		// key.
		errors.add("noOpFound");
		response.setPortletMode(PortletMode.EDIT);
		setErrors(response, errors);

	}

	/**
	 * Shows the edit page while no host is configured (unless minimized)
	 * or while there are errors to report.
	 *
	 * @param renderRequest the render request.
	 * @param renderResponse the render response.
	 * @throws PortletException if there is a portlet exception.
	 * @throws IOException if there is an input/output exception.
	 */
	protected void doDispatch(RenderRequest renderRequest,
			RenderResponse renderResponse) throws PortletException, IOException {

		WindowState state = renderRequest.getWindowState();

		// && binds tighter than ||, so this reads (no host and not minimized) or errors present;
		// errors show the form even in a minimized window.
		if ((StringUtils.isEmpty(renderRequest.getPreferences().getValue("host", host)))
				&& (!state.equals(WindowState.MINIMIZED)) || renderRequest.getParameterValues("errors") != null) {
			doEdit(renderRequest, renderResponse);
		} else {

			super.doDispatch(renderRequest, renderResponse);
		}

	}

	/**
	 * @see javax.portlet.Portlet#doView(javax.portlet.RenderRequest,
	 * javax.portlet.RenderResponse)
	 */
	public void doView(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {
		PortletPreferences prefs = request.getPreferences();
		Locale locale = request.getLocale();
		String prefHeight = prefs.getValue("iframeheight", height);
		String prefHost = prefs.getValue("host", host);
		String prefViewId = prefs.getValue("viewId", viewId);
		// Stays -1 when the port preference is empty or not a number; java.net.URL then leaves the
		// port out, so the protocol default applies.
		int prefPort = -1;

		try {
			prefPort = Integer.parseInt(prefs.getValue("port", port));
		} catch (NumberFormatException e) {
			
			LOG.debug("Port is not a Number, use HTTP default Port as instead",
					e);
		}

		URL url = new URL("http", prefHost, prefPort,
				(StringUtils.isEmpty(prefViewId)) ? prefViewId : new StringBuffer()
						.append(INTERNAL_PATH).append(prefViewId).toString());

		response.setContentType("text/html");

		StringBuffer sb = new StringBuffer(4096);

		PrintWriter out = response.getWriter();

		// URL, height and fallback text are HTML-escaped because they go into attribute values and
		// element content.
		sb.append("<iframe style=\"border-width: 0px; display: block;\" src=\"")
				.append(StringEscapeUtils.escapeHtml(url.toString())).append(
						"\" width=\"100%\" height=\"")
				.append(StringEscapeUtils.escapeHtml(prefHeight)).append("\"px>").append(
						StringEscapeUtils.escapeHtml(getString(locale,
								"noIFrame"))).append("</iframe>\n");
		
		out.write(sb.toString());
		out.flush();
		out.close();
	}

	/**
	 * @see javax.portlet.Portlet#doEdit(javax.portlet.RenderRequest,
	 *      javax.portlet.RenderResponse)
	 */
	public void doEdit(RenderRequest request, RenderResponse response)
			throws PortletException, IOException {

		Locale locale = request.getLocale();
		// Null unless processAction set errors for this render.
		String[] errors = request.getParameterValues("errors");
		PortletPreferences prefs = request.getPreferences();
		// These locals shadow the fields, which only supply defaults for preferences never stored.
		String host = prefs.getValue("host", this.host);
		String port = prefs.getValue("port", this.port);
		String viewId = prefs.getValue("viewId", this.viewId);
		String height = prefs.getValue("iframeheight", this.height);
		response.setContentType("text/html");

		PrintWriter out = response.getWriter();

		StringBuffer sb = new StringBuffer(4096);
		// The form posts to the action URL, so the save button arrives in processAction as
		// op=save.
		sb.append("<form method=\"post\" action=\"").append(
				response.createActionURL().toString()).append("\">\n").append(
				"<table style=\"margin: 5px;\">\n<tr class=\"portlet-msg-info\">\n");

		sb.append("<td colspan=\"2\" style=\"padding: 10px 0px;\">\n").append(
				getString(locale, "info")).append("</td>\n</tr>\n").append(
				"<tr class=\"portlet-msg-alert\">\n<td colspan=\"2\">\n");

		// Every error entry is looked up as a bundle key. An unknown key shows as ???key???, escaped
		// because the render parameter comes with the URL.
		if (errors != null) {
			sb.append("<ul>\n");

			for (int i = 0; i < errors.length; i++) {

				sb.append("<li>").append(
						StringEscapeUtils.escapeHtml(getString(locale, errors[i])))
						.append("</li>\n");
			}

			sb.append("</ul>\n");
		}

		// Stored values are escaped before entering value attributes; the bundle texts are
		// appended as they are.
		sb.append("</td>\n</tr>\n").append(
				"<tr class=\"portlet-section-body\">\n").append(
				"<td style=\"white-space:nowrap; vertical-align:top\">").append(
				getString(locale, "host"))
				.append(
						"<span style=\"margin: 5px; color: red;\">*</span></td>\n")
				.append("<td style=\"white-space:nowrap\">\n").append(
						"<input size=\"35\" type=\"text\" name=\"host\" value=\"").append(
						StringEscapeUtils.escapeHtml(host)).append("\"/>\n<br/>").append(
						getString(locale, "sampleHost")).append("</td>\n</tr>\n").append(
						"<tr class=\"portlet-section-body\">\n").append(
						"<td style=\"vertical-align:top\">").append(
						getString(locale, "port")).append("</td>\n<td>\n").append(
						"<input type=\"text\" name=\"port\" value=\"").append(
						StringEscapeUtils.escapeHtml(port)).append("\"/>\n<br/>").append(
						getString(locale, "samplePort")).append("</td>\n</tr>\n").append(
						"<tr class=\"portlet-section-body\">\n").append(
						"<td style=\"vertical-align:top\">").append(
						getString(locale, "viewId")).append("</td>\n<td>\n").append(
						"<input size=\"35\" type=\"text\" name=\"viewId\" value=\"").append(
						StringEscapeUtils.escapeHtml(viewId)).append("\"/>\n<br/>").append(
						getString(locale, "sampleViewId")).append("</td>\n</tr>\n").append(
						"<tr class=\"portlet-section-body\">\n").append(
						"<td style=\"vertical-align:top\">").append(
						getString(locale, "height")).append("</td>\n<td>\n").append(
						"<input type=\"text\" name=\"height\" value=\"").append(
						StringEscapeUtils.escapeHtml(height)).append("\"/>\n<br/>").append(
						getString(locale, "sampleHeight")).append("</td>\n</tr>\n").append(
						"<tr class=\"portlet-section-body\">\n").append(
						"<td colspan=\"2\" style=\"padding: 10px 0px; text-align: right\">\n").append(
						"<input type=\"submit\" name=\"op\" value=\"save\" style=\"margin-right: 5px\"/>\n")
				.append(
						"<input type=\"reset\" name=\"op\" value=\"reset\" style=\"margin-right: 20px\"/>\n")
				.append("</td>\n</tr>\n").append("</table>\n</form>\n");

		out.write(sb.toString());
		out.flush();
		out.close();
	}
	
	/**
	 * The bundle is looked up on each call. A missing bundle or key is logged at error level and
	 * yields the key wrapped in ???, e.g. "port" becomes "???port???", so callers always get a
	 * non-null string.
	 */
	public static String getString(Locale locale, String key) {
		
		ResourceBundle bundle = null;

		try {
			bundle = ResourceBundle.getBundle(BASE_NAME, locale);
		} catch (MissingResourceException e) {
			LOG.error("Can't find resource bundle with baseName " + BASE_NAME,
					e);
		}

		if (bundle != null) {

			try {
				return bundle.getString(key);
			} catch (MissingResourceException e) {
				LOG.error("Can't find key " + key + " in resource bundle "
						+ BASE_NAME, e);
			}
		}

		return new StringBuffer().append("???").append(key).append("???")
				.toString();
	}

	/**
	 * Only a non-empty list sets the errors parameter, which doDispatch checks to keep showing the
	 * edit form.
	 */
	private static void setErrors(ActionResponse response, ArrayList errors) {
		if (!errors.isEmpty()) {
			response.setRenderParameter("errors", (String[]) errors.toArray(new String[errors.size()]));
		}
	}

	/**
	 * Matching is exact and case-sensitive: "alarms" returns the text of key alarmsID (or
	 * ???alarmsID??? if absent), while "Alarms" or any other input comes back unchanged.
	 */
	private String getViewId(Locale locale, String inputId) {
		for (int i = 0; i < foglightViews.length; i++) {

			String[] key = foglightViews[i];

			if (key[0].equals(inputId))
				return getString(locale, key[1]);
		}

		return inputId;
	}

}
