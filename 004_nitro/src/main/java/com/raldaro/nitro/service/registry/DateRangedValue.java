/*
 * Holds a value together with the start and end times of the span it applies to; only subclasses
 * and code in this package can change them afterwards.
 */
package com.raldaro.nitro.service.registry;

import java.io.Serializable;

public class DateRangedValue implements Serializable {
  private long mStartTime;
  private long mEndTime;
  private Object mValue;
  
  /**
   * With no arguments the span covers the whole long range, so the null value holds at any time.
   */
  public DateRangedValue() {
    mStartTime = Long.MIN_VALUE;
    mEndTime = Long.MAX_VALUE;
    mValue = null;
  }
  
  public DateRangedValue(long startTime, long endTime, Object value) {
    mStartTime = startTime;
    mEndTime = endTime;
    mValue = value;
  }
  
  public long getStartTime() {
    return mStartTime;
  }
  
  public long getEndTime() {
    return mEndTime;
  }
  
  public Object getValue() {
    return mValue;
  }
  
  protected void setEndTime(long v) {
    mEndTime = v;
  }
  
  protected void setStartTime(long v) {
    mStartTime = v;
  }
  
  protected void setValue(Object v) {
    mValue = v;
  }
}
