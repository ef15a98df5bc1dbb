package com.raldaro.nitro.util;

import java.util.Locale;

/**
 * Units of memory and storage sizes, with the conversion of size texts such as
 * <code>"12.50 MB"</code> between them (1 KB = 1024 bytes).
 */
public enum MemoryUnit
{
    Byte(1L, "B"),
    KiloByte(1024L, "KB"),
    MegaByte(1024L * 1024L, "MB"),
    GigaByte(1024L * 1024L * 1024L, "GB"),
    TeraByte(1024L * 1024L * 1024L * 1024L, "TB");

    private final long mBytes;
    private final String mSymbol;

    private MemoryUnit(long bytes, String symbol)
    {
        mBytes = bytes;
        mSymbol = symbol;
    }

    /** Returns the number of bytes of one unit. */
    public long getBytes()
    {
        return mBytes;
    }

    /** Returns the abbreviation of the unit, for example "MB". */
    public String getSymbol()
    {
        return mSymbol;
    }

    /** Converts <code>value</code> of this unit into <code>target</code> units. */
    public double convert(double value, MemoryUnit target)
    {
        return value * mBytes / target.mBytes;
    }

    /**
     * Parses a size text made of a number and an optional unit symbol (B, KB, MB, GB or TB, case
     * ignored, blanks allowed between them), and returns the size in <code>target</code> units. A
     * number without a symbol is taken as bytes.
     *
     * @throws NumberFormatException if the text is no such size
     */
    public static double parse(String text, MemoryUnit target)
    {
        if (text == null) {
            throw new NumberFormatException("null");
        }
        String s = text.trim().toUpperCase(Locale.ENGLISH);
        int end = s.length();
        while (end > 0 && Character.isLetter(s.charAt(end - 1))) {
            end--;
        }
        String symbol = s.substring(end);
        double value = Double.parseDouble(s.substring(0, end).trim());
        MemoryUnit unit = Byte;
        if (symbol.length() > 0) {
            unit = null;
            for (MemoryUnit candidate : values()) {
                if (candidate.mSymbol.equals(symbol)) {
                    unit = candidate;
                }
            }
            if (unit == null) {
                throw new NumberFormatException("Unknown memory unit in: " + text);
            }
        }
        return unit.convert(value, target);
    }
}
