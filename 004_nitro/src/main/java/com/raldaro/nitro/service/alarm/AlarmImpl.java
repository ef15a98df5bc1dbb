package com.raldaro.nitro.service.alarm;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.sl.interfaces.alarm.Alarm;

import java.util.Date;

/**
 * <p>
 * Concrete impl of an Alarm (those instantiated in other classes are of this type).
 * </p>
 */
public class AlarmImpl implements Alarm {

	/**
	 * @see #getID()
	 */
	private String mID;

	/**
	 * @see #getSourceID()
	 */
	private String mSourceID;

	/**
	 * @see #getIsCleared()
	 */
	private boolean mIsCleared;

	/**
	 * @see #getSeverity()
	 */
	private int mSeverity;

	/**
	 * @see #getTopologyObjectID()
	 */
	private String mTopologyObjectID;

	/**
	 * @see #getMessage()
	 */
	private String mMessage;

	/**
	 * @see #getIsAcknowledged()
	 */
	private boolean mIsAcknowledged;

	/**
	 * @see #getCreatedTime()
	 */
	private Date mCreatedTime;

	/**
	 * @see #getClearedTime()
	 */
	private Date mClearedTime;

	/**
	 * @see #getAcknowledgedTime()
	 */
	private Date mAcknowledgedTime;

	/**
	 * @see #getAcknowledgedBy()
	 */
	private String mAcknowledgedBy;

	/**
	 * @see #getClearedBy()
	 */
	private String mClearedBy;

	/**
	 * The name of the source that reported the alarm
	 */
	private String mSourceName;

	/**
	 * The identifier of the rule that reported the alarm
	 */
	private String mRuleID;

	/**
	 * @see #isAutoAcknowledged()
	 */
	private boolean mAutoAcknowledged;

	/**
	 * @see #getUserDefinedData()
	 */
	private AlarmUserDefinedData mUserDefinedData;

	/**
	 * The log category for this class.
	 */
	private static final LogCategory CAT = LogCategory.getInstance(AlarmImpl.class);

	/**
	 *
	 * @param pID - alarm ID
	 * @param pSourceID - source ID
	 * @param pIsCleared - is cleared flag
	 * @param pSeverity - severity
	 * @param pTopologyObjectID - topology object ID
	 * @param pMessage - message
	 * @param pSourceName - source name
	 * @param pRuleID - rule ID
	 * @param userDefinedData - user defined data
	 */
	AlarmImpl(String pID, String pSourceID, boolean pIsCleared, int pSeverity, String pTopologyObjectID, String pMessage, String pSourceName, String pRuleID, DataObject userDefinedData) {
		// Fields are set directly rather than through the protected setters.
		mID = pID;
		mSourceID = pSourceID;
		mIsCleared = pIsCleared;
		mSeverity = pSeverity;
		mTopologyObjectID = pTopologyObjectID;
		mMessage = pMessage;
		// Creation time is the moment of construction, not a time supplied by the reporter.
		mCreatedTime = new Date();
		mSourceName = pSourceName;
		mRuleID = pRuleID;

		// User data is always wrapped, even when null, so getUserDefinedDataBin is non-null after
		// this constructor. The setter works differently.
		mUserDefinedData = new AlarmUserDefinedData(userDefinedData);
	}

	/**
	 * Empty constructor.
	 */
	private AlarmImpl() {
	}

	/**
	 * The unique identifier for the alarm
	 *
	 * @return String
	 */
	public String getID() {
		return mID;
	}

	/**
	 * The unique ID of the source object that reported the alarm.
	 *
	 * @return String
	 */
	public String getSourceID() {
		return mSourceID;
	}

	/**
	 * Determines if an alarm is cleared or not.
	 *
	 * @return boolean
	 */
	public boolean getIsCleared() {
		return mIsCleared;
	}

	/**
	 * Clears the alarm.
	 */
	public void clear() {
		// Sets the cleared flag and stamps the cleared time together; setIsCleared changes only
		// the flag.
		mIsCleared = true;
		mClearedTime = new Date();
	}

	/**
	 * The severity of the alarm, as defined by AlarmService.SEVERITY_*
	 *
	 * @return int
	 */
	public int getSeverity() {
		return mSeverity;
	}

	/**
	 * The Id of the Topology object used in updating the status.
	 *
	 * @return String
	 */
	public String getTopologyObjectID() {
		return mTopologyObjectID;
	}

	/**
	 * A descriptive message of the alarm.
	 *
	 * @return String
	 */
	public String getMessage() {
		return mMessage;
	}

	/**
	 * Determines if an alarm has been acknowledged or not.
	 *
	 * @return boolean
	 */
	public boolean getIsAcknowledged() {
		return mIsAcknowledged;
	}

	/**
	 * returns the time created.
	 *
	 * @return Date
	 */
	public Date getCreatedTime() {
		return mCreatedTime;
	}

	/**
	 * Returns the time cleared.
	 *
	 * @return Date
	 */
	public Date getClearedTime() {
		return mClearedTime;
	}

	/**
     * Sets the ID of the Alarm
	 *
	 * @param pID the ID of the alarm
	 */
	protected void setID(String pID) {
		mID = pID;
	}

	/**
     * Sets the ID of the source that reported the Alarm
	 *
	 * @param pSourceID the ID of the source
	 */
	protected void setSourceID(String pSourceID) {
		mSourceID = pSourceID;
	}

	/**
     * Sets a flag to say the Alarm is cleared
	 *
	 * @param pIsCleared the flag
	 */
	protected void setIsCleared(boolean pIsCleared) {
		mIsCleared = pIsCleared;
	}

