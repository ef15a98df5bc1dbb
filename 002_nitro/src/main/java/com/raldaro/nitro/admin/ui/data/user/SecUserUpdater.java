/*
 * Handles security-page requests that change a user or the password policy, and each method
 * returns a short status string instead of throwing. Every method first gets the security service
 * from the servlet context through SecurityHelper. Methods that change a user then invalidate grid
 * data so the page re-reads it: the user's own row, and for membership changes, creation or
 * deletion also the whole role, group and object grids. Where a password or memberships changed,
 * the user's authentication cache is flushed. A RuntimeMBeanException is unwrapped so the message
 * reported comes from its cause.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.xwork.support.I18N;
import com.raldaro.nitro.admin.ui.xwork.support.SecurityHelper;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.management.RuntimeMBeanException;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;

/**
 * The suppressed FindBugs check flags String concatenation inside a loop, as in the group-name
 * loop of updateGroupsForUser.
 */
@FindbugsSuppressWarnings(value = "SBSC_USE_STRINGBUFFER_CONCATENATION")
public class SecUserUpdater {
    private static final LogCategory CAT = LogCategory.getInstance(SecUserUpdater.class);

    /**
     * Sets a new password for the named user and returns "<success>", the localized
     * passwordTooLong text, or "Error: " plus a message. The length check runs before any change,
     * so an over-long password leaves the account as it was.
     */
    public String updatePassword(String safeUserName, String newPassword, ServletContext servletContext, HttpServletRequest httpServletRequest) {
        String result = "Error: " + safeUserName;

        try {

            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            if (newPassword.length() > secSvc.getMaxPasswordLength()) {
                return new I18N(getClass(), httpServletRequest.getLocale()).getString("passwordTooLong");
            }

            // Every service call below uses the name as converted by SecurityUpdater.unsafeName,
            // not the name as passed in.
            String userName = SecurityUpdater.unsafeName(safeUserName);
            secSvc.changeUserPassword(userName, "MD5", newPassword);
            secSvc.flushUserAuthCache(userName);
            // If the lookup or grid invalidation below throws, the catch replaces this with an
            // error text even though the password has already been changed.
            result = "<success>";

            SecUser secUser = secSvc.findUserByName(userName);
            // Only this user's row is invalidated, because a password change does not affect roles
            // or groups.
            SecurityHelper.getUserGridDataOwner(servletContext).invalidate(secUser.getId());

        }
        catch (RuntimeMBeanException r) {
            // MBean calls wrap the service's exception, so the cause holds the message worth
            // reporting.
            Throwable e = r.getCause();
            CAT.ignoreException(e.toString(), r);
            result = "Error: " + e.getMessage();
        }
        catch (Throwable e) {
            CAT.ignoreException(e.toString(), e);
            result = "Error: " + e.getMessage();
        }

        return result;
    }

    /**
     * Validates a candidate password without storing it. The method returns "Good!" when
     * validatePassword returns normally; otherwise it returns "Error: " plus the exception's
     * toString.
     */
    public String checkPassword(String newPassword, ServletContext servletContext) {
        String result = "Failure!";

        try {
            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);
            secSvc.validatePassword(newPassword, true);
            result = "Good!";
        }
        catch (Throwable e) {
            CAT.log("checkPasswordFailed", e);
            result = "Error: " + e;
        }

