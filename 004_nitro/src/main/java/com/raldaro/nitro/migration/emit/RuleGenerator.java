/*
 * Builds rule definitions for one FGL4 rule group and emits them as XML, either as a text string
 * or as DOM elements. parseRulesInGroup drives the work through the JDBC connection set by
 * setConnection. It resolves the group's number, uses the four-digit form of that number as the
 * suffix of the per-group table names, and loads the condition, action and relation data once per
 * group. It then rebuilds tab-separated lines in the shape of fglrule output, and Fgl4RuleParser
 * turns those lines into Rule, CondSev and Actions objects. The generate methods walk those
 * objects into nested rule, condition and actions nodes. A second set of list methods builds the
 * same kind of lines by running fglrule or dbquery commands through MigUtils.execRemoteQuery.
 */
package com.raldaro.nitro.migration.emit;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.Fgl4DbConstants;
import com.raldaro.nitro.migration.entity.Action;
import com.raldaro.nitro.migration.entity.ActionParameter;
import com.raldaro.nitro.migration.entity.Actions;
import com.raldaro.nitro.migration.entity.CondAttr;
import com.raldaro.nitro.migration.entity.CondSev;
import com.raldaro.nitro.migration.entity.Rule;
import com.raldaro.nitro.migration.parser.Fgl4RuleParser;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.TreeMap;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Rule generator class
 * assembles a rule xml element from FGL4 host
 */

public class RuleGenerator {

    /**
     * Shared logger, used by the MigUtils.logStatement calls and by the debug output when an
     * action cannot be resolved.
     */
    private static final LogCategory CAT = LogCategory.getInstance(RuleGenerator.class);

    /**
     * Connection used by every *FromDb query. It stays null until setConnection is called, and
     * this class neither opens nor closes it.
     */
    private Connection mConn;
    
    /**
     * Must be called before generateRulesFromGroup or generateRuleNodesFromGroup, because every
     * database lookup prepares its statement on this connection.
     */
    public void setConnection(Connection conn) {
        mConn = conn;
    }

    //
    // Rule node generation
    //

    private void generateCondNode(StringBuilder sb, CondSev cond) {
        // Text form of one condition, indented by two spaces. Attribute values are quoted through
        // MigUtils.qs, while help, ddName and statement are appended as returned by the CondSev,
        // without the filterTextContent step that the DOM variant applies.
        sb.append("  ").append("<condition ");
        sb.append("name=").append(MigUtils.qs(cond.getName())).append(">\n");

        CondAttr attrs = cond.getCondAttr();
        sb.append("    ").append("<attributes");
        sb.append(" compliance=").append(MigUtils.qs(attrs.getCompliance()));
        sb.append(" duration=").append(MigUtils.qs(attrs.getDuration()));
        sb.append(" delay=").append(MigUtils.qs(attrs.getDelay()));
        sb.append(" enabled=").append(MigUtils.qs(attrs.getEnabled()));
        sb.append(" refire=").append(MigUtils.qs(attrs.getRefire()));
        sb.append(" promotion=").append(MigUtils.qs(attrs.getPromotion()));
        sb.append(" ddType=").append(MigUtils.qs(attrs.getDdType()));
        sb.append("/>\n");

        sb.append("    ").append("<help>");
        sb.append(cond.getHelp());
        sb.append("</help>\n");

        sb.append("    ").append("<ddName>");
        sb.append(cond.getDdName());
        sb.append("</ddName>\n");

        sb.append("    ").append("<statement>");
        sb.append(cond.getStatement());
        sb.append("</statement>\n");

        Actions actions = cond.getActions();

        // The actions block is nested inside the condition at a six-space indent, before the
        // closing condition tag.
        generateActionsNode(sb, cond, actions);

        sb.append("  ").append("</condition>\n");
    }

