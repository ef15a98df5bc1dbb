package com.raldaro.nitro.service.persistence.obs.config;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Default implementation of the {@link ObservationGeneration} interface.
 *
 */
public class ObservationGenerationImpl implements ObservationGeneration, Serializable {

    //==========================================================================
    // Instance Members

    private String                      mId;
    private ObservationStorage          mStorage;
    private int                         mGenerationNumber;
    /**
     * Holds the membership. As a HashSet, it keeps one copy when an equal timeslice is added
     * twice.
     */
    private Set<ObservationTimeslice>   mUnorderedTimeslices = new HashSet<ObservationTimeslice>(4);
    /**
     * Sorted copy of mUnorderedTimeslices, rebuilt as a new list on every refresh. A list obtained
     * earlier from getTimeslices does not see later changes.
     */
    private List<ObservationTimeslice>  mTimeslices = new ArrayList<ObservationTimeslice>();


    public ObservationStorage getStorage() {
        return mStorage;
    }

    public void setStorage(ObservationStorage storage) {
        mStorage = storage;
    }

    public int getGenerationNumber() {
        return mGenerationNumber;
    }

    public void setGenerationNumber(int generationNumber) {
        mGenerationNumber = generationNumber;
    }

    /**
     * Returns the start time of this generation; the start time of the
     * oldest timeslice in this generation.
     */
    public long getStartTime() {
        // Requires at least one timeslice; on an empty generation this throws
        // IndexOutOfBoundsException. The list is ordered by end time, so this is the
        // earliest-ending slice.
        return mTimeslices.get(0).getStartTime();
    }
    
    /**
     * Returns the end time of this generation; the end time of the
     * latest timeslice in this generation.
     */
    public long getEndTime() {
        // Requires at least one timeslice, as getStartTime does.
        return mTimeslices.get(mTimeslices.size()-1).getEndTime();
    }

    public Set<ObservationTimeslice> getUnorderedTimeslices() {
        return mUnorderedTimeslices;
    }

    /**
     * Keeps the given set itself. Changes made directly to that set later do not reach the ordered
     * list until the next add or remove.
     */
    public void setUnorderedTimeslices(Set<ObservationTimeslice> unorderedTimeslices) {
        mUnorderedTimeslices = unorderedTimeslices;
        refreshTimeslices();
    }

    /**
     * Updates the timeslice collection so that the timeslices are ordered in ascending order of time.
     */
    private void refreshTimeslices() {
        List<ObservationTimeslice> timeslices = new ArrayList<ObservationTimeslice>();
        timeslices.addAll(mUnorderedTimeslices);
        // Sorts ascending by end time only. Slices with equal end times stay in the set's
        // iteration order, which a HashSet leaves undefined.
        Collections.sort(timeslices, new Comparator<ObservationTimeslice>() {
            public int compare(ObservationTimeslice o1, ObservationTimeslice o2) {
                if (o1.getEndTime() < o2.getEndTime()) {
                    return -1;
                } else if (o1.getEndTime() == o2.getEndTime()) {
                    return 0;
                }
                else {
                    return 1;
                }
            }        
        });
        mTimeslices = timeslices;
    }
    
    public List<ObservationTimeslice> getTimeslices() {
        return mTimeslices;
    }

    public void addTimeslice(ObservationTimeslice timeslice) {
        mUnorderedTimeslices.add(timeslice);
        timeslice.setGeneration(this);
        refreshTimeslices();
    }

    public void removeTimeslice(ObservationTimeslice timeslice) {
        mUnorderedTimeslices.remove(timeslice);
        refreshTimeslices();
    }

	@Override
	public ObservationTimeslice getTimeslice(long time) {
		// NB: ObservationTimeslice ranges from ("startTime" to "stopTime"]
		for (int i = mTimeslices.size()-1; i >= 0; i--) {
			ObservationTimeslice timeslice = mTimeslices.get(i);
			if (time > timeslice.getEndTime()) {
				// Time lies after this timeslice and was not within any later one.
				return null;
			}
			if (time > timeslice.getStartTime()) {
				// We've matched one of the bands in our timeslices.
				return timeslice;
			}
		}
		// Could not find a timeslice
		return null;
	}

    /**
	 * Provides minimal identification of this instance.
	 */
	@Override
	public String toString() {
		return "ObservationGeneration id=" + mId + "; number=" + mGenerationNumber;
	}
}
