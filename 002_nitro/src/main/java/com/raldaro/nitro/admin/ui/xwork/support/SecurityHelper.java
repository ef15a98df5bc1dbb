/*
 * Gives admin UI actions permission checks, Spring bean lookups and name-sorted lists of security
 * users, groups and roles. An instance holds the ISecurityService found at construction plus
 * localized messages. Its can family asks the service whether an object id grants a single
 * permission value; ids the service does not know are unrestricted, and failures are denied.
 * Static getters fetch named beans from the root Spring web application context of a
 * ServletContext, or of the ServletContext stored in an xwork ActionContext. Static list helpers
 * copy a collection into a new list and sort it by name ignoring case.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.opensymphony.xwork2.ActionContext;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;
import com.raldaro.nitro.admin.ui.data.agent.AgentGridDataOwner;
import com.raldaro.nitro.admin.ui.data.user.GroupGridDataOwner;
import com.raldaro.nitro.admin.ui.data.user.ObjectGridDataOwner;
import com.raldaro.nitro.admin.ui.data.user.RoleGridDataOwner;
import com.raldaro.nitro.admin.ui.data.user.UserGridDataOwner;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.security.core.NitroSecurityPolicyException;
import com.raldaro.nitro.service.sl.interfaces.licensing.Licensing;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import javax.servlet.ServletContext;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

@FindbugsSuppressWarnings(value = "SBSC_USE_STRINGBUFFER_CONCATENATION")
public class SecurityHelper {
    private static final LogCategory CAT = LogCategory.getInstance(SecurityHelper.class);

    /**
     * Localized message source for this class and the caller's locale; problemWithName reads its
     * texts from here.
     */
    protected I18N i18n = null;

    /**
     * Security service used by every instance permission check. It is null when the context lookup
     * failed: can then returns false through its catch, while canReadWriteControl throws
     * NullPointerException.
     */
    private ISecurityService mSecurityService;

    public ISecurityService getSecurityService() {
        return mSecurityService;
    }

    /**
     * Reads the ServletContext out of the xwork action context to find the security service, and
     * takes the locale from the same context.
     */
    public SecurityHelper(final ActionContext context) {
        mSecurityService = getSecurityService(context);
        i18n = new I18N(SecurityHelper.class, context.getLocale());
    }
    
    public SecurityHelper(final ServletContext context, final Locale locale) {
        mSecurityService = getSecurityService(context);
        i18n = new I18N(SecurityHelper.class, locale);
    }

    /**
     * Uses the given service directly, with no Spring lookup, for callers that already hold one.
     */
    public SecurityHelper(final ISecurityService securityService, final Locale locale) {
        mSecurityService = securityService;
        i18n = new I18N(SecurityHelper.class, locale);
    }

    /**
     * Each wrapper below passes one distinct power-of-two value to can, from 1 for canExecute up
     * to 64 for canBind, so unknown ids and failures follow the rules of can.
     */
    public boolean canBind(final String id) {
        return can(id, 64);
    }

    public boolean canControl(final String id) {
        return can(id, 32);
    }

    public boolean canDelete(final String id) {
        return can(id, 8);
    } 

    public boolean canInsert(final String id) {
        return can(id, 16);
    } 

    public boolean canExecute(final String id) {
        return can(id, 1);
    }

    public boolean canRead(final String id) {
        return can(id, 4); 
    }

    public boolean canWrite(final String id) {
        return can(id, 2);
    }

    /**
     * Returns read, write and control flags in that order, as given by the service. Unlike can,
     * exceptions from the service are not caught here and reach the caller.
     */
    public boolean[] canReadWriteControl(final String objId) {
        // objects unknown to the security service are not restricted (as in can below)
        if (mSecurityService.findObjectById(objId) == null) {
            return new boolean[]{true, true, true};
        }
        boolean[] rtnVal = mSecurityService.canReadWriteControl(objId);

        // A null or wrong-length answer is replaced by all false, so callers can always index 0 to
        // 2 and get a denial.
        if ((rtnVal == null) || (rtnVal.length != 3)) {
            rtnVal = new boolean[]{false, false, false};
        }

        return rtnVal;
    }

    /**
     * Looks the id up first and then checks the found object against the permission value. Any
     * exception, including a NullPointerException when no service was found, is logged and turns
     * into false, so a failure denies access.
     */
    public boolean can(final String id, final int permission) {
        try {
            SecObject secObject = mSecurityService.findObjectById(id);

            // objects unknown to the security service are not restricted
            if (secObject == null) {
                return true;
            }
            // The service is asked with the id taken from the found SecObject rather than the
            // caller's string.
            return mSecurityService.checkObjectAccess(secObject.getId(), permission);
        } catch (NitroSecurityPolicyException n) {
            CAT.errorUnexpected(n.getMessage(), n);
        } catch (final Throwable e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return false;
    }

    /**
     * Returns null, after logging, when the action context holds no usable ServletContext or the
     * lookup fails. A null action context ends the same way through the caught
     * NullPointerException.
     */
    public static ISecurityService getSecurityService(final ActionContext actionContext) {
        ISecurityService result = null;

        try {
            ServletContext servletContext = (ServletContext) actionContext.get("com.opensymphony.xwork2.dispatcher.ServletContext");
            result = getSecurityService(servletContext);
        } catch (final Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return result;
    }

    /**
     * Same lookup as the ServletContext overload, after pulling the ServletContext from the action
     * context under the xwork dispatcher key.
     */
    public static Object getContextBean(final String name, final ActionContext actionContext) {
        Object result = null;

        try {
            ServletContext servletContext = (ServletContext) actionContext.get("com.opensymphony.xwork2.dispatcher.ServletContext");
            WebApplicationContext webContext = WebApplicationContextUtils.
                getWebApplicationContext(servletContext);
            result = webContext.getBean(name);
        } catch (final Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return result;
    }

    /**
     * Spring's WebApplicationContextUtils returns null when no root context is registered, so
     * getBean then throws NullPointerException. That, an unknown bean name and any other exception
     * are logged and give null, so callers must check the result.
     */
    public static Object getContextBean(final String name, final ServletContext servletContext) {
        Object result = null;

        try {
            WebApplicationContext webContext = WebApplicationContextUtils.
                getWebApplicationContext(servletContext);
            result = webContext.getBean(name);
        } catch (final Exception e) {
            CAT.errorUnexpected(e.toString(), e);
        }
        return result;
    }

    /**
     * The cast sits outside any try, so a bean of another type throws ClassCastException to the
     * caller, while a failed lookup returns null. The typed getters below follow the same pattern,
     * each with its own bean name.
     */
    public static ISecurityService getSecurityService(final ServletContext servletContext) {
        return (ISecurityService) getContextBean("securityService", servletContext);
    }

    public static Licensing getLicensing(final ServletContext servletContext) {
        return (Licensing) getContextBean("licensingService", servletContext);
    }

    public static UserGridDataOwner getUserGridDataOwner(final ServletContext servletContext) {
        return (UserGridDataOwner) getContextBean("userGridDataOwner", servletContext);
    }

    public static UserGridDataOwner getUserGridDataOwner(final ActionContext actionContext) {
        return (UserGridDataOwner) getContextBean("userGridDataOwner", actionContext);
    }

    public static GroupGridDataOwner getGroupGridDataOwner(final ServletContext servletContext) {
        return (GroupGridDataOwner) getContextBean("groupGridDataOwner", servletContext);
    }

    public static GroupGridDataOwner getGroupGridDataOwner(final ActionContext actionContext) {
        return (GroupGridDataOwner) getContextBean("groupGridDataOwner", actionContext);
    }

    public static RoleGridDataOwner getRoleGridDataOwner(final ServletContext servletContext) {
        return (RoleGridDataOwner) getContextBean("roleGridDataOwner", servletContext);
    }

    public static RoleGridDataOwner getRoleGridDataOwner(final ActionContext actionContext) {
        return (RoleGridDataOwner) getContextBean("roleGridDataOwner", actionContext);
    }

    public static ObjectGridDataOwner getObjectGridDataOwner(final ServletContext servletContext) {
        return (ObjectGridDataOwner) getContextBean("objectGridDataOwner", servletContext);
    }

    public static ObjectGridDataOwner getObjectGridDataOwner(final ActionContext actionContext) {
        return (ObjectGridDataOwner) getContextBean("objectGridDataOwner", actionContext);
    }

    public static AgentGridDataOwner getAgentGridDataOwner(final ServletContext servletContext) {
        return (AgentGridDataOwner) getContextBean("agentGridDataOwner", servletContext);
    }

    /**
     * Accepts a name only if it is non-empty and unchanged by String.trim, so " admin" and "admin
     * " fail while "ad min" passes. A null name throws NullPointerException. problemWithName
     * applies the same two checks and must be kept in step with this method.
     */
    public static boolean nameIsOK(final String name) {

        if (name.length() < 1) {
            return false;
        }
        if (!name.equals(name.trim())) {
            return false;
        }
        return true;
    }

    /**
     * Returns the localized message for the first check that fails, in the same order as nameIsOK.
     * For a valid name it returns the ayOkay text with the name appended.
     */
    public String problemWithName(final String name) {

        if (name.length() < 1) {
            CAT.debug("Determining message for too short name!");
            return i18n.getString("nameTooShort");
        }
        if (!name.equals(name.trim())) {
            return i18n.getString("noLeadingOrTrailingSpaces");
        }
        return i18n.getString("ayOkay") + name;
    }

    /**
     * Copies the service result into a new list, so sorting does not reorder the service's
     * collection. It then orders by name ignoring case, e.g. "beta", "Alpha" becomes "Alpha",
     * "beta". Collections.sort is stable, so names equal apart from case keep their incoming
     * order. The other list helpers use the same copy-and-sort steps.
     */
    public static List<SecRole> getRolesForUser(final ISecurityService secSvc, final String name) {
        List<SecRole> roles = new ArrayList<SecRole>();

        // A null result from the service makes addAll throw NullPointerException; an empty one
        // gives an empty list.
        roles.addAll(secSvc.getAllRolesForUser(name)); 

        Collections.sort(roles, new Comparator() {
            public int compare(final Object o1, final Object o2) {

                SecRole first = (SecRole) o1;
                SecRole second = (SecRole) o2;
                // A role with a null name makes the comparison throw NullPointerException.
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return roles;
    }

    /**
     * Sorts the group's own role collection, without asking the service.
     */
    public static List<SecRole> getRolesForGroup(final SecGroup secGroup) {
        List<SecRole> roles = new ArrayList<SecRole>();

        roles.addAll(secGroup.getSecRoles());

        Collections.sort(roles, new Comparator() {
            public int compare(final Object o1, final Object o2) {

                SecRole first = (SecRole) o1;
                SecRole second = (SecRole) o2;
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return roles;
    }

    /**
     * Sorts the groups held by the SecUser itself, without asking the service.
     */
    public static List<SecGroup> getGroupsForUser(final SecUser secUser) {
        List<SecGroup> groups = new ArrayList<SecGroup>();

        groups.addAll(secUser.getSecGroups());

        Collections.sort(groups, new Comparator() {
            public int compare(final Object o1, final Object o2) {

                SecGroup first = (SecGroup) o1;
                SecGroup second = (SecGroup) o2;
                return first.getName().compareToIgnoreCase(second.getName());
            }            
        });

        return groups;
    } 

    /**
     * Sorts the groups held by the SecRole itself, without asking the service.
     */
    public static List<SecGroup> getGroupsForRole(final SecRole secRole) {
        List<SecGroup> groups = new ArrayList<SecGroup>();

        groups.addAll(secRole.getSecGroups());

        Collections.sort(groups, new Comparator() {
            public int compare(final Object o1, final Object o2) {

                SecGroup first = (SecGroup) o1;
                SecGroup second = (SecGroup) o2;
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });

        return groups;
    }

    /**
     * Sorts the group's own user collection and logs the member names at debug level.
     */
    public static List<SecUser> getUsersForGroup(final SecGroup secGroup) {
        List<SecUser> users = new ArrayList<SecUser>();

        users.addAll(secGroup.getSecUsers());

        Collections.sort(users, new Comparator() {
            public int compare(final Object o1, final Object o2) {

                SecUser first = (SecUser) o1;
                SecUser second = (SecUser) o2;
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });

        // Builds the debug text from the group's collection, not the sorted list, so logged names
        // follow that collection's order and end with ", ".
        String userNames = "";
        for (SecUser secUser : secGroup.getSecUsers()) {
            userNames += secUser.getName() + ", ";
        }
        CAT.debug("Group " + secGroup.getGroupName() + " has users "+userNames);

        return users;
    }

    /**
     * Users the service reports as having access to the object id, sorted by name ignoring case.
     */
    public static List<SecUser> getUsersWithAccessToObject(final ISecurityService secSvc, final String id) {
        List<SecUser> users = new ArrayList<SecUser>();

        users.addAll(secSvc.getUsersWithAccessToObject(id));

        Collections.sort(users, new Comparator() {
            public int compare(final Object o1, final Object o2) {

                SecUser first = (SecUser) o1;
                SecUser second = (SecUser) o2;
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return users;
    }

    /**
     * Roles the service reports as having access to the object id, sorted by name ignoring case.
     */
    public static List<SecRole> getRolesWithAccessToObject(final ISecurityService secSvc, final String id) {
        List<SecRole> roles = new ArrayList<SecRole>();

        roles.addAll(secSvc.getRolesWithAccessToObject(id));

        Collections.sort(roles, new Comparator() {
            public int compare(final Object o1, final Object o2) {

                SecRole first = (SecRole) o1;
                SecRole second = (SecRole) o2;
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return roles;
    }

    /**
     * All groups from the service, external ones included, sorted by name ignoring case.
     */
    public static List<SecGroup> findAllGroups(final ISecurityService secSvc) {
        List<SecGroup> groups = new ArrayList<SecGroup>();

        groups.addAll(secSvc.findAllGroups());

        Collections.sort(groups, new Comparator() {
            public int compare(final Object o1, final Object o2) {

                SecGroup first = (SecGroup) o1;
                SecGroup second = (SecGroup) o2;
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return groups;
    }

    /**
     * Retrieves the internal group list
     *
     * @param  secSvc              the security service
     * @return                     the list of internal groups
     *
     */
    public static List<SecGroup> findAllInternalGroups(final ISecurityService secSvc) {

        List<SecGroup> groups = new ArrayList<SecGroup>();
        for (SecGroup group : secSvc.findAllGroups()) {
            // Groups flagged external are dropped before sorting, so the result is a subset of
            // findAllGroups in the same name order.
            if (!group.isExternal()) {
                groups.add(group);
            }
        }

        Collections.sort(groups, new Comparator() {
            public int compare(final Object o1, final Object o2) {

                SecGroup first = (SecGroup) o1;
                SecGroup second = (SecGroup) o2;
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return groups;
    }

    /**
     * All users from the service, sorted by name ignoring case.
     */
    public static List<SecUser> findAllUsers(final ISecurityService secSvc) {
        List<SecUser> users = new ArrayList<SecUser>();

        users.addAll(secSvc.findAllUsers());

        Collections.sort(users, new Comparator() {
            public int compare(final Object o1, final Object o2) {

                SecUser first = (SecUser) o1;
                SecUser second = (SecUser) o2;
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return users;
    }

    /**
     * All roles from the service, sorted by name ignoring case.
     */
    public static List<SecRole> findAllRoles(final ISecurityService secSvc) {
        List<SecRole> roles = new ArrayList<SecRole>();

        roles.addAll(secSvc.findAllRoles());

        Collections.sort(roles, new Comparator() {
            public int compare(final Object o1, final Object o2) {

                SecRole first = (SecRole) o1;
                SecRole second = (SecRole) o2;
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        return roles;
    }


}
