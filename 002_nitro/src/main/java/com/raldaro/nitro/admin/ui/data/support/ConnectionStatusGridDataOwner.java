/*
 * Builds one row per session that SessionAuditor lists. It reads the client IP and latest request
 * from session attributes and takes the two times from the session itself. makeRow returns null
 * for every id.
 */
package com.raldaro.nitro.admin.ui.data.support;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.SessionAuditor;

import java.util.Date;

import javax.servlet.http.HttpSession;

public class ConnectionStatusGridDataOwner extends GridDataOwner
{

    public ConnectionStatusGridDataOwner()
    {
    }

    @Override
    protected void addRows()
    {
        for (HttpSession session : SessionAuditor.getSessions())
        {
            ConnectionStatusBean bean = new ConnectionStatusBean(session.getId());

            Object clientIP = session.getAttribute("CLIENT_IP");
            Object latestReq = session.getAttribute("LATEST_REQUEST");
            // A missing attribute becomes an empty string.
            bean.setClientIP(clientIP == null ? "" : (String) clientIP);
            bean.setRequestURL(latestReq == null ? "" : (String) latestReq);
            // The last-accessed time serves as the request time, and the creation time as the
            // login time.
            bean.setRequestTime(new Date(session.getLastAccessedTime()));
            bean.setLoginTime(new Date(session.getCreationTime()));
            readRows().add(bean);
        }

    }

    @Override
    protected GridDataRow makeRow(String id)
    {
        return null;
    }
}
