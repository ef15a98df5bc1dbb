package com.raldaro.nitro.service.rule.rule;

import java.io.Serializable;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IUnmarshallable;

/**
 * Decides, for one severity of one rule instance, whether the evaluations of the condition lead
 * to firing. The rule reports every hit, miss and error; a severity fires only when all its
 * strategies agree on the hit, and clears only when all agree on the miss. Each rule instance
 * works on its own cleared copy (see {@link #getEditableCopy()}).
 */
public abstract class FiringStrategy implements Serializable, IUnmarshallable, IMarshallable
{
	private static final long serialVersionUID = 1L;

	/** Persistence id. */
	private String mId;

	public String getId()
	{
		return mId;
	}

	public void setId(String id)
	{
		mId = id;
	}

	/**
	 * Forgets the persistence id, so a copy of the rule is stored as new rows.
	 */
	public void clearVersionInfo()
	{
		mId = null;
	}

	/**
	 * A new strategy with the same settings, for one rule instance.
	 */
	public abstract FiringStrategy getEditableCopy();

	/**
	 * Forgets the evaluations seen so far.
	 */
	public abstract void clearState();

	/**
	 * The condition held. Returns true when this strategy agrees to fire.
	 */
	public abstract boolean registerHit();

	/**
	 * The condition did not hold. Returns true when this strategy agrees to clear.
	 */
	public abstract boolean registerMiss();

	/**
	 * The condition could not be evaluated. Returns true when this strategy agrees that the
	 * state becomes undefined.
	 */
	public abstract boolean registerError();

	/**
	 * The severity fired.
	 */
	public abstract void registerFire();

	/**
	 * The fired severity was cleared.
	 */
	public abstract void registerClear();
}
