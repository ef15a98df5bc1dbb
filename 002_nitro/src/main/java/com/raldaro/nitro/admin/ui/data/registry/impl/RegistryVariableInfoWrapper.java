/*
 * Wraps one read-only registry variable info together with a locale and fixed read, write and
 * control flags, and turns its name, value type and defaults into strings for a list view. Names
 * and default values are measured against a locale-specific font and trimmed with " ..." when they
 * exceed the locale's column limit, then optionally escaped for JavaScript, XML or quoted strings.
 * Password defaults are masked as "***" and reference defaults are shown as the referenced
 * variable in brackets. The scoped default is not loaded at construction:
 * setScopedDefault(scopeName, isObject) must be called before the scoped getters return anything
 * but empty values.
 */
package com.raldaro.nitro.admin.ui.data.registry.impl;

import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;
import com.raldaro.nitro.service.registry.PasswordValue;
import com.raldaro.nitro.service.registry.RegistryReferenceValue;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInfo;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInfo;

import java.util.Locale;

public class RegistryVariableInfoWrapper {

    private RegistryVariableInfo org;

    private Locale locale;

    /**
     * Stays null until setScopedDefault is called, and may be set back to null by a lookup that
     * finds nothing.
     */
    private RegistryValueInfo scopedDefault;

    private boolean canRead;

    private boolean canWrite;

    private boolean canControl;

    /**
     * Constructor
     *
     * @param mInfo
     */
    public RegistryVariableInfoWrapper(RegistryVariableInfo mInfo, Locale mLocale, boolean mCanRead, boolean mCanWrite,
            boolean mCanControl) {
        // The three permission flags have no setters, so they stay as given here for the life of
        // the wrapper.
        setLocale(mLocale);
        org = mInfo;
        canRead = mCanRead;
        canWrite = mCanWrite;
        canControl = mCanControl;
    }

    /**
     * name escaped for JavaScript, empty if there is no name
     *
     * @return
     */
    public String getNameWithEscape() {
        String returnString = org.getName();
        // A missing name yields "" so the JavaScript escaper is never handed null.
        if (returnString == null) {
            return "";
        }
        returnString = Utility.getJavaScriptString(returnString);
        return returnString;
    }

    public String getCartridgeName() {
        return org.getCartridgeName();
    }

    public String getCartridgeVersion() {
        return org.getCartridgeVersion();
    }

    /**
     * getter
     *
     * @return
     */
    public String getName() {
        return org.getName();
    }

    /**
     * getter
     *
     * @return
     */
    public String getNameShortWithEscape() {
        // Works on the possibly trimmed name, so the escaped result can end in " ...".
        String returnString = getNameShort();
        returnString = Utility.getJavaScriptString(returnString);
        // Single quotes become &quot; after the JavaScript escaping, so the result can sit inside
        // a single-quoted HTML attribute.
        returnString = returnString.replace("'", "&quot;");
        return returnString;
    }

    /**
     * getter
     *
     * @return
     */
    public String getNameShort() {
        if (getIsNameShort()) {
            return getName();
        } else {
            // The name is cut to the locale's width limit for the list font, and " ..." is
            // appended, so the shown text is longer than the limit by those four characters.
            return Utility.getShortString(RegistryActionConstants.getFont(getLocale()), getName(),
                    RegistryActionConstants.getMaxListCharVarName(getLocale())) + " ...";
        }
    }

    /**
     * just get all three seperated and name limited
     *
     * @return
     */
    public String getFormattedString() {
        return getFormattedString("&nbsp;");
    }

    /**
     * just get all three seperated and name limited
     *
     * @return
     */
    public String getFormattedString2() {
        // Character 160 is the non-breaking space, so the padded columns keep their width where
        // "&nbsp;" would not be decoded.
        return getFormattedString(String.valueOf((char) 160));
    }
    
    /**
     * just get all three seperated and name limited
     *
     * @return
     */
    public String getFormattedString2WithEscape() {
        // The same padded row as getFormattedString2, with each double quote backslash-escaped so
        // the row can sit inside a double-quoted string.
        return getFormattedString(String.valueOf((char) 160)).replace("\"", "\\\"");
    }

