/*
 * Sorts InstallerInfoWrapper values on one chosen field, Name by default, and breaks ties by id.
 * setField picks the field and the inherited order, and compare reads that field from both
 * wrappers and passes the strings to StringBaseComparator.compareImpl. A null wrapper gives a null
 * string instead of throwing.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.impl;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;

import java.util.Comparator;

public class InstallerInfoComparator extends StringBaseComparator implements
		Comparator<InstallerInfoWrapper> {
	
	private static final long serialVersionUID = 5371365984171433020L;
	public enum FieldName {
		Name, CartridgeName, Arch, CartridgeVersion, ComponentName, ComponentVersion, FileName, OS, OSVersion, Version
	}
	/**
	 * Name is the default, and the final else in compare handles Name too.
	 */
	private FieldName type = FieldName.Name;

	public InstallerInfoComparator() {
	}

	/**
	 * A null order keeps the inherited order, while setField(f) with one argument resets it to
	 * Order.Normal.
	 */
	public InstallerInfoComparator(FieldName f) {
		setField(f,null);
	}

	public InstallerInfoComparator(FieldName f, Order o) {
		setField(f,o);
	}

	public void setField(FieldName f) {
		setField(f,Order.Normal);
	}

	/**
	 * A null argument leaves its current value, so setField(null, o) changes only the order.
	 */
	public void setField(FieldName f, Order o) {
		if (f != null) {
			type = f;
		}
		if (o != null) {
			order = o;
		}
	}

	public FieldName getType() {
		return type;
	}
	
	/**
	 * A null wrapper gives a null field string, and compareImpl gets both the wrappers and the
	 * strings.
	 */
	public int compare(InstallerInfoWrapper info1, InstallerInfoWrapper info2) {
		String info1String = null;
		String info2String = null;
		if (type == FieldName.Arch){
			if (info1 != null) {
				info1String = info1.getArch();
			}
			if (info2 != null) {
				info2String = info2.getArch();
			}			
		}
		else if (type == FieldName.CartridgeVersion){
			if (info1 != null) {
				info1String = info1.getCartridgeVersion();
			}
			if (info2 != null) {
				info2String = info2.getCartridgeVersion();
			}			
		}
		else if (type == FieldName.ComponentName){
			if (info1 != null) {
				info1String = info1.getComponentName();
			}
			if (info2 != null) {
				info2String = info2.getComponentName();
			}			
		}
		else if (type == FieldName.ComponentVersion){
			if (info1 != null) {
				info1String = info1.getComponentVersion();
			}
			if (info2 != null) {
				info2String = info2.getComponentVersion();
			}			
		}
		else if (type == FieldName.OS){
			if (info1 != null) {
				info1String = info1.getOs();
			}
			if (info2 != null) {
				info2String = info2.getOs();
			}			
		}
		else if (type == FieldName.OSVersion){
			if (info1 != null) {
				info1String = info1.getOsVersion();
			}
			if (info2 != null) {
				info2String = info2.getOsVersion();
			}			
		}
		else if (type == FieldName.Version){
			if (info1 != null) {
				info1String = info1.getVersion();
			}
			if (info2 != null) {
				info2String = info2.getVersion();
			}			
		}
        else if (type == FieldName.CartridgeName){
            if (info1 != null) {
                info1String = info1.getCartridgeName();
            }
            if (info2 != null) {
                info2String = info2.getCartridgeName();
            }           
        }
        else if (type == FieldName.FileName){
            if (info1 != null) {
                info1String = info1.getFilename();
            }
            if (info2 != null) {
                info2String = info2.getFilename();
            }           
        }
		else{
			if (info1 != null) {
				info1String = info1.getName();
			}
			if (info2 != null) {
				info2String = info2.getName();
			}			
		}
		int result = super.compareImpl(info1, info1String, info2, info2String);
		// The id is compared only when both wrappers are non-null, so with a null side the field
		// result stands alone.
		if (result == 0 && info1 != null && info2 != null) {
			info2String = info2.getId();
			info1String = info1.getId();	
			result = super.compareImpl(info1, info1String, info2, info2String);
		}
		return result;
	}
}
