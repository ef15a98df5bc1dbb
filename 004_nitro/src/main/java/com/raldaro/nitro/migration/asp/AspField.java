/*
 * Holds one field's name, data, prompt, page placement, type code and attribute bit mask. From
 * these it derives the type name, the string size and the flag checks that AspInfo.appendStructure
 * reads when it writes XML. getData and getPrompt return "" in place of null, while the other
 * getters return stored nulls as they are. The setters let a field be renamed, refilled and moved
 * to another page after it is built.
 */
package com.raldaro.nitro.migration.asp;

/**
 * Represents a field in the asp for singleitem asps
 * A single field (instance of an asp structure)
 */
public class AspField {

    String   mName;
    String   mData;
    String   mPrompt;
    String   mPageTitle;
    int      mPageRow;
    int      mType;
    /**
     * Bit mask tested by the is... methods; for example 0x0022 sets both the required (0x0002) and
     * hidden (0x0020) bits.
     */
    int      mAttribs;
    String   mParamSelect;
    /**
     * No constructor sets this, so it stays null until setTemplateName is called.
     */
    String   mTemplateName;

    public AspField (String name, final String data, final String prompt, String pageTitle, int pageRow, int type, int attribs)
    {
        mAttribs = attribs;
        mData = data;
        mName = name;
        mPageRow = pageRow;
        mPageTitle = pageTitle;
        mPrompt = prompt;
        mType = type;
        mParamSelect = null;
    }

    public AspField (String name, final String data, final String prompt, String pageTitle, int pageRow, int type, int attribs,
            String paramSelect)
    {
        mAttribs = attribs;
        mData = data;
        mName = name;
        mPageRow = pageRow;
        mPageTitle = pageTitle;
        mPrompt = prompt;
        mType = type;
        mParamSelect = paramSelect;
    }

    public String getData() {
        // A null value becomes "" so callers writing XML text never receive null.
        return (mData == null) ? "" : mData;
    }

    public String getName()
    {
        return mName;
    }

    public int getPageRow()
    {
        return mPageRow;
    }

    public String getPageTitle()
    {
        return mPageTitle;
    }

    public String getPrompt() {
        return (mPrompt == null) ? "" : mPrompt;
    }

    public int getType() {
        return mType;
    }

    public String getParamSelect() {
        return mParamSelect;
    }

    public boolean isHidden() {
        // Each flag test masks a single bit, so flags are independent and any mix may be set at
        // once.
        return (mAttribs & 0x0020) != 0;
    }

    public boolean isEncyrpted() {
        return (mAttribs & 0x0100) != 0;
    }

    public boolean isNoneZero() {
        return (mAttribs & 0x0010) != 0;
    }

    public boolean isRequired()
    {
        return (mAttribs & 0x0002) != 0;
    }

    public boolean isGreaterThanOrEqualZero() {
        return (mAttribs & 0x0004) != 0;
    }

    public boolean isLessThanOrEqualZero() {
        return (mAttribs & 0x0008) != 0;
    }

    public boolean isArray() {
    	return (mAttribs & 0x0080) != 0;
    }

    public void setData(String data) {
        mData = data;
    }

    /**
     * Package-private, so only code in this package can rename a field.
     */
    void setName(String name) {
        mName = name;
    }

    public void setParamSelect(String paramSelect) {
        mParamSelect = paramSelect;
    }

    public int getAttribs() {
        return mAttribs;
    }

    public String getTypeName() {
        // Codes 2 through 6 all map to STRING and differ only in the length returned by getSize;
        // any code not listed, such as 10, gives UNKNOWN.
        switch (mType) {
        case 0:
            return "INT";
        case 1:
            return "FLOAT";
        case 7:
            return "BOOL";
        case 8:
            return "OPTION";
        case 2:
        case 3:
        case 4:
        case 5:
        case 6:
            return "STRING";
        case 12:
            return "ENUM";
        case 9:
            return "FUNCTION";
        default:
            return "UNKNOWN";
        }

    }

    /**
     * Length doubles from 16 at code 2 to 256 at code 6; every other code returns 0, which
     * appendStructure reads as "write no size".
     */
    public int getSize() {
        switch (mType) {
        case 2:
            return 16;
        case 3:
            return 32;
        case 4:
            return 64;
        case 5:
            return 128;
        case 6:
            return 256;
        }
        return 0;
    }

    public String getTemplateName() {
        return mTemplateName;
    }

    public void setTemplateName(String templateName) {
        mTemplateName = templateName;
    }

    public void setPrompt(String prompt) {
        mPrompt = prompt;
    }

    public void setPageRow(int pageRow) {
        mPageRow = pageRow;
    }

    public void setPageTitle(String pageTitle) {
        mPageTitle = pageTitle;
    }
}
