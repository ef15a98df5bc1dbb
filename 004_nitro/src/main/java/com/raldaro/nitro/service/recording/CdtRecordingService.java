/*
 * Records CDT event batches to a text file (gzip-compressed on request) and replays such files, as
 * a managed service. startRecording opens a shared writer, writes start and version markers,
 * subscribes to the transform factory and submits flushing tasks. The factory then calls
 * createProcessor, which enqueues one CdtEventRecorder per processor; the flushing tasks poll that
 * queue, wait for each recorder to finish and append its serialized events to the writer.
 * stopRecording clears the flag, waits for the flushers, drains what is left, writes the end
 * marker and closes the file. Replays are tracked by canonical file path, and each start of
 * recording or replay first checks the other mode.
 */
package com.raldaro.nitro.service.recording;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.agent.AgentManagerMBean;
import com.raldaro.nitro.service.agent.TreeDataTransformFactoryMBean;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.zip.GZIPOutputStream;

/**
 * Implementation of <code>CdtRecordingServiceMBean</code>
 *
 * @see CdtRecordingServiceMBean
 */
public class CdtRecordingService extends AbstractNitrogenService implements CdtRecordingServiceMBean , TreeDataTransform.Consumer {
	private static final LogCategory CAT = LogCategory.getInstance(CdtRecordingService.class);
	
	private static final File CDT_BASE_DIR = ServerHome.getFile("state//cartridge.exploded");
	
	/**
	 * Sleep used by flushers when the queue is empty; the setter keeps it within 100..30000 ms and
	 * is also handed to each new replay task.
	 */
	private long mIdleWaitMillis;
	/**
	 * Poll interval while waiting for a dequeued recorder to report it is finished; the setter
	 * keeps it within 10..3000 ms.
	 */
	private long mCloseWaitMillis;
	private int mIterationWaitSeconds;
	
	private AgentManagerMBean mAgentManager;
	public void setAgentManager( AgentManagerMBean agentManager ) {
		mAgentManager = agentManager;
	}
	
    /**
     * Recorders created by createProcessor, in creation order; drained by the flushing tasks and
     * then by stopRecording.
     */
    private ConcurrentLinkedQueue<CdtEventRecorder> mCdtEventRecorders = new ConcurrentLinkedQueue<CdtEventRecorder>();
	@SuppressWarnings("unused")
	private ConcurrentSkipListSet<CdtEventRecorder> mCdtEventBatches;

	/**
	 * The compare-and-set in start and stop lets only one caller make each transition; flushing
	 * tasks keep looping only while this is true.
	 */
	private AtomicBoolean mRecording = new AtomicBoolean( false );
	private String mResultDir;
	private String mResultFileName;
	/**
	 * One counter shared by every recorder of a recording; it is set back to 1 only while no
	 * recording is running.
	 */
	private AtomicLong mBatchSeqNum = new AtomicLong( 1 );

	/**
	 * Shared by all flushing tasks; each batch is written with a single print of its fully
	 * serialized text.
	 */
	private PrintWriter mWriter;
	/**
	 * Volatile because a new latch is assigned per recording and read by pool threads and the
	 * stopping thread.
	 */
	private volatile CountDownLatch mFlushersDone;
	
	private TreeDataTransformFactoryMBean mTreeDataTransformFactory;
	public void setTreeDataTransformFactory( TreeDataTransformFactoryMBean treeDataTransformFactory ) {
		mTreeDataTransformFactory = treeDataTransformFactory;
	}
	
	private UtilityThreadPoolServiceMBean mThreadPoolService;
	public void setThreadPoolService(UtilityThreadPoolServiceMBean threadPoolService) {
		mThreadPoolService = threadPoolService;
	}

	public boolean isRecording() {
		return mRecording.get();
	}
	
	@Override
	public boolean isReplaying() {
		boolean replaying;
		synchronized( mReplayLock ) {
			replaying = ( mReplayTaskMap.size() > 0 );
		}
		return replaying;
	}

	@Override
	public List<String> activeReplayTasks() {
		ArrayList<String> tasks;
		synchronized( mReplayLock ) {
			// Copies the keys (canonical file paths) under the lock, so callers get a snapshot
			// that later replays don't change.
			tasks = new ArrayList<String>( 5 );
			for ( Map.Entry<String, CdtEventReplayTask> entry : mReplayTaskMap.entrySet() ) {
				CdtEventReplayTask task = entry.getValue();
				tasks.add( entry.getKey() );
			}
		}
		return tasks;
	}

