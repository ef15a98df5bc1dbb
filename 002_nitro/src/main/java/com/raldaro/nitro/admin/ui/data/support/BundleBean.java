/*
 * Wraps one support bundle record as a grid row whose id is the bundle's basename, and exposes its
 * fields as strings passed through getNonNull for the grid and its JSON output. The creation time
 * comes in two forms: text formatted with the row's locale for display and filtering, and a raw
 * Date for sorting. fillJSONFields sends the fields to the client, reducing the description with
 * precis on the way.
 */
package com.raldaro.nitro.admin.ui.data.support;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.user.SecurityUpdater;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.admin.ui.xwork.support.I18N;
import com.raldaro.nitro.service.sl.impl.support.SupportBundle;

import java.util.Date;
import java.util.Locale;

import net.sf.json.JSONObject;

public class BundleBean extends GridDataRow
{
    private static final LogCategory CAT = LogCategory.getInstance(BundleBean.class);
    
    private final SupportBundle mBundle;
    private final Locale mLocale;
    
    public String getName()
    {
        return getNonNull(mBundle.getBasename());
    }
    
    public String getDescription()
    {
        return getNonNull(mBundle.getDescription());
    }
    
    public String getCreated()
    {
        return I18N.formatDate(getNonNull(mBundle.getCreateTime()),mLocale);
    }

    public Date getCreatedDate()
    {
        return getNonNull(mBundle.getCreateTime());
    }
    
    public String getCreatedBy()
    {
        return getNonNull(mBundle.getUsername());
    }
    
    public String getArchiveFilename()
    {
        return getNonNull(mBundle.getArchiveFilename());
    }

    public boolean canDelete() {
        return true;
    }
    
    public BundleBean(SupportBundle bundle, Locale locale) 
    {
        // The basename becomes the row id, which BundleGridDataOwner matches in makeRow and sorts
        // on in recordAdded.
        super(bundle.getBasename());
        mBundle = bundle;
        mLocale = locale;
    }

    @Override
    public void fillJSONFields(JSONObject jsonObject)
    {
        // The id handed to the superclass is the basename, so bundleId and name carry the same
        // value.
        jsonObject.put("bundleId", getId());
        jsonObject.put("name", getName());
        jsonObject.put("archiveFilename", SecurityUpdater.safeName(getArchiveFilename()));
        // Only the JSON copy is reduced; getDescription still returns the full text used by
        // filtering and sorting.
        jsonObject.put("description", precis(getDescription()));
        jsonObject.put("created", getCreated());
        jsonObject.put("createdBy", getCreatedBy());
    }

    // Turns whitespace into plain spaces and drops characters that are not identifier parts
    public static String precis(String inString)
    {
        // Example: "Line one\tdone!" keeps letters, maps the space and tab to spaces, and drops
        // '!', giving "Line one done". The capacity of 1000 is only a starting size.
        StringBuffer result = new StringBuffer(1000);
        for (char c: inString.toCharArray())
        {
            if (Character.isWhitespace(c))
            {
                result.append(' ');
            }
            else if (Character.isJavaIdentifierPart(c))
            {
                result.append(c);
            }
        }
        return result.toString();
    }
}
