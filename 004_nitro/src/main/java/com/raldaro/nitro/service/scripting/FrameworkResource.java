package com.raldaro.nitro.service.scripting;

/**
 * Target that FrameworkCallback.call forwards its receiver, method name and arguments to.
 */
public interface FrameworkResource
{
    Object access(Object node, String expr, Object[] args);
}