	// CDT sequence numbers start again from 1 only when no recording is in progress, otherwise the numbers follow on from
	// the last batch sequence number.
	@Override
	public void resetBatchSeqNum() {
		if ( !mRecording.get() ) mBatchSeqNum.set( 1 );
	}
	
	@Override
	public void startRecording( 
			String resultDir, String resultFileName, boolean compress, int numFlushThreads ) {
		
		if ( isReplaying() ) throw new IllegalStateException( "Cannot start recording while in replay mode" );
		
		// Only one concurrent caller wins the false-to-true switch; the others fall through to the
		// exception below.
		if ( mRecording.compareAndSet( false, true ) ) {
			
			// Set up state
			mResultDir = resultDir;
			mResultFileName = resultFileName;

			// Set up to receive CDT data
			mTreeDataTransformFactory.addCdtDataSubscriber( this );
			
			// Create the writer first, then the tasks that will write with that writer
			PrintWriter pwriter = null;
			if ( !compress ) {
				try {
					pwriter = new PrintWriter( new File( mResultDir, mResultFileName ) );
				} catch ( FileNotFoundException e ) {
					mTreeDataTransformFactory.removeCdtDataSubscriber( this );
					mRecording.set( false );
					throw new RuntimeException( e );
				}
			} else {
				// Example: "run.cdt" becomes "run.cdt.gz", while "run.gz" is kept; the stored name
				// is updated to match the file created.
				if ( !mResultFileName.endsWith( ".gz" ) ) mResultFileName = mResultFileName + ".gz"; 
				try {
					pwriter = new PrintWriter( 
							new OutputStreamWriter( 
									new GZIPOutputStream( 
											new FileOutputStream( new File( mResultDir, mResultFileName ) ) ) 
						 							) );
				} catch ( FileNotFoundException e ) {
					mTreeDataTransformFactory.removeCdtDataSubscriber( this );
					mRecording.set( false );
					throw new RuntimeException( e );
				} catch ( IOException e ) {
					mTreeDataTransformFactory.removeCdtDataSubscriber( this );
					mRecording.set( false );
					throw new RuntimeException( e );
				}
			}
			mWriter = pwriter;
			
			// File header: the start marker, then the version marker with "1.0" appended, giving
			// "-v1.0".
			mWriter.println( CdtRecordingService.MARKER_FILE_START );
			mWriter.println( CdtRecordingService.MARKER_FILE_VERSION + "1.0" );
			
			// Validate the number of flush threads
			if ( numFlushThreads < 1 || numFlushThreads > 4 ) numFlushThreads = 1;
			// The latch must exist before the tasks are built, because each task captures it in a
			// field initializer.
			mFlushersDone = new CountDownLatch( numFlushThreads );
			for ( int i = 0; i < numFlushThreads; i++ ) mThreadPoolService.submit( new CdtEventFlushingTask() );

			CAT.log( "RecordingStarted" );
		} else {
			throw new IllegalStateException( "Cannot start recording again until the previous recording is stopped." );
		}
	}
	
	private static final char CDT_ID_PATH_SEPARATOR = '/';
	private static final String MARKER_FILE_START = "-00";
	private static final String MARKER_FILE_END = "00-";
	private static final String MARKER_FILE_VERSION = "-v";
	/**
	 * Runs on each flushing task until the recording flag is cleared. A recorder already dequeued
	 * is waited for and written even if stop happens meanwhile, since the inner wait does not
	 * check the flag. Interrupts are logged and the loop carries on.
	 */
	private void flushCdtEvents( 
			PrintWriter writer, 
			AtomicBoolean recording, 
			ConcurrentLinkedQueue<CdtEventRecorder> cdtEventRecorders ) {
		
		CdtEventRecorder evtRecorder;
		PrintWriter pw;
		StringWriter sw;
		
		while ( recording.get() ) {
			evtRecorder = cdtEventRecorders.poll();
			if ( evtRecorder == null ) {
				try {
					Thread.sleep( mIdleWaitMillis );
				} catch ( InterruptedException e ) {
					CAT.ignoreException( "Interrupted when waiting for CDT batch to become available", e );
				}
				continue;
			}
			while ( !evtRecorder.isFinished() ) {
				try {
					Thread.sleep( mCloseWaitMillis );
				} catch ( InterruptedException e ) {
					CAT.ignoreException( "Interrupted when waiting for CDT batch to finish", e );
				}
			}
			// Serializing into memory first lets the batch reach the shared file writer in one
			// call.
			sw = new StringWriter();
			pw = new PrintWriter( sw );
			evtRecorder.serializeEvents( pw );
			writer.print( sw.toString() );
			pw.close();
		}
	}
	