    /**
     * DOM counterpart of generateCondNode, producing the same element layout. It returns the
     * parent element that was passed in, not the new condition element, so callers keep appending
     * to the same parent.
     */
    private Element generateCondNodeXml(Element elem, CondSev cond) {

        Document doc = elem.getOwnerDocument();

        // <condition>
        Element condElem = doc.createElement("condition");
        // The condition element is attached to the parent first, and its children then appear in
        // append order: attributes, help, ddName, statement, actions.
        condElem.setAttribute("name", cond.getName());

        elem.appendChild(condElem);
        // </condition>

        // <attributes>
        CondAttr attrs = cond.getCondAttr();
        Element condAttrsElem = doc.createElement("attributes");

        // Each attribute value is copied from CondAttr as it is. The enabled value has already
        // been replaced with the rule's scope in parseRulesInGroup.
        condAttrsElem.setAttribute("compliance", attrs.getCompliance());
        condAttrsElem.setAttribute("duration", attrs.getDuration());
        condAttrsElem.setAttribute("delay", attrs.getDelay());
        condAttrsElem.setAttribute("enabled", attrs.getEnabled());
        condAttrsElem.setAttribute("refire", attrs.getRefire());
        condAttrsElem.setAttribute("promotion", attrs.getPromotion());
        condAttrsElem.setAttribute("ddType", attrs.getDdType());

        condElem.appendChild(condAttrsElem);
        // </attributes>

        // <help>
        Element condHelpElem = doc.createElement("help");
        // Free text passes through MigUtils.filterTextContent before it becomes element text. The
        // same is done for ddName, statement and each action value.
        condHelpElem.setTextContent(MigUtils.filterTextContent(cond.getHelp()));
        condElem.appendChild(condHelpElem);
        // </help>

        // <ddName>
        Element condDdElem = doc.createElement("ddName");
        condDdElem.setTextContent(MigUtils.filterTextContent(cond.getDdName()));
        condElem.appendChild(condDdElem);
        // </ddName>

        // <statement>
        Element condStmtElem = doc.createElement("statement");
        condStmtElem.setTextContent(MigUtils.filterTextContent(cond
                .getStatement()));
        condElem.appendChild(condStmtElem);
        // </statement>

        Actions actions = cond.getActions();

        generateActionsNodeXml(condElem, cond, actions);

        return elem;
    }

    /**
     * Adds one actions element under the condition, holding one action element for each entry in
     * the Actions list, in list order. Returns the same parent element it received.
     */
    private Element generateActionsNodeXml(Element elem, CondSev cond,
            Actions actions) {

        Document doc = elem.getOwnerDocument();

        // <actions>
        Element actionsElem = doc.createElement("actions");
        // The count attribute is taken from getCount() as stored by the parser, not computed from
        // sizeActionList().
        actionsElem.setAttribute("count", actions.getCount());
        elem.appendChild(actionsElem);
        // </actions>

        for (int i = 0; i < actions.sizeActionList(); i++) {

            // <action>
            Element actionElem = doc.createElement("action");
            actionElem.setAttribute("name", actions.getAction(i).getName());
            actionsElem.appendChild(actionElem);

            actionElem
                    .setTextContent(MigUtils.filterTextContent(actions.getAction(i).getValue()));
            // </action>
        }

        return elem;
    }

    /**
     * String counterpart of generateActionsNodeXml. Each action's value is appended as the element
     * text, without filtering.
     */
    private void generateActionsNode(StringBuilder sb, CondSev cond,
            Actions actions) {
        sb.append("      ").append("<actions ");
        sb.append("count=").append(MigUtils.qs(actions.getCount())).append(">\n");

        for (int i = 0; i < actions.sizeActionList(); i++) {
            sb.append("        ").append("<action ");
            sb.append("name=").append(MigUtils.qs(actions.getAction(i).getName())).append(">");
            sb.append(actions.getAction(i).getValue());
            sb.append("</action>\n");
        }

        sb.append("      ").append("</actions>\n");
    }

    /**
     * Returns the text XML for every rule in the group, one rule block per map entry, each
     * followed by a newline. Rules appear in the iteration order of the map built by the parser.
     * An unknown group gives an empty map and therefore an empty string.
     */
    public String generateRulesFromGroup(String f4HostUrl,
            String groupName) throws SQLException {

        Map<String, Rule> rules = parseRulesInGroup(f4HostUrl,
                groupName);

        StringBuilder sb = new StringBuilder();

        for (Entry<String, Rule> e : rules.entrySet()) {
            @SuppressWarnings("unused")
            // ruleName is not used
            String ruleName = e.getKey();
            Rule rule = e.getValue();
            // Each rule is rendered on its own through generateRuleXmlStr, so no enclosing root
            // element is added here.
            String str = generateRuleXmlStr(rule);
            sb.append(str).append("\n"); // add new line for better screen
                                         // formatting
        }

        return sb.toString();
    }

    /**
     * DOM variant of generateRulesFromGroup. It appends one rule element per parsed rule to elem
     * and returns elem, so the caller supplies and owns the enclosing node.
     */
    public Element generateRuleNodesFromGroup(String f4HostUrl,
            String groupName, Element elem)
            throws SQLException {

        Map<String, Rule> rules = parseRulesInGroup(f4HostUrl,
                groupName);

        for (Entry<String, Rule> e : rules.entrySet()) {
            @SuppressWarnings("unused")
            // ruleName is not used
            String ruleName = e.getKey();
            Rule rule = e.getValue();
            generateRuleXml(rule, elem);
        }

        return elem;
    }

