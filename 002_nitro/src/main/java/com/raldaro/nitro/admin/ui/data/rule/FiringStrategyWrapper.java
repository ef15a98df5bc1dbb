/*
 * Holds a firing filter with a selection flag and that flag's last committed value, for a
 * selectable list of firing strategies. Wrapping an existing filter marks it as originally
 * selected. updateSelected commits the current choice, and updateStrategy swaps in a filter that
 * the subclass builds from the given rule.
 */
package com.raldaro.nitro.admin.ui.data.rule;

import com.raldaro.nitro.service.sl.interfaces.rule.FiringFilter;
import com.raldaro.nitro.service.sl.interfaces.rule.Rule;

public abstract class FiringStrategyWrapper
{
  private FiringFilter strategy;

  private boolean isSelected;

  private boolean originalSelection;

  public FiringStrategyWrapper()
  {
    isSelected = false;
    this.originalSelection = false;
  }

  public FiringStrategyWrapper(FiringFilter mStrategy)
  {
    isSelected = false;
    this.strategy = mStrategy;
    this.originalSelection = true;
  }

  public abstract FiringFilter createStrategy(Rule factory);

  public FiringFilter getStrategy()
  {
    return strategy;
  }

  public void updateStrategy(Rule factory)
  {
    strategy = createStrategy(factory);
  }

  public void setIsSelected(boolean b)
  {
    isSelected = b;
  }

  public boolean getIsSelected()
  {
    return isSelected;
  }

  public boolean getOriginalSelection()
  {
    return originalSelection;
  }

  public void updateSelected()
  {
    originalSelection = getIsSelected();
  }
}
