package com.raldaro.nitro.service.topology;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.ClassAdvisor;
import org.jboss.aop.ClassInstanceAdvisor;
import org.jboss.aop.JoinPointInfo;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.aspects.tx.Tx;
import org.jboss.aspects.tx.TxType;
import org.jboss.cache.CacheException;
import org.jboss.cache.Fqn;

/**
 * Implements Advised, so the AOP runtime can attach per-instance aspects that each wrapper method
 * checks through _getInstanceAdvisor.
 */
public class TopologyService extends AbstractNitrogenService implements TopologyServiceMBean, CoreSchemaConstants, NitrogenBroadcastingService, Advised
{
   /**
    * Shared by every instance as the advisor for each invocation. The wrappers assume it is set
    * before any of them runs.
    */
   private static ClassAdvisor aop$classAdvisor$aop;
   private static WeakReference aop$MethodInfo_expireType9033994191616351789;
   private static WeakReference aop$MethodInfo_performDeletePostCommit5932598004735535401;
   private static WeakReference aop$MethodInfo_createCacheNode7495759204021590808;
   private static WeakReference aop$MethodInfo_finalizeUpdate6772959986397218355;
   private static WeakReference aop$MethodInfo_addObjectToCache_N_6473880405244491446;
   private static WeakReference aop$MethodInfo_performUpdatePostCommit_N_3970704708697408775;
   private static WeakReference aop$MethodInfo_expireObjects5994495120228902566;
   private static WeakReference aop$MethodInfo_performDeletePostCommit_N_1891794778987047033;
   private static WeakReference aop$MethodInfo_performTransactionalAction6433042066333990826;
   private static WeakReference aop$MethodInfo_addOrUpdateProperty3861318300788006914;

   /**
    * An action that runs inside a transaction, paired with follow-up work meant for after commit.
    * performAction yields the result; performPostCommitActions returns nothing.
    */
   private abstract class TransactionAwareAction<T>
   {
      public abstract T performAction();
      public abstract void performPostCommitActions();

   }

   @Tx(TxType.REQUIRED)
   private TopologyType expireType(TopologyType type) throws CacheException {
      try
      {
         expireType_9033994191616351789 invocation = null;
         // The MethodInfo is held through a WeakReference. If it has been collected, get() returns
         // null and the cast to JoinPointInfo on the next use throws NullPointerException, which
         // rethrow$ passes on.
         MethodInfo info = (MethodInfo)aop$MethodInfo_expireType9033994191616351789.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         // Fast path: with no class-level interceptors and no per-instance aspects, the method
         // body is called directly and no invocation object is allocated. The @Tx(REQUIRED)
         // behaviour then depends only on whatever interceptors are bound, so an empty chain means
         // no transaction handling at this call.
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
            return com$quest$nitro$service$topology$TopologyService$expireType$aop(type);

         // Per-instance aspects are merged with the class-level chain. The instance advisor
         // receives the class array, which may be null, and returns the array to run.
         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new expireType_9033994191616351789(info, interceptors);
         invocation.arg0 = type;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         // invokeNext runs each interceptor in order and ends in the method body. Its Object
         // result is cast back to the declared return type, so an interceptor that replaces the
         // result must return a TopologyType.
         Object result = invocation.invokeNext();
         return (TopologyType) result;

      }
      catch (Throwable ex)
      {
         // Every Throwable, including checked ones not in the throws clause, reaches the caller
         // unwrapped.
         throw rethrow$(ex);
      }
   }
   public static class insertTypeProxies_N2553433553809319103 extends MethodInvocation implements Untransformable
   {

      public TopologyType arg0;
      public TopologyService typedTargetObject;

