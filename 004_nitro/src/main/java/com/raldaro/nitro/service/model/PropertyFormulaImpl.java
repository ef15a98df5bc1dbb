/*
 * A concrete managed formula that adds nothing to ManagedObject; ModelQueryImpl extends it, so
 * queries count as formulae too.
 */
package com.raldaro.nitro.service.model;

import com.raldaro.nitro.service.sl.interfaces.model.PropertyFormula;

public class PropertyFormulaImpl
		extends ManagedObject
		implements PropertyFormula
{
	// ------------- ADDITIONAL METHODS ADDED BY JiBX ---------------

	public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.jibx.JiBX_MonitoringPoliciesFactory|";
}
