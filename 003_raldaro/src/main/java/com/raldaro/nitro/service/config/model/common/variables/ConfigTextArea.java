/*
 * A string variable for multi-line text that can convert its value between CRLF and bare LF line
 * endings. It remembers which separator dominates in mSepType, counted in the constructor and
 * counted again when a reset finds it UNKN. resetToCRLF and resetToLF rewrite the value through
 * setValueByString, which clears mSepType, and then record the new separator.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

public class ConfigTextArea extends ConfigString
{

    public static final int	sLineSepUNKN	= 0;
    public static final int	sLineSepLF		= 1;
    public static final int	sLineSepCRLF	= 2;

    /**
     * Holds one of the three sLineSep constants; UNKN means the value has not been counted since
     * it last changed, or has equal counts of both separators.
     */
    private int				mSepType;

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
        setConfigFieldType(ConfigFieldType.TEXT_AREA);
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

    private void checkCRLFcounts()
    {
        char[] input = getValue().toCharArray();
        int countCRLF = 0;
        int countLF = 0;
        char c;
        for (int i = 0; i < input.length; i++)
        {
            c = input[i];
            switch (c)
            {
                case '\n':
                    countLF++;
                break;
                case '\r':
                    // A CRLF pair is counted once and its LF skipped, so it is not also counted as
                    // a bare LF; a lone CR counts as neither. Example: "a\r\nb\nc\r\n" gives 2
                    // CRLF and 1 LF, so the type becomes CRLF.
                    if (i + 1 < input.length && input[i + 1] == '\n')
                    {
                        countCRLF++;
                        i++;
                    }
                break;
            }
        }
        if (countCRLF > countLF)
        {
            mSepType = sLineSepCRLF;
        } else if (countLF > countCRLF)
        {
            mSepType = sLineSepLF;
        } else
        {
            // A tie, including text with no line breaks, leaves UNKN, so each reset on such text
            // counts again and then converts.
            mSepType = sLineSepUNKN;
        }

    }

    public String resetToCRLF()
    {
        if (mSepType == sLineSepUNKN)
        {
            checkCRLFcounts();
        }
        // When CRLF pairs outnumber bare LFs, the value is returned unchanged without scanning.
        if (mSepType == sLineSepCRLF)
        {
            return getValue();
        }
        char[] input = getValue().toCharArray();
        StringBuilder sb = new StringBuilder();
        int cursor = 0;
        char c;
        while (cursor < input.length)
        {
            c = input[cursor++];
            switch (c)
            {
                case '\n':
                    sb.append("\r\n");
                continue;
                // A CR not followed by LF has no break, so it falls out of the switch and is
                // appended as is.
                case '\r':
                    if (cursor < input.length && input[cursor] == '\n')
                    {
                        sb.append("\r\n");
                        cursor++;
                        continue;
                    }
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
        {
            checkCRLFcounts();
        }
        if (mSepType == sLineSepLF)
        {
            return getValue();
        }
        char[] input = getValue().toCharArray();
        StringBuilder sb = new StringBuilder();
        int cursor = 0;
        char c;
        while (cursor < input.length)
        {
            c = input[cursor++];
            switch (c)
            {
                // Each CRLF collapses to one LF, while bare LFs and lone CRs are copied unchanged.
                // Example: "a\r\nb\rc" becomes "a\nb\rc".
                case '\r':
                    if (cursor < input.length && input[cursor] == '\n')
                    {
                        sb.append('\n');
                        cursor++;
                        continue;
                    }
            }
            sb.append(c);

        }
        String out = sb.toString();
        setValueByString(out);
        mSepType = sLineSepLF;
        return out;
    }
}
