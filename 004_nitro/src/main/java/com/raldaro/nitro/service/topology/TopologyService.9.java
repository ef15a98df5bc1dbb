package com.raldaro.nitro.service.topology;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import java.lang.reflect.Method;
import java.util.Map;

import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.cache.Fqn;

public class TopologyService extends AbstractNitrogenService
        implements TopologyServiceMBean, CoreSchemaConstants, NitrogenBroadcastingService, Advised {
    /**
     * Invocation wrapper that routes an intercepted cache insertion of a type back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class addTypeToCache_2846021252050509863 extends MethodInvocation implements Untransformable {
        // Fields hold the unpacked arguments the target is finally called with; setArguments keeps
        // them in step with the arguments array, so a write to only one of the two is not seen by
        // invokeNext or by getArguments.
        public Fqn arg0;
        public TopologyType arg1;
        public TopologyService typedTargetObject;
        public addTypeToCache_2846021252050509863(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public addTypeToCache_2846021252050509863(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public addTypeToCache_2846021252050509863(Interceptor[] interceptors) {
            super(interceptors);
        }
        // The no-argument constructor leaves interceptors unset, so invokeNext cannot run until a
        // chain is assigned.
        public addTypeToCache_2846021252050509863() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            // Casts throw ClassCastException if the array holds other types, and an array shorter
            // than two throws ArrayIndexOutOfBoundsException; null elements pass through.
            arg0 = (Fqn) args[0];
            arg1 = (TopologyType) args[1];
        }
        public Object[] getArguments() {
            // Marshalled arguments take priority: the superclass unpacks them and setArguments
            // refreshes the typed fields, so the fields never lag behind what was unmarshalled.
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            // Once built or set, the same array is returned on every call; callers that change its
            // elements change what getArguments returns later, but not the fields, until
            // setArguments is called.
            if(arguments != null) return (Object[])arguments;
            // Built lazily from the fields when neither marshalled nor explicit arguments exist;
            // the order must match setArguments, with index 0 for the Fqn and 1 for the type.
            arguments = new Object[2];
            arguments[0] = arg0;
            arguments[1] = arg1;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            // The target is reached only once every interceptor has called invokeNext; an
            // interceptor that returns without calling it skips the target and its return value is
            // used instead.
            if (currentInterceptor < interceptors.length) {
                try {
                    // Post-increment: the interceptor at the current index runs and sees the index
                    // already moved on, so its own invokeNext call reaches the next interceptor.
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    // Rewinds the position after the interceptor returns or throws, so an
                    // interceptor that calls invokeNext more than once, or a caller that reuses
                    // this invocation, starts again from the same interceptor.
                    currentInterceptor--;
                }
            }
            else {
                // Chain exhausted: calls the service's unadvised body with the fields, not the
                // arguments array, so changes an interceptor made through setArguments take effect
                // here.
                return typedTargetObject.com$quest$nitro$service$topology$TopologyService$addTypeToCache$aop(arg0, arg1);
            }
        }
        public Invocation copy() {
            // Uses the constructor that carries the method hash, both Method handles and the
            // advisor, so the copy dispatches to the same advised method.
            addTypeToCache_2846021252050509863 ti = new addTypeToCache_2846021252050509863(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            // The copy shares the arguments array, metadata, target and argument objects with this
            // invocation rather than duplicating them, so changes to their contents show in both;
            // the interceptor position is carried over so the copy resumes at the same point.
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            ti.arg1 = arg1;
            return ti;
        }
    }

    /**
     * Invocation wrapper that routes an intercepted post-commit update notification of a type back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class performUpdatePostCommit_3022410163657054215 extends MethodInvocation implements Untransformable {
        public String arg0;
        public TopologyType arg1;
        public TopologyService typedTargetObject;
        public performUpdatePostCommit_3022410163657054215(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public performUpdatePostCommit_3022410163657054215(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public performUpdatePostCommit_3022410163657054215(Interceptor[] interceptors) {
            super(interceptors);
        }
        public performUpdatePostCommit_3022410163657054215() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            // Index 0 must be a String and index 1 a TopologyType, in that order.
            arg0 = (String) args[0];
            arg1 = (TopologyType) args[1];
        }
        public Object[] getArguments() {
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            if(arguments != null) return (Object[])arguments;
            arguments = new Object[2];
            arguments[0] = arg0;
            arguments[1] = arg1;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            if (currentInterceptor < interceptors.length) {
                try {
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    currentInterceptor--;
                }
            }
            else {
                // The target returns nothing, so the chain's own result is always null once the
                // target is reached.
                typedTargetObject.com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop(arg0, arg1);
                return null;
            }
        }
        public Invocation copy() {
            performUpdatePostCommit_3022410163657054215 ti = new performUpdatePostCommit_3022410163657054215(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            ti.arg1 = arg1;
            return ti;
        }
    }

    /**
     * Invocation wrapper that routes an intercepted type expiry back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class expireType_9033994191616351789 extends MethodInvocation implements Untransformable {
        public TopologyType arg0;
        public TopologyService typedTargetObject;
        public expireType_9033994191616351789(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public expireType_9033994191616351789(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public expireType_9033994191616351789(Interceptor[] interceptors) {
            super(interceptors);
        }
        public expireType_9033994191616351789() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            arg0 = (TopologyType) args[0];
        }
        public Object[] getArguments() {
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            if(arguments != null) return (Object[])arguments;
            // Single-argument form: the array has length one and holds the type.
            arguments = new Object[1];
            arguments[0] = arg0;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            if (currentInterceptor < interceptors.length) {
                try {
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    currentInterceptor--;
                }
            }
            else {
                // Reaches the target through a static accessor method on the service instead of
                // calling it directly.
                return TopologyService.access$1(typedTargetObject, arg0);
            }
        }
        public Invocation copy() {
            expireType_9033994191616351789 ti = new expireType_9033994191616351789(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            return ti;
        }
    }

    /**
     * Invocation wrapper that routes an intercepted post-commit delete notification of a type back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class performDeletePostCommit_5932598004735535401 extends MethodInvocation implements Untransformable {
        public TopologyType arg0;
        public TopologyService typedTargetObject;
        public performDeletePostCommit_5932598004735535401(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public performDeletePostCommit_5932598004735535401(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public performDeletePostCommit_5932598004735535401(Interceptor[] interceptors) {
            super(interceptors);
        }
        public performDeletePostCommit_5932598004735535401() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            arg0 = (TopologyType) args[0];
        }
        public Object[] getArguments() {
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            if(arguments != null) return (Object[])arguments;
            arguments = new Object[1];
            arguments[0] = arg0;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            if (currentInterceptor < interceptors.length) {
                try {
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    currentInterceptor--;
                }
            }
            else {
                // Goes through a static accessor on the service; the chain returns null once the
                // target is reached.
                TopologyService.access$2(typedTargetObject, arg0);
                return null;
            }
        }
        public Invocation copy() {
            performDeletePostCommit_5932598004735535401 ti = new performDeletePostCommit_5932598004735535401(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            return ti;
        }
    }

    /**
     * Invocation wrapper that routes an intercepted cache node creation back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class createCacheNode_7495759204021590808 extends MethodInvocation implements Untransformable {
        public Fqn arg0;
        public TopologyService typedTargetObject;
        public createCacheNode_7495759204021590808(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public createCacheNode_7495759204021590808(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public createCacheNode_7495759204021590808(Interceptor[] interceptors) {
            super(interceptors);
        }
        public createCacheNode_7495759204021590808() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            // Index 0 must be an Fqn; a longer array is accepted and the extra elements are
            // ignored.
            arg0 = (Fqn) args[0];
        }
        public Object[] getArguments() {
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            if(arguments != null) return (Object[])arguments;
            arguments = new Object[1];
            arguments[0] = arg0;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            if (currentInterceptor < interceptors.length) {
                try {
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    currentInterceptor--;
                }
            }
            else {
                // Goes through a static accessor; the chain returns null once the target is
                // reached.
                TopologyService.access$3(typedTargetObject, arg0);
                return null;
            }
        }
        public Invocation copy() {
            createCacheNode_7495759204021590808 ti = new createCacheNode_7495759204021590808(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            return ti;
        }
    }

    /**
     * Invocation wrapper that routes an intercepted update finalization back to the service.
     */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public static class finalizeUpdate_6772959986397218355 extends MethodInvocation implements Untransformable {
        public TopologyObject arg0;
        // Raw Map, so its key and value types are not checked here; the cast in setArguments only
        // checks that it is a Map.
        public Map arg1;
        public TopologyService typedTargetObject;
        public finalizeUpdate_6772959986397218355(MethodInfo info, Interceptor[] interceptors) {
            super(info, interceptors);
        }
        public finalizeUpdate_6772959986397218355(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor) {
            super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
        public finalizeUpdate_6772959986397218355(Interceptor[] interceptors) {
            super(interceptors);
        }
        public finalizeUpdate_6772959986397218355() {
            super();
        }
        public void setArguments(Object[] args) {
            arguments = args;
            arg0 = (TopologyObject) args[0];
            arg1 = (Map) args[1];
        }
        public Object[] getArguments() {
            if(marshalledArguments != null)
            {
               Object[] objects = super.getArguments();
               setArguments(objects);
               return objects;
            }
            if(arguments != null) return (Object[])arguments;
            arguments = new Object[2];
            arguments[0] = arg0;
            arguments[1] = arg1;
            return arguments;
        }
        // Runs the next interceptor in the chain, or the target method once the chain is exhausted.
        public Object invokeNext() throws Throwable {
            if (currentInterceptor < interceptors.length) {
                try {
                    return interceptors[currentInterceptor++].invoke(this);
                }
                finally {
                    currentInterceptor--;
                }
            }
            else {
                // Returns whatever the unadvised finalizeUpdate body returns, unless an
                // interceptor short-circuits the chain.
                return typedTargetObject.com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(arg0, arg1);
            }
        }
        public Invocation copy() {
            finalizeUpdate_6772959986397218355 ti = new finalizeUpdate_6772959986397218355(this.interceptors, this.methodHash, super.advisedMethod, super.unadvisedMethod, this.advisor);
            ti.arguments = this.arguments;
            ti.metadata = this.metadata;
            ti.currentInterceptor = this.currentInterceptor;
            ti.instanceResolver = this.instanceResolver;
            ti.typedTargetObject = typedTargetObject;
            ti.targetObject = targetObject;
            ti.arg0 = arg0;
            ti.arg1 = arg1;
            return ti;
        }
    }
}
