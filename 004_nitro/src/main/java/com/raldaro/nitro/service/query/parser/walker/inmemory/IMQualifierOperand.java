/*
 * Evaluates one qualifier operand against an IMEnvironment by dispatching on the operand's runtime
 * IR class. Literals become plain Java values, and set and tuple nodes are handed back unchanged
 * for the caller to interpret. Only a topology path is actually evaluated, through a fresh
 * IMTopPath. The analysis methods likewise delegate to IMTopPath for a path operand and otherwise
 * report no touched types or no regex.
 */
package com.raldaro.nitro.service.query.parser.walker.inmemory;

import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.parser.ir.PropBoolean;
import com.raldaro.nitro.service.query.parser.ir.PropLiteral;
import com.raldaro.nitro.service.query.parser.ir.PropNull;
import com.raldaro.nitro.service.query.parser.ir.PropNumber;
import com.raldaro.nitro.service.query.parser.ir.PropSet;
import com.raldaro.nitro.service.query.parser.ir.PropString;
import com.raldaro.nitro.service.query.parser.ir.PropTuple;
import com.raldaro.nitro.service.query.parser.ir.QualifierOperand;
import com.raldaro.nitro.service.query.parser.ir.QualifierTopPath;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class IMQualifierOperand {
	private QualifierOperand mOperand;

	public IMQualifierOperand(QualifierOperand operand) {
		mOperand = operand;
	}

	/**
	 * The PropLiteral test comes first, so its subclasses are unwrapped before the other branches
	 * are tried. A PropNull yields a plain Java null.
	 */
	public Object perform(IMEnvironment context) {
		if (mOperand instanceof PropLiteral) {
			// Derivatives of PropLiteral() get here
			if (mOperand instanceof PropString) {
				return ((PropString)mOperand).getValue();
			} else if (mOperand instanceof PropBoolean) {
				return ((PropBoolean)mOperand).getValue();
			} else if (mOperand instanceof PropNumber) {
				return ((PropNumber)mOperand).getValue();
			} else if (mOperand instanceof PropNull) {
				return null;
			} else {
				// A PropLiteral subclass other than the four above is returned as the IR node
				// itself.
				return mOperand;
			}
		} else if (mOperand instanceof PropSet) {
			return mOperand;
		} else if (mOperand instanceof QualifierTopPath) {
			// A new IMTopPath is built on every call, so nothing from an earlier evaluation is
			// reused.
			return new IMTopPath((QualifierTopPath)mOperand).perform(context);
		} else if (mOperand instanceof PropTuple) {
			return mOperand;
		} else {
			throw new UnsupportedOperationException("Unsupported qualifier operand type: " + mOperand.getClass().getName());
		}
	}

	public Collection<TopologyType> getAddSubSensitiveTouchedTopologyTypes(IMEnvironment env) {
		if (mOperand instanceof QualifierTopPath) {
			return new IMTopPath((QualifierTopPath)mOperand).getAddSubSensitiveTouchedTopologyTypes(env);
		} else {
			// Non-path operands touch no topology types, and a new empty list is returned each
			// time.
			return new ArrayList<TopologyType>(0);
		}
	}

	/**
	 * @param env
	 * @param changeSensitiveDynamicProperties
	 * @return The TopologyTypes touched by a qualifier top path operand, or an
	 *         empty Collection otherwise.
	 */
	public Collection<TopologyType> getTouchedTopologyTypes(IMEnvironment env, Map<TopologyType, Set<TopologyProperty>> changeSensitiveDynamicProperties) {
		if (mOperand instanceof QualifierTopPath) {
			return new IMTopPath((QualifierTopPath)mOperand).getTouchedTopologyTypes(env, changeSensitiveDynamicProperties);
		} else {
			return new ArrayList<TopologyType>(0);
		}
	}

	/**
	 * Only a QualifierTopPath operand is checked.
	 * 
	 * @param env
	 * @return true if a topology type regex was detected.
	 */
	public boolean detectTopologyTypeRegex(IMEnvironment env) {
		if (mOperand instanceof QualifierTopPath) {
			return new IMTopPath((QualifierTopPath)mOperand).detectTopologyTypeRegex(env);
		} else {
			return false;
		}
	}
}
