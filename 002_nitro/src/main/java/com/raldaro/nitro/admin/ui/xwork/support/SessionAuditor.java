/*
 * Writes audit records when HTTP sessions start and end, and keeps a registry of live sessions. As
 * a servlet session listener it adds and removes sessions in a static map. As a Struts
 * principal-aware object it records the user name for the current request's session id in a second
 * static map, which the listener reads so audit entries name the user. Instances share state only
 * through these static maps.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.auditing.AuditingRecord;
import com.raldaro.nitro.service.sl.interfaces.auditing.AuditService;

import java.security.Principal;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import org.apache.struts2.interceptor.PrincipalAware;
import org.apache.struts2.interceptor.PrincipalProxy;

public class SessionAuditor implements PrincipalAware, HttpSessionListener {
    private static final LogCategory CAT = LogCategory.getInstance(SessionAuditor.class);

    /**
     * Maps session id to user name. setPrincipalProxy and setNameForSession fill it, and
     * sessionDestroyed removes each session's entry.
     */
    private static Map<String, String> userNames = new ConcurrentHashMap<String, String>(4);

    private static Map<HttpSession, HttpSession> mSessions = new ConcurrentHashMap<HttpSession, HttpSession>(4);

    /**
     * Returns the live key-set view of the registry, so it changes as sessions are created and
     * destroyed.
     */
    public static Set<HttpSession> getSessions() {
        return mSessions.keySet();
    }

    public void sessionCreated(final HttpSessionEvent httpSessionEvent) {

        HttpSession session = httpSessionEvent.getSession();
        mSessions.put(session, session);

        String sessionID = session.getId();
        // An entry is written only if a name was stored for this id before the session was
        // created; otherwise addAuditEntry skips it.
        String userName = userNames.get(sessionID);

        addAuditEntry(userName, "Session Created", session);
    }

    public void sessionDestroyed(final HttpSessionEvent httpSessionEvent) {

        mSessions.remove(httpSessionEvent.getSession());

        HttpSession httpSession = httpSessionEvent.getSession();
        String sessionID = httpSession.getId();

        // Removing the name while auditing keeps the name map from growing with ended sessions.
        addAuditEntry(userNames.remove(sessionID), "Session Ended", httpSession);
    }

    public static void setNameForSession(final String userName, final String sessionID) {
        userNames.put(sessionID, userName);
    }    

    /**
     * Failures, including a missing audit bean that comes back as null, are logged at debug level
     * and swallowed, so session events are never interrupted by auditing. Example: "__batch__" is
     * skipped while "__batch" is audited.
     */
    private static void addAuditEntry(final String userName, final String auditRecordName, final HttpSession session) {
        // names wrapped in double underscores are not audited
        if ((userName != null) && !(userName.startsWith("__") && userName.endsWith("__"))) {
            try {
                AuditService auditService = (AuditService)
                    SecurityHelper.getContextBean("auditService", session.getServletContext());
                AuditingRecord auditingRecord = new AuditingRecord();
                auditingRecord.setMethodName("httpsession");
                auditingRecord.setServiceName("SecurityService");
                auditingRecord.setTimeStamp(new Timestamp(System.currentTimeMillis()));
                auditingRecord.setUserName(userName);
                auditingRecord.setName(auditRecordName);

                String message = auditRecordName + " for user " + userName;
                auditingRecord.setData(message);

                CAT.debug(message);

                auditService.audit(auditingRecord);
            } catch (Throwable t) {
                CAT.debug("Exception in session auditing", t);
            }
        }
    }
    
    public void setPrincipalProxy(final PrincipalProxy principalProxy) {
        if (principalProxy != null) {

            Principal principal = principalProxy.getUserPrincipal();
            // getSession creates a session when the request has none, so the name is stored under
            // that new id.
            HttpSession session = principalProxy.getRequest().getSession();
            userNames.put(session.getId(), principal.getName());
        }
    }
}
