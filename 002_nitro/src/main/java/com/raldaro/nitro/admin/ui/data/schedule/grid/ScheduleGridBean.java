/*
 * Adapts one NamedScheduleInterface into a grid data row keyed by its id. It exposes the name,
 * description, next included time and last change date, and writes id, name and description into
 * the row's JSON.
 */
package com.raldaro.nitro.admin.ui.data.schedule.grid;

import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.sl.interfaces.schedule.NamedScheduleInterface;

import java.util.Date;

import net.sf.json.JSONObject;

public class ScheduleGridBean extends GridDataRow {

    private NamedScheduleInterface org;
	
	public ScheduleGridBean(NamedScheduleInterface mInfo) {
		super(mInfo.getId());
		org = mInfo;
	}

	public String getDescription() {
		if (org.getDescription() == null ){
			return "";
		} else {
			return org.getDescription();
		}
	}
		
	/**
	 * Replaces every space with &nbsp; so the name does not wrap in HTML, e.g. "Daily run" becomes
	 * "Daily&nbsp;run"; a null name gives an empty string.
	 */
	public String getNameWithNBSP() {
		if( getName() == null) {
			return "";
			
		} else {
			return getName().replace(" ", "&nbsp;");
		}
	}

	public String getName() {
		return org.getName();
	}
	
	protected long getNextIncludedTime() {
		return org.getNextIncludedTime();
	}

	@Override
	public void fillJSONFields(JSONObject jObject) {
		jObject.put("id", getId());
		jObject.put("name", getName() );
		jObject.put("description", getDescription() );
	}

	public Date getLastChanged() {
		return org.getLastChanged();
	}

}