	/**
	 * Handed to every replay task, so all replays share one map instance.
	 */
	private ConcurrentHashMap<String, TreeDataTransform.Config> mCdtConfigMap = new ConcurrentHashMap<String, TreeDataTransform.Config>( 4 );
	
	private class CdtEventFlushingTask implements Runnable {
		@SuppressWarnings("synthetic-access")
		private final CountDownLatch mDone = mFlushersDone;
		@SuppressWarnings("synthetic-access")
		@Override
		public void run() {
			try {
				flushCdtEvents( mWriter, mRecording, mCdtEventRecorders );
			} finally {
				mDone.countDown();
			}
		}	
	}

	/**
	 * Runs on the stopping thread after every flusher has exited, so nothing else writes to the
	 * file concurrently; it drains until poll returns null.
	 */
	private void flushRemaingCdtEvents(PrintWriter writer) {
		
		CdtEventRecorder evtRecorder;
		PrintWriter pw;
		StringWriter sw;
		
		while( ( evtRecorder = mCdtEventRecorders.poll() ) !=  null ) {
			while ( !evtRecorder.isFinished() ) {
				try {
					Thread.sleep( mCloseWaitMillis );
				} catch ( InterruptedException e ) {
					CAT.ignoreException( "Interrupted when waiting for CDT batch to finish", e );
				}
			}
			sw = new StringWriter();
			pw = new PrintWriter( sw );
			evtRecorder.serializeEvents( pw );
			writer.print( sw.toString() );
			pw.close();
		}
	}
	
	@Override
	public void stopRecording() {
		// Clearing the flag first makes flushers leave their loop after their current batch;
		// repeat calls do nothing.
		if ( mRecording.compareAndSet( true, false ) ) {	
			mTreeDataTransformFactory.removeCdtDataSubscriber( this );
			try {
				try {
					mFlushersDone.await();
				} catch ( InterruptedException e ) {
					// The interrupt status is restored, and the drain and close still go ahead.
					Thread.currentThread().interrupt();
				}
				flushRemaingCdtEvents( mWriter );
				mWriter.println( CdtRecordingService.MARKER_FILE_END );
				CAT.log( "RecordingStopped" );
				// The flag is already false here, so the counter really returns to 1.
				resetBatchSeqNum();
			} 
			finally {
				// Closing in finally releases the file and, for gzip, finishes the stream even if
				// the drain throws.
				mWriter.close();
			}
		}
	}

	@Override
	public TreeDataTransform createProcessor( Map agentInfo, int agentId, String configFileRelPath, String agentAdapterName ) {

		// Outside a recording no processor is returned to the factory.
		if ( !mRecording.get() ) return null;

		CdtEventRecorder evRecorder = new CdtEventRecorder( 
				agentInfo, 
				agentId, 
				configFileRelPath, 
				agentAdapterName,
				mBatchSeqNum );

		mCdtEventRecorders.add( evRecorder );
		
		return evRecorder;
	}
	
	public long getIdleWaitMillis() {
		return mIdleWaitMillis;
	}
	
	public void setIdleWaitMillis( long idleWaitMillis ) {
		// Example: 50 or 30001 become 1000, while 5000 is kept.
		if ( idleWaitMillis > 30000 || idleWaitMillis < 100 ) idleWaitMillis = 1000;
		mIdleWaitMillis = idleWaitMillis;
	}

	public long getCloseWaitMillis() {
		return mCloseWaitMillis;
	}

	public void setCloseWaitMillis(long closeWaitMillis) {
		// Example: 5 or 3001 become 100, while 3000 is kept.
		if ( closeWaitMillis > 3000 || closeWaitMillis < 10 ) closeWaitMillis = 100;
		mCloseWaitMillis = closeWaitMillis;
	}
	
	/**
	 * Keyed by canonical path, so different spellings of the same file share one entry.
	 */
	private ConcurrentHashMap<String, CdtEventReplayTask> mReplayTaskMap = new ConcurrentHashMap<String, CdtEventReplayTask>( 4 );

