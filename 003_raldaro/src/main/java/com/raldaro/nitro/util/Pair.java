package com.raldaro.nitro.util;

import java.io.Serializable;

/**
 * An immutable pair of two values.
 */
public class Pair<F, S> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private final F mFirst;
    private final S mSecond;

    public Pair(F first, S second)
    {
        mFirst = first;
        mSecond = second;
    }

    public F getFirst()
    {
        return mFirst;
    }

    public S getSecond()
    {
        return mSecond;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Pair)) {
            return false;
        }
        Pair<?, ?> other = (Pair<?, ?>) obj;
        return (mFirst == null ? other.mFirst == null : mFirst.equals(other.mFirst))
            && (mSecond == null ? other.mSecond == null : mSecond.equals(other.mSecond));
    }

    @Override
    public int hashCode()
    {
        return (mFirst == null ? 0 : mFirst.hashCode()) * 31 + (mSecond == null ? 0 : mSecond.hashCode());
    }

    @Override
    public String toString()
    {
        return "(" + mFirst + ", " + mSecond + ")";
    }
}
