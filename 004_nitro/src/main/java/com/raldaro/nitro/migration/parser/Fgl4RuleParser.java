/*
 * Does the same parsing as the registry variant, but splits only on tab and accepts more input. A
 * rule line may carry a description in its third column, which is trimmed. A severity line may
 * carry an eleventh column whose value replaces the generated UUID id. An action line with an
 * unsupported kind is logged at debug level and skipped instead of aborting. The action count
 * therefore covers only lines whose kind was accepted.
 */
package com.raldaro.nitro.migration.parser;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.entity.Action;
import com.raldaro.nitro.migration.entity.Actions;
import com.raldaro.nitro.migration.entity.CondAttr;
import com.raldaro.nitro.migration.entity.CondSev;
import com.raldaro.nitro.migration.entity.Rule;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

/**
 * Fgl4 rule related command output parser<br>
 *
 */
public class Fgl4RuleParser {

    /**
     * Only tab splits columns, so spaces, carriage returns and other whitespace stay inside
     * values. Consecutive tabs still merge, so empty columns are lost.
     */
    public static final String STR_SEP = "\t";

    /**
     * Kinds 3 and 4 have no case in parseSevActions, so lines with them are skipped.
     */
    public static final int ACTION_EMAIL = 1;
    public static final int ACTION_LOG = 2;
    public static final int ACTION_REX = 5;
    public static final int ACTION_SNMP = 6;
    public static final int ACTION_DCM_START = 3;
    public static final int ACTION_DCM_STOP = 4;

    private static final LogCategory CAT = LogCategory.getInstance(Fgl4RuleParser.class);

    public Map<String,Rule> parseRules(List<String> fgl4CmdRes) {
        Map<String, Rule> result = new HashMap<String, Rule>(4);
        for(String line : fgl4CmdRes) {
            StringTokenizer st = new StringTokenizer(line, STR_SEP);
            String name = st.nextToken();
            String enabled = st.nextToken();

            Rule r = new Rule();
            r.setName(name);
            r.setScope(enabled);
            // The description is optional; a fourth or later column is ignored.
            if(st.hasMoreTokens()){
                r.setDescription(st.nextToken().trim());
            }

            result.put(name, r);
        }
        return result;
    }

    public Map<String,CondSev> parseCondSevs(List<String> fgl4CmdRes) {
        Map<String,CondSev> result = new HashMap<String, CondSev>(4);
        for(String line : fgl4CmdRes) {
            StringTokenizer st = new StringTokenizer(line, STR_SEP);
            String nameSev = st.nextToken();
            // Text after the first colon, e.g. "disk:warning" gives "warning"; without a colon the
            // whole token is used.
            String level = nameSev.substring(nameSev.indexOf(':') + 1);
            String cond = st.nextToken();
            String promo = st.nextToken();
            String interval = st.nextToken();
            String refire = st.nextToken();
            String delay = st.nextToken();
            String rate = st.nextToken();
            String ddType = st.nextToken();
            String ddName = st.nextToken();
            String helpStr = st.nextToken();
            // An optional eleventh column holds the condition id.
            String condId = null;
            if(st.hasMoreTokens()){
                condId = st.nextToken();
            }

            CondSev cs = new CondSev();
            cs.setName(level);
            cs.setStatement(cond);
            cs.setHelp(helpStr);
            cs.setDdName(ddName);

            CondAttr ca = new CondAttr();
            ca.setCompliance(rate);
            ca.setDdType(ddType);
            ca.setRefire(refire);
            ca.setDelay(delay);
            ca.setDuration(interval);
            ca.setPromotion(promo);
            cs.setCondAttr(ca);
            // Without the column, the random UUID set by the UncondSev constructor stays.
            if(condId != null)
              cs.setId(condId);

            // Keyed only by level, so equal levels from different rules overwrite each other.
            result.put(level, cs);
        }
        return result;
    }

    public Actions parseSevActions(List<String> fgl4CmdRes) {
        Actions result = new Actions();
        int count = 0;
        for(String line : fgl4CmdRes){
            StringTokenizer st = new StringTokenizer(line, STR_SEP);
            String nameSev = st.nextToken();
            String level = nameSev.substring(nameSev.indexOf(':') + 1);
            String kind  = st.nextToken();
            // The third and fourth columns are consumed so that action values start at the fifth
            // column.
            String arg3 = st.nextToken();
            String arg4 = st.nextToken();
            int k = Integer.parseInt(kind);
            String actionNamePrefix = null;
            switch (k){
                case ACTION_EMAIL:
                    actionNamePrefix = Actions.ACTION_MAIL;
                    break;
                case ACTION_LOG:
                    actionNamePrefix = Actions.ACTION_ALERT;
                    break;
                case ACTION_REX:
                    actionNamePrefix = Actions.ACTION_REX;
                    break;
                case ACTION_SNMP:
                    actionNamePrefix = Actions.ACTION_SNMP;
                    break;
                default:
                    // The continue skips both the count and the action loop, so this line adds
                    // nothing.
                    CAT.debug("Ignoring unsupported action: " + kind + " for rule: " + nameSev);
                    continue;
            }
            // Counted only after a supported kind, e.g. three lines with kinds 1, 3 and 6 give a
            // count of "2".
            count++;
            int actionCnt = 1;
            // A line with only four columns adds no actions but is still counted; numbering
            // restarts at 1 for each line.
            while(st.hasMoreTokens()){
                Action action = new Action();
                String value = st.nextToken();
                action.setValue(value);
                action.setName(actionNamePrefix + actionCnt++);
                result.addAction(action);
            }
        }
        result.setCount(String.valueOf(count));
        return result;
    }
}