        return result;
    }

    /**
     * Flushes the cached authentication data of the request's principal and then ends the HTTP
     * session. A request with no authenticated principal gets null from getUserPrincipal, so this
     * method throws.
     */
    public String logout(HttpServletRequest httpServletRequest, ServletContext servletContext) {
        ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);
        secSvc.flushUserAuthCache(httpServletRequest.getUserPrincipal().getName());
        httpServletRequest.getSession().invalidate();
        return "<success>";
    }

    /**
     * Replaces the user's memberships. External groups already held are always kept, and internal
     * groups are chosen by groupSelectors: one character per group, in findAllInternalGroups
     * order, where 't' selects the group. Example: with internal groups [A, B, C] and selectors
     * "tft", the user ends with A, C and its external groups. Returns "Success!", the cause's
     * toString for a wrapped MBean error, or "Failure!" otherwise.
     */
    public String updateGroupsForUser(String safeUserName, String groupSelectors, ServletContext servletContext) {
        String result = "Failure!";

        try {

            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            String userName = SecurityUpdater.unsafeName(safeUserName);
            SecUser secUser = secSvc.findUserByName(userName);
            secUser = secSvc.forUpdate(secUser);

            List<SecGroup> internalGroups = SecurityHelper.findAllInternalGroups(secSvc);

            Set<SecGroup> userGroups = CollectionFactory.getSet();

            // First, take all the external groups from the secUser
            for (SecGroup oldGroup : secUser.getSecGroups()) {
                if (oldGroup.isExternal()) {
                    userGroups.add(oldGroup);
                }
            }

            // Now, go through the internal groups and add each one that is selected
            for (int i = 0; i < internalGroups.size(); i++) {
                // If groupSelectors is shorter than the internal group list, charAt throws and
                // nothing is stored, so the result stays "Failure!". Extra characters are ignored.
                if (groupSelectors.charAt(i) == 't') {
                    userGroups.add(internalGroups.get(i));
                }
            }

            String gString = "";
            for (SecGroup g : userGroups) {
                gString += g.getGroupName() + ", ";
            }

            // setSecGroups replaces the whole set, which is why the external groups were copied in
            // first.
            secUser.setSecGroups(userGroups);
            secSvc.storeUser(secUser);

            secSvc.flagRolesUpdated();

            // A membership change alters which roles and objects the user reaches, so the role,
            // group and object grids are rebuilt, not just this user's row.
            SecurityHelper.getUserGridDataOwner(servletContext).invalidate(secUser.getId());
            SecurityHelper.getRoleGridDataOwner(servletContext).invalidateAll();
            SecurityHelper.getGroupGridDataOwner(servletContext).invalidateAll();
            SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();

            secSvc.flushUserAuthCache(userName);
            result = "Success!";
        }
        catch (RuntimeMBeanException r) {
            Throwable e = r.getCause();
            CAT.log("error", new Object[] {"Exception " + e.toString()}, r);
            result = e.toString();
        }
        catch (Throwable e) {
            CAT.log("error", new Object[] {"Exception " + e.toString()}, e);
        }
        return result;
    }

    /**
     * Creates a user after these checks, in order: passwords match, name not empty, password not
     * empty, password within the length limit, name format. The first check that fails returns its
     * localized message. Null arguments throw inside the inner try and come back as "Error: " plus
     * the message.
     */
    public String createNewUser(String userName, String password1, String password2, ServletContext servletContext, HttpServletRequest request) {
        String result = "Failure!";

        try {

            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            try {
                if (!password1.equals(password2)) {
                    return new I18N(getClass(), request.getLocale()).getString("passwordsDontMatch");
                }

                if (userName.length() == 0) {
                    return new I18N(getClass(), request.getLocale()).getString("pleaseEnterUserName");
                }

                if (password1.length() == 0) {
                    return new I18N(getClass(), request.getLocale()).getString("pleaseEnterPassword");
                }

                if (password1.length() > secSvc.getMaxPasswordLength()) {
                    return new I18N(getClass(), request.getLocale()).getString("passwordTooLong");
                }

                if (!SecurityHelper.nameIsOK(userName)) {
                    return new SecurityHelper(servletContext, request.getLocale()).problemWithName(userName);
                }

                // A name counts as free when the lookup returns null or throws either of the two
                // exceptions below. Example: if an existing user is found, unique stays false and
                // the result is "Duplicate name!".
                boolean unique = false;
                try {
                    SecUser user = secSvc.findUserByName(userName);
                    if (user == null) unique = true;
                }
                catch (RuntimeMBeanException r) {
                    Throwable e = r.getCause();
                    CAT.ignoreException(e.toString(), r);
                    unique = true;
                }
                catch (NitroSecurityPolicyException n) {
                    CAT.ignoreException(n.getMessage(), n);
                    unique = true;
                }

                if (unique) {
                    SecUser secUser = secSvc.createUser(null, userName, "MD5", password1, false, false, false);
                    // recordAdded inserts only the new user's row, while the role, group and
                    // object grids are invalidated in full.
                    SecurityHelper.getUserGridDataOwner(servletContext).recordAdded(secUser.getId());
                    SecurityHelper.getRoleGridDataOwner(servletContext).invalidateAll();
                    SecurityHelper.getGroupGridDataOwner(servletContext).invalidateAll();
                    SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();
                    result = "Success!";
                }
                else {
                    result = "Duplicate name!";
                }

            }
            catch (RuntimeMBeanException r) {
                Throwable e = r.getCause();
                CAT.debug("createNewUserError", r);
                result = "Error: " + e.getMessage();
            }
            catch (NitroSecurityPolicyException n) {
                CAT.debug("createNewUserError", n);
                result = "Error: " + n.getMessage();
            }
            catch (Throwable e) {
                CAT.debug("createNewUserError", e);
                result = "Error: " + e.getMessage();
            }
        }
        catch (Throwable e) {
            // The inner catch of Throwable handles everything inside the inner try, so only a
            // failure of the service lookup reaches this catch.
            CAT.ignoreException(e.toString(), e);
            result = "Username or password missing: " + e.getMessage();
        }


        return result;
    }

    /**
     * Deletes the named user. Returns "Success!", "No user named ...!" when the object from
     * forUpdate is null, or "Error: " plus the exception.
     */
    public String deleteUser(String safeUserName, ServletContext servletContext) {
        String result = "Failure!";
        String userName = safeUserName;

        try {

            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            SecUser secUser = secSvc.findUserByName(userName);
            secUser = secSvc.forUpdate(secUser);
            if (secUser != null) {
                secSvc.deleteUser(secUser);
                secSvc.flagRolesUpdated();
                // Removes just this user's row from the user grid. Since the user's memberships
                // disappear with it, the other three grids are rebuilt.
                SecurityHelper.getUserGridDataOwner(servletContext).recordDeleted(secUser.getId());
                SecurityHelper.getRoleGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getGroupGridDataOwner(servletContext).invalidateAll();
                SecurityHelper.getObjectGridDataOwner(servletContext).invalidateAll();
                result = "Success!";
            }
            else {
                result = "No user named " + userName + "!";
            }
        }
        catch (Throwable e) {
            CAT.log("deleteUser", new Object[] {userName, e.toString()}, e);
            result = "Error: " + e;
        }

        return result;
    }

    /**
     * Writes the ten policy values in newPolicies to the service and returns "<success>", or
     * "<failure>" if any call throws. Keys missing from the map are passed as null, and any other
     * map entries are ignored.
     */
    public String updatePasswordPolicies(Map<String, String> newPolicies, ServletContext servletContext) {
        String result = "<failure>";

        try {

            ISecurityService secSvc = SecurityHelper.getSecurityService(servletContext);

            // Enforce desired order.
            String[] keys = {
                "usrPwdExpireAfter", "admPwdExpireAfter", "maxBadLogons", "lockoutDuration", "pwdMinLen", "pwdHistSize", "expRemindBefore",
                "usrPwdComplexLevel", "admPwdComplexLevel", "userCacheTimeout"
            };
            // One setSecPolicyValue call per key. If a call throws, keys earlier in the array are
            // already stored and later ones are not.
            for (int i = 0; i < keys.length; i++) {
                secSvc.setSecPolicyValue(keys[i], newPolicies.get(keys[i]));
            }

            result = "<success>";
        }
        catch (Throwable e) {
            // The cause, when present, is logged in place of the outer exception text.
            CAT.log("updatePasswordPolicies", new Object[] {e.getCause() != null ? e.getCause().toString() : e.toString()}, e);
        }

        return result;
    }

}
