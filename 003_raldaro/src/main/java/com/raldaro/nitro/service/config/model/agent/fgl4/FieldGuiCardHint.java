package com.raldaro.nitro.service.config.model.agent.fgl4;

/**
 * GUI placement hint for a field: card title and line number.
 *
 */
public class FieldGuiCardHint
{
    private String mCardTitle;
    /**
     * Used by FieldComparator to order fields, with lower line numbers first.
     */
    private int mLineNumber;

    public FieldGuiCardHint (String title, int lineNumber)
    {
        mCardTitle = title;
        mLineNumber = lineNumber;
    }

    public String getTitle ()
    {
        return mCardTitle;
    }

    public int getLineNumber ()
    {
        return mLineNumber;
    }
}
