package com.raldaro.nitro.service.wcf;

import java.util.Locale;
import java.util.StringTokenizer;

/**
 * Immutable identifier of a resource: a group, which may hold colon-separated subgroups, plus a
 * name.
 */
public final class WCFResourceID
{
    private final String mGroup;
    private final String mName;

    /**
     * For "user:reports:daily" the group becomes "user:reports" and the name "daily".
     */
    public WCFResourceID(final String compositId)
    {
        // split at the last colon: everything before it is the group, the rest is the name
        int pos = compositId.lastIndexOf(':');
        // The asserted colon must not be the first character, so the group is never empty; this is
        // checked only with assertions on.
        assert pos > 0;
        mGroup = compositId.substring(0, pos);
        mName = compositId.substring(pos + 1);
    }

    public WCFResourceID(final String group, final String name)
    {
        mGroup = group;
        mName = name;
    }

    /**
     * Returns the name of the group.
     * @return  String       the name of the group
     */
    public String getGroup()
    {
        return mGroup;
    }

    /**
     * Returns the name of the resoure.
     * @return  String       the name of the resource
     */
    public String getName()
    {
        return mName;
    }

    /**
     * Returns a human readable path of the form <tt>group_name/resource_name</tt>
     * @return path of the resource.
     */
    public String getRelativePath()
    {
        // Subgroup colons become slashes: group "user:reports", name "daily" gives
        // "user/reports/daily".
        return mGroup.replace(':', '/') + '/' + mName;
    }

    /**
     * Returns the composite string of this resource ID
     * @return '<tt>groupName:resourceName</tt>' format of the resource.
     */
    public String getCompositId()
    {
        return mGroup + ':' + mName;
    }

    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || !(o instanceof WCFResourceID)) return false;

        final WCFResourceID wcfResourceID = (WCFResourceID)o;

        // Both fields may be null, since the two-argument constructor accepts null; null equals
        // only null.
        if (mGroup != null ? !mGroup.equals(wcfResourceID.mGroup) : wcfResourceID.mGroup != null) return false;
        if (mName != null ? !mName.equals(wcfResourceID.mName) : wcfResourceID.mName != null) return false;

        return true;
    }

    public int hashCode()
    {
        int result;
        result = (mGroup != null ? mGroup.hashCode() : 0);
        // Must combine the same fields equals compares, so equal IDs hash alike.
        result = 29 * result + (mName != null ? mName.hashCode() : 0);
        return result;
    }

    /**
     * Parses a path split on "/" or "\". For the top-level groups system, user and data the next
     * segment joins the group, so "user/Bob/x/y" gives group "user:bob" and name "x/y"; other
     * paths take only the first segment as the group.
     */
    public static WCFResourceID fromRelativePath(String path)
    {
        StringTokenizer tokenizer = new StringTokenizer(path, "/\\");
        String group = "";
        String name = "";
        if (tokenizer.hasMoreTokens())
        {
            String token = tokenizer.nextToken();
            // A top-level group with no following segment is left alone and later treated as the
            // name.
            if (isWcfTopLevelGroup(token) && tokenizer.hasMoreTokens())
            {
                if (token.equals(normalizeGroupName("user:")))
                {
                    // Make "user:" group names lower case.
                    token += ":" + tokenizer.nextToken().toLowerCase(Locale.getDefault());
                }
                else
                    token += ":" + tokenizer.nextToken();
            }
            if (tokenizer.hasMoreTokens())
            {
                group = token;
                // The name is cut from the original path, so any separators inside it survive
                // until the replace below.
                name = path.substring(group.length() + 1); // don't forget the separator "/" or "\"
            }
            else
                // no group found, the whole path is the name
                name = path;
        }
        // Names are stored with "/" only, matching what WCFResourceOutputStream writes.
        name = name.replace('\\', '/');
        return new WCFResourceID(group, name);
    }

    private static boolean isWcfTopLevelGroup(String token)
    {
        return token.equals(normalizeGroupName("system:"))
            || token.equals(normalizeGroupName("user:"))
            || token.equals(normalizeGroupName("data:"));
    }

    /**
     * Drops the trailing colon, turning "user:" into "user"; the argument must be non-empty.
     */
    private static Object normalizeGroupName(String group)
    {
        assert group != null && group.length() > 0;
        return group.substring(0, group.length() - 1);
    }
}
