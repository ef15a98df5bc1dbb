package com.raldaro.nitro.service.sl.impl.persistence.config;

import com.raldaro.nitro.service.sl.interfaces.persistence.config.GenerationalRollup;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ObservationLifecycle;
import com.raldaro.nitro.service.sl.interfaces.persistence.config.ScheduledRollup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Implementation of the {@link ObservationLifecycle} interface that holds the configuration for the lifecycle
 * rollup behavior.
 * 
 */
public class ObservationLifecycleImpl
  implements ObservationLifecycle
{

  /**
   * the id of this POJO.
   */
  private String mId;

  /**
   * The version id of this POJO.
   */
  private String mVersionId;

  /**
   * The name of this lifecycle.
   */
  private String mName;

  /**
   * Whether this is a user-defined (public) rather than a system lifecycle.
   */
  private boolean mPublic;

  /**
   * The initial rollup of this lifecycle.
   */
  private ScheduledRollup mInitialRollup;

  /**
   * The generational rollups that comprise this lifecycle.
   */
  private List<GenerationalRollup> mGenerationalRollups;

  /**
   * The scheduled rollups that comprise this lifecycle.
   */
  private List<ScheduledRollup> mScheduledRollups = new ArrayList<ScheduledRollup>();

  /**
   * When rolled up observations reach this age, they are removed from the database.
   */
  private TimeDurationImpl mPurgeAge;


  /**
   * {@inheritDoc}
   * 
   * @see EntityInfo#getId
   */
  @Override
  public String getId()
  {
    return mId;
  }


  /**
   * Set the id of this lifecycle
   * 
   * @param id
   *          The id
   */
  public void setId(String id)
  {
    mId = id;
  }


  /**
   * {@inheritDoc}
   * 
   * @see EntityInfo#getVersionID
   */
  @Override
  public String getVersionID()
  {
    return mVersionId;
  }


  /**
   * Set the version id of this lifecycle
   * 
   * @param versionId
   *          The version id
   */
  public void setVersionID(String versionId)
  {
    mVersionId = versionId;
  }


  /**
   * {@inheritDoc}
   * 
   * @see ObservationLifecycle#getName
   */
  public String getName()
  {
    return mName;
  }


  /**
   * **For internal use only.**
   * 
   * @param name
   *          The name to set
   */
  public void setName(String name)
  {
    mName = name;
  }

  public boolean isPublic()
  {
    return mPublic;
  }

  public void setPublic(boolean value)
  {
    mPublic = value;
  }


  /**
   * {@inheritDoc}
   * 
   * @see ObservationLifecycle#getInitialRollup
   */
  @Override
  public ScheduledRollup getInitialRollup()
  {
    return mInitialRollup;
  }


  /**
   * **For internal use only.**
   * 
   * @param initalRollup
   *          the initalRollup to set
   */
  public void setInitalRollup(ScheduledRollup initalRollup)
  {
    // The setter is spelled setInitalRollup, so bean-style configuration must use the property
    // name initalRollup, not initialRollup.
    mInitialRollup = initalRollup;
  }


  /**
   * {@inheritDoc}
   * 
   * @see ObservationLifecycle#getGenerationalRollups
   */
  public List<GenerationalRollup> getGenerationalRollups()
  {
    // Do not allow the user to swap out the list or change its contents.
    if (mGenerationalRollups == null)
      return Collections.emptyList();
    return Collections.unmodifiableList(mGenerationalRollups);
  }


  /**
   * **For internal use only.**
   * 
   * @param generationalRollups
   *          the generationalRollups to set
   */
  public void setGenerationalRollups(List<GenerationalRollup> generationalRollups)
  {
    // Stores the caller's list itself, so later changes the caller makes to that list show through
    // the read-only view returned by the getter.
    mGenerationalRollups = generationalRollups;
  }


  /**
   * {@inheritDoc}
   * 
   * @see ObservationLifecycle#getScheduledRollups
   */
  public List<ScheduledRollup> getScheduledRollups()
  {
    // Do not allow the user to swap out the list or change its contents other than by using addScheduledRollup() or
    // removeScheduledRollup().
    return Collections.unmodifiableList(mScheduledRollups);
  }


  /**
   * {@inheritDoc}
   * 
   * @see ObservationLifecycle#addScheduledRollup
   */
  public ScheduledRollup addScheduledRollup()
  {
    // Rollups are created here rather than passed in, so every scheduled rollup in this lifecycle
    // is a ScheduledRollupImpl owned by this list.
    ScheduledRollup rollup = new ScheduledRollupImpl();
    mScheduledRollups.add(rollup);
    return rollup;
  }


  /**
   * {@inheritDoc}
   * 
   * @see ObservationLifecycle#removeScheduledRollup
   */
  public void removeScheduledRollup(ScheduledRollup rollup)
  {
    // Removes by equals, which RollupImpl does not override, so only the same instance that
    // addScheduledRollup returned is removed; an unknown rollup leaves the list unchanged.
    mScheduledRollups.remove(rollup);
  }


  /**
   * {@inheritDoc}
   * 
   * @see ObservationLifecycle#getPurgeAge
   */
  public TimeDurationImpl getPurgeAge()
  {
    return mPurgeAge;
  }


  /**
   * {@inheritDoc}
   * 
   * @see ObservationLifecycle#clearPurgeAge
   */
  public void clearPurgeAge()
  {
    // A null purge age is the state that getPurgeAge and toString report until addPurgeAge creates
    // one again.
    mPurgeAge = null;
  }


  /**
   * {@inheritDoc}
   * 
   * @see ObservationLifecycle#addPurgeAge
   */
  public TimeDurationImpl addPurgeAge()
  {
    // Reuses any existing duration, so repeated calls return the same object instead of resetting
    // a configured purge age.
    if (mPurgeAge == null)
      mPurgeAge = new TimeDurationImpl();

    return mPurgeAge;
  }


  /**
   * Displays the lifecycle name, followed by its contents.
   * 
   * @return A string representation of this object
   */
  public String toString()
  {
    StringBuilder buf = new StringBuilder();
    buf.append("ObservationLifecycle: ").append(mName).append(" (").append(mId).append(")\n");
    buf.append("Initial rollup: ").append(mInitialRollup).append('\n');

    buf.append("Generational rollups: \n");
    // Guarded because the generational list may never have been set; the scheduled list below
    // always starts as an empty ArrayList.
    if (mGenerationalRollups != null)
    {
      for (GenerationalRollup rollup : mGenerationalRollups)
      {
        buf.append("    ").append(rollup).append("\n");
      }
    }

    buf.append("Scheduled rollups: \n");
    for (ScheduledRollup rollup : mScheduledRollups)
    {
      buf.append("    ").append(rollup).append("\n");
    }

    // Prints "null" when no purge age has been added.
    buf.append("Purge age: ").append(mPurgeAge).append('\n');

    return buf.toString();
  }

}
