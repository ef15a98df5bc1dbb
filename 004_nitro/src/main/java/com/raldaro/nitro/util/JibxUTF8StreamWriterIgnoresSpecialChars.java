package com.raldaro.nitro.util;

import java.io.IOException;

import org.jibx.runtime.impl.UTF8StreamWriter;

/**
 * UTF8StreamWriter for the Jibx {@link org.jibx.runtime.IMarshallingContext} that replaces
 * characters which are not valid in XML with blanks before writing them.
 */
public class JibxUTF8StreamWriterIgnoresSpecialChars extends UTF8StreamWriter
{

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
      super.writeAttributeText(replaceInvalidChars(attr, ' '));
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
      super.writeTextContent(replaceInvalidChars(text, ' '));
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
      super.writeCData(replaceInvalidChars(text, ' '));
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
