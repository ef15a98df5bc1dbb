package com.raldaro.nitro.admin.ui.state.threshold;

import com.raldaro.nitro.model.topology.TopologyObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

/**
 * Base state for the threshold views.
 */
public class ThresholdState {
    /**
     * Matched as a suffix of the threshold level, so any level name ending in this word counts as
     * a severity level.
     */
    protected final String SEVERITY_CONST = "Severity";
    private Locale locale;
    private String from;
    private boolean isSaved = false;
    private boolean isError = false;
    private ArrayList<String> errorMsg = new ArrayList<String>();
    private String thresholdLevel;
    private Set<TopologyObject> levels = new TreeSet<TopologyObject>();
    /**
     * Maps a level's "value" string to its "name" string; rebuilt whenever setLevels is given a
     * non-null set.
     */
    private HashMap<String, String> levelValueNameMap = new HashMap<String, String>(4);

    public ThresholdState(Locale _locale) {
        setLocale(_locale);
    }

    public Locale getLocale() {
        return locale;
    }

    /**
     * A null locale falls back to English, so getLocale never returns null once constructed.
     */
    public void setLocale(Locale locale) {
        if (locale != null) {
            this.locale = locale;
        }
        else {
            this.locale = Locale.ENGLISH;
        }
    }

    /**
     * Method to get the from page (such as a table grid page).
     *
     * @return - the from string
     */
    public String getFrom() {
        // A null from page is reported as an empty string so callers need not null-check.
        if (this.from == null) {
            return "";
        } else {
            return this.from;
        }
    }

    public void setFrom(String from) {
        this.from = from;
    }

    /**
     * @return the errorMsg
     */
    public String getErrorMsg() {
        // Messages are accumulated, not replaced; the result is the list's bracketed,
        // comma-separated form, for example "[a, b]", or "" when none.
        if (errorMsg != null && errorMsg.size() != 0) {
            return String.valueOf(errorMsg);
        } else {
            return "";
        }
    }

    /**
     * Clears the error messages in this state
     */
    public void clearErrorMsg() {
        errorMsg.clear();
    }

    /**
     * @param errorMessage the errorMsg to set
     */
    public void setErrorMsg(String errorMessage) {
        // Appends rather than replaces; call clearErrorMsg first to start a fresh set of messages.
        this.errorMsg.add(errorMessage);
    }

    /**
     * @return the isError
     */
    public boolean getIsError() {
        return isError;
    }

    /**
     * @param mIsError the isError to set
     */
    public void setIsError(boolean mIsError) {
        this.isError = mIsError;
    }

    /**
     * @return the isSaved
     */
    public boolean getIsSaved() {
        return isSaved;
    }

    /**
     * @param isSaved the isSaved to set
     */
    public void setIsSaved(boolean isSaved) {
        this.isSaved = isSaved;
    }

    /**
     * @return the levels
     */
    public Set<TopologyObject> getLevels() {
        return levels;
    }

    /**
     * Sets the levels and rebuilds the value to name map.
     */
    public void setLevels(Set<TopologyObject> levels) {
        // A null set is ignored, leaving the previous levels and map in place.
        if (levels != null) {
            this.levels = levels;
            // Cleared before refilling so values from an earlier level set do not linger.
            this.levelValueNameMap.clear();
            for (TopologyObject tObj : levels) {
                // A later level with the same value overwrites the earlier name.
                this.levelValueNameMap.put(tObj.getString("value"),
                                           tObj.getString("name"));
            }
        }
    }

    /**
     * It will find readableName corresponding to the state Returns the
     * readableName for the state
     *
     * @param state
     * @return
     */
    public String getReadableNameForState(final String state) {
        String returnVal = "";
        if (levelValueNameMap != null) {
            returnVal = this.levelValueNameMap.get(state);
        }
        // Falls back to the raw state when no name is mapped, and to "" when the state is also
        // null.
        if (returnVal != null){
            return returnVal;
        }
        else {
            return state != null ? state : "";
        }
    }

    /**
     * check whether the readbleName exists for the state or not
     *
     * @param state
     * @return
     */
    public boolean doesReadableNameExistForState(final String state) {
        // A value mapped to a null name is reported as having no readable name.
        if (levelValueNameMap.get(state) == null) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * @return thresholdLevel
     */
    public String getThresholdLevel() {
        return thresholdLevel;
    }

    /**
     * @param thresholdLevel the thresholdLevel to set
     */
    public void setThresholdLevel(String thresholdLevel) {
        this.thresholdLevel = thresholdLevel;
    }

    /**
     * @return if threshold level is severity
     */
    public boolean getIsThresholdSeverityLevel() {
        // A null level is never treated as a severity level.
        if (thresholdLevel == null) {
            return false;
        }
        if (thresholdLevel.endsWith(SEVERITY_CONST)) {
            return true;
        } else {
            return false;
        }
    }
}
