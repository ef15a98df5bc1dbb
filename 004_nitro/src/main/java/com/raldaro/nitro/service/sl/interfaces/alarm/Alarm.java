package com.raldaro.nitro.service.sl.interfaces.alarm;

import com.raldaro.nitro.model.topology.DataObject;

import java.util.Date;

/**
 * Read-only alarm record. Severity is an int from 0 to 3. Cleared, acknowledged and rule fields
 * are null when they do not apply, and a cleared-by user is also null for an automatic clear. When
 * isAutoAcknowledged is true, getIsAcknowledged is also true, so only isAutoAcknowledged tells an
 * automatic acknowledgement from a user one. The topology object ID may differ from the agent that
 * reported the alarm.
 */
public interface Alarm {
    /**
     * Get the ID for this alarm.
     * @return The ID for this alarm.
     */
    String getID();

    /**
     * The source ID for this alarm.
     * @return The source ID for this alarm.
     */
    String getSourceID();

    /**
     * Determine if this alarm has been cleared.
     * @return True if cleared.
     */
    boolean getIsCleared();

    /**
     * Get the severity of this alarm as an integer ranging from 0 to 3.
     * @return The severity of this alarm.
     */
    int getSeverity();

    /**
     * The ID of the topology object on which the alarm occurred (as opposed to the agent on
     * which it was reported, if not the same).
     * @return The object ID of the topology object on which the alarm occurred.
     */
    String getTopologyObjectID();

    /**
     * The message for this alarm.
     * @return The message for this alarm.
     */
    String getMessage();

    /**
     * Whether this alarm has been acknowledged or not.
     * @return Whether this alarm has been acknowledged or not.
     */
    boolean getIsAcknowledged();

    /**
     * When this alarm was created.
     * @return When this alarm was created.
     */
    Date getCreatedTime();

    /**
     * When this alarm was cleared.
     * @return When this alarm was cleared, or null.
     */
    Date getClearedTime();

    /**
     * When this alarm was acknowledged.
     * @return When this alarm was acknowledged, or null.
     */
    Date getAcknowledgedTime();

    /**
     * The login name of the user that cleared the alarm. Should be null if the alarm has not
     * been cleared or if it was cleared automatically.
     * @return The name of the user who cleared the alarm.
     */
    String getClearedBy();

    /**
     * The login name of the user that acknowledged the alarm. Should be null if
     * the alarm has not been acknowledged.
     * @return The name of the user who acknowledged the alarm.
     */
    String getAcknowledgedBy();

    /**
     * The source of this alarm.
     * @return the source of this alarm.
     */
    String getSourceName();

    /**
     * The ID of the rule that generated this alarm, or null if it wasn't generated from a rule.
     * @return the ID of the rule that generated this alarm, or null.
     */
    String getRuleID();

    /**
     * The name of the rule that generated this alarm, or null if it wasn't generated from a rule.
     * @return the name of the rule that generated this alarm, or null.
     */
    String getRuleName();

    /**
     * Get any user-defined data associated with this alarm. User defined data is specified
     * while creating an alarm.
     *
     * @return User-defined data or null if none specified.
     */
    DataObject getUserDefinedData();

    /**
     * Returns the URL to view alarm in the context of the alarm view of the
     * originating Nitro server.
     *
     * @return URL to view the alarm window of the originating Nitro server.
     */
    String getOriginatingServerURL();

    /**
     * Tracks whether this alarm was auto acknowledged. If this is true, then
     * getIsAcknowledged will also be true, but it's value alone will not
     * convey that fact.
     *
     * @return A true value means the alarm was auto acknowledged.
     */
    boolean isAutoAcknowledged();
}
