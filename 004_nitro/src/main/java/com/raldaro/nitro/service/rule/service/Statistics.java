/*
 * Plain counter holder for rule statistics, grouped as structure counts, running totals, fresh
 * increments and deltas. Callers add through the increment methods and read counts and deltas
 * through getters. reset zeroes most groups.
 */
package com.raldaro.nitro.service.rule.service;

/**
 * Rule statistics.
 * 
 * This class is not thread-safe. 
 */
public class Statistics 
{
	/**
	 * Structure counts; the failed rule count is not cleared by reset.
	 */
	private long mRuleCount;
	private long mRuletteCount;
	private long mFailedRuleCount;

	/**
	 * Running totals, written only through the protected setters; no getter reads them here.
	 */
	private long mTriggeredCount;
	private long mHitCount;
	private long mMissCount;
	private long mFireCount;	

	/**
	 * Fresh increments, added through the incrementNew methods and zeroed by reset; no getter
	 * reads them here.
	 */
	private long mNewTriggeredCount;
	private long mNewHitCount;
	private long mNewMissCount;
	private long mNewFireCount;

	/**
	 * Deltas accumulate until reset: incrementHitCountDelta(3) then incrementHitCountDelta(2)
	 * makes getHitCountDelta return 5, and reset brings it back to 0.
	 */
	private long mTriggeredCountDelta;
	private long mHitCountDelta;
	private long mMissCountDelta;
	private long mFireCountDelta;
	
	/**
	 * Zeroes the rule and rulette counts, the fresh increments and the deltas, but leaves
	 * mFailedRuleCount and the four running totals as they were.
	 */
	public void reset()
	{
		mRuleCount = 0;
		mRuletteCount = 0;
		
		mNewTriggeredCount = 0;
		mNewHitCount = 0;
		mNewMissCount = 0;
		mNewFireCount = 0;

		mTriggeredCountDelta = 0;
		mHitCountDelta = 0;
		mMissCountDelta = 0;
		mFireCountDelta = 0;
	}
		
	public long getRuleCount()
	{
		return mRuleCount;
	}
	
	public void setRuleCount( long ruleCount )
	{
		mRuleCount = ruleCount;
	}

	/**
	 * Adds without bounds checks, so a negative increment lowers the count, and a sum past
	 * Long.MAX_VALUE wraps to a negative value.
	 */
	public void incrementRuleCount( long ruleIncrement )
	{
		mRuleCount += ruleIncrement;
	}

	public long getRuletteCount()
	{
		return mRuletteCount;
	}

	public void setRuletteCount( long ruletteCount )
	{
		mRuletteCount = ruletteCount;
	}

	public void incrementRuletteCount( long ruletteIncrement )
	{
		mRuletteCount += ruletteIncrement;
	}

	public long getFailedRuleCount()
	{
		return mFailedRuleCount;
	}
	
	public void setFailedRuleCount( long failedRuleCount )
	{
		mFailedRuleCount = failedRuleCount;
	}

	public void incrementFailedRuleCount( long failedRuleIncrement )
	{
		mFailedRuleCount += failedRuleIncrement;
	}

	public long getTriggeredCountDelta()
	{
		return mTriggeredCountDelta;
	}
	
	public long getHitCountDelta()
	{
		return mHitCountDelta;
	}

	public long getMissCountDelta()
	{
		return mMissCountDelta;
	}

	public long getFireCountDelta()
	{
		return mFireCountDelta;
	}
	
	protected void setTriggeredCount( long triggeredCount )
	{
		mTriggeredCount = triggeredCount;
	}

	protected void setHitCount( long hitCount )
	{
		mHitCount = hitCount;
	}

	protected void setMissCount( long missCount )
	{
		mMissCount = missCount;
	}

	protected void setFireCount( long fireCount )
	{
		mFireCount = fireCount;
	}


	public void incrementTriggeredCountDelta( long triggeredCountDelta )
	{
		mTriggeredCountDelta += triggeredCountDelta;
	}
	
	public void incrementHitCountDelta( long hitCountDelta )
	{
		mHitCountDelta += hitCountDelta;
	}

	public void incrementMissCountDelta( long missCountDelta )
	{
		mMissCountDelta += missCountDelta;
	}

	public void incrementFireCountDelta( long fireCountDelta )
	{
		mFireCountDelta += fireCountDelta;
	}
	
	public void incrementNewTriggeredCount( long newTriggeredCount )
	{
		mNewTriggeredCount += newTriggeredCount;
	}
	
	public void incrementNewHitCount( long newHitCount )
	{
		mNewHitCount += newHitCount;
	}

	public void incrementNewMissCount( long newMissCount )
	{
		mNewMissCount += newMissCount;
	}

	public void incrementNewFireCount( long newFireCount )
	{
		mNewFireCount += newFireCount;
	}
		
}