    /**
     * just get all three seperated and name limited using the space passed as parameter
     *
     * @return
     */
    private String getFormattedString(String oneSpace) {
        StringBuilder formattedString = new StringBuilder();
        // The name column is the locale's name limit plus 8 padding units and the type column is a
        // fixed 13; for example with a limit of 30, a 12-character name gets 26 spaces and the
        // type "String" gets 7. A name or type already wider than its column gets no padding,
        // because the loop bound is then zero or negative.
        int charNameAndSpace = RegistryActionConstants.getMaxListCharVarName(getLocale()) + 8;
        int typeAndSpace = 13;
        String shortName = getNameShort();
        String tName = getValueClass().getSimpleName();
        formattedString.append(shortName);
        for (int i = 0; i < charNameAndSpace - shortName.length(); i++) {
            formattedString.append(oneSpace);
        }
        formattedString.append(tName);
        for (int i = 0; i < typeAndSpace - tName.length(); i++) {
            formattedString.append(oneSpace);
        }
        if (getHasGlobalDefault()) {
            formattedString.append(getGlobalDefaultShort());
        }
        // Line breaks inside the default value are turned into spaces so the row stays on one
        // line.
        return this.replaceNewLine(formattedString.toString(), " ");
    }

    /**
     * getter, will denote if name is space character limited scringbuffer or original it check compares the string length against the locale's maximum list character count
     *
     * @return
     */
    public boolean getIsNameShort() {
        // A missing name counts as short, so no trimming is attempted.
        if (getName() == null) {
            return true;
        }
        // The name length is measured in the list font, not as a character count; a length equal
        // to the limit still counts as short.
        if (RegistryActionConstants.getMaxListCharVarName(getLocale()) >= Utility.getStringLength(
                RegistryActionConstants.getFont(getLocale()), getName())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getter
     *
     * @return
     */
    public String getId() {
        return org.getId();
    }

    /**
     * getter
     *
     * @return
     */
    public String getComment() {
        return org.getComment();
    }

    /**
     * getter
     *
     * @return
     */
    public Class getValueClass() {
        return org.getValueClass();
    }

    /**
     * getter
     *
     * @return
     */
    public String getValueClassName() {
        return org.getValueClassName();
    }

    /**
     * return some value that can be used in display
     *
     * @return
     */
    public String getValueClassNameShort() {
        String rName = org.getValueClassName();
        // With no dot, lastIndexOf gives -1 and substring(0) returns the whole name;
        // "java.lang.String" gives "String".
        int lastDot = rName.lastIndexOf(".");
        return rName.substring(lastDot + 1);
    }

    public boolean getHasGlobalDefault() {
        // A default entry whose value is null counts as having no global default.
        if (getGlobalDefault() == null || getGlobalDefault().getDefaultValue() == null) {
            return false;
        } else {
            return true;
        }
    }

    public String getGlobalDefaultValueString() {
        // No null check is made here, so this relies on getHasGlobalDefault being true; a null
        // value would come back as the text "null".
        return String.valueOf(getGlobalDefault().getDefaultValue());
    }
    
    public String getXmlEscapedGlobalDefaultValueString() {
        // Returns null, not "", when there is no global default value.
        String returnString = null;
        if (getGlobalDefault() != null && getGlobalDefault().getDefaultValue() != null) {
            returnString = String.valueOf(getGlobalDefault().getDefaultValue());
            returnString = Utility.getXmlJavaScriptString(returnString);
        }
        return returnString;        
    }
    
    public String getXmlEscapedNonJavascriptDefaultValueString() {
        String returnString = null;
        if (getGlobalDefault() != null && getGlobalDefault().getDefaultValue() != null) {
            returnString = String.valueOf(getGlobalDefault().getDefaultValue());
            returnString = Utility.getXmlString(returnString);
        }
        return returnString;        
        
    }

    public String getNonJavascriptGlobalDefaultValueString() {
        String returnString = null;
        // The password and reference checks run before the null check; any other value has its
        // line breaks replaced by the two characters backslash and n so it stays on one line.
        if (getGlobalDefault().getDefaultValue() instanceof PasswordValue == true) {
            return "***";
        }
        else if (getGlobalDefault().getDefaultValue() instanceof RegistryReferenceValue == true) {
            return "[" + String.valueOf((((RegistryReferenceValue) getGlobalDefault().getDefaultValue()).getReferncedVariable())) + "]";
        } else if (getGlobalDefault() != null && getGlobalDefault().getDefaultValue() != null) {
            returnString = String.valueOf(getGlobalDefault().getDefaultValue());
            returnString = replaceNewLine(returnString, new String(new char[] { '\\', 'n' }));
        }
        return returnString;        
    }

    public String getQuotesEscapedGlobalDefaultValueString() {
        // Starts from the double-quote-escaped string and then escapes single quotes, so the
        // result fits inside either quote style.
        String returnString = this.getEscapedGlobalDefaultValueString();
        returnString = returnString.replace("'", "\\'");
        return returnString;
    }

    public String getEscapedGlobalDefaultValueString() {
        String returnString = null;
        if (getGlobalDefault().getDefaultValue() instanceof PasswordValue == true) {
            return "***";
        }
        else if (getGlobalDefault().getDefaultValue() instanceof RegistryReferenceValue == true) {
            return "[" + String.valueOf((((RegistryReferenceValue) getGlobalDefault().getDefaultValue()).getReferncedVariable())) + "]";
        } else if (getGlobalDefault() != null && getGlobalDefault().getDefaultValue() != null) {
            returnString = String.valueOf(getGlobalDefault().getDefaultValue());
            // Backslashes are doubled before quotes are escaped, so the backslashes added for
            // quotes are not doubled again; a"b\ becomes a\"b\\.
            returnString = returnString.replace("\\", "\\\\");
            returnString = returnString.replace("\"", "\\\"");
            returnString = replaceNewLine(returnString, new String(new char[] { '\\', 'n' }));
        }
        return returnString;
    }

    /**
     * replace new line sequence with custom string
     *
     * @param orgStr
     * @param newStr
     * @return
     */
    private String replaceNewLine(String orgStr, String newStr) {
        // newStr is inserted literally, so the two-character backslash-n passed by callers is
        // kept as is.
        return orgStr.replace("\n", newStr);
    }

    /**
     * getter
     *
     * @return
     */
    public RegistryValueInfo getGlobalDefault() {
        // Read afresh from the wrapped info on every call; nothing is cached in this wrapper.
        return org.getGlobalDefaultValueInfo();
    }

    /**
     * getter
     *
     * @return
     */
    public String getGlobalDefaultShort() {

        if (getGlobalDefault() == null || getGlobalDefault().getDefaultValue() == null) {
            return "";
        }
        String mVal = String.valueOf((getGlobalDefault().getDefaultValue()));
        // Short values are returned whole; longer ones are trimmed to the global-default column
        // limit and get " ...".
        if (getIsGlobalDefaultShort()) {
            return mVal;
        } else {
            return Utility.getShortString(RegistryActionConstants.getFont(getLocale()), mVal,
                    RegistryActionConstants.getMaxListCharGlobalDefault(getLocale())) + " ...";
        }
    }

    public boolean getIsGlobalDefaultShort() {
        if (getGlobalDefault() == null || getGlobalDefault().getDefaultValue() == null) {
            return true;
        }

        String mVal = String.valueOf((getGlobalDefault().getDefaultValue()));

        // Uses the global-default column limit, which is separate from the name limit used by
        // getIsNameShort.
        if (RegistryActionConstants.getMaxListCharGlobalDefault(getLocale()) >= Utility.getStringLength(
                RegistryActionConstants.getFont(getLocale()), mVal)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * getter
     *
     * @return
     */
    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    /**
     * getter
     *
     * @return
     */
    public RegistryValueInfo getScopedDefault() {
        return scopedDefault;
    }

    public String getScopedDefaultShort() {

        if (getScopedDefault() == null || getScopedDefault().getDefaultValue() == null) {
            return "";
        }

        String mVal = String.valueOf((getScopedDefault().getDefaultValue()));

        if (getIsScopedDefaultShort()) {
            return mVal;
        } else {
            // Trimmed to the scoped-default column limit, a third limit separate from the name and
            // global-default ones.
            return Utility.getShortString(RegistryActionConstants.getFont(getLocale()), mVal,
                    RegistryActionConstants.getMaxListCharScopedDefault(getLocale())) + " ...";
        }
    }

    public boolean getIsScopedDefaultShort() {
        if (getScopedDefault() == null || getScopedDefault().getDefaultValue() == null) {
            return true;
        }

        String mVal = String.valueOf((getScopedDefault().getDefaultValue()));

        if (RegistryActionConstants.getMaxListCharScopedDefault(getLocale()) >= Utility.getStringLength(
                RegistryActionConstants.getFont(getLocale()), mVal)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * just different methods to set scoped values - keyed on object or on type to get value
     *
     * @param scopeName
     * @param isObject
     */
    public void setScopedDefault(String scopeName, boolean isObject) {
        // The lookup result replaces any earlier scoped default, even when it is null, which the
        // scoped getters then show as empty.
        if (isObject) {
            setScopedDefault(org.getValueScopedByObject(scopeName));
        } else {
            setScopedDefault(org.getValueScopedByType(scopeName));
        }
    }

    /**
     * setter
     *
     * @param scopedDefault
     */
    private void setScopedDefault(RegistryValueInfo scopedDefault) {
        this.scopedDefault = scopedDefault;
    }

    public boolean getCanRead() {
        return canRead;
    }

    public boolean getCanWrite() {
        return canWrite;
    }

    public boolean getCanControl() {
        return canControl;
    }

    /**
     * getter
     *
     * @return
     */
    public RegistryVariableInfo getOriginal() {
        return org;
    }
}
