package com.raldaro.nitro.util;

import java.io.IOException;

import org.jibx.runtime.impl.UTF8StreamWriter;

/**
 * UTF8StreamWriter for the Jibx {@link org.jibx.runtime.IMarshallingContext} that replaces
 * characters which are not valid in XML with blanks before writing them.
 */
public class JibxUTF8StreamWriterIgnoresSpecialChars extends UTF8StreamWriter
{
   private static final int ATTRIBUTE = 0;
   private static final int TEXT = 1;
   private static final int CDATA = 2;

   /**
    * Constructor.
    *
    * @param strings array of preencoded strings to be used by fast write
    * methods
    */
   public JibxUTF8StreamWriterIgnoresSpecialChars(String[] strings)
   {
      super(strings);
   }

   public JibxUTF8StreamWriterIgnoresSpecialChars(UTF8StreamWriter utf8StreamWriter,
                                             String[] strings)
   {
      super(utf8StreamWriter, strings);
   }

   @Override
   protected void writeAttributeText(String attr) throws IOException
   {
      writeCleaned(replaceInvalidChars(attr, ' '), ATTRIBUTE);
   }

   /**
    * Write text content.  This methods checks the input string against a list
    * of special characters. Those special characters are replaced with blanks
    * before the call is delegated to the super class.
    *
    * @param text string to be written
    * @exception IOException on error from stream
    */
   @Override
   public void writeTextContent(String text) throws IOException
   {
      writeCleaned(replaceInvalidChars(text, ' '), TEXT);
   }

   /**
    * Write CDATA content.  This methods checks the input string against a list
    * of special characters. Those special characters are replaced with blanks
    * before the call is delegated to the super class.
    *
    * @param text string to be written
    * @exception IOException on error from stream
    */
   @Override
   public void writeCData(String text) throws IOException
   {
      writeCleaned(replaceInvalidChars(text, ' '), CDATA);
   }

   /**
    * Write cleaned text through the super class. The super class refuses surrogate characters, so
    * each valid surrogate pair left by the cleaning is written directly as its four UTF-8 bytes.
    *
    * @param clean string returned by replaceInvalidChars
    * @param kind ATTRIBUTE, TEXT or CDATA
    * @exception IOException on error from stream
    */
   private void writeCleaned(String clean, int kind) throws IOException
   {
      int start = 0;
      for (int i = 0; i < clean.length(); i++) {
         if (Character.isHighSurrogate(clean.charAt(i))) {
            writePart(clean.substring(start, i), kind);
            byte[] bytes = clean.substring(i, i + 2).getBytes("UTF-8");
            makeSpace(bytes.length);
            System.arraycopy(bytes, 0, m_buffer, m_fillOffset, bytes.length);
            m_fillOffset += bytes.length;
            start = i + 2;
            i++;
         }
      }
      writePart(clean.substring(start), kind);
   }

   private void writePart(String part, int kind) throws IOException
   {
      if (kind == ATTRIBUTE)
         super.writeAttributeText(part);
      else if (kind == TEXT)
         super.writeTextContent(part);
      else
         super.writeCData(part);
   }

   /**
    * Clean up the string passed in. This methods checks the input string for
    * characters not allowed in XML. Those characters are replaced with the character passed in.
    *
    * @param input string to be checked and cleaned
    * @param replaceWith character which is used to replace all special charaters with
    */
   private String replaceInvalidChars(String input, char replaceWith){
      StringBuffer cleanString = new StringBuffer();
      for (int i = 0; i < input.length(); i++) {
         char chr = input.charAt(i);
         //is it a valid surrogate pair?
         if (Character.isHighSurrogate(chr) && (i + 1 < input.length())
            && Character.isLowSurrogate(input.charAt(i + 1))) {
            cleanString.append(chr).append(input.charAt(++i));
            continue;
         }
         //is it control character?
         if (((int)chr < 32) && (chr != '\u0009') && (chr != '\n') && (chr != '\r'))
            chr = replaceWith;
         //is it a surrogates character
         if (((int)chr > 55295) && ((int)chr < 57344) ||
            ((int)chr == 65534) || ((int)chr == 65535)) //is it an invalid character, illegal, but java doesn't say so
            chr = replaceWith;
         if ((int)chr > 1114111)
            chr = replaceWith;
         cleanString.append(chr);
      }
      return cleanString.toString();
   }
}
