package com.raldaro.common.util;

import com.raldaro.common.util.regexp.Regexp;
import com.raldaro.common.util.regexp.RegexpUtil;

import java.lang.reflect.Method;
import java.util.List;

/**
 * MethodList
 * <p>
 * <em>*For internal use only*</em>
 * <p>
 */
public class MethodList extends PatternList
{
  public MethodList(boolean isIncluded, String filter, MethodList configList,
                    List defaultList)
  {
    super(isIncluded, filter, configList, defaultList);
  }

  public MethodList(boolean isIncluded, List defaultList)
  {
    this(isIncluded, null, null, defaultList);
  }

  public MethodList(String listName, PatternList.RegexpElementBuilder b)
  {
    super(listName, b);
  }

  /**
   * Is the given methodSpec (in form className.methodName(methodSig)) in
   * the list?
   */
  public boolean isMethodInList(String classMethodNameAndSig)
  {
    return isPatternInList(classMethodNameAndSig);
  }

  /**
   * Is the method in the list?
   */
  public boolean isMethodInList(String className, String methodName, String methodSig)
  {
    final String classMethodNameAndSig = SignatureUtils.getFullyQualifiedMethod(className, methodName, methodSig);
    return isMethodInList(classMethodNameAndSig);
  }

  /**
   * Is the method in the list?
   */
  public boolean isMethodInList(Method m)
  {
    final String classMethodNameAndSig = SignatureUtils.getFullyQualifiedMethod(m);
    return isMethodInList(classMethodNameAndSig);
  }

  protected RegexpElementBuilder createBuilder()
  {
    return new Builder();
  }

  /**
   * Handles regular expressions for classnames, methodnames and signatures...
   */
  public static class Builder
  extends RegexpElementBuilder
  {
    protected void appendPrefixPattern(String pattern, TokenizedPrefixMap tokenizedMap, Object value)
    {
      String patternToCompile = null;

      // check if it is a class only expression i.e. java. -or- java.lang. ...
      // we do this so that strings that start with certain prefixes (i.e. java.) match you don't need
      // java.* and other people who attempt to say "java." will not get very far.
      if(!pattern.endsWith("."))
      {
        // find last delimiter
        int idx = pattern.lastIndexOf('.');
        // With no dot, idx is -1, so the whole pattern becomes the regex and the stored prefix is
        // empty.
        patternToCompile = pattern.substring(idx+1);
        patternToCompile = "^" + RegexpUtil.escapeRegexpCharacters(patternToCompile);

        pattern = pattern.substring(0, idx + 1);

        // check if it ends with a delimiter
        if(!patternToCompile.endsWith(")"))
        {
          // we may have a method name or a method sig
          if(patternToCompile.indexOf(')') >= 0)
          {
            // signature, so add end marker
            patternToCompile += "$";
          }
          // check if we have an opening paren in the class-name, if so we are trying to match a
          // method - it will have to have a open-paren right away
          else if (pattern.indexOf('(') >= 0)
          {
            // The prefix already holds the opening parenthesis, so this segment is parameter text
            // and must be followed directly by the closing one.
            patternToCompile += "\\)";
          }
          else
          {
            // otherwise it is a classname, method name delimiter or signature delimiter
            patternToCompile += "(\\.|\\()";
          }
        }
      }
      if (patternToCompile != null)
      {
        tokenizedMap.put(pattern, new Regexp(patternToCompile), value);
      }
      else
      {
        tokenizedMap.put(pattern, value);
      }
    }
  }

}
