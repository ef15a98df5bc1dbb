/*
 * Turns lines of command output into rule, severity and action objects. Each method splits every
 * line on the separator characters and reads fixed column positions. Rules are keyed by their
 * first column and severities by the level after the colon, so a later line with the same key
 * replaces an earlier one. Action lines map a numeric kind to a name prefix and number their
 * values. A line with too few columns makes StringTokenizer throw NoSuchElementException, which
 * ends the whole parse.
 */
package com.raldaro.nitro.migration.parser;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.MigrationException;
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
 * Fgl4 registry variable command output parser<br>
 *
 */
public class Fgl4RegVarParser {

    /**
     * StringTokenizer treats each of these characters as a delimiter and merges runs of them, so
     * an empty column between two tabs disappears and later values shift one position left. Spaces
     * are not delimiters, so values may contain them.
     */
    public static final String STR_SEP = "\t\n\r\f";

    /**
     * Kinds 3 and 4 have no case in parseSevActions, so they reach the default branch and abort
     * the parse.
     */
    public static final int ACTION_EMAIL = 1;
    public static final int ACTION_LOG = 2;
    public static final int ACTION_REX = 5;
    public static final int ACTION_SNMP = 6;
    public static final int ACTION_DCM_START = 3;
    public static final int ACTION_DCM_STOP = 4;

    private static final LogCategory CAT = LogCategory.getInstance(Fgl4RegVarParser.class);

    public Map<String,Rule> parseRules(List<String> fgl4CmdRes) {
        Map<String, Rule> result = new HashMap<String, Rule>(4);
        for(String line : fgl4CmdRes) {
            StringTokenizer st = new StringTokenizer(line, STR_SEP);
            // The second column is stored as the rule's scope; any columns after it are ignored.
            String name = st.nextToken();
            String enabled = st.nextToken();

            Rule r = new Rule();
            r.setName(name);
            r.setScope(enabled);

            result.put(name, r);
        }
        return result;
    }

    public Map<String,CondSev> parseCondSevs(List<String> fgl4CmdRes) {
        Map<String,CondSev> result = new HashMap<String, CondSev>(4);
        for(String line : fgl4CmdRes) {
            StringTokenizer st = new StringTokenizer(line, STR_SEP);
            String nameSev = st.nextToken();
            // Keeps the text after the first colon, e.g. "cpu:critical" gives "critical"; with no
            // colon, indexOf returns -1 and the whole token is kept.
            String level = nameSev.substring(nameSev.indexOf(':') + 1);
            String cond = st.nextToken();
            String promo = st.nextToken();
            String interval = st.nextToken();
            String refire = st.nextToken();
            String delay = st.nextToken();
            String rate = st.nextToken();
            String ddType = st.nextToken();
            String ddName = st.nextToken();
            // Help is the tenth column; any tokens after it are ignored.
            String helpStr = st.nextToken();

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

            // The key is only the level, so lines "a:critical" and "b:critical" collide and the
            // last one wins.
            result.put(level, cs);
        }
        return result;
    }

    public Actions parseSevActions(List<String> fgl4CmdRes) {
        Actions result = new Actions();
        int count = 0;
        for(String line : fgl4CmdRes){
            // Incremented before the line is checked, so on success the count equals the number of
            // input lines.
            count++;
            StringTokenizer st = new StringTokenizer(line, STR_SEP);
            String nameSev = st.nextToken();
            String level = nameSev.substring(nameSev.indexOf(':') + 1);
            String kind  = st.nextToken();
            // The third and fourth columns are consumed so that action values start at the fifth
            // column.
            String arg3 = st.nextToken();
            String arg4 = st.nextToken();
            // A non-numeric kind throws NumberFormatException.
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
                    // Any other kind aborts the whole parse, and no partial result is returned.
                    throw new MigrationException("Unknown action kind");
            }
            // Numbering restarts for each line, e.g. "x:warn\t1\ta\tb\tu1\tu2" yields mail1=u1 and
            // mail2=u2, and a second mail line yields another mail1.
            int actionCnt = 1;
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
