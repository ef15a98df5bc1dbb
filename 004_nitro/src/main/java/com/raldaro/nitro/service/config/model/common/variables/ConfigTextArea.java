/*
 * Text value that tracks whether its line breaks are mostly CRLF or LF, and can rewrite all of
 * them to one style. checkCRLFcounts counts the two kinds and caches the winner in mSepType. Each
 * reset recounts first when the cache is UNKN. It returns the value unchanged if it already has
 * the target style; otherwise it rebuilds the string, stores it and records the new style.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;

public class ConfigTextArea extends ConfigString
{
    public static final int    sLineSepUNKN      = 0;
    public static final int    sLineSepLF        = 1;
    public static final int    sLineSepCRLF      = 2;

    /**
     * Holds one of the three sLineSep values; UNKN means either a tie or a value set since the
     * last count.
     */
    private int                mSepType;

    public ConfigTextArea()
    {
        this(ConfigType.sTextArea);
    }

    public ConfigTextArea(ConfigType textAreaType)
    {
        this(textAreaType, null);
    }

    public ConfigTextArea(String value)
    {
        this(ConfigType.sTextArea, value);
    }

    public ConfigTextArea(ConfigType textAreaType, String value)
    {
        super(textAreaType, value);
        // Stores 15 as the specific code, which getConfigTypeCode reports only when the type's own
        // code is 9.
        setConfigTypeCode(15);
        checkCRLFcounts();
    }

    /**
     * A new value leaves the separator type UNKN, so the next reset counts it again.
     */
    @Override
    public void setValueByString(String value)
    {
        super.setValueByString(value);
        mSepType = sLineSepUNKN;
    }

    /**
     * Only a '\r' directly followed by '\n' counts as CRLF, and both chars are skipped; a lone
     * '\r' counts as nothing. Example: "a\r\nb\nc\r\n" gives 2 CRLF against 1 LF, so CRLF; text
     * with no breaks ties at 0 and stays UNKN.
     */
    private void checkCRLFcounts()
    {
        char []           input         = getValue().toCharArray();
        int               countCRLF     = 0;
        int               countLF       = 0;
        for (int i = 0;i < input.length; i++)
        {
            switch (input[i])
            {
                case '\r':
                    if (i + 1 < input.length && input[i + 1] == '\n')
                    {
                        countCRLF++;
                        i++;
                    }
                    break;
                case '\n':
                    countLF++;
                    break;
            }
        }


        if (countCRLF > countLF)
        {
            mSepType = sLineSepCRLF;
        }
        else
        if (countLF > countCRLF)
        {
            mSepType = sLineSepLF;
        }
        else
            mSepType = sLineSepUNKN;
    }

    public String resetToCRLF()
    {
        if (mSepType == sLineSepUNKN)
            checkCRLFcounts();
        // A value that is mostly CRLF comes back as it stands, and any bare LF in it stays in
        // place.
        if (mSepType == sLineSepCRLF)
            return getValue();
        char []           input         = getValue().toCharArray();
        StringBuilder     sb            = new StringBuilder();
        int               cursor;
        cursor = 0;
        char              c;
        while (cursor < input.length)
        {
            c     = input[cursor++];
            switch (c)
            {
                // A pair stays "\r\n", a bare '\n' becomes "\r\n", and a bare '\r' falls through
                // and is copied. Example: "a\nb\r\nc" becomes "a\r\nb\r\nc".
                case '\r':
                    if (cursor < input.length && input[cursor] == '\n')
                    {
                        sb.append("\r\n");
                        cursor++;
                        continue;
                    }
                    break;
                case '\n':
                    sb.append("\r\n");
                    continue;
                default:
            }
            sb.append(c);
        }
        String out = sb.toString();
        setValueByString(out);
        // This must come after setValueByString, which resets the type to UNKN.
        mSepType = sLineSepCRLF;
        return out;
    }

    public String resetToLF()
    {
        if (mSepType == sLineSepUNKN)
            checkCRLFcounts();
        if (mSepType == sLineSepLF)
            return getValue();
        char []           input         = getValue().toCharArray();
        StringBuilder     sb            = new StringBuilder();
        int               cursor;
        cursor = 0;
        char              c;
        while (cursor < input.length)
        {
            c     = input[cursor++];
            switch (c)
            {
                // Each "\r\n" collapses to '\n' and a bare '\r' is copied unchanged, so
                // "a\r\nb\rc" becomes "a\nb\rc".
                case '\r':
                    if (cursor < input.length && input[cursor] == '\n')
                    {
                        sb.append('\n');
                        cursor++;
                        continue;
                    }
                    break;
                default:
            }
            sb.append(c);
        }
        String out = sb.toString();
        setValueByString(out);
        // Set after the store for the same reason as in resetToCRLF.
        mSepType = sLineSepLF;
        return out;
    }
}
