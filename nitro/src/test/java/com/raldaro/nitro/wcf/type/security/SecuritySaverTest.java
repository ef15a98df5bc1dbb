package com.raldaro.nitro.wcf.type.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.auth.SecUser;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;
import com.raldaro.nitro.service.sl.interfaces.security.exception.PasswordTooLongException;
import com.raldaro.nitro.wcf.data.impl.AdminDataObjectImpl;
import com.raldaro.nitro.wcf.data.impl.TemporaryEditableAdminDataObject;
import com.raldaro.nitro.wcf.datasource.admin.AdminDataSource;
import com.raldaro.nitro.wcf.datasource.admin.AdminObjectSaver;
import com.raldaro.nitro.wcf.interfaces.AdminDataObjectInterface;
import com.raldaro.nitro.wcf.interfaces.exception.ValueNotSetException;
import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.datasource.wcfdo.TypeImpl;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * Saving existing users and groups.
 */
public class SecuritySaverTest
{
    @After
    public void clearService() throws Exception
    {
        securityServiceField().set(SecuritySaver.getInstance(), null);
        dataSourceField().set(SecuritySaver.getInstance(), null);
    }

    private static Field dataSourceField() throws Exception
    {
        Field field = AdminObjectSaver.class.getDeclaredField("mDataSource");
        field.setAccessible(true);
        return field;
    }

    private static Field securityServiceField() throws Exception
    {
        Field field = AdminObjectSaver.class.getDeclaredField("mSecurityService");
        field.setAccessible(true);
        return field;
    }

    /** An edited existing user "jdoe" whose password was set to the given one. */
    private static TemporaryEditableAdminDataObject passwordChange(String password)
    {
        final SecUser user = new SecUser("u-1", "jdoe", "<![HDATA[MD5$00", false, false, "A");
        final Map<String, Object> values = new HashMap<String, Object>();
        values.put("name", "jdoe");
        values.put("password", password);
        AdminDataObjectImpl source = new AdminDataObjectImpl(new TypeImpl("test", "SecurityUser", DataObject.class), (Object)null);
        return new TemporaryEditableAdminDataObject(source, "u-1")
        {
            @Override
            public Object get(String path, SpecificTimeRange timeRange)
            {
                return values.get(path);
            }

            @Override
            public Object getInstanceObject()
            {
                return user;
            }

            @Override
            public Set<String> getChangedProps()
            {
                return new HashSet<String>(Arrays.asList("password"));
            }
        };
    }

    @Test
    public void aNewPasswordOfAnExistingUserIsCheckedForLengthAndEmptiness() throws Exception
    {
        ISecurityService service = (ISecurityService)Proxy.newProxyInstance(ISecurityService.class.getClassLoader(),
            new Class<?>[] {ISecurityService.class}, (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "getMaxPasswordLength": return 16;
                    case "getMaxUsernameLength": return 15;
                    case "validatePassword":
                    case "validateUserPassword": return null;
                    case "forUpdate": return args[0];
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });
        securityServiceField().set(SecuritySaver.getInstance(), service);

        try
        {
            SecuritySaver.getInstance().saveData(passwordChange("Xk7#mQ2!vR9$tL4@w"));
            fail("a 17 character password was saved");
        }
        catch (PasswordTooLongException e)
        {
            assertEquals(16, e.getMaxPasswordLength());
        }
        try
        {
            SecuritySaver.getInstance().saveData(passwordChange(""));
            fail("an empty password was saved");
        }
        catch (ValueNotSetException e)
        {
            // expected
        }
    }

    /** An edited object of the given type over the instance, holding the values, with the given changed properties. */
    private static TemporaryEditableAdminDataObject edited(String typeName, final Object instance,
        final Map<String, Object> values, final String... changed)
    {
        AdminDataObjectImpl source = new AdminDataObjectImpl(new TypeImpl("test", typeName, DataObject.class), (Object)null);
        return new TemporaryEditableAdminDataObject(source, "r-1")
        {
            @Override
            public Object get(String path, SpecificTimeRange timeRange)
            {
                return values.get(path);
            }

            @Override
            public Object getInstanceObject()
            {
                return instance;
            }

            @Override
            public Set<String> getChangedProps()
            {
                return new HashSet<String>(Arrays.asList(changed));
            }
        };
    }

    private static List<AdminDataObjectInterface> references(Object... instances)
    {
        AdminDataObjectInterface[] objects = new AdminDataObjectInterface[instances.length];
        for (int i = 0; i < instances.length; i++)
        {
            objects[i] = edited("Reference", instances[i], new HashMap<String, Object>());
        }
        return Arrays.asList(objects);
    }

