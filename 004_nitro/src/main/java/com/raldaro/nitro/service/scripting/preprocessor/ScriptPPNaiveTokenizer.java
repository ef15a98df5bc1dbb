/*
 * Splits preprocessor script text into a singly linked chain of ScriptPPToken objects in one
 * left-to-right scan and returns the head. The scan switches between plain mode and comment mode.
 * Plain mode looks for the nearest '#', '@', quote or comment opener, and comment mode copies text
 * up to the comment's end. Quoted strings and comments become text tokens, so directives inside
 * them are ignored. A #...# span becomes a query token and @identifier becomes a variable token.
 * The helpers share with tokenize the head/tail array and one-element arrays used as
 * out-parameters.
 */
package com.raldaro.nitro.service.scripting.preprocessor;

public class ScriptPPNaiveTokenizer {
   private static final String sEOL = "\n";
   private static final String sOpenComment = "/*";
   private static final String sCloseComment = "*/";
   private static final String sOpenSingleLineComment = "//";

   public ScriptPPNaiveTokenizer() {
   }

   public ScriptPPToken tokenize(String text) {
      // Holds the head at [0] and the tail at [1], so appendToken can link each new token without
      // walking the chain.
      ScriptPPToken[] tokenList = new ScriptPPToken[]{null, null};
      boolean commentMode = false;
      // These one-element arrays act as out-parameters. getOpeningCommentIndex records which
      // opener it found, and getClosingCommentIndex reports how many characters the closer spans.
      String[] openComment = new String[1];
      int[] closeCommentSize = new int[1];
      String line = text;
      if (line.isEmpty() || "\n".equals(line)) {
         return new ScriptPPText(line);
      } else {
         int startingIndex = 0;
         // The value -2 forces the first comment search. Once a search returns -1, no opener
         // remains, so no further search is made.
         int commentIndex = -2;

         search:
         while(startingIndex < line.length()) {
            int endingIndex;
            if (commentMode) {
               // The search starts at startingIndex rather than at the opener, so plain text
               // before the comment goes out in the same text token as the comment.
               endingIndex = this.getClosingCommentIndex(line, startingIndex, openComment, closeCommentSize);
               // An unclosed comment takes the rest of the input as text.
               if (endingIndex == -1) {
                  this.appendToken(tokenList, new ScriptPPText(line.substring(startingIndex)));
                  startingIndex = line.length();
                  continue;
               }

               endingIndex += closeCommentSize[0];
               this.appendToken(tokenList, new ScriptPPText(line.substring(startingIndex, endingIndex)));
               startingIndex = endingIndex;
               commentMode = false;
               continue;
            }

            // Backslash escapes are not honoured in this search, because the search set is not a
            // single quote character.
            int directiveIndex = this.findIndexOf("#@\"'", line, startingIndex);
            // Search again only when the cached opener lies behind the scan position. For 'a//b'
            // //c the first result, 2, falls inside the string that ends at 6, and the new search
            // finds 7.
            if (commentIndex != -1 && commentIndex < startingIndex) {
               commentIndex = this.getOpeningCommentIndex(line, startingIndex, openComment);
            }

            // A comment wins only if it opens before the next directive character or quote.
            // Entering comment mode leaves startingIndex where it is.
            if (commentIndex >= 0 && (directiveIndex == -1 || commentIndex < directiveIndex)) {
               commentMode = true;
            } else {
               if (directiveIndex != -1) {
                  int postDirectiveIndex;
                  int postEndingIndex;
                  char c = line.charAt(directiveIndex);
                  switch (c) {
                     case '"':
                        // The text before the string and the whole string with both quotes become
                        // one text token.
                        startingIndex = this.appendStringToken(tokenList, line, startingIndex, directiveIndex, "\"");
                        break;
                     case '#':
                        postDirectiveIndex = directiveIndex + 1;
                        // "##" stands for a literal '#'
                        if (postDirectiveIndex < line.length() && line.charAt(postDirectiveIndex) == '#') {
                           // This emits text through the first '#' and skips the second, so "a##b"
                           // yields "a#" and scanning continues at "b".
                           this.appendToken(tokenList, new ScriptPPText(line.substring(startingIndex, postDirectiveIndex)));
                           startingIndex = postDirectiveIndex + 1;
                           break;
                        } else {
                           // Text before the '#' is flushed before deciding what follows it.
                           this.appendToken(tokenList, new ScriptPPText(line.substring(startingIndex, directiveIndex)));
                           // A '#' at the very end is kept as literal text.
                           if (postDirectiveIndex == line.length()) {
                              this.appendToken(tokenList, new ScriptPPText(line.substring(directiveIndex)));
                              startingIndex = line.length();
                              break;
                           } else {
                              startingIndex = postDirectiveIndex;
                              StringBuilder sb = new StringBuilder();

                              // Collects the query body up to the next lone '#' and turns each
                              // inner "##" into one '#'. For example, "#a##b#" yields the query
                              // "a#b".
                              do {
                                 endingIndex = this.findIndexOf("#", line, startingIndex);
                                 // With no closing '#', the raw text from the opening '#' on is
                                 // emitted instead of a query.
                                 if (endingIndex == -1) {
                                    this.appendToken(tokenList, new ScriptPPText(line.substring(directiveIndex)));
                                    startingIndex = line.length();
                                    continue search;
                                 }

                                 sb.append(line.substring(startingIndex, endingIndex));
                                 postEndingIndex = endingIndex + 1;
                                 if (postEndingIndex >= line.length() || line.charAt(postEndingIndex) != '#') {
                                    this.appendToken(tokenList, new ScriptPPQuery(sb.toString()));
                                    startingIndex = postEndingIndex;
                                    continue search;
                                 }

                                 sb.append('#');
                                 startingIndex = postEndingIndex + 1;
                              } while(startingIndex != line.length());

                              // The body ended right after a "##", so there is no closing '#' and
                              // the raw text is kept.
                              this.appendToken(tokenList, new ScriptPPText(line.substring(directiveIndex)));
                              continue search;
                           }
                        }
                     case '\'':
                        startingIndex = this.appendStringToken(tokenList, line, startingIndex, directiveIndex, "'");
                        break;
                     // This case falls through to the empty default, so each branch sets
                     // startingIndex itself.
                     case '@':
                        postDirectiveIndex = directiveIndex + 1;
                        this.appendToken(tokenList, new ScriptPPText(line.substring(startingIndex, directiveIndex)));
                        // A letter or underscore after '@' starts a variable name. Any other
                        // character leaves '@' as literal text, and scanning resumes at that
                        // character.
                        if (postDirectiveIndex < line.length() && line.charAt(postDirectiveIndex) != '@') {
                           c = line.charAt(postDirectiveIndex);
                           if (c != '_' && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z')) {
                              this.appendToken(tokenList, new ScriptPPText("@"));
                              startingIndex = postDirectiveIndex;
                           } else {
                              StringBuilder sb = new StringBuilder();
                              sb.append(c);

                              // The name runs over letters, digits and underscores. For example,
                              // "@cpu_1+x" gives the variable "cpu_1" and resumes at '+'.
                              for(endingIndex = postDirectiveIndex + 1; endingIndex < line.length(); ++endingIndex) {
                                 c = line.charAt(endingIndex);
                                 if (c != '_' && (c < 'a' || c > 'z') && (c < 'A' || c > 'Z') && (c < '0' || c > '9')) {
                                    break;
                                 }

                                 sb.append(c);
                              }

                              // The variable token receives the name without the '@'.
                              this.appendToken(tokenList, new ScriptPPVariable(sb.toString()));
                              startingIndex = endingIndex;
                           }
                        } else {
                           // "@@" or a trailing '@' yields a literal '@'
                           this.appendToken(tokenList, new ScriptPPText("@"));
                           startingIndex = postDirectiveIndex + 1;
                        }
                     default:
                        break;
                  }
               } else {
                  // No directive, quote or comment remains, so the rest becomes one text token and
                  // the scan ends.
                  this.appendToken(tokenList, new ScriptPPText(line.substring(startingIndex)));
                  break;
               }
            }
         }

         // The chain may hold empty text tokens, for example when a directive starts the line.
         return tokenList[0];
      }
   }

