/*
 * Grid row holding one HTTP session's connection details, filled through setters and rendered to
 * JSON. The getters for client IP and request URL return the text "null" when the value is unset,
 * so string comparisons in sorting never get a null. The login name and the two dates are returned
 * as stored.
 */
package com.raldaro.nitro.admin.ui.data.support;

import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.I18N;

import java.util.Date;
import java.util.Locale;

import net.sf.json.JSONObject;

public class ConnectionStatusBean extends GridDataRow
{
    private String clientIP;
    private Date requestTime;
    private String requestURL;
    private Date loginTime;
    private String loginName;

    public ConnectionStatusBean(String id)
    {
        super(id);
    }

    public void setClientIP(String clientIP)
    {
        this.clientIP = clientIP;
    }

    public void setLoginName(String loginName)
    {
        this.loginName = loginName;
    }

    /**
     * The Date reference is kept without copying, so later changes to the caller's Date object
     * show up in this row.
     */
    @FindbugsSuppressWarnings(value={"EI_EXPOSE_REP2"})
    public void setLoginTime(Date loginTime)
    {
        this.loginTime = loginTime;
    }

    @FindbugsSuppressWarnings(value={"EI_EXPOSE_REP2"})
    public void setRequestTime(Date requestTime)
    {
        this.requestTime = requestTime;
    }

    public void setRequestURL(String requestURL)
    {
        this.requestURL = requestURL;
    }

    public String getClientIP()
    {
        return clientIP != null ? clientIP : "null";
    }

    public String getLoginName()
    {
        return loginName;
    }

    @FindbugsSuppressWarnings(value={"EI_EXPOSE_REP"})
    public Date getLoginTime()
    {
        return loginTime;
    }

    @FindbugsSuppressWarnings(value={"EI_EXPOSE_REP"})
    public Date getRequestTime()
    {
        return requestTime;
    }

    public String getRequestURL()
    {
        return requestURL != null ? requestURL : "null";
    }


    @Override
    public void fillJSONFields(JSONObject jsonObject)
    {
        // Uses the raw fields rather than the getters, so the "null" text substitution does not
        // apply here. Both dates are formatted with Locale.US whatever the client's locale.
        jsonObject.put("clientIP", clientIP);
        jsonObject.put("loginTime", I18N.formatDate(loginTime, Locale.US));
        jsonObject.put("loginName", loginName);
        jsonObject.put("requestURL", requestURL);
        jsonObject.put("requestTime", I18N.formatDate(requestTime, Locale.US));
    }
}