	/**
	 * Resolves the file's canonical path and rethrows an IOException unchecked.
	 */
	static String getCanonicalFilePath( String fileDir, String fileName ) {
		File aFile = new File( fileDir, fileName );
		try {
			return aFile.getCanonicalPath();
		} catch ( IOException e ) {
			throw new RuntimeException( e );
		}
	}
	
	/**
	 * Held while reading or cancelling replay tasks.
	 */
	private Object mReplayLock = new Object();
	
	@Override
	public void cancelReplaying( String fileDir, String fileName ) {
		synchronized ( mReplayLock ) {
			CdtEventReplayTask task;
			final String filePath = getCanonicalFilePath( fileDir, fileName ); 
			
			task = mReplayTaskMap.get( filePath );
			// A path with no active replay is ignored.
			if ( task != null ) task.cancelReplaying();
		}
	}

	@Override
	public void cancelReplaying() {
		synchronized ( mReplayLock ) {
			CdtEventReplayTask task;
			
			for ( Map.Entry<String, CdtEventReplayTask> entry : mReplayTaskMap.entrySet() ) {
				task = entry.getValue();
				task.cancelReplaying();
			}
		}
	}

	@Override
	public void replay( String fileDir, String fileName, boolean compress, int numDispatchThreads, boolean looping ) {
		
		if ( mRecording.get() ) throw new IllegalStateException( "Cannot replay while in recording mode" );
		
		final String filePath = getCanonicalFilePath( fileDir, fileName );
		// Early exit before building a task; the putIfAbsent below is the check that decides.
		if ( mReplayTaskMap.containsKey( filePath ) ) {
			CAT.debug( "CDT replay already in progress for file: " + filePath );
			return;
		}
		
		CdtEventReplayTask replayTask = new CdtEventReplayTask( 
				mCdtConfigMap, 
				mThreadPoolService, 
				mAgentManager, 
				mTreeDataTransformFactory, 
				mIdleWaitMillis, 
				mIterationWaitSeconds,
				new Runnable() {
					@SuppressWarnings("synthetic-access")
					@Override
					public void run() {
						mReplayTaskMap.remove( filePath );
					}
				} );
		
		if ( mReplayTaskMap.putIfAbsent( filePath, replayTask ) == null )
			replayTask.replay( fileDir, fileName, compress, numDispatchThreads, looping );
		else
			CAT.debug( "CDT replay already in progress for file: " + filePath );
	}
	
	@Override
	public void replay( String fileDir, String fileName, boolean compress, int numDispatchThreads ) {
		
		if ( mRecording.get() ) throw new IllegalStateException( "Cannot replay while in recording mode" );
		
		final String filePath = getCanonicalFilePath( fileDir, fileName );
		if ( mReplayTaskMap.containsKey( filePath ) ) {
			CAT.debug( "CDT replay already in progress for file: " + filePath );
			return;
		}
		
		CdtEventReplayTask replayTask = new CdtEventReplayTask( 
				mCdtConfigMap, 
				mThreadPoolService, 
				mAgentManager, 
				mTreeDataTransformFactory, 
				mIdleWaitMillis, 
				mIterationWaitSeconds,
				new Runnable() {
					@SuppressWarnings("synthetic-access")
					@Override
					public void run() {
						mReplayTaskMap.remove( filePath );
					}
				} );
		
		if ( mReplayTaskMap.putIfAbsent( filePath, replayTask ) == null ) {
			try {
				replayTask.replay( fileDir, fileName, compress, numDispatchThreads );
			} catch ( RuntimeException e ) {
				// Removing the entry when starting fails keeps the file from staying listed as
				// active.
				mReplayTaskMap.remove( filePath );
				throw e;
			}
		} else {
			CAT.debug( "CDT replay already in progress for file: " + filePath );
		}
	}
	
	public CdtRecordingService() {
		super();
	}
	
	@Override
	protected void startService() throws Exception {
		super.startService();
	}

	@Override
	protected void stopService() throws Exception {
		// Recording is stopped and replays are cancelled before the parent service stops.
		if ( isRecording() ) stopRecording();
		if ( isReplaying() ) cancelReplaying();
		super.stopService();
	}

	@Override
	public int getIterationWaitSeconds() {
		return mIterationWaitSeconds;
	}

	@Override
	public void setIterationWaitSeconds(int iterationWaitSeconds) {
		// No range check; the value is read only when a replay task is built, so tasks already
		// running keep their old value.
		mIterationWaitSeconds = iterationWaitSeconds;
	}
}
