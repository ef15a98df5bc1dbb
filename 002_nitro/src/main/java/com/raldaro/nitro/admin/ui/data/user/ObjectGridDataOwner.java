/*
 * Supplies the rows of the security object grid. addRows makes one SecObjectBean per object
 * returned by findAllObjects, passing the object's name and a shortened type name.
 * setSecurityService must be called first: it stores the service used by both methods and
 * registers this owner for object data changes.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataOwner;
import com.raldaro.nitro.admin.ui.xwork.support.GridDataRow;
import com.raldaro.nitro.service.security.auth.SecObject;
import com.raldaro.nitro.service.security.auth.SecObjectType;
import com.raldaro.nitro.service.security.core.ISecDataListener;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.sl.interfaces.security.ISecurityService;

import java.util.List;

public class ObjectGridDataOwner extends GridDataOwner implements ISecDataListener {
    private static final LogCategory CAT = LogCategory.getInstance(ObjectGridDataOwner.class);

    @Override
    protected void addRows() {
	List<SecObject> secObjects = mSecurityService.findAllObjects();
	for (SecObject secObject : secObjects) {
	    readRows().add(makeRow(secObject.getId()));
	}
    }

    private ISecurityService mSecurityService;

    public void setSecurityService(ISecurityService bean) {
	mSecurityService = bean;
	mSecurityService.addDataChangeListerner(NitroSecurityService.DataCategory.OBJECT, this);
    }

    @Override
    protected GridDataRow makeRow(String id) {
	SecObject actual = mSecurityService.findObjectById(id);
	SecObjectType type = actual.getObjTypeUuid();
	// Objects with no type show "Unknown!", which has no dot and so passes through the trimming
	// below unchanged.
	String typeName = (type != null) ? type.getObjTypeName() : "Unknown!";
	// Show only the last segment of a dotted type name.
	int lastDot = typeName.lastIndexOf('.');
	if (0 <= lastDot) {
	    typeName = typeName.substring(lastDot + 1, typeName.length());
	}
	return new SecObjectBean(actual, mSecurityService, actual.getObjName(), typeName);
    }

}
