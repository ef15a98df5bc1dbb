package com.raldaro.common.util;

/**
 * An exception raised when an operation was cancelled.
 * 
 * *<p>PUBLISHED<p>*
 * 
 */
public class OperationCancelledException
extends Exception
{
}