    //
    // Fglrule parsing
    //
    protected Map<String, Rule> parseRulesInGroup(String f4HostUrl,
            String groupName)
            throws SQLException {

        // A negative number means no fglgroup row matched the name; in that case an empty map is
        // returned and no other query runs.
        int groupNo = getRuleGroupNoFromDb(groupName);
        if (groupNo < 0) {
            // skip if group is not found in db
            return new HashMap<String, Rule>(4);
        }

        // Zero-pads the group number to four digits, for example 7 becomes "0007". The result is
        // used both as the table-name suffix (rules_0007, conditions_0007 and so on) and,
        // converted back through strToInt, as the morphId parameter.
        String grpNoStr = String.format("%04d", groupNo);

        // parse rule names and descriptions
        List<String> ruleLines = listRulesInGroupFromDb(groupName,
                grpNoStr);
        Fgl4RuleParser parser = new Fgl4RuleParser();
        // Rule lines come from the ":Normal" rows only, so the parser returns one Rule per rule
        // name, keyed by that name.
        Map<String, Rule> rules = parser.parseRules(ruleLines);

        // These three maps cover the whole group and are loaded once, before the per-rule loop.
        // Every rule and severity below draws on them instead of querying again.
        Map<Integer, String> condTextMap = loadRuleCondsFromDb(groupName,
                grpNoStr);
        Map<Integer, ActionParamsPair> actionParamsMap = loadRuleActionsFromDb(
                groupName, grpNoStr);
        Map<Integer, List<Integer>> sevActionsMap = loadRuleRelationsFromDb(
                groupName, grpNoStr);

        for (Entry<String, Rule> e : rules.entrySet()) {
            String ruleName = e.getKey();
            Rule rule = e.getValue();

            // One line per severity row of this rule. Condition text is filled in from condTextMap
            // using each row's Cond_ID.
            List<String> sevLines = listRuleSeveritiesFromDb(groupName,
                    ruleName, condTextMap, grpNoStr);
            Map<String, CondSev> sevs = parser.parseCondSevs(sevLines);

            for (Entry<String, CondSev> s : sevs.entrySet()) {

                CondSev cs = s.getValue();
                // Set the enabled fields in all cond sevs to that of
                // scope.
                cs.getCondAttr().setEnabled(rule.getScope());

                rule.addCondSev(cs);
                // The CondSev id is parsed as an int and used to look up sevActionsMap, whose keys
                // are the Rule_ID values from the relations table. An id that is not numeric
                // throws NumberFormatException.
                List<String> actStrs = listRuleActionsFromDb(groupName,
                        ruleName, s.getKey(), actionParamsMap, sevActionsMap, Integer
                                .parseInt(cs.getId()));

                Actions actions = parser.parseSevActions(actStrs);
                cs.setActions(actions);
            }
        }

        return rules;
    }

    /**
     * List all rule groups by calling f4host dbquery command
     */
    protected List<String> listRuleGroups(String f4HostUrl) {

        // Remote listing of rule names and their global flag. The command output lines are
        // returned exactly as execRemoteQuery gives them.
        String dbCmd = "dbquery -P SELECT name,global_rule FROM RULEs.Rules";

        return MigUtils.execRemoteQuery(f4HostUrl, dbCmd);
    }

    /**
     * Lists all severities in a rule group by calling f4host fglrule command
     */
    protected List<String> listRuleSeverities(String f4HostUrl,
            String groupName, String ruleName) {

        // groupName and ruleName are concatenated into the command string without change. The
        // ":ALL" suffix asks for every severity of the rule.
        String dbCmd = "fglrule -l " + groupName + " -r " + ruleName
                + ":ALL";

        List<String> result = MigUtils.execRemoteQuery(f4HostUrl, dbCmd);

        return result;
    }

    /**
     * Skips leading '0' characters and parses the rest. For example "0007" gives 7 and "0120"
     * gives 120. A string of only zeros, or an empty one, gives -1, so group number 0 ("0000") is
     * bound as morphId -1. A non-digit remainder throws NumberFormatException.
     */
    private static int strToInt(String str) {
        for (int i = 0; i < str.length(); i++)
            if (str.charAt(i) != '0')
                return Integer.parseInt(str.substring(i));

        return -1;
    }

