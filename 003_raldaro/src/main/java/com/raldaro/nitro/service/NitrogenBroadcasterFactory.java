/*
 * Hands out NitrogenBroadcaster instances by looking up the bean named broadcaster in a Spring
 * BeanFactory; setBeanFactory must be called on the same instance before newBroadcaster.
 */
package com.raldaro.nitro.service;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.BeanFactory;
import org.springframework.beans.factory.BeanFactoryAware;

/**
 * Factory for NitrogenBroadcaster instances, which are looked up
 * as beans from the Spring bean factory.
 *
 */
public class NitrogenBroadcasterFactory implements BeanFactoryAware
{
    private BeanFactory beanFactory;
    
    private static class Singleton
    {
        public static final NitrogenBroadcasterFactory sInstance = new NitrogenBroadcasterFactory();
    }
    
    public void setBeanFactory(BeanFactory beanFactory) throws BeansException
    {
        this.beanFactory = beanFactory;
    }
    
    public NitrogenBroadcaster newBroadcaster()
    {
        // Whether each call yields a new broadcaster depends on how that bean is scoped.
        return (NitrogenBroadcaster)beanFactory.getBean("broadcaster");
    }
    
    public static NitrogenBroadcasterFactory getInstance()
    {
        return Singleton.sInstance;
    }
}
