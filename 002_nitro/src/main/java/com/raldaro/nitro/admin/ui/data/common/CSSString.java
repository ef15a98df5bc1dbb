package com.raldaro.nitro.admin.ui.data.common;

/**
 * CSSString is utility class to make OHP jsp can control whether decorate the string(Highlight, Italic, Bold...). 
 * 
 *
 */
public class CSSString {
    
    /**
     * Construct a new string holder with the given content.
     * 
     * @param mainContent - the String that need to be display
     * 
     */
    public CSSString(String mainContent) {
        this.mainContent = mainContent;
    }
    
    /**
     * Return the description string.
     *
     * @return Get the description string.
     */
    public String getMainContent() {
        // Null content is shown as an empty string rather than the text "null".
        if (mainContent == null) {
            return "";
        } else {
            return mainContent;
        }
    }

    private String mainContent;

    /** 
     * @return the title of the metric that will display in table.
     */
    public String getTitle() {
        if (this.title == null) {
            return "";
        } else {
            return title;
        }
    }

    /**
     * Set the title of the metric that will display in table.
     * 
     * @param title - the title String
     */
    public void setTitle(String title) {
        // A title that is not blank turns decoration on. A null or blank title leaves the flag
        // unchanged, so a title set earlier keeps decoration on.
        this.title = title;
        if((title != null) && (!title.trim().equals(""))) {
            setNoDecoration(false);
        } 
    }

    /** 
     * @return if the the String should be decorated or not
     */
    public boolean getNoDecoration() {
        return this.isNoDecoration;
    }

    /**
     * Set whether the the String should be decorated or not. Default to be true
     * 
     * @param isNoDecoration 
     */
    public void setNoDecoration(boolean isNoDecoration) {
        this.isNoDecoration = isNoDecoration;
    }
    
    private String title;
    /**
     * Starts true, so a string is undecorated until a title is set or the flag is cleared
     * explicitly.
     */
    private boolean isNoDecoration = true;
}