	/**
     * Set the severity
	 *
	 * @param pSeverity the Severity
	 */
	protected void setSeverity(int pSeverity) {
		mSeverity = pSeverity;
	}

	/**
     * Sets the ID of the TopologyObject for the Alarm
	 *
	 * @param pTopologyObjectID the ID Topology Object
	 */
	protected void setTopologyObjectID(String pTopologyObjectID) {
		mTopologyObjectID = pTopologyObjectID;
	}

	/**
     * Sets the message for the alarm
	 *
	 * @param pMessage the message
	 */
	protected void setMessage(String pMessage) {
		mMessage = pMessage;
	}

	/**
     * Sets the flag to say wether or not the alarm has been acknowledged
	 *
	 * @param pIsAcknowledged the flag
	 */
	protected void setIsAcknowledged(boolean pIsAcknowledged) {
		mIsAcknowledged = pIsAcknowledged;
	}

	/**
     * Sets the creation time for the Alarm
	 *
	 * @param pCreatedTime the created time
	 */
	protected void setCreatedTime(Date pCreatedTime) {
		mCreatedTime = pCreatedTime;
	}

	/**
     * Sets the time that the alarm was cleared
	 *
	 * @param pClearedTime the cleared time of the alarm
	 */
	protected void setClearedTime(Date pClearedTime) {
		mClearedTime = pClearedTime;
	}

	/**
	 * Contains the acknowledgedTime of an Alarm
	 *
	 * @return Date the acknowledged time of the alarm
	 */
	public Date getAcknowledgedTime() {
		return mAcknowledgedTime;
	}

	/**
	 * Sets the acknowledged time of an Alarm
	 *
	 * @param pAcknowledgedTime the acknowledged time of the alarm
	 */
	public void setAcknowledgedTime(Date pAcknowledgedTime) {
		mAcknowledgedTime = pAcknowledgedTime;
	}

	/**
	 * Returns the user who acknowledged an alarm.
	 *
	 * @return String the user who acknowledged the alarm
	 */
	public String getAcknowledgedBy() {
		return mAcknowledgedBy;
	}

	/**
	 * Returns the name of the source that reported this alarm
	 *
	 * @return String The source name
	 */
	public String getSourceName() {
		return mSourceName;
	}

	/**
	 * Sets the name of the source that reported this alarm
	 *
	 * @param pSourceName The name of the source that reported this alarm
	 */
	public void setSourceName(String pSourceName) {
		mSourceName = pSourceName;
	}

	/**
	 * Sets the identifier of the Rule that reported this alarm
	 *
	 * @param pRuleID The id of the rule that reported this alarm
	 */
	public void setRuleID(String pRuleID) {
		mRuleID = pRuleID;
	}

	/**
	 * Returns the identifier of the Rule that reported this alarm
	 *
	 * @return String The id of the rule that reported this alarm
	 */
	public String getRuleID() {
		return mRuleID;
	}

	/**
	 * Not implemented; always returns null.
	 *
	 * @return null
	 */
	public String getRuleName() {
		return null;
	}

	/**
	 * Sets the user who acknowledged this alarm.
	 *
	 * @param who Who is acknowledging.
	 */
	public void setAcknowledgedBy(String who) {
		mAcknowledgedBy = who;
	}

	/**
	 * Returns the user who cleared an alarm.
	 *
	 * @return String the user who cleared the alarm
	 */
	public String getClearedBy() {
		return mClearedBy;
	}

	/**
	 * Sets the user who cleared this alarm.
	 *
	 * @param who Who is clearing.
	 */
	public void setClearedBy(String who) {
		mClearedBy = who;
	}

	/**
	 * An arbitrary triple-store object typically filled by an alarm rule
	 *
	 * @return DataObject user defined data
	 */
	public DataObject getUserDefinedData()
	{
		// Returns null when the wrapper is absent or holds no data.
		DataObject result = null;
		if (mUserDefinedData != null)
		{
			result = mUserDefinedData.getData();
		}
		return result;
	}

	/**
	 * Always returns null.
	 */
	public String getOriginatingServerURL()
	{
		return null;
	}

	/**
	 * Determines if the Alarm was automatically acknowledged or not.
	 */
	public boolean isAutoAcknowledged() {
		return mAutoAcknowledged;
	}

	/**
	 * Sets the Alarm auto acknowledged state.
	 *
	 * @param pAutoAcknowledged true if the Alarm is automatically acknowledged, false if it is not.
	 */
	public void setAutoAcknowledged(boolean pAutoAcknowledged) {
		mAutoAcknowledged = pAutoAcknowledged;
	}

	/**
	 * Sets the alarm's user defined data; null clears it.
	 */
	public void setUserDefinedData(DataObject pUserDefinedData)
	{
		// Null drops the wrapper entirely instead of wrapping null, so getUserDefinedDataBin then
		// returns null.
		if (pUserDefinedData != null)
		{
			mUserDefinedData = new AlarmUserDefinedData(pUserDefinedData);
		}
		else
		{
			mUserDefinedData = null;
		}
	}

	/**
	 * Sets the AlarmUserDefinedData object.
	 */
	public void setUserDefinedDataBin(AlarmUserDefinedData pData)
	{
		// The wrapper is stored as given, so later changes to it show through this alarm.
		mUserDefinedData = pData;
	}

	/**
	 * Gets the AlarmUserDefinedData object.
	 *
	 * @return AlarmUserDefinedData Object which has Binary data
	 */
	public AlarmUserDefinedData getUserDefinedDataBin()
	{
		return mUserDefinedData;
	}
}
