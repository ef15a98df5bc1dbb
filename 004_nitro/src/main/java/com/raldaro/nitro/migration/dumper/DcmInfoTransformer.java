/*
 * Copies one DCM's metadata from the shared Fgl4SysInfo onto its XML element: name, id, version,
 * category, description, ASP name and rules file name, plus parent and root. An SQLException from
 * the lookups becomes a TransformationException.
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.nitro.migration.common.DcmInfo;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;

import java.sql.SQLException;

import org.w3c.dom.Element;

public class DcmInfoTransformer implements DcmTransformer {
	private Fgl4SysInfo mF4Info;
	
	public DcmInfoTransformer(Fgl4SysInfo f4Info) {
		mF4Info = f4Info;
	}

	@Override
	public Element transformDcm(String dcm, Element dcmElement) throws TransformationException {
		try {
			DcmInfo dcmInfo = mF4Info.getDcmInfo(dcm);
			dcmElement.setAttribute("name", dcmInfo.getName());
			dcmElement.setAttribute("id", String.valueOf(dcmInfo.getId()));
			// A DCM without a parent gets root set to an empty string and no parent attribute at
			// all.
			if (dcmInfo.getParentDcm() != null) {
				dcmElement.setAttribute("parent", dcmInfo.getParentDcm());
				dcmElement.setAttribute("root", mF4Info.getRootDcm(dcm));
			} else {
				dcmElement.setAttribute("root", "");
			}
			dcmElement.setAttribute("version", dcmInfo.getVersion());
			dcmElement.setAttribute("category", dcmInfo.getCategory());
			dcmElement.setAttribute("description", dcmInfo.getDescription());
			dcmElement.setAttribute("asp_name", dcmInfo.getAspName());
			// platforms is left out when null instead of being written empty.
			if (dcmInfo.getPlatforms() != null) {
				dcmElement.setAttribute("platforms", dcmInfo.getPlatforms());
			}
			dcmElement.setAttribute("rulesFN", dcmInfo.getRulesFN());
		} catch (SQLException e) {
			throw new TransformationException(e);
		}
		return dcmElement;
	}

}
