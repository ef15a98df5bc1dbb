package com.raldaro.nitro.admin.ui.data.registry.impl;

import com.raldaro.nitro.admin.ui.data.schedule.impl.ScheduleInfo;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;
import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.service.registry.PasswordValue;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceException;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * place to combine registry variable and value list to form a data structure that has both elements
 */
public class RegistryVariableHelper {

    /**
     * just to pass the info along
     */
    private Locale mLocale;

    private List<ScheduleInfo> mSchedules;

    private RegistryVariableInterface mOriginal;

    private RegistryValueHelper mValueList;

    private RegistryValueWrapper mGlobalDefault;

    private String mNewComment;

    /**
     * request specific info about reading, writing and controlling
     */
    private boolean mCanWrite = false;

    private boolean mCanRead = false;

    private boolean mCanControl = false;

    /**
     * helper to show some null value (no page def setting) for password type value
     */
    private boolean mIsPasswordValue = false;

    /**
     * constructor
     * 
     * @param original
     * @param schedule
     */
    public RegistryVariableHelper(RegistryVariableInterface original, List<ScheduleInfo> schedule, Locale locale) {
        // Fields are set through the private constructor first, because setVariable reads
        // mSchedules and the locale to build the value wrappers.
        this(schedule, locale);
        setVariable(original);
    }

    /**
     * constructor just called by another public one
     * 
     * @param sched
     */
    private RegistryVariableHelper(List<ScheduleInfo> sched, Locale locale) {
        mSchedules = sched;
        setLocale(locale);
    }

