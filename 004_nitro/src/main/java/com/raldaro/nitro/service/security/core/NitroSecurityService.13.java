package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.DeploymentSupport;
import com.raldaro.nitro.service.security.auth.SecGroup;
import com.raldaro.nitro.service.security.auth.SecRole;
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

public class NitroSecurityService extends AbstractNitrogenService implements NitroSecurityServiceMBean,
        DeploymentSupport, NotificationListener, Advised {

    /**
     * Carries one call to disableUser through the interceptor chain, holding the SecUser argument
     * both in arg0 and in the inherited arguments array. The other nested classes below follow the
     * same pattern for their own method and argument type.
     */
    public static class  disableUser_4428880323967307457 extends MethodInvocation implements Untransformable
    {
        
        /**
         * The target that receives the call once every interceptor has run. It must be set before
         * the chain ends, or invokeNext throws a NullPointerException.
         */
        public  NitroSecurityService typedTargetObject;
        /**
         * This typed copy of arguments[0] is what reaches the target. setArguments and
         * getArguments keep the two in step.
         */
        public  SecUser  arg0; 

        
        public disableUser_4428880323967307457(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public disableUser_4428880323967307457(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public disableUser_4428880323967307457(Interceptor[] interceptors){ super(interceptors); }
    	/**
    	 * A no-argument construction leaves interceptors unset, so invokeNext cannot run until the
    	 * fields are filled in.
    	 */
    	public disableUser_4428880323967307457(){}
    	/**
    	 * Advances to the next interceptor. The index is raised before the call and lowered in
    	 * finally, so after the call returns or throws, this invocation points at the same
    	 * interceptor again. An interceptor can therefore call invokeNext more than once and get
    	 * the rest of the chain each time. With three interceptors, the index goes 0, 1, 2, and at
    	 * 3 the target is called.
    	 */
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		// Past the last interceptor, the call reaches the target's $aop method with the
    		// current arg0. The target method returns nothing, so the chain sees null.
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$disableUser$aop(arg0);return null;
    	}
    	/**
    	 * Replaces the whole argument array and re-reads arg0 from it. An empty array throws
    	 * ArrayIndexOutOfBoundsException. An element of the wrong type throws ClassCastException
    	 * before the target is ever reached.
    	 */
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(SecUser)args[0];}
    	public java.lang.Object[] getArguments(){
			// Marshalled arguments take precedence. They are unpacked through the superclass and
			// fed back through setArguments, so arg0 matches what will actually be passed.
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		// The array is built only once, from arg0. After that the same array is returned, so a
    		// later direct change to arg0 does not show up here. Changes should go through
    		// setArguments instead.
    		if(this.arguments != null){return (Object[]) this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        /**
         * The copy is shallow. It shares the arguments array, metadata and target with this
         * invocation. It also takes over currentInterceptor, so it resumes the chain at the same
         * point rather than from the start.
         */
        public Invocation  copy()
    	{
    		disableUser_4428880323967307457 inv = new  disableUser_4428880323967307457(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }
    
    
    /**
     * Same structure as disableUser_4428880323967307457, for askUserToChangePwdAtNextLogon with a
     * SecUser argument.
     */
    public static class  askUserToChangePwdAtNextLogon_N4823522945347404526 extends MethodInvocation implements Untransformable
    {
        
        public  NitroSecurityService typedTargetObject;
        public  SecUser  arg0; 

        
        public askUserToChangePwdAtNextLogon_N4823522945347404526(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public askUserToChangePwdAtNextLogon_N4823522945347404526(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public askUserToChangePwdAtNextLogon_N4823522945347404526(Interceptor[] interceptors){ super(interceptors); }
    	public askUserToChangePwdAtNextLogon_N4823522945347404526(){}
    	/**
    	 * Raise, call, then lower in finally, as in disableUser_4428880323967307457, so repeated
    	 * calls from one interceptor each see the rest of the chain.
    	 */
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		// The target method returns nothing, so the chain's result is null.
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$askUserToChangePwdAtNextLogon$aop(arg0);return null;
    	}
    	/**
    	 * The cast to SecUser fails fast on a wrong argument type.
    	 */
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(SecUser)args[0];}
    	public java.lang.Object[] getArguments(){
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		if(this.arguments != null){return (Object[]) this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        public Invocation  copy()
    	{
    		askUserToChangePwdAtNextLogon_N4823522945347404526 inv = new  askUserToChangePwdAtNextLogon_N4823522945347404526(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }
    
    
    /**
     * Same structure as disableUser_4428880323967307457, for unlockUser with a SecUser argument.
     */
    public static class  unlockUser_N6656414612705889783 extends MethodInvocation implements Untransformable
    {
        
        public  NitroSecurityService typedTargetObject;
        public  SecUser  arg0; 

        
        public unlockUser_N6656414612705889783(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public unlockUser_N6656414612705889783(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public unlockUser_N6656414612705889783(Interceptor[] interceptors){ super(interceptors); }
    	public unlockUser_N6656414612705889783(){}
    	/**
    	 * The finally block restores the interceptor index even when an interceptor throws.
    	 */
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$unlockUser$aop(arg0);return null;
    	}
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(SecUser)args[0];}
    	public java.lang.Object[] getArguments(){
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		// The array is built lazily from arg0 only when nothing was set before.
    		if(this.arguments != null){return (Object[]) this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        public Invocation  copy()
    	{
    		unlockUser_N6656414612705889783 inv = new  unlockUser_N6656414612705889783(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }
    
    
    /**
     * Same structure as disableUser_4428880323967307457, except that the single argument is a
     * String user name rather than a SecUser.
     */
    public static class  unlockUserByName_N2756062388700132160 extends MethodInvocation implements Untransformable
    {
        
        public  NitroSecurityService typedTargetObject;
        public  String  arg0; 

        
        public unlockUserByName_N2756062388700132160(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public unlockUserByName_N2756062388700132160(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public unlockUserByName_N2756062388700132160(Interceptor[] interceptors){ super(interceptors); }
    	public unlockUserByName_N2756062388700132160(){}
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$unlockUserByName$aop(arg0);return null;
    	}
    	/**
    	 * Only a String is accepted at index 0. Any other type throws ClassCastException here.
    	 */
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(java.lang.String)args[0];}
    	public java.lang.Object[] getArguments(){
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		if(this.arguments != null){return (Object[]) this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        public Invocation  copy()
    	{
    		// The copy shares the arguments array, so a change made through one invocation's array
    		// is seen by the other.
    		unlockUserByName_N2756062388700132160 inv = new  unlockUserByName_N2756062388700132160(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }
    
    
    /**
     * Same structure as disableUser_4428880323967307457, for deleteGroup with a SecGroup argument.
     */
    public static class  deleteGroup_N8240351495649487342 extends MethodInvocation implements Untransformable
    {
        
        public  NitroSecurityService typedTargetObject;
        public  SecGroup  arg0; 

        
        public deleteGroup_N8240351495649487342(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public deleteGroup_N8240351495649487342(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public deleteGroup_N8240351495649487342(Interceptor[] interceptors){ super(interceptors); }
    	public deleteGroup_N8240351495649487342(){}
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$deleteGroup$aop(arg0);return null;
    	}
    	/**
    	 * The cast to SecGroup fails fast on a wrong argument type.
    	 */
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(SecGroup)args[0];}
    	public java.lang.Object[] getArguments(){
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		if(this.arguments != null){return (Object[]) this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        public Invocation  copy()
    	{
    		// The copy continues from the current interceptor position, not from the first
    		// interceptor.
    		deleteGroup_N8240351495649487342 inv = new  deleteGroup_N8240351495649487342(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }
    
    
    /**
     * Same structure as disableUser_4428880323967307457, for deleteRole with a SecRole argument.
     */
    public static class  deleteRole_423329992119219506 extends MethodInvocation implements Untransformable
    {
        
        public  NitroSecurityService typedTargetObject;
        public  SecRole  arg0; 

        
        public deleteRole_423329992119219506(MethodInfo info,Interceptor[] interceptors){super(info,interceptors);}
        public deleteRole_423329992119219506(Interceptor[] interceptors, long hash, Method advisedMethod, Method unadvisedMethod, Advisor advisor){
        	super(interceptors, hash, advisedMethod, unadvisedMethod, advisor);
        }
    	public deleteRole_423329992119219506(Interceptor[] interceptors){ super(interceptors); }
    	public deleteRole_423329992119219506(){}
    	public java.lang.Object invokeNext() throws java.lang.Throwable {  
    		if(currentInterceptor<interceptors.length){
                	try {
                		return interceptors[currentInterceptor++].invoke(this);
                	} finally {
                		currentInterceptor--;
                	}
            }
    		typedTargetObject.com$quest$nitro$service$security$core$NitroSecurityService$deleteRole$aop(arg0);return null;
    	}
    	/**
    	 * The cast to SecRole fails fast on a wrong argument type.
    	 */
    	public void setArguments(java.lang.Object[] args){ this.arguments = args; this.arg0 =(SecRole)args[0];}
    	public java.lang.Object[] getArguments(){
			// Marshalled arguments win over any array already held, and they refresh arg0.
			if(this.marshalledArguments != null)
   			{
   				java.lang.Object[] args = super.getArguments();
       			setArguments(args);
       			return args;
    		}
    		if(this.arguments != null){return (Object[]) this.arguments;} else {this.arguments = new Object[1];} 
    		this.arguments[0] = arg0;
            return this.arguments;
        }
        public Invocation  copy()
    	{
    		deleteRole_423329992119219506 inv = new  deleteRole_423329992119219506(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod,this.advisor);
    		inv.arguments = arguments;
    		 inv.metadata = metadata;
    		 inv.currentInterceptor = currentInterceptor;
    		 inv.instanceResolver = instanceResolver;
    		 inv.typedTargetObject = typedTargetObject;
    		 inv.targetObject = targetObject;
    		 inv.arg0 = arg0;
    		return inv;
    	}
    }
    
    
}
