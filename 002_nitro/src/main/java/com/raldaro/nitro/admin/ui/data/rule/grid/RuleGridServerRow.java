/*
 * Client-facing view of one rule row. It combines RuleGridBean data with the user's read, write
 * and control rights and with a locale. Status getters return false, "" or -1 unless the user can
 * read. fillJSONFields sends the rights, the status values, dates formatted for the locale, a
 * localized trigger label and the last-modified time. The can* methods decide which actions are
 * offered from the rights plus the disabled and suspension state.
 */
package com.raldaro.nitro.admin.ui.data.rule.grid;

import com.raldaro.nitro.admin.ui.xwork.action.rule.RuleActionConstants;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.GridServerRow;

import java.sql.Timestamp;
import java.util.Locale;
import java.util.ResourceBundle;

import net.sf.json.JSONObject;

public class RuleGridServerRow extends GridServerRow {

    private boolean canRead = false;
    private boolean canWrite = false;
    private boolean canControl = false;
    private Locale locale = Locale.ENGLISH;

    public RuleGridServerRow(GridDataRow dataRow, Locale mLocale, boolean mCanRead, boolean mCanWrite, boolean mCanControl ) {
        // The superclass flag is true for read-and-write or for control; e.g. read-only gives
        // false, control alone gives true.
        super(dataRow, (mCanRead && mCanWrite) || mCanControl);
        locale = mLocale;
        canRead = mCanRead;
        canWrite = mCanWrite;
        canControl = mCanControl;       
    }
    
    public boolean getCanControl() { return canControl; }

    public boolean getCanRead() { return canRead; }

    public boolean getCanWrite() { return canWrite; }
    
    /** @return true if rule is in blackout */
    public boolean getIsBlackout() {
        // Without read rights, each status getter hides the rule's state and returns its default.
        if (canRead){
            return ((RuleGridBean)getDataRow()).isBlackout();    
        }
        return false;
    }

    /** @return true if rule is running */
    public boolean getIsRunning() {
        if (canRead){
            return ((RuleGridBean)getDataRow()).isRunning();    
        }
        return false;
    }
	public boolean getIsActionSuspended() {
        if (canRead){
            return ((RuleGridBean)getDataRow()).isActionSuspended();    
        }
        return false;	   
	}
	
	public boolean getIsRuleSuspended() {
        if (canRead){
            return ((RuleGridBean)getDataRow()).isRuleSuspended();    
        }
        return false;	   
	}
	
	
	public String getActionSuspendedTill() {
        if (canRead){
            return actionSuspendedTill();    
        }
        return "";		
	}
	
	/**
	 * E.g. -1 both for a user without read rights and for a rule whose actions are not suspended.
	 */
	public long getActionSuspendedTillLong() {
        if (canRead){
            return ((RuleGridBean)getDataRow()).actionSuspendedTillLong();    
        }
        return -1;		
	}
	
	public String getRuleSuspendedTill() {
        if (canRead){
            return ruleSuspendedTill();    
        }
        return "";		
	}
	
	public long getRuleSuspendedTillLong() {
        if (canRead){
            return ((RuleGridBean)getDataRow()).ruleSuspendedTillLong();    
        }
        return -1;		
	}
	
	public boolean getIsDisabled() {
        if (canRead){
            return ((RuleGridBean)getDataRow()).isDisabled();    
        }
        return false;		
	}

    /*
     * (non-Javadoc)
     * 
     * @see com.raldaro.nitro.admin.ui.xwork.support.GridServerRow#fillJSONFields(net.sf.json.JSONObject)
     */
    @Override
    protected void fillJSONFields(JSONObject jsonObject) {
        // The domain query, name, trigger label and last-modified date below are sent whatever the
        // read right is.
        jsonObject.put("canRead", canRead);
        jsonObject.put("canWrite", canWrite);
        jsonObject.put("canControl", canControl);
        jsonObject.put("isBlackout", getIsBlackout());
        jsonObject.put("isRunning", getIsRunning());
        jsonObject.put("isActionSuspended", getIsActionSuspended());
        jsonObject.put("isRuleSuspended", getIsRuleSuspended());
        jsonObject.put("actionSuspendedTill", getActionSuspendedTill());
        jsonObject.put("ruleSuspendedTill", getRuleSuspendedTill());
		jsonObject.put("isDisabled", getIsDisabled());
		jsonObject.put("domainQuery", getDomainQuery());
		jsonObject.put("ruleName", getName());
		jsonObject.put("triggerTypeString", getTriggerTypeString());
		jsonObject.put("lastModifiedDate", getLastModified());
    }