    /**
     * getter
     * 
     * @return
     */
    public boolean getHasAnySchedulesInList() {
        if (mSchedules == null || mSchedules.size() == 0) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * it will create a wrapper to support default/option dealing with schedule code
     * 
     * @param original
     */
    public void setVariable(RegistryVariableInterface original) {
        setVariable(original, true);
    }

    /**
     * flag is here to decide if default and current values have to be updated or just default need to upadte
     * 
     * @param original
     * @param shouldRefreshAll
     */

    public void setVariable(RegistryVariableInterface original, boolean shouldRefreshAll) {
        mOriginal = original;
        // The flag is only ever set to true; once a password-typed variable has been seen it stays
        // set even if a different variable is assigned later.
        if (mOriginal.getValueClass().equals(PasswordValue.class)) {
            mIsPasswordValue = true;
        }
        mValueList = new RegistryValueHelper(mSchedules, mOriginal, getLocale());
        RegistryValueInterface glbl = mOriginal.getGlobalDefault();
        // A variable with no global default gets a fresh value with an empty calendar list
        // attached, so the wrapper below always has a non-null value to wrap.
        if (glbl == null) {
            glbl = mOriginal.createRegistryValue();
            mOriginal.setGlobalDefault(glbl);
            List<PerformanceCalendarInterface> pclist = new ArrayList<PerformanceCalendarInterface>();
            glbl.setPerformanceCalendars(pclist);
        }
        if (shouldRefreshAll) {
            mNewComment = mOriginal.getComment();
            mGlobalDefault = new RegistryValueWrapper(glbl, mSchedules, mOriginal.getValueClass(), getLocale());
        } else { // just updating global default, so retaining the comment and current values as entered by user
            // The user's pending edit and static flag are saved before the wrapper is rebuilt,
            // then written back, so refreshing the stored default does not lose typed input.
            String lastNewValue = mGlobalDefault.getNewValue();
            boolean lastIsStatic = mGlobalDefault.getIsStaticValue();
            mGlobalDefault = new RegistryValueWrapper(glbl, mSchedules, mOriginal.getValueClass(), getLocale());
            mGlobalDefault.setNewValue(lastNewValue);
            mGlobalDefault.setIsStaticValue(lastIsStatic);
        }
    }

    /**
     * update comment
     */
    public void updateComment() {
        mOriginal.setComment(getNewComment());
    }

    /**
     * calling update to take care of all registry value wrapper object changes
     * 
     * @return
     */
    public boolean updateDefault() {
        return updateDefault(true);
    }

    /**
     * calling with option flag
     * 
     * @param shouldUpdateDefaultValue
     * @return
     */
    public boolean updateDefault(boolean shouldUpdateDefaultValue) {
        // Only a result of 1 from the wrapper counts as success; every other code returns false,
        // and the variable is left unchanged.
        if (mGlobalDefault.update(shouldUpdateDefaultValue) == 1) {
            // With the flag false the wrapper is still updated, but its value is not pushed back
            // to the variable.
            if (shouldUpdateDefaultValue) {
                mOriginal.setGlobalDefault(mGlobalDefault.getOriginal());
            }

            return true;
        } else {
            return false;
        }
    }

    /**
     * calling update to take care of all registry value wrapper object changes
     * 
     * @param index
     * @return
     */
    public int updateCurrent(int index) {
        return updateCurrent(index, true);
    }

    /**
     * calling with option flag
     * 
     * @param index
     * @param shouldUpdateDefaultValue
     * @return
     */
    public int updateCurrent(int index, boolean shouldUpdateDefaultValue) {
        // The reason code is passed straight through, so callers can tell why an update was
        // refused; only 1 pushes the rebuilt list back to the variable.
        int reasonCode = mValueList.update(index, shouldUpdateDefaultValue);
        if (reasonCode == RegistryActionConstants.REASONCODE_SUCCESS) {
            mOriginal.setRegistryValues(mValueList.getOriginalList());
        }

        return reasonCode;
    }

    /**
     * calling add value
     * 
     * @return
     */
    public int addNewValue() {
        // As in updateCurrent, only 1 writes the value list back to the variable; other codes go
        // to the caller unchanged.
        int mReason = mValueList.addNewValue();
        if (mReason == RegistryActionConstants.REASONCODE_SUCCESS) {
            mOriginal.setRegistryValues(mValueList.getOriginalList());
        }
        return mReason;
    }

    /**
     * helper function
     * 
     * @return
     */
    public String getCartridgeName() {
        return mOriginal.getCartridgeName();
    }

    public String getCartridgeVersion() {
        return mOriginal.getCartridgeVersion();
    }

    /**
     * helper function
     * 
     * @return
     */
    public String getName() {
        return mOriginal.getName();
    }

    /**
     * getter
     * 
     * @return
     */
    public String getValueClassName() {
        return mOriginal.getValueClass().getSimpleName();
    }

    /**
     * getter
     *
     * @return
     */
    public boolean getIsValueClassBoolean() {
        if (getValueClassName().equals(Boolean.class.getSimpleName())) {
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
    public RegistryVariableInterface getOriginal() {
        return mOriginal;
    }

    /**
     * getter, setter
     * 
     * @return
     */
    public String getNewComment() {
        return mNewComment;
    }

    public void setNewComment(String newComment) {
        this.mNewComment = newComment;
    }

    /**
     * getter
     * 
     * @return
     */
    public RegistryValueWrapper getGlobalDefault() {
        return mGlobalDefault;
    }

    /**
     * getter
     * 
     * @return
     */
    public RegistryValueHelper getValueList() {
        return mValueList;
    }

    /**
     * to get a copy of this registry variable
     * 
     * @param factory
     * @param newRvName
     * @return
     * @throws RegistryServiceException
     */
    public RegistryVariableHelper copy(RegistryServiceInterface factory, String newRvName)
            throws RegistryServiceException {
        // With no variable set, the copy is an empty helper with only schedules and locale, so its
        // mOriginal is null as well.
        if (mOriginal == null) {
            return new RegistryVariableHelper(mSchedules, getLocale());
        }
        // Comment, value class, default and values are copied onto the new variable before it is
        // wrapped, because the constructor builds its wrappers from what the variable holds at
        // that moment.
        RegistryVariableInterface newOrg = factory.createRegistryVariable(newRvName, mOriginal.getValueClass());
        newOrg.setComment(mOriginal.getComment());
        newOrg.setValueClass(mOriginal.getValueClass());
        if (mGlobalDefault != null) {
            newOrg.setGlobalDefault(mGlobalDefault.copy(newOrg).getOriginal());
        }
        if (mValueList != null) {
            List<RegistryValueWrapper> oWrapper = mValueList.getValueList();
            if (oWrapper != null) {
                List<RegistryValueInterface> newVList = new ArrayList<RegistryValueInterface>();
                for (RegistryValueWrapper oValue : oWrapper) {
                    // Each value is copied against newOrg so the copies belong to the new variable
                    // and not to the source.
                    newVList.add(oValue.copy(newOrg).getOriginal());
                }
                newOrg.setRegistryValues(newVList);
            }
        }

        return new RegistryVariableHelper(newOrg, mSchedules, getLocale());
    }

    public Locale getLocale() {
        return mLocale;
    }

    public void setLocale(Locale locale) {
        this.mLocale = locale;
    }

    public boolean getCanRead() {
        return mCanRead;
    }

    public void setCanRead(boolean canRead) {
        mCanRead = canRead;
    }

    public boolean getCanWrite() {
        return mCanWrite;
    }

    public void setCanWrite(boolean canWrite) {
        this.mCanWrite = canWrite;
    }

    public boolean getCanControl() {
        return mCanControl;
    }

    public void setCanControl(boolean canC) {
        mCanControl = canC;
    }

    public boolean isPasswordValue() {
        return mIsPasswordValue;
    }

    public Date getLastChanged() {
        return mOriginal.getLastChanged();
    }

    public String getLastChangedString() {
        // getLastChanged is passed straight to the formatter; a variable with no change date is
        // not handled here.
        return RuleActionConstants.getDateFormatter(getLocale()).format(mOriginal.getLastChanged());
    }
}
