package com.raldaro.nitro.service.sl;

import com.raldaro.nitro.service.scripting.ScriptingService;
import com.raldaro.nitro.service.sl.aop.ProxyFactoryBeanNitro;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactoryUtils;
import org.springframework.beans.factory.config.BeanPostProcessor;

/**
 * represent the scripting Service exporter
 * it implements BeanPostProcess interface, this class intercepts the beans as they are initialized by SPRING
 * and extract the service interface implementation, automatically and there is no need for the SLService Proxy factory
 * beans
 */
public class ScriptingServiceExporter implements BeanPostProcessor {

    /**
     * scripting service
     */
    private ScriptingService mScriptingService;

    /**
     * get scripting service bean
     *
     * @return
     */
    public ScriptingService getScriptingService() {
        return mScriptingService;
    }

    /**
     * set scripting.
     *
     * @param scriptingService
     */
    public void setScriptingService(ScriptingService scriptingService) {
        this.mScriptingService = scriptingService;
    }

    /**
     * called by the spring as each bean is initialized. The bean is already in sync with what spring creates.
     *
     * @param bean
     * @param beanName
     * @return
     * @throws BeansException
     */
    public Object postProcessBeforeInitialization(Object bean, String beanName) throws BeansException {
        //it is not intercepted.
        return bean;
    }

    /**
     * invoked by the spring container as the bean is initialized. if bean implelments ProxyFacotoryBean, extract the property
     * shoule exposed if yes, pass the information to the scripting service
     *
     * @param bean
     * @param beanName
     * @return
     * @throws BeansException
     */
    public Object postProcessAfterInitialization(Object bean, String beanName) throws BeansException {
        // Only Nitro proxy factory beans are examined. Every other bean passes through untouched.
        if (ProxyFactoryBeanNitro.class.isAssignableFrom(bean.getClass())) {
            ProxyFactoryBeanNitro proxy = (ProxyFactoryBeanNitro)bean;
            if (proxy.isExposeToScript()) {
                String serviceName = proxy.getServiceName();
                if (null == serviceName) {
                    // transformedBeanName strips Spring's "&" factory-dereference prefix. The
                    // first letter is then upper-cased, so "&alarmService" becomes "AlarmService".
                    serviceName = BeanFactoryUtils.transformedBeanName(beanName);
                    char c = serviceName.charAt(0);
                    c = Character.toUpperCase(c);
                    serviceName = c + serviceName.substring(1);
                }
                // Only the first proxied interface is exposed. A proxy with several interfaces
                // shows scripts just that one.
                Class interfaceClass = (proxy.getProxiedInterfaces())[0];
                // The object the proxy factory produces, not the factory itself, is handed to
                // scripting.
                Object serviceBean = proxy.getObject();
                ScriptingServiceEntry sse = new ScriptingServiceEntry(serviceName, interfaceClass, serviceBean);
                // mScriptingService must be injected before Spring post-processes any exposed
                // proxy, or this call fails.
                mScriptingService.exposeServiceLayerService(sse);
            }
        }

        // Always returns the original bean, so registration for scripting never replaces what
        // Spring holds.
        return bean;
    }

}