      public insertTypeProxies_N2553433553809319103(Interceptor[] interceptors, long l, Method method, Method method1, Advisor advisor)
      {
         super(interceptors, l, method, method1, advisor);
      }
      public insertTypeProxies_N2553433553809319103(Interceptor[] interceptors)
      {
         super(interceptors);
      }
      public insertTypeProxies_N2553433553809319103()
      {
      }
      public insertTypeProxies_N2553433553809319103(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }
      public Object invokeNext() throws Throwable
      {
         if (currentInterceptor < interceptors.length)
         {

            try
            {
               return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
               // Decrementing in finally restores the chain position after the interceptor returns
               // or throws. An interceptor that calls invokeNext more than once, such as a retry,
               // resumes from the same next interceptor each time instead of skipping past the
               // end.
               currentInterceptor--;
            }
         }

         // Reached only once every interceptor has run. The target method returns void, so the
         // invocation reports null as its result.
         typedTargetObject.com$quest$nitro$service$topology$TopologyService$insertTypeProxies$aop(arg0);
         return null;

      }
      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         // The array must hold a TopologyType at index 0. Any other type throws
         // ClassCastException, and an empty array throws ArrayIndexOutOfBoundsException.
         arg0 = (TopologyType)arguments[0];
      }

      public Object[] getArguments()
      {

         // Once the arguments are marshalled, the superclass decodes them. Feeding them back
         // through setArguments keeps arg0 matching the array that is returned.
         if (marshalledArguments != null)
         {
            Object[] args = super.getArguments();
            setArguments(args);
            return args;

         }
         // The array is built lazily from arg0 and then cached. Later calls return the same array,
         // so a caller that edits it without going through setArguments leaves arg0 stale.
         if (this.arguments != null) return (Object[])arguments;

         this.arguments = new Object[1];
         this.arguments[0] = arg0;
         return this.arguments;
      }

      public Invocation copy()
      {
         // The copy shares the arguments array, metadata and target with this invocation rather
         // than duplicating them. Edits to the shared array through one are visible through the
         // other. The copy also resumes at the current chain position.
         insertTypeProxies_N2553433553809319103 copy = new insertTypeProxies_N2553433553809319103(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         copy.arguments = this.arguments;
         copy.metadata = this.metadata;
         copy.currentInterceptor = this.currentInterceptor;
         copy.instanceResolver = this.instanceResolver;
         copy.typedTargetObject = this.typedTargetObject;
         copy.targetObject = this.targetObject;
         copy.arg0 = this.arg0;
         return copy;
      }
   }

