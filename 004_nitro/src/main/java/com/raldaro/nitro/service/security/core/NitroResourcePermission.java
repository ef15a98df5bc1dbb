/*
 * A Permission over a resource pattern plus a comma-separated action list. The constructor turns
 * the actions into a sorted set and a rebuilt string, builds the NitroResourcePattern from the
 * name, and caches a hash of the name plus those actions. implies first requires the patterns to
 * match, then requires this action set to contain all of the other's. For example, "read,write"
 * implies "write" on a matching resource. equals compares the name and the canonical action
 * string, so the order of actions in the input does not matter.
 */
package com.raldaro.nitro.service.security.core;

import com.raldaro.nitro.service.security.util.SecUtils;
import com.raldaro.nitro.util.annotation.Hibernated;

import java.io.Serializable;
import java.security.Permission;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.TreeSet;

@Hibernated
public class NitroResourcePermission extends Permission implements Serializable
{
    private static final long serialVersionUID = 1L;
    /**
     * A single shared set returned for null or empty actions; changing it would affect every
     * permission built that way.
     */
    private static final TreeSet<String> sEmptyPermSet = new TreeSet<String>();
    private String actions;
    private TreeSet<String> actionSet;
    private boolean isObjPerm;
    private NitroResourcePattern resPattern;
    private int hashCode;

    /**
     * parseActions must run before the hash is computed, because the hash uses the canonical
     * actions. An unknown "rid:" resource makes this constructor throw.
     */
    public NitroResourcePermission(String resName, String actionstr)
    {
        super(resName);
        parseActions(actionstr);
        resPattern = new NitroResourcePattern(resName); 
        isObjPerm = resPattern.isObjPattern();
        this.hashCode = resName.hashCode()+actions.hashCode();
    }
    
    /**
     * The mask is turned into an action string by SecUtils and then follows the string path.
     */
    public NitroResourcePermission(String resName, int actionMask)
    {
        this(resName, SecUtils.maskToActions(actionMask));
    }

    public boolean implies(Permission p)
    {
        // Permissions of any other class are never implied.
        if( p == null || !(p instanceof NitroResourcePermission) )
            return false;
        NitroResourcePermission perm = (NitroResourcePermission) p;
        boolean result = resPattern.matches(perm.resPattern);
        if (result)
        {        
            // Now the resource check has passed, check the action check
            if( actionSet == null )
                return false;
            // An empty action set on the other side is always contained, so a permission with no
            // actions is implied by any permission whose pattern matches.
            result = actionSet.containsAll(perm.actionSet);
        }
        return result;
    }

    public boolean isObjPermission()
    {
        return isObjPerm;
    }
    /**
     * Check two NitroResourcePermission objects for equality
     * @param obj - the object to compare for equality
     * @return true if obj is a NitroResourcePermission whose name and action lists
     *    are identical to this, false otherwise.
     */
    public boolean equals(Object obj)
    {
        if( obj == this )
            return true;
        if( obj instanceof NitroResourcePermission == false )
            return false;
        
        boolean result = false;
        NitroResourcePermission perm = (NitroResourcePermission) obj;
        String pname = perm.getName();
        // Both sides are compared after canonicalization; for example, ("a", "y,x") equals ("a",
        // "x,y") because both become "x,y".
        if( getName().equals(pname) )
        {
            String pactions = perm.getActions();
            if( getActions().equals(pactions) )
                result = true;
        }
        return result;
    }

    public int hashCode()
    {
        return hashCode;
    }

    /**
     * Return the actions string list of permitted actions.
     * @return the permitted actions
     */
    public String getActions()
    {
        return actions;
    }

    public String toString()
    {
        return "[" + getName() + ",action=" + actions + "]";
    }

    /**
     * Tokens are not trimmed, so "read, write" yields " write", which differs from "write". Empty
     * tokens are skipped, so "read,,write" yields two actions.
     */
    public static TreeSet<String> canonicalActions(String actions)
    {
        if( actions == null || actions.length() == 0 )
            return sEmptyPermSet;
        StringTokenizer tokenizer = new StringTokenizer(actions, ",");
        TreeSet<String> tmp = new TreeSet<String>();
        while (tokenizer.hasMoreTokens())
        {
            String action = tokenizer.nextToken();
            tmp.add(action);
        }
        return tmp;
    }
    /**
     * Joins the set in its sorted order and then drops the trailing comma; for example, {read,
     * write} becomes "read,write," and then "read,write".
     */
    public static String canonicalActions(TreeSet<String> actions)
    {
        if (actions == null || actions.size() == 0)
            return "";
        Iterator iter = actions.iterator();
        StringBuffer tmp = new StringBuffer();
        while (iter.hasNext())
        {
            String action = (String) iter.next();
            tmp.append(action);
            tmp.append(',');
        }
        if( tmp.length() > 0 )
            tmp.setLength(tmp.length()-1);
        
        return tmp.toString();
    }
    
    private void parseActions(String actionstr)
    {
        actionSet = canonicalActions(actionstr);
        // The string is rebuilt from the set, so duplicates and ordering are normalized; for
        // example, "b,a,b" becomes "a,b".
        actions = canonicalActions(actionSet);
    }
}