    /**
     * load conditions for the given rule group. <br>
     * NOTE: conditions has to be reconstructed from db chunk by chunk.
     */
    protected Map<Integer, String> loadRuleCondsFromDb(String groupName,
            String groupNo) throws SQLException {

        // A TreeMap keyed by condition id, so the returned conditions come out in ascending id
        // order.
        Map<Integer, String> result = new TreeMap<Integer, String>();

        // conditions are stored in chunks; walk through all chunks
        String query =
            "select \tr.groupId_ as ruleGroupId, "
                    + "\tr.item_id, "
                    + "\tr.data as condText from fglgroup g INNER JOIN conditions_"
                    + groupNo + " r "
                    + "    ON g.groupId = r.groupId_ "
                    + "where g.name = ? and "
                    + "      g.morphId = ? ";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        // Maps condition id to (chunk sequence number to chunk text). Both levels are TreeMaps, so
        // the chunks concatenate in sequence order whatever order the rows arrive in.
        Map<Integer, Map<Integer, String>> buf = new TreeMap<Integer, Map<Integer, String>>();

        try {
            stmt = JDBCHelper.prepareStatement(mConn,
                    query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, groupName);
            stmt.setInt(2, strToInt(groupNo));

            MigUtils.logStatement(CAT, query, groupName, groupNo);

            rs = stmt.executeQuery();

            while (rs.next()) {

                String itemId = rs.getString("item_id");

                // item_id has the form "condId[seq]". For example "12[3]" gives condId 12 and
                // seqNo 3. The last character is assumed to be ']'. An item_id without '[' makes
                // indexOf return -1 and substring throw.
                int condId = Integer.parseInt(itemId.substring(0, itemId
                        .indexOf("[")));
                int seqNo = Integer.parseInt(itemId.substring(itemId
                        .indexOf("[") + 1, itemId.length() - 1));

                // String.valueOf on a null column value yields the four-character text "null",
                // which then becomes part of the condition.
                String condText = String.valueOf(rs.getString("condText"));

                // The first chunk of a condition creates its sequence map, and later chunks are
                // added to that map. A repeated seqNo replaces the earlier chunk.
                if (buf.containsKey(condId) == false) {
                    Map<Integer, String> itemMap = new TreeMap<Integer, String>();
                    itemMap.put(seqNo, condText);
                    buf.put(condId, itemMap);
                } else {
                    buf.get(condId).put(seqNo, condText);
                }
            }

            // collect condition strings from buf
            for (Entry<Integer, Map<Integer, String>> e : buf.entrySet()) {
                // Joins the chunks with no separator. For example rows 12[2]="b>0" and 12[1]="a+"
                // produce "a+b>0" for condition 12.
                StringBuilder sb = new StringBuilder();
                Map<Integer, String> itemMap = e.getValue();
                int itemId = e.getKey();

                for (Entry<Integer, String> itemEntry : itemMap.entrySet()) {
                    sb.append(itemEntry.getValue());
                }

                result.put(itemId, sb.toString());
            }

        } finally {
            // Runs in finally, so the statement and result set are released even when a row fails
            // to parse.
            JDBCHelper.cleanUp(stmt, rs);
            stmt = null;
            rs = null;
        }

        return result;
    }

