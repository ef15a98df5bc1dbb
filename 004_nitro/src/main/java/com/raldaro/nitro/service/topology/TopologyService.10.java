package com.raldaro.nitro.service.topology;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.NitrogenBroadcastingService;
import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.util.Map;
import java.util.Set;

import org.jboss.aop.Advised;
import org.jboss.aop.Advisor;
import org.jboss.aop.MethodInfo;
import org.jboss.aop.advice.Interceptor;
import org.jboss.aop.instrument.Untransformable;
import org.jboss.aop.joinpoint.Invocation;
import org.jboss.aop.joinpoint.MethodInvocation;
import org.jboss.cache.Fqn;

public class TopologyService extends AbstractNitrogenService implements TopologyServiceMBean,
      CoreSchemaConstants, NitrogenBroadcastingService, Advised
{

   // An action run inside a transaction, with follow-up work done once the transaction has committed
   private abstract class TransactionAwareAction<T>
   {
      /**
       * Runs inside the transaction; its return value becomes the result of the transactional
       * call.
       */
      public abstract T performAction();

      /**
       * Called only after the commit succeeds, so work here must not need to roll back with the
       * transaction.
       */
      public abstract void performPostCommitActions();
   }

   // Carries an intercepted addObjectToCache call through the interceptor chain
   public static class addObjectToCache_N6473880405244491446 extends MethodInvocation implements Untransformable
   {
      public Fqn arg0;
      public TopologyObject arg1;
      public TopologyService typedTargetObject;

      /**
       * Builds the invocation from method info and the chain to run.
       */
      public addObjectToCache_N6473880405244491446(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      /**
       * Used by copy to carry the method hash, both method handles and the advisor over to a
       * clone.
       */
      public addObjectToCache_N6473880405244491446(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public addObjectToCache_N6473880405244491446(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      /**
       * No-argument form leaves the chain and target unset; they must be filled in before
       * invokeNext runs.
       */
      public addObjectToCache_N6473880405244491446()
      {
      }

      public Object invokeNext() throws Throwable
      {
         if (currentInterceptor < interceptors.length)
         {
            try
            {
               // The counter is advanced before the call so each interceptor that calls invokeNext
               // reaches the next one; the finally step winds it back even on a throw, so the same
               // invocation can be run through the chain again from this point.
               return interceptors[currentInterceptor++].invoke(this);
            }
            finally
            {
               currentInterceptor--;
            }
         }
         // Reached only after every interceptor has run; calls the unwrapped method body directly,
         // so the interceptors are not entered a second time.
         return typedTargetObject.com$quest$nitro$service$topology$TopologyService$addObjectToCache$aop(arg0, arg1);
      }

      /**
       * Keeps the raw array and the typed fields in step; the array must hold an Fqn then a
       * TopologyObject, or a cast fails.
       */
      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         this.arg0 = (Fqn)arguments[0];
         this.arg1 = (TopologyObject)arguments[1];
      }

      public Object[] getArguments()
      {
         // Once marshalled arguments exist, they are the source of truth: they are read back
         // through the superclass and pushed into the typed fields so both views agree.
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         // Reuses the array already built or set, so repeated calls return the same array and
         // changes an interceptor makes to it stay visible.
         if (this.arguments != null) return (Object[])this.arguments;
         this.arguments = new Object[2];
         this.arguments[0] = this.arg0;
         this.arguments[1] = this.arg1;
         return this.arguments;
      }

      public Invocation copy()
      {
         addObjectToCache_N6473880405244491446 clone = new addObjectToCache_N6473880405244491446(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         // The clone shares the argument array and metadata with this invocation rather than
         // copying them, so changing an element through one is seen by the other.
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         // The interceptor position is carried over, so the clone resumes the chain from where
         // this invocation stands instead of from the start.
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         clone.arg1 = this.arg1;
         return clone;
      }

   }

   // Carries an intercepted performUpdatePostCommit call through the interceptor chain
   public static class performUpdatePostCommit_N3970704708697408775 extends MethodInvocation implements Untransformable
   {
      public TopologyObject arg0;
      public String arg1;
      public Map arg2;
      public TopologyService typedTargetObject;

      public performUpdatePostCommit_N3970704708697408775(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      public performUpdatePostCommit_N3970704708697408775(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public performUpdatePostCommit_N3970704708697408775(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      public performUpdatePostCommit_N3970704708697408775()
      {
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
               currentInterceptor--;
            }
         }
         // The target method returns nothing, so the chain's result is always null once every
         // interceptor has passed.
         typedTargetObject.com$quest$nitro$service$topology$TopologyService$performUpdatePostCommit$aop(arg0, arg1, arg2);
         return null;
      }

      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         // Array order must be object, string, map, matching getArguments.
         this.arg0 = (TopologyObject)arguments[0];
         this.arg1 = (String)arguments[1];
         this.arg2 = (Map)arguments[2];
      }

      public Object[] getArguments()
      {
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         if (this.arguments != null) return (Object[])this.arguments;
         this.arguments = new Object[3];
         this.arguments[0] = this.arg0;
         this.arguments[1] = this.arg1;
         this.arguments[2] = this.arg2;
         return this.arguments;
      }

      public Invocation copy()
      {
         performUpdatePostCommit_N3970704708697408775 clone = new performUpdatePostCommit_N3970704708697408775(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         clone.arg1 = this.arg1;
         clone.arg2 = this.arg2;
         return clone;
      }

   }

   // Carries an intercepted expireObjects call through the interceptor chain
   public static class expireObjects_5994495120228902566 extends MethodInvocation implements Untransformable
   {
      public Set arg0;
      public Timestamp arg1;
      public TopologyService typedTargetObject;

      public expireObjects_5994495120228902566(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      public expireObjects_5994495120228902566(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public expireObjects_5994495120228902566(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      public expireObjects_5994495120228902566()
      {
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
               currentInterceptor--;
            }
         }
         // Goes through a static accessor on the outer class rather than a direct call, as the
         // target body is reached from outside the class.
         return TopologyService.access$4(typedTargetObject, arg0, arg1);
      }

      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         // Array order must be the set of objects then the timestamp, matching getArguments.
         this.arg0 = (Set)arguments[0];
         this.arg1 = (Timestamp)arguments[1];
      }

      public Object[] getArguments()
      {
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         if (this.arguments != null) return (Object[])this.arguments;
         this.arguments = new Object[2];
         this.arguments[0] = this.arg0;
         this.arguments[1] = this.arg1;
         return this.arguments;
      }

      public Invocation copy()
      {
         expireObjects_5994495120228902566 clone = new expireObjects_5994495120228902566(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         clone.arg1 = this.arg1;
         return clone;
      }

   }

   // Carries an intercepted performDeletePostCommit call through the interceptor chain
   public static class performDeletePostCommit_N1891794778987047033 extends MethodInvocation implements Untransformable
   {
      public Set arg0;
      public TopologyService typedTargetObject;

      public performDeletePostCommit_N1891794778987047033(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      public performDeletePostCommit_N1891794778987047033(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public performDeletePostCommit_N1891794778987047033(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      public performDeletePostCommit_N1891794778987047033()
      {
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
               currentInterceptor--;
            }
         }
         // Reached through a static accessor like expireObjects; the result is always null as the
         // target returns nothing.
         TopologyService.access$5(typedTargetObject, arg0);
         return null;
      }

      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         // The single slot must hold a Set or the cast fails.
         this.arg0 = (Set)arguments[0];
      }

      public Object[] getArguments()
      {
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         if (this.arguments != null) return (Object[])this.arguments;
         this.arguments = new Object[1];
         this.arguments[0] = this.arg0;
         return this.arguments;
      }

      public Invocation copy()
      {
         performDeletePostCommit_N1891794778987047033 clone = new performDeletePostCommit_N1891794778987047033(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         return clone;
      }

   }

   // Carries an intercepted performTransactionalAction call through the interceptor chain
   public static class performTransactionalAction_6433042066333990826 extends MethodInvocation implements Untransformable
   {
      public TransactionAwareAction arg0;
      public TopologyService typedTargetObject;

      public performTransactionalAction_6433042066333990826(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      public performTransactionalAction_6433042066333990826(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public performTransactionalAction_6433042066333990826(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      public performTransactionalAction_6433042066333990826()
      {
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
               currentInterceptor--;
            }
         }
         // The action's own result, from performAction, is what comes back through the chain.
         return TopologyService.access$6(typedTargetObject, arg0);
      }

      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         // The cast fails with a ClassCastException if the first element is not a
         // TransactionAwareAction.
         this.arg0 = (TransactionAwareAction)arguments[0];
      }

      public Object[] getArguments()
      {
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         if (this.arguments != null) return (Object[])this.arguments;
         this.arguments = new Object[1];
         this.arguments[0] = this.arg0;
         return this.arguments;
      }

      public Invocation copy()
      {
         performTransactionalAction_6433042066333990826 clone = new performTransactionalAction_6433042066333990826(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         return clone;
      }

   }

   // Carries an intercepted addOrUpdateProperty call through the interceptor chain
   public static class addOrUpdateProperty_3861318300788006914 extends MethodInvocation implements Untransformable
   {
      public TopologyType arg0;
      public String arg1;
      public String arg2;
      public String arg3;
      public boolean arg4;
      public boolean arg5;
      public boolean arg6;
      public String arg7;
      public TopologyService typedTargetObject;

      public addOrUpdateProperty_3861318300788006914(MethodInfo info, Interceptor[] interceptors)
      {
         super(info, interceptors);
      }

      public addOrUpdateProperty_3861318300788006914(Interceptor[] interceptors, long methodHash, Method advisedMethod, Method unadvisedMethod, Advisor advisor)
      {
         super(interceptors, methodHash, advisedMethod, unadvisedMethod, advisor);
      }

      public addOrUpdateProperty_3861318300788006914(Interceptor[] interceptors)
      {
         super(interceptors);
      }

      public addOrUpdateProperty_3861318300788006914()
      {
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
               currentInterceptor--;
            }
         }
         return typedTargetObject.com$quest$nitro$service$topology$TopologyService$addOrUpdateProperty$aop(arg0, arg1, arg2, arg3, arg4, arg5, arg6, arg7);
      }

      public void setArguments(Object[] arguments)
      {
         this.arguments = arguments;
         this.arg0 = (TopologyType)arguments[0];
         this.arg1 = (String)arguments[1];
         this.arg2 = (String)arguments[2];
         this.arg3 = (String)arguments[3];
         // Primitive booleans travel in the array as Boolean wrappers; a null at index 4, 5 or 6
         // throws a NullPointerException when unboxed.
         this.arg4 = ((Boolean)arguments[4]).booleanValue();
         this.arg5 = ((Boolean)arguments[5]).booleanValue();
         this.arg6 = ((Boolean)arguments[6]).booleanValue();
         this.arg7 = (String)arguments[7];
      }

      public Object[] getArguments()
      {
         if (this.marshalledArguments != null)
         {
            Object[] oldArgs = super.getArguments();
            this.setArguments(oldArgs);
            return oldArgs;
         }
         if (this.arguments != null) return (Object[])this.arguments;
         // The slot order must match setArguments exactly: type, three strings, three flags, then
         // a final string.
         this.arguments = new Object[8];
         this.arguments[0] = this.arg0;
         this.arguments[1] = this.arg1;
         this.arguments[2] = this.arg2;
         this.arguments[3] = this.arg3;
         // Boxes the primitive flags so the array holds objects; setArguments unboxes them again,
         // so both must keep the same positions.
         this.arguments[4] = new Boolean(this.arg4);
         this.arguments[5] = new Boolean(this.arg5);
         this.arguments[6] = new Boolean(this.arg6);
         this.arguments[7] = this.arg7;
         return this.arguments;
      }

      public Invocation copy()
      {
         addOrUpdateProperty_3861318300788006914 clone = new addOrUpdateProperty_3861318300788006914(this.interceptors, this.methodHash, this.advisedMethod, this.unadvisedMethod, this.advisor);
         clone.arguments = this.arguments;
         clone.metadata = this.metadata;
         clone.currentInterceptor = this.currentInterceptor;
         clone.instanceResolver = this.instanceResolver;
         clone.typedTargetObject = this.typedTargetObject;
         clone.targetObject = this.targetObject;
         clone.arg0 = this.arg0;
         clone.arg1 = this.arg1;
         clone.arg2 = this.arg2;
         clone.arg3 = this.arg3;
         clone.arg4 = this.arg4;
         clone.arg5 = this.arg5;
         clone.arg6 = this.arg6;
         clone.arg7 = this.arg7;
         return clone;
      }

   }

}
