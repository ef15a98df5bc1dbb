/*
 * Deletes the derivations chosen in the list dialog: execute stores a fresh ListDerivationState
 * under the "#{dialog.data}" key, and deleteDerivations later reads that same state back to get
 * the selected ids and to report the outcome.
 */
package com.raldaro.nitro.admin.ui.xwork.action.derivation.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.state.derivation.impl.ListDerivationState;
import com.raldaro.nitro.admin.ui.xwork.action.SessionSharingException;
import com.raldaro.nitro.admin.ui.xwork.action.derivation.DerivationAction;

import java.util.Set;

/**
 * UI Controller Action for the derivation list.
 * 
 */
public class ListDerivationAction extends DerivationAction {

	private static final LogCategory CAT = LogCategory.getInstance(ListDerivationAction.class);
	/**
	 * Constructor.
	 */
	public ListDerivationAction() {
		// default
	}

	@Override
	public String execute() {
		initSecurityHelper();
		final ListDerivationState state = new ListDerivationState();
		state.setIsError(false);
		state.setIsSaved(false);
		setValue( "#{dialog.data}", state );
		return SUCCESS;
	}

	public String deleteDerivations() {
		ListDerivationState state = null;
		try {
			// A value of another type under the shared key means another dialog's state is there,
			// so the cast failure becomes a SessionSharingException.
			state = (ListDerivationState) getValue( "#{dialog.data}" );
		} catch (ClassCastException ce) {
			CAT.log("errorSessionSharing", String.valueOf(ce), ce);
			throw new SessionSharingException(ce);
		}

		if (state == null) {
			return "failure";
		}
		state.setIsError(false);
		state.setIsSaved(false);
		state.clearErrorMsg();

		try {
			final Set<String> ids = state.getSelectedItems();
			// Row caches are cleared only after the service call returns; if it throws, no cache
			// entry is removed and the error is recorded on the state, yet "success" is still
			// returned.
			getDerivationService().deleteDerivations(ids);
			for (String myId : ids) {
				deleteRowCache(myId);
			}
			state.setIsSaved(true);
		} catch (Exception e) {
			CAT.log("errorDelete", String.valueOf(e), e);
			state.setIsError(true);
			state.setIsSaved(false);
			state.setErrorMsg(e.toString());
		}
		return "success";
	}
}