    /**
     * Maps each severity row id (Rule_ID) to its action ids, in the order the rows are returned.
     * Duplicate pairs are kept as repeated entries.
     */
    protected Map<Integer, List<Integer>> loadRuleRelationsFromDb(
            String groupName, String groupNo) throws SQLException {

        Map<Integer, List<Integer>> result = new HashMap<Integer, List<Integer>>(
                4);

        String query = "select "
                + "	r.Rule_ID as ruleSevId, "
                + "	r.Action_ID as actionId from fglgroup g INNER JOIN relations_"
                + groupNo + " r " + "    ON g.groupId = r.groupId_ "
                + "where g.name = ? and " + "      g.morphId = ? ";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = JDBCHelper.prepareStatement(mConn,
                    query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, groupName);
            stmt.setInt(2, strToInt(groupNo));

            MigUtils.logStatement(CAT, query, groupName, groupNo);

            rs = stmt.executeQuery();

            while (rs.next()) {

                int sevId = rs.getInt("ruleSevId");
                int actId = rs.getInt("actionId");

                // The first action id of a severity creates its list, and later ones are appended
                // to it.
                if (result.containsKey(sevId) == false) {
                    List<Integer> actionIds = new ArrayList<Integer>();
                    actionIds.add(actId);
                    result.put(sevId, actionIds);
                } else {
                    result.get(sevId).add(actId);
                }
            }
        } finally {

            JDBCHelper.cleanUp(stmt, rs);
            stmt = null;
            rs = null;

        }
        return result;

    }

    /**
     * Pairs an Action built from the actions table with its parameter texts rebuilt from the
     * string chunks. It is a non-static inner class, so each instance belongs to a RuleGenerator
     * instance.
     */
    private class ActionParamsPair {
        public Action mAction;
        public List<ActionParameter> mParams;
    }

    /**
     * Uses two queries in sequence: the first rebuilds parameter texts from actions_str chunks,
     * and the second reads the action rows and attaches those texts. Only actions that have string
     * chunks end up in the result, keyed by action id.
     */
    protected Map<Integer, ActionParamsPair> loadRuleActionsFromDb(
            String groupName, String groupNo) throws SQLException {

        Map<Integer, ActionParamsPair> result = new HashMap<Integer, ActionParamsPair>(
                4);

        PreparedStatement stmt = null;
        ResultSet rs = null;
        
        // load action string chunks
        String query = "select \tr.item_id, "
            + " \tr.data as actionText from fglgroup g INNER JOIN actions_str_"
            + groupNo + " r " + "    ON r.groupId_ = g.groupId "
            + "where g.name = ? and " + "      g.morphId = ? ";

        // Maps action id to (parameter sequence number to full parameter text). It is filled only
        // after all chunks have been read.
        Map<Integer, Map<Integer, String>> actionStrMap =
            new HashMap<Integer, Map<Integer, String>>(4);
        // Maps action id to parameter sequence to text sequence to chunk. The inner levels are
        // TreeMaps, so parameters and chunks are read back in ascending order.
        Map<Integer, Map<Integer, Map<Integer, String>>> actionChunks =
            new HashMap<Integer, Map<Integer, Map<Integer, String>>>(4);

        try {
            stmt = JDBCHelper.prepareStatement(mConn,
                    query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, groupName);
            stmt.setInt(2, strToInt(groupNo));

            MigUtils.logStatement(CAT, query, groupName, groupNo);

            rs = stmt.executeQuery();

            while (rs.next()) {
                String itemId = rs.getString("item_id");

                // item_id is "compId[textSeq]". For example "1203[0]" gives compId 1203, which is
                // split just below into action 12, parameter 3, chunk 0.
                int actionCompId = Integer.parseInt(itemId.substring(0, itemId
                        .indexOf("[")));
                int textSeqNo = Integer.parseInt(itemId.substring(itemId
                        .indexOf("[") + 1, itemId.length() - 1));

                // Integer division and remainder by 100 pack two numbers into one, so parameter
                // sequence numbers range only from 0 to 99 per action.
                int actionId = actionCompId / 100;
                int paramSeqNo = actionCompId % 100;

                String actionText = String.valueOf(rs.getString("actionText"));

                // When both the action and parameter levels already exist, the chunk is simply
                // added and the rest of the loop body is skipped.
                if (actionChunks.containsKey(actionId)
                        && actionChunks.get(actionId).containsKey(paramSeqNo)) {

                    actionChunks.get(actionId).get(paramSeqNo).put(textSeqNo,
                            actionText);
                    continue;
                }

                if (actionChunks.containsKey(actionId) == false) {
                    Map<Integer, Map<Integer, String>> paramMap = new TreeMap<Integer, Map<Integer, String>>();
                    actionChunks.put(actionId, paramMap);
                }

                // Creates the text map for a new parameter and seeds it with the current chunk, so
                // the first chunk of each parameter is not lost.
                if (actionChunks.get(actionId).containsKey(paramSeqNo) == false) {
                    Map<Integer, Map<Integer, String>> paramMap = actionChunks
                            .get(actionId);
                    Map<Integer, String> textMap = new TreeMap<Integer, String>();
                    textMap.put(textSeqNo, actionText);
                    paramMap.put(paramSeqNo, textMap);
                }
            }

            // collect param strings from buffer
            for (Entry<Integer, Map<Integer, Map<Integer, String>>> e : actionChunks
                    .entrySet()) {
                // A single builder is reused for all parameters of an action; it is reset before
                // each parameter's chunks are joined.
                StringBuilder sb = new StringBuilder();
                Map<Integer, Map<Integer, String>> paramMap = e.getValue();
                int actionId = e.getKey();

                actionStrMap.put(actionId, new TreeMap<Integer, String>());

                for (Entry<Integer, Map<Integer, String>> textEntry : paramMap
                        .entrySet()) {
                    Map<Integer, String> textMap = textEntry.getValue();
                    sb.setLength(0);
                    for (Entry<Integer, String> strEntry : textMap.entrySet()) {
                        sb.append(strEntry.getValue());
                    }

                    int paramSeqNo = textEntry.getKey();
                    actionStrMap.get(actionId).put(paramSeqNo, sb.toString());
                }
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
            stmt = null;
            rs = null;
        }

        // load rule details
        query =
            "select "
                + "	r.Beacon, r.Enabled, "
                + "	r.ID as actionId, r.Kind, r.Name as ruleNameSev from fglgroup g INNER JOIN actions_"
                + groupNo + " r " + "    ON g.groupId = r.groupId_ "
                + "where g.name = ? and " + "      g.morphId = ? ";

        Map<String, Action> buf = new LinkedHashMap<String, Action>(4);

        try {
            stmt = JDBCHelper.prepareStatement(mConn,
                    query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, groupName);
            stmt.setInt(2, strToInt(groupNo));

            MigUtils.logStatement(CAT, query, groupName, groupNo);

            rs = stmt.executeQuery();

            while (rs.next()) {

                // The id is boxed to Integer and used to look up actionStrMap, whose keys are the
                // action ids derived from the chunk item ids.
                Integer actionId = rs.getInt("actionId");
                String ruleNameSev = String.valueOf(rs.getString("ruleNameSev"));

                Action act = new Action();
                act.setId(String.valueOf(actionId));
                act.setName(ruleNameSev);
                // The numeric Kind becomes the action's value as text, for example Kind 3 gives
                // "3".
                act.setValue(String.valueOf(rs.getInt("Kind")));
                buf.put(ruleNameSev, act);

                // set action parameters
                ActionParamsPair pair = new ActionParamsPair();
                pair.mAction = act;
                pair.mParams = new ArrayList<ActionParameter>();

                Map<Integer, String> strMap = actionStrMap.get(actionId);
                // An action with no string chunks is only logged and left out of the result.
                // listRuleActionsFromDb later gets null for its id and skips it.
                if (strMap == null) {
                    MigUtils.logStatement(CAT,
                        "Cannot find rule action strings for actionId and ruleNameSev",
                        actionId, ruleNameSev);
                } else {
                    for (Entry<Integer, String> e : strMap.entrySet()) {
                        ActionParameter p = new ActionParameter();
                        // Parameter names are the sequence numbers as text, for example "0" and
                        // "3", added in ascending order.
                        p.setName(String.valueOf(e.getKey()));
                        p.setText(e.getValue());
                        pair.mParams.add(p);
                    }

                    // A later row with the same actionId replaces the earlier pair.
                    result.put(actionId, pair);
                }
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
            stmt = null;
            rs = null;
        }

        return result;
    }

    /**
     * Builds one fglrule-style line per severity row of ruleName. The LIKE pattern ruleName + ":%"
     * matches names such as "rule:Fatal" or "rule:Normal".
     */
    protected List<String> listRuleSeveritiesFromDb(String groupName,
            String ruleName, Map<Integer, String> condTextMap, String groupNo)
            throws SQLException {

        List<String> result = new ArrayList<String>();

        String query = "select "
                + "	r.Name, r.Cond_ID, r.Enabled, r.Promotion, r.Duration, "
                + "	r.Refire, r.Delay, r.Compliance, r.ddType, "
                + "	r.ddPointer, r.Help from fglgroup g INNER JOIN rules_"
                + groupNo + " r " + "    ON g.groupId = r.groupId_ "
                + "where g.name = ? and " + "      g.morphId = ? and "
                + "      r.Name like ? ";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        StringBuilder sb = new StringBuilder();

        try {
            stmt = JDBCHelper.prepareStatement(mConn,
                    query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, groupName);
            stmt.setInt(2, strToInt(groupNo));
            stmt.setString(3, ruleName + ":%");

            MigUtils.logStatement(CAT, query, groupName, groupNo);

            rs = stmt.executeQuery();

            // construct lines that looks like fglrule output
            while (rs.next()) {
                String nameSev = rs.getString("Name");
                nameSev.substring(nameSev.indexOf(':') + 1);
                int condId = rs.getInt("Cond_ID");

                // The condition text comes from the map built by loadRuleCondsFromDb. A Cond_ID
                // with no condition rows gives null, which is appended as "null".
                String condText = condTextMap.get(condId);

                String promo = String.valueOf(rs.getInt("Promotion"));
                String interval = String.valueOf(rs.getInt("Duration"));
                String refire = String.valueOf(rs.getInt("Refire"));
                String delay = String.valueOf(rs.getInt("Delay"));
                String rate = String.valueOf(rs.getInt("Compliance"));
                String ddType = String.valueOf(rs.getInt("ddType"));
                String ddName = rs.getString("ddPointer");
                // An empty or null ddPointer or Help is replaced by a single space, so each
                // tab-separated field holds at least one character.
                if (ddName == null || ddName.length() == 0)
                    ddName = " ";
                String helpStr = rs.getString("Help");
                if (helpStr == null || helpStr.length() == 0)
                    helpStr = " ";

                sb.setLength(0);
                // Field order is: full Name, condition text, promotion, duration, refire, delay,
                // compliance, ddType, ddName, help, Cond_ID. Each field is followed by a tab, so
                // the line ends with a tab.
                sb.append(nameSev).append("\t").append(condText).append("\t")
                        .append(promo).append("\t").append(interval)
                        .append("\t").append(refire).append("\t").append(delay)
                        .append("\t").append(rate).append("\t").append(ddType)
                        .append("\t").append(ddName).append("\t").append(helpStr)
                        .append("\t").append(condId).append("\t");

                result.add(sb.toString());
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
            stmt = null;
            rs = null;
        }
        return result;
    }

    /**
     * Lists all actions in a rule group by calling f4host fglrule command
     */
    protected List<String> listRuleActions(String f4HostUrl,
            String groupName, String ruleName, String severity) {

        String dbCmd = "fglrule -l " + groupName + " -r " + ruleName + ":"
                + severity + " -a " + ruleName + ":ALL";

        List<String> cmdRes = MigUtils.execRemoteQuery(f4HostUrl, dbCmd);

        // process cmd lines so that if line doesn't start with rulename,
        // append to previous line. This is because of ill-formatted output from
        // fglrule command.
        List<String> result = new ArrayList<String>();

        String lastLine = null;

        for (String s : cmdRes) {

            // A line starts a new entry if it contains ruleName + ":" or matches optional leading
            // whitespace, ruleName, then any characters, a colon and at least one more character.
            // Other lines are treated as continuations.
            if (s.indexOf(ruleName + ":") >= 0 || s.matches("^\\s*?" + ruleName + ".*?:.+$")) {
                if (lastLine != null)
                    result.add(lastLine);
                lastLine = s;
            } else {
                // Continuation lines are appended with no separator. For example ["r1:Fatal\tx",
                // "y"] becomes ["r1:Fatal\txy"]. Lines that come before the first header line are
                // dropped.
                if (lastLine != null) {
                    lastLine += s;
                }
            }
        }

        // The last pending entry is flushed after the loop, and is only added if at least one
        // header line was seen.
        if (lastLine != null) {
            result.add(lastLine);
        }

        return result;
    }

    /**
     * Builds one line per action linked to the severity row ruleSevId. A severity with no relation
     * rows returns an empty list.
     */
    protected List<String> listRuleActionsFromDb(String groupName,
            String ruleName, String severity,
            Map<Integer, ActionParamsPair> actionParamsMap,
            Map<Integer, List<Integer>> sevActionsMap, int ruleSevId) {

        List<ActionParamsPair> actionParamsPairs = new ArrayList<ActionParamsPair>();

        List<String> result = new ArrayList<String>();

        if (sevActionsMap.get(ruleSevId) != null) {

            for (Integer i : sevActionsMap.get(ruleSevId)) {
                int actionId = i.intValue();
                // actionParamsMap has no entry for actions that had no string chunks, so a null
                // pair can be added here; such pairs are logged and skipped below.
                actionParamsPairs.add(actionParamsMap.get(actionId));
            }

            StringBuilder sb = new StringBuilder();
            for (ActionParamsPair pair : actionParamsPairs) {

                sb.setLength(0);

                // protect against null pointer exception
                if (pair == null) {
                    CAT.debug("Group Name: " + groupName);
                    CAT.debug("Rule Name : " + ruleName);
                    CAT.debug("Severity  : " + severity);
                    CAT.debug("Rule SevId: " + ruleSevId);
                    CAT.debug("Skip listing rule action (ActionParamsPair is null)");
                    continue;
                }

                Action a = pair.mAction;
                List<ActionParameter> params = pair.mParams;

                // Line layout is name, Kind, two fixed "0" fields, then each parameter text, with
                // every field followed by a tab. For example name "r1:Fatal", Kind 3 and
                // parameters "a","b" give "r1:Fatal\t3\t0\t0\ta\tb\t".
                sb.append(a.getName()).append("\t").append(a.getValue())
                        .append("\t").append("0").append("\t").append("0").append("\t");

                for (ActionParameter p : params) {
                    sb.append(p.getText()).append("\t");
                }

                result.add(sb.toString());
            }
        }

        return result;
    }

    /**
     * Lists all rule in a rule group by calling f4host fglrule command
     */
    protected List<String> listRulesInGroup(String f4HostUrl,
            String groupName) {

        // Runs the remote rule listing and filters its output in place through the list iterator,
        // which requires the list from execRemoteQuery to support remove.
        String dbCmd = "fglrule -l " + groupName;

        List<String> result = MigUtils.execRemoteQuery(f4HostUrl, dbCmd);

        // remove any line that starts with __Empty
        ListIterator<String> lstIter = result.listIterator();
        while (lstIter.hasNext()) {
            String line = lstIter.next();
            if (line.startsWith("__Empty")) {
                lstIter.remove();
            }
        }

        return result;
    }

    /**
     * Lists all rules in a rule group by querying directly both tables fglgroup
     * and rules_NNNN
     */
    protected List<String> listRulesInGroupFromDb(String groupName,
            String groupNo) throws SQLException {

        List<String> result = new ArrayList<String>();

        // Name field is mrule:severity.
        // Only the 'N'ormal severity rows are selected, one per rule.
        String query = "select "
            + "	r.Name, r.Enabled, "
            + "	r.Spare4 as ruleDesc from fglgroup g INNER JOIN rules_"
            + groupNo + " r "
            + "    ON g.groupId = r.groupId_ "
            + "where g.name = ? and "
            + "      g.morphId = ? and " + "      r.Name like '%:Normal' ";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        StringBuilder sb = new StringBuilder();

        try {
            stmt = JDBCHelper.prepareStatement(mConn,
                    query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, groupName);
            stmt.setInt(2, strToInt(groupNo));

            MigUtils.logStatement(CAT, query, groupName, groupNo);

            rs = stmt.executeQuery();

            // construct lines that looks like fglrule output
            while (rs.next()) {
                sb.setLength(0);

                String ruleName = rs.getString("Name");
                // Keeps the part of Name before the first colon, for example "r1:Normal" gives
                // "r1". A name without a colon makes indexOf return -1 and substring throw.
                ruleName = ruleName.substring(0, ruleName.indexOf(":"));

                // Placeholder rules whose name begins with "__Empty" are skipped, matching the
                // filter in listRulesInGroup.
                if (ruleName.startsWith("__Empty")) {
                    continue;
                }

                int enabled = rs.getInt("Enabled");
                String ruleDesc = rs.getString("ruleDesc");
                // A null description (the Spare4 column) becomes a single space, so the third
                // field is never empty.
                if (ruleDesc == null) {
                    ruleDesc = " ";
                }

                sb.append(ruleName).append("\t").append(enabled).append("\t")
                        .append(ruleDesc);

                result.add(sb.toString());
            }

        } finally {

            JDBCHelper.cleanUp(stmt, rs);
            stmt = null;
            rs = null;

        }

        return result;

    }

    /**
     * Looks up the morphId of the named group. With no matching row it returns -1. With several
     * matching rows the last one read wins. A SQL NULL morphId comes back from getInt as 0.
     */
    protected int getRuleGroupNoFromDb(String groupName)
            throws SQLException {

        int result = -1;

        String query = "select "
            + "	g.name, "
            + "	g.morphId as groupNo "
            + "from fglgroup g "
            + "where g.name = ? ";

        PreparedStatement stmt = null;
        ResultSet rs = null;

        try {
            stmt = JDBCHelper.prepareStatement(mConn,
                    query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, groupName);

            MigUtils.logStatement(CAT, query, groupName);

            rs = stmt.executeQuery();

            while (rs.next()) {
                result = rs.getInt("groupNo");
            }
        } finally {

            JDBCHelper.cleanUp(stmt, rs);
            stmt = null;
            rs = null;

        }

        return result;
    }

    /**
     * Text XML for one rule: a rule tag named by rule.getName() with one condition block per
     * CondSev, in list order. Unlike generateRuleXml, it adds no description element and no
     * placeholder conditions.
     */
    public String generateRuleXmlStr(Rule rule) {

        StringBuilder sb = new StringBuilder();

        sb.append("<rule ");
        sb.append("name=").append(MigUtils.qs(rule.getName())).append(">\n");

        for (int i = 0; i < rule.sizeCondSevList(); i++) {
            CondSev cond = rule.getCondSev(i);
            generateCondNode(sb, cond);
        }

        sb.append("</rule>\n");

        return sb.toString();
    }

    /**
     * Adds a condition element that carries only its name attribute, with no attributes, help,
     * statement or actions children.
     */
    protected void generateEmptyCondNodeXml(Element elem, String condName) {

        Document doc = elem.getOwnerDocument();

        // <condition>
        Element condElem = doc.createElement("condition");
        condElem.setAttribute("name", condName);

        elem.appendChild(condElem);
    }

    /**
     * Builds a complete rule element and attaches it to elem only after all of its children exist,
     * then returns elem.
     */
    public Element generateRuleXml(Rule rule, Element elem) {

        Document doc = elem.getOwnerDocument();

        Element ruleElem = doc.createElement("rule");
        ruleElem.setAttribute("name", rule.getName());

        // <description>
        Element descElem = doc.createElement("description");
        // A null description is written as an empty element rather than being left out.
        descElem.setTextContent((rule.getDescription() != null) ? rule.getDescription() : "");
        ruleElem.appendChild(descElem);

        // Records which severity names were emitted, so the placeholder step below adds only the
        // missing ones.
        Set<String> condNames = new HashSet<String>(4);

        for (int i = 0; i < rule.sizeCondSevList(); i++) {
            CondSev cond = rule.getCondSev(i);
            generateCondNodeXml(ruleElem, cond);
            condNames.add(cond.getName());
        }
        
        // add empty condition nodes for missing severities
        if (rule.sizeCondSevList() < 4) {
            String[] conds = { "Fatal", "Critical", "Normal", "Warning" };
            for (String cn : conds) {
                if (condNames.contains(cn) == false) {
                    generateEmptyCondNodeXml(ruleElem, cn);
                }
            }
        }

        elem.appendChild(ruleElem);

        return elem;
    }
}
