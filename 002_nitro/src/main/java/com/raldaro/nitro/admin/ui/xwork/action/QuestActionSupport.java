package com.raldaro.nitro.admin.ui.xwork.action;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts2.ServletActionContext;

/**
 * Base class of the console's actions: the text lookup, field and action errors and messages
 * of ActionSupport, plus the current session map and servlet request of the running action.
 */
public class QuestActionSupport extends ActionSupport
{
	/**
	 * The result of an action that answers with JSON data.
	 */
	public static final String JSON = "json";

	/**
	 * The session attributes of the user running this action.
	 */
	@SuppressWarnings("rawtypes")
	public Map getSession()
	{
		return ActionContext.getContext().getSession();
	}

	/**
	 * The servlet request this action is running for.
	 */
	public HttpServletRequest getServletRequest()
	{
		return ServletActionContext.getRequest();
	}

	/**
	 * The object the views read texts and data from: the action itself.
	 */
	public QuestActionSupport getProvider()
	{
		return this;
	}
}
