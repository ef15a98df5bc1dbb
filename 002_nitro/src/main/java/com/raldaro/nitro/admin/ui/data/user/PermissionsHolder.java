/*
 * Holds the display data for one entry of a permission editor. It also provides static helpers
 * that convert between three forms: a bit mask, a list of permission names, and a three-character
 * t/f string. The order read, write, control is the same in all of them, so
 * calcPermissionsSelected and calcSelectedPermissions undo each other for those three bits.
 */
package com.raldaro.nitro.admin.ui.data.user;

import java.util.ArrayList;
import java.util.List;

public class PermissionsHolder {
	private final String mName;
	private final String mSafeId;
	private final String mCombinedIds;
	private final List<String> mPermissions;
	/**
	 * The t/f string in the form built by calcPermissionsSelected.
	 */
	private final String mPermissionsSelected;

	public PermissionsHolder(String name, String safeId, String combinedIds, List<String> permissions, String permissionsSelected) {
		super();
		mName = name;
		mSafeId = safeId;
		mCombinedIds = combinedIds;
		mPermissions = permissions;
		mPermissionsSelected = permissionsSelected;
	}

	public String getName() {
		return mName;
	}

	public String getSafeId() {
		return mSafeId;
	}

	public String getCombinedIds() {
		return mCombinedIds;
	}

	public List<String> getPermissions() {
		return mPermissions;
	}

	public String getPermissionsSelected() {
		return mPermissionsSelected;
	}

	// Permission bits: 4 read, 2 write, 0x20 control.
	public static List<String> calcPermissions(int permissions) {
		// Other bits are ignored. Example: 0x26 gives [read, write, control], and 6 gives [read,
		// write].
		List<String> result = new ArrayList<String>();
		if ((permissions & 4) != 0) {
			result.add("read");
		}
		if ((permissions & 2) != 0) {
			result.add("write");
		}
		if ((permissions & 0x20) != 0) {
			result.add("control");
		}
		return result;
	}

	public static String calcPermissionsSelected(List<String> permissions) {
		// Example: [read, control] gives "tft"; an empty list gives "fff".
		String permissionsSelected = "";
		permissionsSelected += (permissions.contains("read")) ? 't' : 'f';
		permissionsSelected += (permissions.contains("write")) ? 't' : 'f';
		permissionsSelected += (permissions.contains("control")) ? 't' : 'f';
		return permissionsSelected;
	}

	public static int calcSelectedPermissions(String selectors) {
		// Only a lowercase 't' sets a bit, and a string shorter than three characters throws
		// StringIndexOutOfBoundsException. Example: "ttf" gives 4 + 2 = 6.
		int result = 0;
		if (selectors.charAt(0) == 't') {
			result += 4;
		}
		if (selectors.charAt(1) == 't') {
			result += 2;
		}
		if (selectors.charAt(2) == 't') {
			result += 32;
		}
		return result;
	}

	/**
	 * A new list is returned on each call, so callers may change it freely.
	 */
	public static List<String> getAllPermissions() {
		List<String> result = new ArrayList<String>();
		result.add("read");
		result.add("write");
		result.add("control");
		return result;
	}
}
