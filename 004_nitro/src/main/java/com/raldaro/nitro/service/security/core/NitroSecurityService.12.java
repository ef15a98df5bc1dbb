package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.security.auth.SecUser;
import java.lang.reflect.Method;
import javax.management.NotificationListener;
import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.InvocationBase;
import org.jboss.aop.joinpoint.MethodInvocation;

// Invocation wrapper classes that route calls to the user, group, role and delete
// operations through the AOP interceptor chain.
public class NitroSecurityService extends AbstractNitrogenService implements NitroSecurityServiceMBean,
        DeploymentSupport, NotificationListener, Advised {

    /**
     * One invocation object per call to storeUser; it carries the single SecUser argument through
     * the interceptor chain and finally calls the storeUser$aop method on typedTargetObject.
     */
    public static class storeUser_N6879655514124520865 extends MethodInvocation implements Untransformable {
        public SecUser arg0;
        public NitroSecurityService typedTargetObject;

        public storeUser_N6879655514124520865(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public storeUser_N6879655514124520865(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public storeUser_N6879655514124520865(Interceptor[] interceptors) {
            super(interceptors);
        }

        public storeUser_N6879655514124520865() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            // While interceptors remain, hand control to the next one; currentInterceptor is
            // advanced before the call so that interceptor's own invokeNext reaches the following
            // entry.
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    // Restoring the index in finally, even when an interceptor throws, keeps the
                    // invocation reusable: an interceptor may call invokeNext again, and a copy
                    // taken afterwards sees the position it expects.
                    --this.currentInterceptor;
                }

            } else {
                // Past the last interceptor the target method runs; it returns nothing, so the
                // chain result is null. typedTargetObject must be set before this point or this
                // line throws a NullPointerException.
                this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$storeUser$aop(this.arg0);
                return null;
            }
            return result;
        }

        /**
         * The array is kept as given and arg0 is refreshed from it, so later invokeNext calls use
         * the values an interceptor substituted. The array needs at least one element and element
         * 0 must be a SecUser or null, or a ClassCastException follows.
         */
        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (SecUser) arguments[0];
        }

        public Object[] getArguments() {
            // Marshalled arguments win: they are unpacked by the base class and pushed through
            // setArguments so the typed field matches what is returned.
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return (Object[]) this.arguments;
            } else {
                // With no array yet, one is built lazily from the typed field and cached, so
                // repeated calls return the same array.
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        /**
         * The copy shares the arguments and metadata references rather than cloning them, and
         * keeps the current interceptor position, so it resumes the chain from the same point as
         * this invocation.
         */
        public Invocation copy() {
            storeUser_N6879655514124520865 invocation = new storeUser_N6879655514124520865(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Same pattern as the storeUser invocation, but the target is the storeUserFast$aop method; it
     * also returns null because the target returns nothing.
     */
    public static class storeUserFast_6508008605078731614 extends MethodInvocation implements Untransformable {
        public SecUser arg0;
        public NitroSecurityService typedTargetObject;

        public storeUserFast_6508008605078731614(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public storeUserFast_6508008605078731614(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public storeUserFast_6508008605078731614(Interceptor[] interceptors) {
            super(interceptors);
        }

        public storeUserFast_6508008605078731614() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }

            } else {
                this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$storeUserFast$aop(this.arg0);
                return null;
            }
            return result;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (SecUser) arguments[0];
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return (Object[]) this.arguments;
            } else {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        public Invocation copy() {
            storeUserFast_6508008605078731614 invocation = new storeUserFast_6508008605078731614(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }

    /**
     * Invocation for createUser with four String and three boolean arguments; unlike the store and
     * delete variants, the target's return value becomes the chain result.
     */
    public static class createUser_5723043485958157541 extends MethodInvocation implements Untransformable {
        public String arg0;
        public String arg1;
        public String arg2;
        public String arg3;
        public boolean arg4;
        public boolean arg5;
        public boolean arg6;
        public NitroSecurityService typedTargetObject;

        public createUser_5723043485958157541(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public createUser_5723043485958157541(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public createUser_5723043485958157541(Interceptor[] interceptors) {
            super(interceptors);
        }

        public createUser_5723043485958157541() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }

            } else {
                // The last link returns the target's result directly, so any result an interceptor
                // reads from invokeNext is this value.
                return this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$createUser$aop(this.arg0,
                        this.arg1, this.arg2, this.arg3, this.arg4, this.arg5,
                        this.arg6);
            }
            return result;
        }

        /**
         * Positions 4 to 6 must hold non-null Boolean values; a null throws a NullPointerException
         * on unboxing, and any other type throws a ClassCastException. The array needs at least
         * seven elements.
         */
        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
            this.arg1 = (String) arguments[1];
            this.arg2 = (String) arguments[2];
            this.arg3 = (String) arguments[3];
            this.arg4 = ((Boolean) arguments[4]).booleanValue();
            this.arg5 = ((Boolean) arguments[5]).booleanValue();
            this.arg6 = ((Boolean) arguments[6]).booleanValue();
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return (Object[]) this.arguments;
            } else {
                // Booleans are boxed into a fresh seven-element array in the order the target
                // method takes them, for example "a", "b", "c", "d", true, false, true.
                this.arguments = new Object[7];
                this.arguments[0] = this.arg0;
                this.arguments[1] = this.arg1;
                this.arguments[2] = this.arg2;
                this.arguments[3] = this.arg3;
                this.arguments[4] = new Boolean(this.arg4);
                this.arguments[5] = new Boolean(this.arg5);
                this.arguments[6] = new Boolean(this.arg6);
                return this.arguments;
            }
        }

        /**
         * All seven typed fields are copied along with the shared array, so the copy can call the
         * target without unpacking the array again.
         */
        public Invocation copy() {
            createUser_5723043485958157541 invocation = new createUser_5723043485958157541(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            invocation.arg1 = this.arg1;
            invocation.arg2 = this.arg2;
            invocation.arg3 = this.arg3;
            invocation.arg4 = this.arg4;
            invocation.arg5 = this.arg5;
            invocation.arg6 = this.arg6;
            return invocation;
        }
    }

    /**
     * Invocation for createGroup with three String arguments and one boolean; the target's return
     * value is passed back up the chain.
     */
    public static class createGroup_5946023712923846195 extends MethodInvocation implements Untransformable {
        public String arg0;
        public String arg1;
        public String arg2;
        public boolean arg3;
        public NitroSecurityService typedTargetObject;

        public createGroup_5946023712923846195(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public createGroup_5946023712923846195(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public createGroup_5946023712923846195(Interceptor[] interceptors) {
            super(interceptors);
        }

        public createGroup_5946023712923846195() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }

            } else {
                return this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$createGroup$aop(this.arg0,
                        this.arg1, this.arg2, this.arg3);
            }
            return result;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
            this.arg1 = (String) arguments[1];
            this.arg2 = (String) arguments[2];
            // Element 3 must be a non-null Boolean, or unboxing fails.
            this.arg3 = ((Boolean) arguments[3]).booleanValue();
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return (Object[]) this.arguments;
            } else {
                // The four-element array mirrors the typed fields, with the boolean boxed in the
                // last slot.
                this.arguments = new Object[4];
                this.arguments[0] = this.arg0;
                this.arguments[1] = this.arg1;
                this.arguments[2] = this.arg2;
                this.arguments[3] = new Boolean(this.arg3);
                return this.arguments;
            }
        }

        public Invocation copy() {
            createGroup_5946023712923846195 invocation = new createGroup_5946023712923846195(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            invocation.arg1 = this.arg1;
            invocation.arg2 = this.arg2;
            invocation.arg3 = this.arg3;
            return invocation;
        }
    }

    /**
     * Invocation for createRole; its layout matches createGroup, with three Strings and a boolean,
     * and it returns the target's result.
     */
    public static class createRole_7187947474444675012 extends MethodInvocation implements Untransformable {
        public String arg0;
        public String arg1;
        public String arg2;
        public boolean arg3;
        public NitroSecurityService typedTargetObject;

        public createRole_7187947474444675012(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public createRole_7187947474444675012(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public createRole_7187947474444675012(Interceptor[] interceptors) {
            super(interceptors);
        }

        public createRole_7187947474444675012() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }

            } else {
                return this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$createRole$aop(this.arg0,
                        this.arg1, this.arg2, this.arg3);
            }
            return result;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            this.arg0 = (String) arguments[0];
            this.arg1 = (String) arguments[1];
            this.arg2 = (String) arguments[2];
            // Element 3 must be a non-null Boolean, or unboxing fails.
            this.arg3 = ((Boolean) arguments[3]).booleanValue();
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return (Object[]) this.arguments;
            } else {
                // The four-element array mirrors the typed fields, with the boolean boxed in the
                // last slot.
                this.arguments = new Object[4];
                this.arguments[0] = this.arg0;
                this.arguments[1] = this.arg1;
                this.arguments[2] = this.arg2;
                this.arguments[3] = new Boolean(this.arg3);
                return this.arguments;
            }
        }

        public Invocation copy() {
            createRole_7187947474444675012 invocation = new createRole_7187947474444675012(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            invocation.arg1 = this.arg1;
            invocation.arg2 = this.arg2;
            invocation.arg3 = this.arg3;
            return invocation;
        }
    }

    /**
     * Invocation for deleteUser carrying one SecUser; the target returns nothing, so the chain's
     * final result is null.
     */
    public static class deleteUser_6749034362100667992 extends MethodInvocation implements Untransformable {
        public SecUser arg0;
        public NitroSecurityService typedTargetObject;

        public deleteUser_6749034362100667992(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }

        public deleteUser_6749034362100667992(Interceptor[] interceptors, long methodHash, Method advisedMethod,
                Method unadvisedMethod, Advisor advisor) {
            super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
        }

        public deleteUser_6749034362100667992(Interceptor[] interceptors) {
            super(interceptors);
        }

        public deleteUser_6749034362100667992() {
        }

        public Object invokeNext() throws Throwable {
            Object result = null;
            if (this.currentInterceptor < this.interceptors.length) {
                try {
                    result = this.interceptors[this.currentInterceptor++].invoke(this);
                } finally {
                    --this.currentInterceptor;
                }

            } else {
                // typedTargetObject must be set here; the shared targetObject field is not
                // consulted on this path.
                this.typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$deleteUser$aop(this.arg0);
                return null;
            }
            return result;
        }

        public void setArguments(Object[] arguments) {
            this.arguments = arguments;
            // Element 0 must be a SecUser or null, otherwise a ClassCastException is thrown.
            this.arg0 = (SecUser) arguments[0];
        }

        public Object[] getArguments() {
            if (this.marshalledArguments != null) {
                Object[] unmarshalled = super.getArguments();
                this.setArguments(unmarshalled);
                return unmarshalled;
            } else if (this.arguments != (Object[]) null) {
                return (Object[]) this.arguments;
            } else {
                this.arguments = new Object[1];
                this.arguments[0] = this.arg0;
                return this.arguments;
            }
        }

        public Invocation copy() {
            deleteUser_6749034362100667992 invocation = new deleteUser_6749034362100667992(this.interceptors,
                    this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
            invocation.arguments = this.arguments;
            invocation.metadata = this.metadata;
            invocation.currentInterceptor = this.currentInterceptor;
            invocation.instanceResolver = this.instanceResolver;
            invocation.typedTargetObject = this.typedTargetObject;
            invocation.targetObject = this.targetObject;
            invocation.arg0 = this.arg0;
            return invocation;
        }
    }
}
