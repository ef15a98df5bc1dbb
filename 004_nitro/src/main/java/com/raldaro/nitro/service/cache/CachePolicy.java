/*
 * Holds three durations for cached observations, with Long.MIN_VALUE marking a value that is not
 * set. setDefaults first fills each unset value from another policy. It then clamps: a negative
 * granularity, including one still unset, becomes zero. The cached duration is raised to at least
 * persist age plus granularity, with a granularity of Long.MAX_VALUE counting as zero. Finally the
 * cached duration is raised to at least 60000.
 */
package com.raldaro.nitro.service.cache;

public class CachePolicy
{
	private long mCachedDuration = Long.MIN_VALUE;
	private long mPersistAge = Long.MIN_VALUE;
	private long mPersistGranularity = Long.MIN_VALUE;

	public void setCachedDuration(long cachedDuration) {
		mCachedDuration = cachedDuration;
	}

	public long getCachedDuration() {
		return mCachedDuration;
	}

	public void setPersistAge(long persistAge) {
		mPersistAge = persistAge;
	}

	public long getPersistAge() {
		return mPersistAge;
	}

	public void setPersistGranularity(long persistGranularity) {
		mPersistGranularity = persistGranularity;
	}

	public long getPersistGranularity() {
		return mPersistGranularity;
	}

	public void setDefaults(CachePolicy defaults) {
		if (mCachedDuration == Long.MIN_VALUE) {
			mCachedDuration = defaults.mCachedDuration;
		}

		if (mPersistAge == Long.MIN_VALUE) {
			mPersistAge = defaults.mPersistAge;
		}

		if (mPersistGranularity == Long.MIN_VALUE) {
			mPersistGranularity = defaults.mPersistGranularity;
		}

		if (mPersistGranularity < 0) {
			//just in case
			mPersistGranularity = 0;
		}

		// Rules:
		// 1. cachedPolicy must be at least 1 min
		// 2. if granularity is raw, then cachedPolicy >= persistAge granularity
		// 3. if granularity is purge, then cachedPolicy >= persistAge
		// 4. cachedPolicy >= persistAge + granularity

		long effectiveGranularity = (mPersistGranularity != Long.MAX_VALUE) ? mPersistGranularity : 0;

		// Example: persist age 300000, granularity 60000 and cached duration 120000 lift the
		// duration to 360000. With granularity Long.MAX_VALUE the same policy needs only 300000.
		if (mCachedDuration < (mPersistAge + effectiveGranularity)) {
			mCachedDuration = mPersistAge + effectiveGranularity;
		}

		if (mCachedDuration <  60 * 1000)  {
			mCachedDuration = 60 * 1000;
		}
	}
}