    public Locale getLocale() {
        return locale;
    }
    


	    public String getDomainQuery() {
			return ((RuleGridBean)getDataRow()).getDomainQuery();
		}

		public String getName() {
			return ((RuleGridBean)getDataRow()).getName();
		}
		public String getNameShortE() {
			// Single quotes become the HTML entity, e.g. it's becomes it&#39;s.
			return ((RuleGridBean)getDataRow()).getName().replace("'", "&#39;");
		}		
	
	    public String getTriggerTypeString() {
		    // The bundle is loaded on every call for the row's locale; a missing key makes
		    // ResourceBundle throw MissingResourceException.
		    ResourceBundle labelBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.rule.RuleLabels", locale);
	
			String returnVal = "";
			// The order here is data, schedule, event, time, and the first match wins; a rule with
			// none of these gets the unknown label.
			if (((RuleGridBean)getDataRow()).getRule().isDataDriven()) {
				returnVal = labelBundle.getString("triggertype_datadriven");
			} else if (((RuleGridBean)getDataRow()).getRule().isScheduleDriven()) {
				returnVal = labelBundle.getString("triggertype_scheduledriven");
			} else if (((RuleGridBean)getDataRow()).getRule().isEventDriven()) {
				returnVal =  labelBundle.getString("triggertype_eventdriven");
			} else if (((RuleGridBean)getDataRow()).getRule().isTimeDriven()) {
				returnVal = labelBundle.getString("triggertype_timedriven");
			} else {
				returnVal = labelBundle.getString("triggertype_unknown");
			}
			return returnVal;
		}
	
		public String getLastModified() {
			// With no timestamp the result is null, and that null is what goes into the JSON.
			Timestamp tStamp = ((RuleGridBean)getDataRow()).getRule().getLastChanged();
			if (tStamp == null) {
				return null;
			}
	
			return RuleActionConstants.getDateFormatter(getLocale())
					.format(tStamp);
		}
		public String actionSuspendedTill() {
			// This method does not check read rights itself, since getActionSuspendedTill does; a
			// suspended rule must have a non-null end date.
			if (((RuleGridBean)getDataRow()).getRule().isActionsSuspended()) {
				return RuleActionConstants.getDateFormatter(getLocale())
						.format(((RuleGridBean)getDataRow()).getRule().getActionsSuspendedTill());
			}
			return "";
		}
	
		public String ruleSuspendedTill() {
			if (((RuleGridBean)getDataRow()).getRule().isAlarmsSuspended()) {
				return RuleActionConstants.getDateFormatter(getLocale())
						.format(((RuleGridBean)getDataRow()).getRule().getAlarmsSuspendedTill());
			}
			return "";
		}
		
		/**
		 * Because the status getters return false without read rights, for such a user suspending
		 * reduces to canControl and resuming is never offered.
		 */
		public boolean canSuspendAlarm() {
			return canControl && !getIsDisabled() && !getIsRuleSuspended();
		}
	
		public boolean canResumeAlarm() {
				return canControl && !getIsDisabled() && getIsRuleSuspended();
		}
	
		public boolean canSuspendAction() {
			return canControl && !getIsDisabled() && !getIsActionSuspended();
		}
	
		public boolean canResumeAction() {
			return canControl && !getIsDisabled() && getIsActionSuspended();
		}
	
		/**
		 * Deleting needs both read and write; the control right alone is not enough.
		 */
		public boolean canDelete() {
			return canRead && canWrite;
		}
	
		/**
		 * Enabling is offered only for disabled rules, and disabling only for enabled ones, so at
		 * most one of the two is true.
		 */
		public boolean canEnableRule() {
			return canRead && canWrite && getIsDisabled();
		}
	
		public boolean canDisableRule() {
			return canRead && canWrite && !getIsDisabled();
		}
}
