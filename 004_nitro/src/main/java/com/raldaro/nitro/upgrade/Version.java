package com.raldaro.nitro.upgrade;

import java.util.StringTokenizer;

public class Version implements Comparable<Version>
{
    private final int mMajor;
    private final int mMinor;
    private final int mMicro;
    private final int mStep;

    public Version(int major, int minor, int micro, int step)
    {
        mMajor = major;
        mMinor = minor;
        mMicro = micro;
        mStep = step;
    }

    /**
     * StringTokenizer skips empty tokens, so "1..2.3.4" parses as 1.2.3.4. Tokens beyond the
     * fourth are ignored. Fewer than four tokens throw NoSuchElementException, and a non-numeric
     * token throws NumberFormatException.
     */
    public Version(String version)
    {
        StringTokenizer tokenizer = new StringTokenizer(version, ".");
        mMajor = Integer.valueOf(tokenizer.nextToken());
        mMinor = Integer.valueOf(tokenizer.nextToken());
        mMicro = Integer.valueOf(tokenizer.nextToken());
        mStep = Integer.valueOf(tokenizer.nextToken());
    }

    @Override
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (o == null || getClass() != o.getClass())
        {
            return false;
        }

        Version version = (Version) o;

        if (mMajor != version.mMajor)
        {
            return false;
        }
        if (mMinor != version.mMinor)
        {
            return false;
        }
        if (mMicro != version.mMicro)
        {
            return false;
        }
        if (mStep != version.mStep)
        {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode()
    {
        int result = mMajor;
        result = 31 * result + mMinor;
        result = 31 * result + mMicro;
        result = 31 * result + mStep;
        return result;
    }

    @Override
    public int compareTo(Version verToCompare)
    {
        int res =  mMajor - verToCompare.mMajor;
        if (res != 0)
        {
            return res;
        }
        res = mMinor - verToCompare.mMinor;
        if (res != 0)
        {
            return res;
        }
        res = mMicro - verToCompare.mMicro;
        if (res != 0)
        {
            return res;
        }
        return mStep - verToCompare.mStep;
    }

    @Override
    public String toString()
    {
        return mMajor + "." + mMinor + "." + mMicro + "." + mStep;
    }
}
