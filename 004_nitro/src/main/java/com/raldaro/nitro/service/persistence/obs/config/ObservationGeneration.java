package com.raldaro.nitro.service.persistence.obs.config;

import java.util.List;

/**
 * Encapsulates an OBS observation storage generation.  A generation aggregates
 * contiguous {@link ObservationTimeslice} instances of an {@link ObservationStorage}.
 *
 */
public interface ObservationGeneration {
    /**
     * Returns the storage instance to which this generation is associated.
     * @return Returns a {@link ObservationStorage} instance.
     */
    ObservationStorage getStorage();

    /**
     * Sets the storage instance associated with this generation.
     * @param storage Associates a {@link ObservationStorage} instance.
     */
    void setStorage(ObservationStorage storage);

    /**
     * Returns the generation number of this generation.
     * @return Returns an integral generation number.
     */
    int getGenerationNumber();

    /**
     * Sets the generation number of this generation.
     * @param generationNumber Assigns an integral generation number.
     */
    void setGenerationNumber(int generationNumber);

    /**
     * Returns the start time of this generation measured as the number of milliseconds
     * since &quot;the epoch&quot; - 00:00:00 on January 1st, 1970.
     * @return Returns a count of milliseconds since the epoch.
     */
    long getStartTime();

    /**
     * Returns the inclusive end time of this generation measured as the number of milliseconds
     * since &quot;the epoch&quot; - 00:00:00 on January 1st, 1970.
     * @return Returns a count of milliseconds since the epoch.
     */
    long getEndTime();

    /**
     * Returns the timeslices which are a part of this generation.
     * @return Returns a list of {@link ObservationTimeslice}s.
     */
    List<ObservationTimeslice> getTimeslices();

    /**
     * Associates a timeslice to this generation.
     * @param timeslice Associates a {@link ObservationTimeslice} instance.
     */
    void addTimeslice(ObservationTimeslice timeslice);

    /**
     * Removes the specified timeslice from association with this generation.
     * @param timeslice Disassociates a {@link ObservationTimeslice} instance.
     */
    public void removeTimeslice(ObservationTimeslice timeslice);

    /**
	 * Returns the timeslice instance for the specified time.
	 * 
	 * @param time
	 *            May be either before the timeslice start or on or after the
	 *            start.
	 * @return Returns <code>null</code> if the specified time does not fall
	 *         within any recorded timeslice.
	 */
    public ObservationTimeslice getTimeslice(long time);
}
