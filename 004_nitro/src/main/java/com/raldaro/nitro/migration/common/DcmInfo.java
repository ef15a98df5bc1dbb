/*
 * Loads DCM descriptions from the dtemps table, whose physical name comes from Fgl4SysInfo, either
 * one by name or all of them. Each row is turned into a DcmInfo by loadDcm, which also decides
 * from the padstr1 column whether the DCM is a clone and of which parent. Constructors are
 * private, so instances come only from these two loaders, and the descriptive fields are filled
 * through setters after construction.
 */
package com.raldaro.nitro.migration.common;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.Fgl4DbConstants;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;

public class DcmInfo {
    private static final LogCategory CAT = LogCategory.getInstance(DcmInfo.class);
    /**
     * Prefix in padstr1 that marks the text after it as the parent DCM name.
     */
    private static final String PAD_PARENTS = "Parent=";
    
	/** name of DCM */
	private String mName;
	/** the id of DCM */
	private int mId;
	/** null unless this is a cloned DCM, in which case it holds the parent DCM name */
	private String mParentDcm;
	
	private String mVersion;
	private String mCategory;
	private String mDescription;
	/**
	 * Filled from the icdName column.
	 */
	private String mAspName;
	private String mRulesFN;
	private String mPlatforms;
	
	public static DcmInfo getDcmInfo(Connection conn, String dcmName) throws SQLException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String dtempTable = Fgl4SysInfo.getPhysicalTableName(conn, "DTEMPs", "dtemps");
            String query = "select id_, name, category, description, version, icdName, platforms, rulesFN, padstr1 as parent " +
                    "from " + dtempTable + " where name = ?";
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            stmt.setString(1, dcmName);
            MigUtils.logStatement(CAT, query, dcmName);
            rs = stmt.executeQuery();
            // Returns null when no DCM has this name; if several match, only the first is used.
            // loadDcm reads the row before the finally block releases the result set, because the
            // return value is computed first.
            if (!rs.next()) {
                return null;
            }
            return loadDcm(rs);
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
	}
    
	private static DcmInfo loadDcm(ResultSet rs) throws SQLException {
        DcmInfo dcm = null;
        int id = rs.getInt("id_");
        String pad = rs.getString("parent");
        String name = rs.getString("name");
        // The padding is trimmed before the prefix test, so spaces around Parent= do not hide a
        // parent.
        if (pad != null)
        {
                pad = pad.trim();
        }
        // A DCM counts as a clone only when padstr1 starts with Parent= and names a DCM other than
        // itself. E.g. name clone1 with padstr1 " Parent=base1 " gives parent base1; the row for
        // base1 with padstr1 Parent=base1 is not a clone; a null or other padstr1 gives no parent.
        if ((pad == null) || (!pad.startsWith(PAD_PARENTS)) || 
                (pad.substring(PAD_PARENTS.length()).equals(name)))
        {
                dcm = new DcmInfo(id, name);
        }
        else
        {
            dcm = new DcmInfo(id, name, pad.substring(PAD_PARENTS.length()));
        }
        dcm.setCategory(rs.getString("category"));
        dcm.setDescription(rs.getString("description"));
        dcm.setVersion(rs.getString("version"));
        dcm.setAspName(rs.getString("icdName"));
        dcm.setPlatforms(rs.getString("platforms"));
        dcm.setRulesFN(rs.getString("rulesFN"));
        return dcm;
	}
	
	/**
	 * Returns an empty collection, not null, for an empty table; rows are neither filtered nor
	 * sorted here.
	 */
	public static Collection<DcmInfo> getAllDcmInfo(Connection conn) throws SQLException {
	    PreparedStatement stmt = null;
        ResultSet rs = null;
	    Collection<DcmInfo> dcms = new ArrayList<DcmInfo>();
	    try {
            String dtempTable = Fgl4SysInfo.getPhysicalTableName(conn, "DTEMPs", "dtemps");
            String query = "select id_, name, category, description, version, icdName, platforms, rulesFN, padstr1 as parent from " + dtempTable; 
            stmt = JDBCHelper.prepareStatement(conn, query, Fgl4DbConstants.NO_IDENTITY_COLS);
            MigUtils.logStatement(CAT, query);
            rs = stmt.executeQuery();
            while (rs.next()) {
                dcms.add(loadDcm(rs));
            }
        } finally {
            JDBCHelper.cleanUp(stmt, rs);
        }
        
        return dcms;
	}
	
	private DcmInfo(){}

	private DcmInfo(int id, String name) {
	    mId = id;
		mName = name;
		mParentDcm = null;
	}

	private DcmInfo(int id, String name, String parentDcm) throws SQLException {
	    // loadDcm only reaches this constructor with a non-null parent; the assert checks that
	    // only when assertions are enabled.
	    assert parentDcm != null;
	    mId = id;
		mName = name;
		mParentDcm = parentDcm;
    }

	public String getName() {
		return mName;
	}
	
	public int getId() {
		return mId;
	}
	
	public String getParentDcm() {
		return mParentDcm;
	}

    public String getVersion()
    {
        return mVersion;
    }

    public String getCategory()
    {
        return mCategory;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getAspName()
    {
        return mAspName;
    }

    public String getRulesFN()
    {
        return mRulesFN;
    }

    public String getPlatforms()
    {
        return mPlatforms;
    }

    public void setAspName(String aspName)
    {
        mAspName = aspName;
    }

    public void setCategory(String category)
    {
        mCategory = category;
    }

    public void setDescription(String description)
    {
        mDescription = description;
    }

    public void setRulesFN(String rulesFN)
    {
        mRulesFN = rulesFN;
    }

    public void setVersion(String version)
    {
        mVersion = version;
    }

    public void setPlatforms(String platforms)
    {
        this.mPlatforms = platforms;
    }
    
    /**
     * True exactly when loadDcm found a Parent= entry naming a different DCM.
     */
    public boolean isCloned() {
        return mParentDcm != null;
    }
    
}
