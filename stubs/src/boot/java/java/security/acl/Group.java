// Stand-in for the interface java.security.acl.Group of the Java SE API (removed from the JDK in
// version 14): a principal that holds other principals. The security entities (SecGroup), the
// login modules and the JBoss security stand-ins implement it. It is built into a jar of its own
// (stubs/target/stubs-<version>-acl.jar) that bin/server, bin/tool and the tests put on the boot
// class path with -Xbootclasspath/a, since a java.* class loads from the boot loader only.
package java.security.acl;

import java.security.Principal;
import java.util.Enumeration;

public interface Group extends Principal {

    /** Adds the principal; false when it was a member already. */
    boolean addMember(Principal user);

    /** Removes the principal; false when it was no member. */
    boolean removeMember(Principal user);

    boolean isMember(Principal member);

    Enumeration<? extends Principal> members();
}
