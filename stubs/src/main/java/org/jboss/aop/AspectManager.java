// Stand-in for JBoss AOP org.jboss.aop.AspectManager (not served by any registry): hands out the
// advisor of each woven class and holds the interceptor bindings. A binding ties an interceptor
// to the advised methods that carry an annotation (JBoss reads its bindings from jboss-aop.xml;
// here they are added with addBinding). An advised method with no binding is called directly.
package org.jboss.aop;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jboss.aop.advice.Interceptor;

public class AspectManager
{
    private static final AspectManager INSTANCE = new AspectManager();

    private final Map<Class<?>, ClassAdvisor> advisors = new HashMap<Class<?>, ClassAdvisor>();
    private final List<Binding> bindings = new CopyOnWriteArrayList<Binding>();

    private static class Binding
    {
        final Class<? extends Annotation> annotation;
        final Interceptor interceptor;

        Binding(Class<? extends Annotation> annotation, Interceptor interceptor)
        {
            this.annotation = annotation;
            this.interceptor = interceptor;
        }
    }

    public static AspectManager instance()
    {
        return INSTANCE;
    }

    public synchronized ClassAdvisor getAdvisor(Class<?> clazz)
    {
        ClassAdvisor advisor = advisors.get(clazz);
        if (advisor == null)
        {
            advisor = new ClassAdvisor(clazz);
            advisor.attachClass();
            advisors.put(clazz, advisor);
        }
        return advisor;
    }

    /** Binds the interceptor to every advised method annotated with the annotation. */
    public void addBinding(Class<? extends Annotation> annotation, Interceptor interceptor)
    {
        bindings.add(new Binding(annotation, interceptor));
    }

    /** The interceptors bound to the advised method, in binding order; null when none is. */
    public Interceptor[] getInterceptors(Method advisedMethod)
    {
        List<Interceptor> chain = null;
        for (Binding binding : bindings)
        {
            if (advisedMethod.isAnnotationPresent(binding.annotation))
            {
                if (chain == null)
                    chain = new ArrayList<Interceptor>();
                chain.add(binding.interceptor);
            }
        }
        return chain == null ? null : chain.toArray(new Interceptor[chain.size()]);
    }
}
