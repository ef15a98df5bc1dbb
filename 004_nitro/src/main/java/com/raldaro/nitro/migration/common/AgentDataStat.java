/*
 * Carries statistics for one logical table of one agent instance: row count, total bytes, sample
 * interval and the earliest and latest sample timestamps. Every field is set and read through
 * plain accessors, and toString prints all seven of them in one bracketed line.
 */
package com.raldaro.nitro.migration.common;

import java.sql.Timestamp;

public class AgentDataStat {
  private String mAgentInstanceName;
	private String logicalTableName;
	private long rowCount;
	/**
	 * Both timestamps start null and stay so until their setters run; toString then prints the
	 * word null for them, since StringBuilder.append renders a null object that way.
	 */
	private Timestamp earliestSampleTime;
	private Timestamp lastestSampleTime;
	private int sampleInterval;
	private long totalBytes;
	
	
	public long getRowCount() {
		return rowCount;
	}
	public void setRowCount(long rowCount) {
		this.rowCount = rowCount;
	}
	public Timestamp getEarliestSampleTime() {
		return earliestSampleTime;
	}
	public void setEarliestSampleTime(Timestamp earliestSampleTime) {
		this.earliestSampleTime = earliestSampleTime;
	}
	public Timestamp getLastestSampleTime() {
		return lastestSampleTime;
	}
	public void setLastestSampleTime(Timestamp lastestSampleTime) {
		this.lastestSampleTime = lastestSampleTime;
	}
	public int getSampleInterval() {
		return sampleInterval;
	}
	public void setSampleInterval(int sampleInterval) {
		this.sampleInterval = sampleInterval;
	}
	public long getTotalBytes() {
		return totalBytes;
	}
	public void setTotalBytes(long totalBytes) {
		this.totalBytes = totalBytes;
	}
	public String getLogicalTableName() {
		return logicalTableName;
	}
	public void setLogicalTableName(String logicalTableName) {
		this.logicalTableName = logicalTableName;
	}

  public String getAgentInstanceName() {
    return mAgentInstanceName;
  }

  public void setAgentInstanceName(String agentInstanceName) {
    mAgentInstanceName = agentInstanceName;
  }

  @Override
  public String toString() {
    // Primitive fields print as numbers, so an unset row count, interval or byte total shows as 0
    // rather than being left out.
    StringBuilder buf = new StringBuilder();
    buf.append(getClass().getSimpleName())
       .append("[")
       .append("instName: ").append(getAgentInstanceName()).append(", ")
       .append("tableName: ").append(getLogicalTableName()).append(", ")
       .append("rowCnt: ").append(getRowCount()).append(", ")
       .append("sampleIntv: ").append(getSampleInterval()).append(", ")
       .append("earliest: ").append(getEarliestSampleTime()).append(", ")
       .append("latest: ").append(getLastestSampleTime()).append(", ")
       .append("totalBytes: ").append(getTotalBytes())
       .append("]");
    return buf.toString();
  }
	
}