   /**
    * NOTSUPPORTED keeps this post-commit work outside the caller's transaction. A failure here
    * therefore cannot roll back the changes that were already committed.
    */
   @Tx(TxType.NOTSUPPORTED)
   private void performDeletePostCommit(TopologyType type) {
      try
      {
         performDeletePostCommit_5932598004735535401 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_performDeletePostCommit5932598004735535401.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         // Void variant of the same fast path: call the body directly and return without building
         // an invocation.
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
         {
            com$quest$nitro$service$topology$TopologyService$performDeletePostCommit$aop(type);
            return;
         }
         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new performDeletePostCommit_5932598004735535401(info, interceptors);
         invocation.arg0 = type;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         invocation.invokeNext();

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }

   @Tx(TxType.NOTSUPPORTED)
   private void createCacheNode(Fqn nodeKey) {
      try
      {
         createCacheNode_7495759204021590808 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_createCacheNode7495759204021590808.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
         {
            com$quest$nitro$service$topology$TopologyService$createCacheNode$aop(nodeKey);
            return;
         }
         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new createCacheNode_7495759204021590808(info, interceptors);
         invocation.arg0 = nodeKey;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         invocation.invokeNext();

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }

   @Tx(TxType.REQUIRED)
   protected String finalizeUpdate(TopologyObject object, Map properties) throws CacheException {
      try
      {
         finalizeUpdate_6772959986397218355 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_finalizeUpdate6772959986397218355.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
         {
            String result = com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(object, properties);
            return result;
         }
         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new finalizeUpdate_6772959986397218355(info, interceptors);
         invocation.arg0 = object;
         invocation.arg1 = properties;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);


         // The interceptor chain may return a different object, so the result is cast back to
         // String.
         Object result = invocation.invokeNext();
         return (String) result;

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }

   @Tx(TxType.REQUIRED)
   protected String addObjectToCache(Fqn key, TopologyObject object) throws CacheException {
      try
      {
         addObjectToCache_N6473880405244491446 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_addObjectToCache_N_6473880405244491446.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
            return com$quest$nitro$service$topology$TopologyService$addObjectToCache$aop(key, object);

         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new addObjectToCache_N6473880405244491446(info, interceptors);
         invocation.arg0 = key;
         invocation.arg1 = object;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         Object result = invocation.invokeNext();
         return (String) result;

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }

   @Tx(TxType.NOTSUPPORTED)
   protected void performUpdatePostCommit(TopologyObject object, String name, Map properties) {
      try
      {
         performUpdatePostCommit_N3970704708697408775 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_performUpdatePostCommit_N_3970704708697408775.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
         {
            com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop(object, name, properties);
            return;
         }
         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new performUpdatePostCommit_N3970704708697408775(info, interceptors);
         invocation.arg0 = object;
         invocation.arg1 = name;
         invocation.arg2 = properties;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         invocation.invokeNext();

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }

   @Tx(TxType.REQUIRED)
   private Set expireObjects(Set objectSet, Timestamp endTime) throws CacheException {
      try
      {
         expireObjects_5994495120228902566 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_expireObjects5994495120228902566.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
            return com$quest$nitro$service$topology$TopologyService$expireObjects$aop(objectSet, endTime);

         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new expireObjects_5994495120228902566(info, interceptors);
         invocation.arg0 = objectSet;
         invocation.arg1 = endTime;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         Object result = invocation.invokeNext();
         return (Set) result;

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }

   /**
    * Overload of the single-type performDeletePostCommit that takes a set. It has its own
    * MethodInfo and invocation class, so interceptors are bound to each overload separately.
    */
   @Tx(TxType.NOTSUPPORTED)
   private void performDeletePostCommit(Set objectSet) {
      try
      {
         performDeletePostCommit_N1891794778987047033 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_performDeletePostCommit_N_1891794778987047033.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
         {
            com$quest$nitro$service$topology$TopologyService$performDeletePostCommit$aop(objectSet);
            return;
         }
         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new performDeletePostCommit_N1891794778987047033(info, interceptors);
         invocation.arg0 = objectSet;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         invocation.invokeNext();

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }

   /**
    * REQUIRED joins the caller's transaction or starts a new one around the action.
    */
   @Tx(TxType.REQUIRED)
   private Object performTransactionalAction(TransactionAwareAction action) {
      try
      {
         performTransactionalAction_6433042066333990826 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_performTransactionalAction6433042066333990826.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
            return com$quest$nitro$service$topology$TopologyService$performTransactionalAction$aop(action);

         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new performTransactionalAction_6433042066333990826(info, interceptors);
         invocation.arg0 = action;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         Object result = invocation.invokeNext();
         // This cast is a no-op; the result passes through exactly as the chain returned it.
         return (Object) result;

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }

   /**
    * The flags overwrite, persist and notify are passed through to the body unchanged. This
    * wrapper adds only the interceptor chain and the REQUIRED transaction attribute.
    */
   @Tx(TxType.REQUIRED)
   protected TopologyProperty addOrUpdateProperty(TopologyType type, String name, String value, String unit, boolean overwrite, boolean persist, boolean notify, String source) {
      try
      {
         addOrUpdateProperty_3861318300788006914 invocation = null;
         MethodInfo info = (MethodInfo)aop$MethodInfo_addOrUpdateProperty3861318300788006914.get();
         ClassInstanceAdvisor cia = (ClassInstanceAdvisor)_getInstanceAdvisor();
         Interceptor[] interceptors = ((JoinPointInfo)info).getInterceptors();
         if (interceptors == null && (cia == null || cia.hasInstanceAspects == false))
            return com$quest$nitro$service$topology$TopologyService$addOrUpdateProperty$aop(type, name, value, unit, overwrite, persist, notify, source);

         if (cia != null)
         {
            interceptors = cia.getInterceptors(interceptors);
         }

         invocation = new addOrUpdateProperty_3861318300788006914(info, interceptors);
         invocation.arg0 = type;
         invocation.arg1 = name;
         invocation.arg2 = value;
         invocation.arg3 = unit;
         // The boolean arguments are stored in the invocation's fields, so interceptors that read
         // or change them see the values the body will receive.
         invocation.arg4 = overwrite;
         invocation.arg5 = persist;
         invocation.arg6 = notify;
         invocation.arg7 = source;
         invocation.setTargetObject(this);
         invocation.typedTargetObject = this;
         invocation.setAdvisor(TopologyService.aop$classAdvisor$aop);

         Object result = invocation.invokeNext();
         return (TopologyProperty) result;

      }
      catch (Throwable ex)
      {
         throw rethrow$(ex);
      }
   }

   public static class finalizeUpdate_N7875557354016798909 extends MethodInvocation implements Untransformable
   {

      public TopologyType arg0;
      public TopologyService typedTargetObject;

      public finalizeUpdate_N7875557354016798909(Interceptor[] interceptors, long l, Method method, Method method1, Advisor advisor)
      {
         super(interceptors, l, method, method1, advisor);
      }
      public finalizeUpdate_N7875557354016798909(Interceptor[] interceptors)
      {
         super(interceptors);
      }
      public finalizeUpdate_N7875557354016798909()
      {
      }
      public finalizeUpdate_N7875557354016798909(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }
      public Object invokeNext() throws Throwable
      {
         if (currentInterceptor < interceptors.length)
         {

            try
            {
               return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
               // Same rule as the other invocation class. The counter is restored on both return
               // and throw, so a repeated invokeNext from an interceptor re-enters at the same
               // point in the chain.
               currentInterceptor--;
            }
         }

         // Reached only after the whole chain has passed through. The result of the one-argument
         // finalizeUpdate target becomes the return value of the outermost invokeNext.
         return typedTargetObject.com$quest$nitro$service$topology$TopologyService$finalizeUpdate$aop(arg0);

      }
      public void setArguments(Object[] arguments)
      {

         this.arguments = arguments;
         // Index 0 must be a TopologyType. The wrong type or an empty array fails right here, not
         // inside the target method.
         arg0 = (TopologyType)arguments[0];

      }
      public Object[] getArguments()
      {
         if (marshalledArguments != null)
         {
            Object[] result = super.getArguments();
            setArguments(result);
            return result;
         }

         if (this.arguments != null) return (Object[])arguments;

         this.arguments = new Object[1];
         this.arguments[0] = arg0;
         return this.arguments;
      }

      public Invocation copy()
      {
         // A shallow copy that keeps the current interceptor position, so invokeNext on the copy
         // continues the chain from where this invocation stands.
         finalizeUpdate_N7875557354016798909 copy = new finalizeUpdate_N7875557354016798909(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         copy.arguments = this.arguments;
         copy.metadata = this.metadata;
         copy.currentInterceptor = this.currentInterceptor;
         copy.instanceResolver = this.instanceResolver;
         copy.typedTargetObject = this.typedTargetObject;
         copy.targetObject = this.targetObject;
         copy.arg0 = this.arg0;
         return copy;
      }
   }

   // Rethrows any throwable, checked ones included, without declaring it.
   private static <T extends Throwable> RuntimeException rethrow$(Throwable t) throws T
   {
      // Casting to the type variable T is unchecked, so the cast does not run at runtime and the
      // original throwable propagates unchanged, whether it is checked or not. The
      // RuntimeException return type lets callers write "throw rethrow$(ex)", which satisfies the
      // compiler's flow checks; it never actually returns.
      throw (T) t;
   }
}
