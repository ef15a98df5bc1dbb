package com.raldaro.nitro.service.sl.interfaces.topology;

/**
 * Thrown when a topology change meets a version that another change has already moved on.
 * Unchecked like the other topology service exceptions; callers retry or give up.
 */
public class OptimisticLockException extends TopologyServiceException
{
    private static final long serialVersionUID = 1L;

    public OptimisticLockException()
    {
        super();
    }

    public OptimisticLockException(String message)
    {
        super(message);
    }

    public OptimisticLockException(String message, Throwable cause)
    {
        super(message, cause);
    }

    public OptimisticLockException(Throwable cause)
    {
        super(cause);
    }
}
