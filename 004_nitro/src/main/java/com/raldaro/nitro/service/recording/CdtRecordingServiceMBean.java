package com.raldaro.nitro.service.recording;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

import java.util.List;

/**
 * Management interface for recording CDT events to a file and replaying recorded files.
 */
public interface CdtRecordingServiceMBean extends AbstractNitrogenServiceMBean {
	
	public boolean isRecording();
	
	public boolean isReplaying();

	public List<String> activeReplayTasks();
	
	/**
	 * Resets the batch sequence number to 1 when no recording is in progress;
	 * during a recording the numbers continue from where they left off.
	 */
	public void resetBatchSeqNum();

	/**
	 * Fails with IllegalStateException while replaying or already recording; compress appends
	 * ".gz" to the file name if absent.
	 */
	public void startRecording( String resultDir, String resultFileName, boolean compress, int numFlushThreads );
	
	public void stopRecording();
	
	public long getIdleWaitMillis();
	
	public void setIdleWaitMillis( long idleWaitMillis );
	
	public long getCloseWaitMillis();

	public void setCloseWaitMillis( long closeWaitMillis );

	public void cancelReplaying( String fileDir, String fileName );
	
	public void cancelReplaying();
	
	/**
	 * Fails with IllegalStateException while recording; a file already being replayed is ignored.
	 */
	public void replay( String fileDir, String fileName, boolean compress, int numDispatchThreads, boolean looping );
	
	public void replay( String fileDir, String fileName, boolean compress, int numDispatchThreads );
	
	public int getIterationWaitSeconds();

	public void setIterationWaitSeconds( int iterationWaitSeconds );
}
