/*
 * Holds the actions parsed for one rule: an ordered action list, a separate derived-action list
 * and a count kept as text. The parsers fill it through addAction and setCount. A static map ties
 * each action prefix (rex, alert, snmp, mail) to a name string such as CmdAction.
 */
package com.raldaro.nitro.migration.entity;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Represents set of actions for some Fgl4 rule
 *
 */
public class Actions {

    public final static HashMap<String, String> actionMap = new HashMap<String, String>(4);
    /**
     * The parsers set this to a count of input lines, not of actions, because one line can add
     * several actions.
     */
    protected String count;
    protected ArrayList<Action> actionList = new ArrayList<Action>();
    protected ArrayList<Action> derivedActions = new ArrayList<Action>();
    public static final String ACTION_REX = "rex";
    public static final String ACTION_ALERT = "alert";
    public static final String ACTION_SNMP = "snmp";
    public static final String ACTION_MAIL = "mail";

    static {
        actionMap.put(String.valueOf(ACTION_REX), "CmdAction");
        actionMap.put(String.valueOf(ACTION_ALERT), "AlertAction");
        actionMap.put(String.valueOf(ACTION_SNMP), "SnmpAction");
        actionMap.put(String.valueOf(ACTION_MAIL), "EmailAction");
    }

    public void addAction(Action action) {
        actionList.add(action);
    }

    /**
     * Throws IndexOutOfBoundsException for any index outside 0 to sizeActionList() - 1.
     */
    public Action getAction(int index) {
        return actionList.get(index);
    }

    public ArrayList<Action> getDerivedActions() {
        return derivedActions;
    }

    /**
     * Stores the caller's list itself, so later changes the caller makes to it show here.
     */
    public void setDerivedActions(ArrayList<Action> derivedActionList) {
        this.derivedActions = derivedActionList;
    }

    public int sizeActionList() {
        return actionList.size();
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }
}
