// Stand-in for JBoss AOP org.jboss.aop.ClassAdvisor (not served by any registry): the advisor of
// a woven class. Attaching it sets each "aop$MethodInfo_<method><hash>" static field of the
// class to a weak reference of the MethodInfo of that advised method, as the woven code expects.
package org.jboss.aop;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ClassAdvisor extends Advisor
{
    private static final Pattern METHOD_INFO_FIELD = Pattern.compile("aop\\$MethodInfo_(.+?)(_N_)?(\\d+)");

    /** Keeps the method infos reachable for as long as the advisor is. */
    private final List<MethodInfo> methodInfos = new ArrayList<MethodInfo>();

    public ClassAdvisor(Class<?> clazz)
    {
        super(clazz.getName(), clazz);
    }

    void attachClass()
    {
        for (Field field : clazz.getDeclaredFields())
        {
            if (!Modifier.isStatic(field.getModifiers()) || field.getType() != WeakReference.class)
                continue;
            Matcher m = METHOD_INFO_FIELD.matcher(field.getName());
            if (!m.matches())
                continue;
            String methodName = m.group(1);
            boolean negative = m.group(2) != null;
            String digits = m.group(3);
            long hash;
            try
            {
                hash = negative ? -Long.parseLong(digits) : Long.parseLong(digits);
            }
            catch (NumberFormatException e)
            {
                hash = 0;
            }
            Method advised = findAdvisedMethod(methodName, (negative ? "N" : "") + digits);
            if (advised == null)
                throw new IllegalStateException("No advised method for " + clazz.getName() + "." + field.getName());
            Method unadvised = findUnadvisedMethod(advised);
            MethodInfo info = new MethodInfo(this, advised, unadvised, hash);
            methodInfos.add(info);
            try
            {
                field.setAccessible(true);
                field.set(null, new WeakReference<MethodInfo>(info));
            }
            catch (IllegalAccessException e)
            {
                throw new IllegalStateException("Cannot set " + clazz.getName() + "." + field.getName(), e);
            }
        }
    }

    /**
     * The woven invocation class "<method>_<hash>" holds the typed arguments arg0..argN, which
     * give the parameter types of the advised method; without it the only method of that name
     * is taken.
     */
    private Method findAdvisedMethod(String methodName, String hashPart)
    {
        String invocationName = methodName + "_" + hashPart;
        for (Class<?> nested : clazz.getDeclaredClasses())
        {
            if (!nested.getSimpleName().equals(invocationName))
                continue;
            List<Class<?>> params = new ArrayList<Class<?>>();
            for (int i = 0;; i++)
            {
                try
                {
                    params.add(nested.getDeclaredField("arg" + i).getType());
                }
                catch (NoSuchFieldException e)
                {
                    break;
                }
            }
            try
            {
                return clazz.getDeclaredMethod(methodName, params.toArray(new Class<?>[params.size()]));
            }
            catch (NoSuchMethodException e)
            {
                break;
            }
        }
        Method found = null;
        for (Method method : clazz.getDeclaredMethods())
        {
            if (method.getName().equals(methodName))
            {
                if (found != null)
                    return null;
                found = method;
            }
        }
        return found;
    }

    /** The body of an advised method stays in "<class name with $>$<method>$aop". */
    private Method findUnadvisedMethod(Method advised)
    {
        String suffix = "$" + advised.getName() + "$aop";
        for (Method method : clazz.getDeclaredMethods())
        {
            if (method.getName().endsWith(suffix)
                    && java.util.Arrays.equals(method.getParameterTypes(), advised.getParameterTypes()))
                return method;
        }
        return advised;
    }
}
