/*
 * Splits a rule's set of firing filters into three editable wrappers and rebuilds the set from
 * whichever wrappers are selected. The constructor sorts each filter by kind, and every wrapper
 * not filled from the set gets a default instance, so the three getters never return null.
 * updateStrategy writes the rebuilt filters into newStrategy, while the set passed in stays
 * reachable through getOriginal.
 */
package com.raldaro.nitro.admin.ui.data.rule.impl;

import com.raldaro.nitro.service.sl.interfaces.rule.FiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.HitRateFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.InstantiationDelayFiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;
import com.raldaro.nitro.util.CollectionFactory;

import java.util.Set;

public class FirePreventionStrategyHelper {
  private FireNooM fireNooM;

  private FireInstanceInTime fireInstanceInTime;

  private FireConsecutive fireConsecutive;

  private Set<FiringFilter> original;

  /**
   * Reused across calls: updateStrategy clears it instead of creating a new set, so a reference
   * taken from getNewStrategy sees each rebuild.
   */
  private Set<FiringFilter> newStrategy = CollectionFactory.getSet();

  public FirePreventionStrategyHelper(Set<FiringFilter> strategies) {
    this.original = strategies;
    for (FiringFilter strategy : strategies) {
      if (strategy instanceof InstantiationDelayFiringFilter) {
        this.fireInstanceInTime = new FireInstanceInTime((InstantiationDelayFiringFilter) strategy);
      } else if (strategy instanceof HitRateFiringFilter) {
        HitRateFiringFilter mStr = (HitRateFiringFilter) strategy;
        // A hit-rate filter whose threshold equals its window size, such as 3 of 3, goes to
        // FireConsecutive; any other, such as 2 of 5, goes to FireNooM. If the set holds two
        // filters of one kind, the one iterated later wins.
        if (mStr.getMonitoredHitThreshold() == mStr.getMonitorWindowSize())
          this.fireConsecutive = new FireConsecutive(mStr);
        else
          this.fireNooM = new FireNooM(mStr);
      }
    }
    if (this.fireNooM == null)
      this.fireNooM = new FireNooM();
    if (this.fireInstanceInTime == null)
      this.fireInstanceInTime = new FireInstanceInTime();
    if (this.fireConsecutive == null)
      this.fireConsecutive = new FireConsecutive();
  }

  public FirePreventionStrategyHelper() {
    this.fireNooM = new FireNooM();
    this.fireInstanceInTime = new FireInstanceInTime();
    this.fireConsecutive = new FireConsecutive();
  }

  /**
   * Each wrapper's filter is created before its updateSelected call, so the selection checked is
   * the one in effect before this update.
   */
  public void updateStrategy(Rule factory) {
    newStrategy.clear();
    if (fireNooM.getIsSelected())
      newStrategy.add(fireNooM.createStrategy(factory));
    if (fireInstanceInTime.getIsSelected())
      newStrategy.add(fireInstanceInTime.createStrategy(factory));
    if (fireConsecutive.getIsSelected())
      newStrategy.add(fireConsecutive.createStrategy(factory));

    fireNooM.updateSelected();
    fireInstanceInTime.updateSelected();
    fireConsecutive.updateSelected();
  }

  public FireConsecutive getFireConsecutive() {
    return fireConsecutive;
  }

  public FireInstanceInTime getFireInstanceInTime() {
    return fireInstanceInTime;
  }

  public FireNooM getFireNooM() {
    return fireNooM;
  }

  public Set<FiringFilter> getOriginal() {
    return original;
  }

  public Set<FiringFilter> getNewStrategy() {
    return newStrategy;
  }

  /**
   * Counts how many of the three wrappers report getOriginalSelection, giving a value from 0 to 3.
   */
  public int getIsSelectedAny() {
    int num = 0;
    if (getFireConsecutive().getOriginalSelection())
      num++;
    if (getFireNooM().getOriginalSelection())
      num++;
    if (getFireInstanceInTime().getOriginalSelection())
      num++;
    return num;
  }
}