   private int getOpeningCommentIndex(String toSearch, int startingIndex, String[] openComment) {
      for(int i = startingIndex; i < toSearch.length(); ++i) {
         char c = toSearch.charAt(i);
         if (c == '/') {
            int j = i + 1;
            if (j < toSearch.length()) {
               char c2 = toSearch.charAt(j);
               switch (c2) {
                  case '*':
                     openComment[0] = "/*";
                     return i;
                  case '/':
                     openComment[0] = "//";
                     return i;
               }
            }
         }
      }

      return -1;
   }

   private int getClosingCommentIndex(String toSearch, int startingIndex, String[] openComment, int[] closeCommentSize) {
      int i;
      if (openComment[0] == "/*") {
         closeCommentSize[0] = 2;
         return toSearch.indexOf("*/", startingIndex);
      } else {
         for(i = startingIndex; i < toSearch.length(); ++i) {
            char c = toSearch.charAt(i);
            switch (c) {
               case '\n':
                  closeCommentSize[0] = 1;
                  return i;
               case '\r':
                  int j = i + 1;
                  closeCommentSize[0] = j < toSearch.length() && toSearch.charAt(j) == '\n' ? 2 : 1;
                  return i;
            }
         }

         return -1;
      }
   }

   /**
    * Emits everything from startingIndex through the closing delimiter as one text token and
    * returns the index just after it. An unterminated string takes the rest of the line.
    */
   private int appendStringToken(ScriptPPToken[] list, String line, int startingIndex, int directiveIndex, String delimiter) {
      int endingIndex = this.findIndexOf(delimiter, line, directiveIndex + 1);
      if (endingIndex == -1) {
         this.appendToken(list, new ScriptPPText(line.substring(startingIndex)));
         return line.length();
      } else {
         this.appendToken(list, new ScriptPPText(line.substring(startingIndex, endingIndex + 1)));
         return endingIndex + 1;
      }
   }

   /**
    * Null tokens are ignored, and the first token becomes both head and tail.
    */
   private void appendToken(ScriptPPToken[] list, ScriptPPToken newToken) {
      if (newToken != null) {
         if (list[0] == null) {
            list[0] = newToken;
            list[1] = newToken;
         } else {
            list[1].setNext(newToken);
            list[1] = newToken;
         }

      }
   }

   /**
    * Returns the first index at or after startingIndex of any character in toFind, or -1. When
    * toFind is a single quote character, a backslash skips the next character, so 'it\'s' ends at
    * its last quote.
    */
   private int findIndexOf(String toFind, String toSearch, int startingIndex) {
      if (toFind != null && toSearch != null) {
         boolean findString = toFind.equals("\"") || toFind.equals("'");

         for(int i = startingIndex; i < toSearch.length(); ++i) {
            char c = toSearch.charAt(i);
            if (findString && c == '\\') {
               ++i;
            } else {
               for(int j = 0; j < toFind.length(); ++j) {
                  if (c == toFind.charAt(j)) {
                     return i;
                  }
               }
            }
         }

         return -1;
      } else {
         return -1;
      }
   }
}
