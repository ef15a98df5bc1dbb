/*
 * Static helpers for an admin UI covering four areas: estimating text width with AWT font metrics
 * and cutting text to fit, suggesting the closest word from a set, escaping text for JavaScript,
 * HTML attribute and XML output, and checking whether numeric text exceeds the double, int or long
 * range. getShortString repeatedly calls getStringLength, which shares one static 1x1 image for
 * its graphics context and divides pixel widths by the static adjustment. findSimilarWord
 * delegates to findSimilarWordWOSpace, which ranks every set element with areTheySimilar. The
 * escaping methods build on getJavaScriptString and replaceNewLine, which trims each line's end
 * through trimTrailing.
 */
package com.raldaro.nitro.admin.ui.data.common;

import com.raldaro.common.log.LogCategory;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state; every member is static, so callers use the class directly.
 */
public class Utility {
   /**
    * Used only at debug level, to record exceptions that the methods below catch and then answer
    * with a fallback value.
    */
   private static final LogCategory CAT = LogCategory.getInstance(Utility.class);

   /**
    * Default font for width estimates, chosen when the caller gives no font name or the name
    * equals "Arial" ignoring case.
    */
   public static final Font ARIAL = new Font("Arial", Font.PLAIN, 10);

   /**
    * Exists only to supply a Graphics2D from which FontMetrics can be read; its pixels are never
    * used.
    */
   private static BufferedImage tempImage = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);

   /**
    * Divisor that turns a pixel width into the coarser unit returned by getStringLength.
    */
   private static int adjustment = 6;

   public static final String ADMIN_IDENTIFIER = "/main/system:administration_";

   public static final String ORIGINATED_FROM_OPS = "OPS";

   // String.compareTo doesn't handle null
   public static int stringCompare(String str1, String str2) {
      // Null sorts before any non-null string, and two nulls are equal.
      if (str1 == null) {
         if (str2 == null) {
            return 0;
         } else {
            return -1;
         }
      } else {
         if (str2 == null) {
            return 1;
         } else {
            return str1.compareTo(str2);
         }
      }
   }

   /**
    * Builds a window.open call for the help page, with the decoded index appended as the page id.
    */
   public static String findHelpScript(Locale locale, String index) {

      String script = null;
      // If decoding fails, the raw index is used as the key.
      String key = index;
      // Fallback URL, used when the resource bundle or its "helplinkurl" key cannot be read.
      String helplinkURL = "/console/page/help.act?_action=preSelect&id=";

      try {
         // Decoding runs first, so if it throws, the bundle lookup is skipped as well and both the
         // raw key and the fallback URL are used.
         key = URLDecoder.decode(index, "UTF-8");
         helplinkURL = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.Common", locale)
               .getString("helplinkurl");

      } catch (Exception e) {
         CAT.debug("error", e);
      }
      script = "window.open('" + helplinkURL + escapeJavaScriptLiteral(key)
            + "', 'help', 'width=800px,height=600px,resizable=yes')";
      return script;
   }

   private static String escapeJavaScriptLiteral(String value) {
      if (value == null) {
         return null;
      }
      StringBuilder escaped = new StringBuilder(value.length());
      for (char c : value.toCharArray()) {
         if (c == '\\' || c == '\'' || c == '"' || c == '<' || c == '>' || c == '&' || c < 0x20
               || c == 0x7f || c == 0x2028 || c == 0x2029) {
            escaped.append(String.format("\\u%04x", (int) c));
         } else {
            escaped.append(c);
         }
      }
      return escaped.toString();
   }

   public static int getStringLength(String fontName, String evalString) {
      if (fontName == null || fontName.equalsIgnoreCase("Arial")) {
         return getStringLength(ARIAL, evalString);
      }
      // Any other name builds a new plain 10-point font on each call.
      return getStringLength(new Font(fontName, Font.PLAIN, 10), evalString);
   }

   /**
    * Estimates the display length of the given string in the given font, measured in units of
    * the adjustment width.
    */
   public static int getStringLength(Font mFont, String evalString) {
      if (evalString == null) {
         return 0;
      }
      // FontMetrics come from the shared image, so the result depends only on the font and the
      // string.
      Graphics2D g2d = null;
      FontMetrics mMetrics = null;
      try {
         g2d = (Graphics2D) tempImage.getGraphics();
         mMetrics = g2d.getFontMetrics(mFont);
         // for all 'o' in String, its length is always bigger than
         // 's','k','x','y','z' in String use 'o', its length is more
         // accurate
         String adjustedString = evalString;
         // For Arial only, narrow letters are mapped to wider ones before measuring. 't' and 'r'
         // become 's', but 's' was already replaced, so they keep the 's' width.
         if (mFont.getName().equalsIgnoreCase("Arial")) {
            adjustedString = adjustedString.replace('s', 'o');
            adjustedString = adjustedString.replace('k', 'o');
            adjustedString = adjustedString.replace('x', 'o');
            adjustedString = adjustedString.replace('y', 'o');
            adjustedString = adjustedString.replace('z', 'o');
            adjustedString = adjustedString.replace('t', 's');
            adjustedString = adjustedString.replace('r', 's');
         }
         int currentStringWidth = mMetrics.stringWidth(adjustedString);
         if (mFont.getName().equalsIgnoreCase("Arial")) {
            // Adds one unit per token between 'W' delimiters. "aWb" yields two tokens and adds 2
            // pixels; a string with no 'W' adds 1, and an empty one adds 0.
            StringTokenizer myTokens = new StringTokenizer(adjustedString, "W");
            currentStringWidth += myTokens.countTokens();
         }
         // Rounds up, so a 13-pixel width gives ceil(13/6) = 3 units.
         return (int) Math.ceil((double) currentStringWidth / adjustment);
      } catch (Exception e) {
         CAT.debug("exception unexpected: " + e, e);
         // If measuring fails, the estimate falls back to 1.2 units per character, so 10
         // characters give 12.
         return (int) Math.ceil(evalString.length() * 1.2);
      } catch (Throwable throwable) {
         CAT.debug("throwable unexpected: " + throwable, throwable);
         return (int) Math.ceil(evalString.length() * 1.2);
      }
   }

   public static String getShortString(String fontName, String evalString, int maxSize) {
      if (fontName == null || fontName.equalsIgnoreCase("Arial")) {
         return getShortString(ARIAL, evalString, maxSize);
      }
      return getShortString(new Font(fontName, Font.PLAIN, 10), evalString, maxSize);
   }

   /**
    * Returns the longest prefix whose estimated length is strictly below maxSize. A negative
    * maxSize or a null string is returned unchanged.
    */
   public static String getShortString(Font mFont, String evalString, int maxSize) {
      if (maxSize < 0 || evalString == null) {
         return evalString;
      }
      int strLength = getStringLength(mFont, evalString);
      // The test is strict, so a string whose length equals maxSize is still shortened.
      if (strLength < maxSize) {
         return evalString;
      }

      int numChar = evalString.length();
      // Starts from a proportional guess: with maxSize 10, a 30-character string measuring 20
      // starts at 10*30/20 = 15 characters and then shrinks one character at a time.
      int x = (maxSize * numChar) / strLength;
      for (int i = x; i > 0; i--) {
         String newEvalString = evalString.substring(0, i);
         int mLength = getStringLength(mFont, newEvalString);
         if (mLength < maxSize) {
            return newEvalString;
         }
      }
      // No prefix fit, which also covers a starting guess of zero.
      return "";
   }

   /**
    * This method will return a string contained in myList which is most similar to the specified
    * matchingString.
    * @param myList
    * @param matchingString
    * @param locale
    * @return the most similar string of matchingString. If there is no related string, null will be
    *         returned.
    */
   public static String findSimilarWord(Set<String> myList, String matchingString, Locale locale) {
      // A single word goes straight to the set search.
      if (matchingString.indexOf(" ") == -1) {
         return Utility.findSimilarWordWOSpace(myList, matchingString, locale);
      }
      String firstPart = matchingString.substring(0, matchingString.indexOf(" "));
      if (firstPart.startsWith("(")) {
         // A leading "(" is dropped before searching and restored in the result.
         firstPart = firstPart.substring(1);
      }
      String suggestedString = Utility.findSimilarWordWOSpace(myList, firstPart, locale);
      // Returns null both when nothing was found and when the first word already appears unchanged
      // as the best match.
      if (suggestedString == null || suggestedString.equals(firstPart)) {
         return null;
      }
      StringBuilder returnString = new StringBuilder();
      if (matchingString.startsWith("(")) {
         returnString.append("(");
      }
      returnString.append(suggestedString);
      returnString.append(" ");
      // The tail is taken from the space itself, after the separator just added. So for "abx def"
      // with suggestion "abc", the result is "abc" + " " + " def".
      returnString.append(matchingString.substring(matchingString.indexOf(" ")));
      return returnString.toString();
   }

   /**
    * Picks the element with the highest areTheySimilar score. It returns null for an empty set,
    * and also when every score is negative, because the starting bar is 0.
    */
   public static String findSimilarWordWOSpace(Set<String> myList, String matchingString,
         Locale locale) {
      int cNum = 0;
      String cCandidate = null;
      int tmpNum = 0;
      String correctString;
      for (final String element : myList) {
         correctString = element;
         tmpNum = Utility.areTheySimilar(correctString, matchingString, locale);
         if (tmpNum > cNum) {
            cNum = tmpNum;
            cCandidate = correctString;
         } else if (tmpNum == cNum) {
            // A score of exactly 0 is still accepted when no candidate exists yet.
            if (cCandidate == null) {
               cCandidate = correctString;
            } else {
               // Ties go to the element whose length is closer to the searched string. On equal
               // distance the earlier element in the set's iteration order wins.
               if (Math.abs(correctString.length() - matchingString.length()) < Math.abs(cCandidate
                     .length() - matchingString.length())) {
                  cCandidate = correctString;
               }
            }
         }
         // Stops at an exact-case match; higher scores do not stop the loop.
         if (cNum == 100) {
            break;
         }
      }
      return cCandidate;
   }

   /**
    * Scores similarity as a percentage-like number from matching leading and trailing characters
    * of the lowercased strings. Exact equality gives 100 and a case-only difference gives 99.
    */
   public static int areTheySimilar(String correctString, String foundString,
         Locale locale) {

      if (correctString == null || foundString == null) {
         return 0;
      }
      if (correctString.equals(foundString)) {
         return 100;
      }
      if (correctString.equalsIgnoreCase(foundString)) {
         return 99;
      }
      int matchingNum = 0;
      String correctStringL = correctString.toLowerCase(locale);
      String foundStringL = foundString.toLowerCase(locale);
      // Counts characters that match from the start, stopping at the first mismatch or at the end
      // of correctString.
      for (int i = 0; i < foundStringL.length(); i++) {
         if (correctStringL.length() >= i + 1) {
            if (foundStringL.charAt(i) == correctStringL.charAt(i)) {
               ++matchingNum;
            } else {
               break;
            }
         } else {
            break;
         }
      }
      // Counts characters that match from the end. It only runs while correctString is longer than
      // the current offset, so it compares at most length-1 trailing characters. Prefix and suffix
      // runs may overlap, so the score is not capped at 100.
      for (int i = 1; i <= foundStringL.length(); i++) {
         if (correctStringL.length() >= i + 1) {
            if (foundStringL.charAt(foundStringL.length() - i) == correctStringL
                  .charAt(correctStringL.length() - i)) {
               ++matchingNum;
            } else {
               break;
            }
         } else {
            break;
         }
      }
      // Strict score, minus 2. For correct "color" and found "colour", 4 prefix plus 1 suffix
      // matches give floor(500/6) - 2 = 81. An empty foundString gives 0/0, which is NaN and casts
      // to 0, so -2.
      int matchingPercentage1 = (int) Math.floor((double) (matchingNum * 100) / foundStringL.length()) - 2;
      matchingNum = 0;
      // Second pass runs the same scans but lets the pairs c/s, i/e and e/a stand in for each
      // other; these are skipped without being counted.
      for (int i = 0; i < foundStringL.length(); i++) {
         if (correctStringL.length() >= i + 1) {
            if (foundStringL.charAt(i) == correctStringL.charAt(i)) {
               ++matchingNum;
            } else if ((foundStringL.charAt(i) == 'c' && correctStringL.charAt(i) == 's')
                  || (foundStringL.charAt(i) == 's' && correctStringL.charAt(i) == 'c')
                  || (foundStringL.charAt(i) == 'i' && correctStringL.charAt(i) == 'e')
                  || (foundStringL.charAt(i) == 'e' && correctStringL.charAt(i) == 'i')
                  || (foundStringL.charAt(i) == 'e' && correctStringL.charAt(i) == 'a')
                  || (foundStringL.charAt(i) == 'a' && correctStringL.charAt(i) == 'e')) {
               // just continue matching
            } else {
               break;
            }
         } else {
            break;
         }
      }
      for (int i = 1; i <= foundStringL.length(); i++) {
         if (correctStringL.length() >= i + 1) {
            char foundChar = foundStringL.charAt(foundStringL.length() - i);
            char correctChar = correctStringL.charAt(correctStringL.length() - i);
            if (foundChar == correctChar) {
               ++matchingNum;
            } else if ((foundChar == 'c' && correctChar == 's')
                  || (foundChar == 's' && correctChar == 'c')
                  || (foundChar == 'i' && correctChar == 'e')
                  || (foundChar == 'e' && correctChar == 'i')
                  || (foundChar == 'e' && correctChar == 'a')
                  || (foundChar == 'a' && correctChar == 'e')) {
               // just continue matching
            } else {
               break;
            }
         } else {
            break;
         }
      }
      // The lenient score carries a larger penalty of 3. For the "colour" example it gives 83 - 3
      // = 80, so the strict 81 is returned.
      int matchingPercentage2 = (int) Math.floor((double) (matchingNum * 100) / foundStringL.length()) - 3;
      return Math.max(matchingPercentage1, matchingPercentage2);
   }

   /**
    * Checks whether all characters of the string between the two indexes are spaces or control
    * characters.
    * @param originalString
    * @param beginIndex
    * @param endIndex (no include)
    * @return true if they are all spaces, false otherwise
    */
   public static boolean areTheySpaces(String originalString, int beginIndex, int endIndex) {
      for (int i = beginIndex; i < endIndex; i++) {
         // Indexes past the end of the string are ignored, and an empty range returns true.
         if (i >= originalString.length()) {
            break;
         }
         // Any character at or below the space code, including tabs and newlines, counts as a
         // space.
         if (originalString.charAt(i) > ' ') {
            return false;
         }
      }
      return true;
   }

   public static String getInputEscaped(String originalString) {
      // Prepares text for a double-quoted HTML attribute value. A CR becomes an LF, so a CRLF
      // becomes two LFs.
      String returnString = originalString.replace("\\", "\\\\");
      returnString = returnString.replace("\"", "&quot;");
      returnString = returnString.replace("\r", "\n");
      return returnString;
   }

   public static String getJavaScriptString2(String originalString) {
      String returnString = Utility.getJavaScriptString(originalString);
      // Single quotes are turned into an HTML entity after the JavaScript escaping, for use inside
      // single-quoted attributes.
      returnString = returnString.replace("'", "&#39;");
      return returnString;
   }

   public static String getASCIIString(String originalString) {
      // Lists each UTF-16 code unit as a decimal number, so "AB" gives "65, 66".
      char[] charArray = originalString.toCharArray();
      StringBuilder asciiArray = new StringBuilder();
      for (int i = 0; i < charArray.length; i++) {
         asciiArray.append(String.valueOf((int) charArray[i]));
         if (i < charArray.length - 1) {
            asciiArray.append(", ");
         }
      }
      return asciiArray.toString();
   }

   public static String getJavaScriptString(String originalString) {
      // Backslashes are doubled first, so the backslashes added by later steps are not doubled
      // again.
      String returnString = originalString.replace("\\", "\\\\");
      returnString = returnString.replace("\"", "\\\"");
      // Each LF becomes the two characters backslash and n, and the text before it loses its
      // trailing whitespace. That drops the CR of a CRLF, so "a \r\nb" becomes a\nb.
      returnString = Utility.replaceNewLine(returnString, new String(new char[]{'\\', 'n'}));
      // A CR that is not followed by an LF also becomes \n.
      returnString = returnString.replace("\r", "\\n");
      return returnString;
   }

   public static String getXmlString(String originalString) {
      String returnString = originalString.replace("\"", "&quot;");
      // Newlines are kept but each line's trailing whitespace is trimmed; leftover CRs then become
      // LFs.
      returnString = Utility.replaceNewLine(returnString, new String(new char[]{'\n'}));
      returnString = returnString.replace("\r", "\n");
      return returnString;
   }

   /**
    * A double quote becomes \\&quot;, because the backslash it gets is doubled by the next step.
    */
   public static String getXmlJavaScriptString(String originalString) {
      String returnString = originalString.replace("\"", "\\&quot;");
      returnString = returnString.replace("\\", "\\\\");
      // Runs after the backslash doubling, so the \n sequences it adds keep a single backslash.
      returnString = Utility.replaceNewLine(returnString, new String(new char[]{'\\', 'n'}));
      returnString = returnString.replace("\r", "\\n");
      return returnString;
   }

   public static String getEscapeForGT_LT(String mString) {
      // The text is JavaScript-escaped before the angle brackets become entities.
      String returnString = Utility.getJavaScriptString(mString);
      returnString = returnString.replace("<", "&lt;");
      returnString = returnString.replace(">", "&gt;");
      return returnString;
   }

   /**
    * Replaces all non-printable characters with spaces and collapses runs of whitespace into a
    * single space.
    */
   public static String getTrimmedString(String orgStr) {
      if (orgStr == null) {
         return "";
      }
      char[] myChars = orgStr.toCharArray();
      for (int i = 0; i < myChars.length; i++) {
         // Anything outside printable ASCII, including accented letters such as "é", becomes a
         // space; then "a\t\tb é" collapses to "a b".
         if (myChars[i] < 32 || myChars[i] > 126) {
            myChars[i] = ' ';
         }
      }
      StringTokenizer returnStringTokenizer = new StringTokenizer(new String(myChars).trim());
      StringBuilder returnString = new StringBuilder();
      while (returnStringTokenizer.hasMoreElements()) {
         returnString.append(returnStringTokenizer.nextElement() + " ");
      }
      return returnString.toString().trim();

   }

   /**
    * Recurses once per LF and trims trailing whitespace from every segment that ends in an LF; the
    * segment after the last LF is returned untouched.
    */
   public static String replaceNewLine(String orgStr, String newStr) {
      String searchStr = "\n";
      int mIndex = orgStr.indexOf(searchStr);
      if (mIndex == -1) {
         return orgStr;
      }
      else {
         // trim the trailing whitespace of each line before the replacement
         return Utility.trimTrailing(mIndex > 0 ? orgStr.substring(0, mIndex) : "")
               + newStr
               + Utility.replaceNewLine(orgStr.substring(mIndex + searchStr.length()), newStr);
      }
   }

   private static String trimTrailing(String org) {
      if (org == null || org.length() == 0) {
         return org;
      }
      String trimmedOrg = org.trim();
      // With no leading whitespace, or nothing but whitespace, a plain trim is enough.
      if (trimmedOrg.length() == 0 || !Character.isWhitespace(org.charAt(0))) {
         return trimmedOrg;
      }
      int firstCharIndex = 0;
      // Keeps the leading run up to the first visible ASCII character, so "  ab  " becomes "  ab".
      for (char c : org.toCharArray()) {
         int ascii = c;
         if (ascii >= 33 && ascii <= 126) {
            break;
         }
         ++firstCharIndex;
      }
      return org.substring(0, firstCharIndex) + org.substring(firstCharIndex).trim();
   }

   public static String getExceptionMessage(String orgString) {
      if (orgString != null) {
         // Drops everything up to and including the first colon, so "java.io.IOException: disk
         // full" becomes " disk full", with the leading space kept.
         int firstIndex = orgString.indexOf(":");
         if (firstIndex != -1) {
            orgString = orgString.substring(firstIndex + 1);
         }
      }
      return orgString;
   }

   public static String getExceptionMessage(Exception e) {
      // A null exception becomes the text "null", which has no colon and is returned as is.
      String orgString = String.valueOf(e);
      return Utility.getExceptionMessage(orgString);
   }

   /**
    * Returns true only for text that passes the character checks and that the Double constructor
    * turns into infinity. Anything with other characters, or that it rejects, returns false.
    */
   public static boolean isDoubleOutOfRange(String lString) {
      if (lString == null || lString.trim().equals("")) {
         return false;
      }
      // Once an 'e' is seen, a sign may follow it directly and the dot count starts again for the
      // exponent.
      boolean isBeforeE = true;
      int dotCount = 0;
      int eLocation = -1;
      // only accept -+.e , 0-9
      for (int i = 0; i < lString.length(); i++) {
         // signs only in the first index or right after e
         if ((lString.charAt(i) == '-' || lString.charAt(i) == '+')) {
            if (i != 0) {
               if (eLocation == -1 || i != eLocation + 1) {
                  return false;
               }
            }
         }
         // only 1 dot is allowed
         else if (lString.charAt(i) == '.') {
            if (dotCount != 0) {
               return false;
            } else {
               dotCount++;
            }
         }
         else if (lString.charAt(i) == 'e' || lString.charAt(i) == 'E') {
            // if e occurs at the first place, it is wrong
            if (i == 0) {
               return false;
            }
            // only one e is allowed
            else if (!isBeforeE) {
               return false;
            } else {
               // Lets a dot appear again after the exponent marker; the Double constructor then
               // rejects such text, so the method returns false.
               dotCount = 0;
               isBeforeE = false;
               eLocation = i;
            }
         } else if (lString.charAt(i) >= '0' && lString.charAt(i) <= '9') {
         } // only 0-9 is allowed
         else {
            // no other characters, not a double
            return false;
         }
      }
      try {
         // a well-formed number beyond double range parses to infinity
         return new Double(lString).isInfinite();
      } catch (NumberFormatException e) {
         CAT.debug("bad double format: " + lString, e);
         return false;
      }
   }

   /**
    * This method will check whether the String representing a long value is out of long value range.
    * @param lString
    * @return true if it is out of range.
    */
   public static boolean isLongOutOfRange(String lString) {
      // A single leading "+" is removed, and the digits of Long.MIN_VALUE without its minus sign,
      // 9223372036854775808, serve as the bound.
      return Utility.isIntOrLong(lString.startsWith("+") ? lString.substring(1) : lString, String
            .valueOf(Long.MIN_VALUE).substring(1));
   }

   /**
    * This method will check whether the String representing a int value is out of int value range.
    * @param lString
    * @return true if it is out of range.
    */
   public static boolean isIntOutOfRange(String lString) {
      // The bound is 2147483648, the magnitude of Integer.MIN_VALUE.
      return Utility.isIntOrLong(lString.startsWith("+") ? lString.substring(1) : lString, String
            .valueOf(Integer.MIN_VALUE).substring(1));
   }

   /**
    * Compares the text to the bound by digit count first, then character by character when the
    * counts match.
    */
   private static boolean isIntOrLong(String lString, String minStringWOMinus) {
      if (lString == null || lString.trim().equals("")) {
         return false;
      }
      // only accept a leading minus and 0-9
      for (int i = 0; i < lString.length(); i++) {
         // A minus sign is accepted only at index 0; any other non-digit returns false, meaning
         // not out of range.
         if (i == 0 && lString.charAt(i) == '-') {
         } else if (lString.charAt(i) >= '0' && lString.charAt(i) <= '9') {
         } // only 0-9 is allowed
         else {
            // no other characters, not a number
            return false;
         }
      }
      boolean doesStartWithMinus = false;
      if (lString.startsWith("-")) {
         doesStartWithMinus = true;
      }
      // More digits than the bound means out of range. For int, an 11-digit unsigned string
      // returns true here.
      if (lString.length() > minStringWOMinus.length() + 1
            || (!doesStartWithMinus && lString.length() > minStringWOMinus.length())) {
         return true;
      }
      // Fewer digits than the bound means in range, and so does a lone "-".
      if (lString.length() < minStringWOMinus.length()
            || (doesStartWithMinus && lString.length() < minStringWOMinus.length() + 1)) {
         return false;
      }
      int startIndex = doesStartWithMinus ? 1 : 0;
      // With equal digit counts, string order matches numeric order.
      int indicator = lString.substring(startIndex).compareTo(minStringWOMinus);
      // same number of digits, so bigger in characters means bigger in numbers
      if (indicator > 0) {
         return true;
      }
      // if it is equal or less than and starts with minus, it is in range
      if (indicator <= 0 && doesStartWithMinus) {
         return false;
      }
      if (indicator < 0 && !doesStartWithMinus) {
         return false;
      }
      // equal to the magnitude of MIN_VALUE but positive, one above MAX_VALUE
      return true;
   }

   /**
    * @param org
    * @return true if the given org is a valid java identifier, false otherwise.
    */
   public static boolean isValidIdentifier(String org) {
      if (org == null || org.length() == 0) {
         return false;
      }
      boolean isFirst = true;
      for (char c : org.toCharArray()) {
         if (isFirst) {
            // The first character must be able to start a Java identifier and the rest must be
            // valid identifier parts, as defined by Character.
            if (!Character.isJavaIdentifierStart(c)) {
               return false;
            }
            isFirst = false;
         } else {
            if (!Character.isJavaIdentifierPart(c)) {
               return false;
            }
         }
      }
      return true;
   }

   public static String parseError(String errorMsg) {
      // The literal text "null", as produced by String.valueOf on a null, counts as no message.
      if (errorMsg == null || errorMsg.equals("null")) {
         return "";
      }
      // Matches qualified names in java or javax packages that end in a colon. Every match is
      // removed, so "java.lang.IllegalStateException: bad" becomes "bad".
      Pattern exceptionPattern = Pattern.compile("java(x)?\\.[a-z]+\\.[^ ]*:");
      Matcher matcher = exceptionPattern.matcher(errorMsg);
      if (matcher.find()) {
         return matcher.replaceAll("").trim();
      }
      return errorMsg;
   }

   /**
    * Converts the given original string into a similar one but with all characters set to star char
    * '*'
    * @param originalString
    * @return string with all characters set to star
    */
   public static String convertToStars(String originalString) {
      if (originalString == null) {
         return null;
      }
      // The result has one star per UTF-16 code unit, and an empty input gives an empty string.
      StringBuilder stars = new StringBuilder();
      for (int i = 0; i < originalString.length(); i++) {
         stars.append("*");
      }

      return stars.toString();
   }

}
