package com.raldaro.nitro.util;

import java.io.IOException;
import java.io.Writer;

import org.jibx.runtime.ICharacterEscaper;
import org.jibx.runtime.impl.UTF8Escaper;

/**
 * UTF-8 character escaper for JiBX marshalling that leaves out the characters which may not
 * appear in an XML document (control characters other than tab, line feed and carriage return,
 * and U+FFFE, U+FFFF) instead of failing on them. Everything else is escaped as
 * {@link UTF8Escaper} does.
 */
public final class UTF8EscaperIgnoreIllegalChar implements ICharacterEscaper
{
    private static final UTF8EscaperIgnoreIllegalChar INSTANCE = new UTF8EscaperIgnoreIllegalChar();

    private final ICharacterEscaper mEscaper = UTF8Escaper.getInstance();

    private UTF8EscaperIgnoreIllegalChar()
    {
    }

    public static ICharacterEscaper getInstance()
    {
        return INSTANCE;
    }

    public void writeAttribute(String text, Writer writer) throws IOException
    {
        mEscaper.writeAttribute(removeIllegalChars(text), writer);
    }

    public void writeContent(String text, Writer writer) throws IOException
    {
        mEscaper.writeContent(removeIllegalChars(text), writer);
    }

    public void writeCData(String text, Writer writer) throws IOException
    {
        mEscaper.writeCData(removeIllegalChars(text), writer);
    }

    private static boolean isLegal(char chr)
    {
        if (chr < 0x20) {
            return chr == '\t' || chr == '\n' || chr == '\r';
        }
        return chr != '\uFFFE' && chr != '\uFFFF';
    }

    private static String removeIllegalChars(String text)
    {
        int length = text.length();
        int i = 0;
        while (i < length && isLegal(text.charAt(i))) {
            i++;
        }
        if (i == length) {
            return text;
        }
        StringBuilder clean = new StringBuilder(length);
        clean.append(text, 0, i);
        for (; i < length; i++) {
            char chr = text.charAt(i);
            if (isLegal(chr)) {
                clean.append(chr);
            }
        }
        return clean.toString();
    }
}