    /**
     * Installs a security service that hands back the given group or user and records what is stored or changed.
     * They are typed Object: Surefire scans the test class outside the fork, where a SecGroup (a java.security.acl.Group) cannot load.
     */
    private static void serve(final Object group, final Object user, final Map<String, Object> calls) throws Exception
    {
        ISecurityService service = (ISecurityService)Proxy.newProxyInstance(ISecurityService.class.getClassLoader(),
            new Class<?>[] {ISecurityService.class}, (proxy, method, args) -> {
                switch (method.getName())
                {
                    case "getMaxPasswordLength": return 16;
                    case "validatePassword":
                    case "validateUserPassword":
                    case "flagRolesUpdated": return null;
                    case "forUpdate": return args[0];
                    case "findGroupByName": return group;
                    case "findUserByName": return user;
                    case "storeGroup":
                    case "storeUser":
                    case "changeUserPassword": calls.put(method.getName(), args[args.length - 1]); return null;
                    default: throw new UnsupportedOperationException(method.getName());
                }
            });
        securityServiceField().set(SecuritySaver.getInstance(), service);
        // an admin data source over an empty home, which knows no admin types
        File home = Files.createTempDirectory("nitro-home").toFile();
        home.deleteOnExit();
        System.setProperty("jboss.home.dir", home.getPath());
        System.setProperty("jboss.server.home.dir", home.getPath());
        dataSourceField().set(SecuritySaver.getInstance(), new AdminDataSource("test", new HashMap<String, String>()));
    }

    @Test
    public void anExistingUserWithoutReferencesIsSavedWithItsNewPassword() throws Exception
    {
        SecUser user = new SecUser("u-1", "jdoe", "<![HDATA[MD5$00", false, false, "A");
        Map<String, Object> calls = new HashMap<String, Object>();
        serve(null, user, calls);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("name", "jdoe");
        values.put("password", "Xk7#mQ2!vR9$tL");

        SecuritySaver.getInstance().saveData(edited("SecurityUser", user, values, "password"));

        assertEquals("Xk7#mQ2!vR9$tL", calls.get("changeUserPassword"));
    }

    @Test
    public void anExistingGroupWithoutReferencesIsSaved() throws Exception
    {
        SecGroup group = new SecGroup("g-1", "ops", "Operators", "68a76cfa-ba4e-44fa-9de3-77d415efbe7c", false);
        group.setSecUsers(new HashSet<SecUser>(Arrays.asList(new SecUser("u-1", "alice", null, false, false, "A"))));
        group.setSecRoles(new HashSet<SecRole>(Arrays.asList(new SecRole("r-1", "Operator", "", false))));
        Map<String, Object> calls = new HashMap<String, Object>();
        serve(group, null, calls);
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("name", "ops");
        values.put("description", "Operators");

        SecuritySaver.getInstance().saveData(edited("SecurityGroup", group, values, "name"));

        assertNotNull("the group was not stored", calls.get("storeGroup"));
        assertEquals(1, group.getSecUsers().size());
        assertEquals(1, group.getSecRoles().size());
    }

    @Test
    public void changingAnExistingGroupsRolesKeepsItsMembersAndChangingItsMembersKeepsItsRoles() throws Exception
    {
        SecUser alice = new SecUser("u-1", "alice", null, false, false, "A");
        SecUser hidden = new SecUser("u-2", "__svc__", null, false, false, "A");
        SecRole operator = new SecRole("r-1", "Operator", "", false);
        SecRole reporter = new SecRole("r-2", "Reporter", "", false);
        SecGroup group = new SecGroup("g-1", "ops", "Operators", "68a76cfa-ba4e-44fa-9de3-77d415efbe7c", false);
        group.setSecUsers(new HashSet<SecUser>(Arrays.asList(alice, hidden)));
        group.setSecRoles(new HashSet<SecRole>(Arrays.asList(operator)));
        serve(group, null, new HashMap<String, Object>());
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("name", "ops");
        values.put("description", "Operators");
        Map<String, Object> links = new HashMap<String, Object>();
        links.put("security_users", references(alice));
        links.put("security_roles", references(operator, reporter));
        values.put("references", edited("SecurityGroupReferences", null, links, "security_roles"));

        SecuritySaver.getInstance().saveData(edited("SecurityGroup", group, values, "references"));

        assertEquals(new HashSet<SecUser>(Arrays.asList(alice, hidden)), group.getSecUsers());
        assertEquals(new HashSet<SecRole>(Arrays.asList(operator, reporter)), group.getSecRoles());

        SecUser bob = new SecUser("u-3", "bob", null, false, false, "A");
        links.put("security_users", references(alice, bob));
        links.put("security_roles", references(operator));
        values.put("references", edited("SecurityGroupReferences", null, links, "security_users"));

        SecuritySaver.getInstance().saveData(edited("SecurityGroup", group, values, "references"));

        assertEquals(new HashSet<SecUser>(Arrays.asList(alice, hidden, bob)), group.getSecUsers());
        assertEquals(new HashSet<SecRole>(Arrays.asList(operator, reporter)), group.getSecRoles());
    }
}
