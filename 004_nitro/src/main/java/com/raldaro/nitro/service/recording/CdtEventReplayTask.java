package com.raldaro.nitro.service.recording;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.service.agent.AgentManagerMBean;
import com.raldaro.nitro.service.agent.TreeDataTransformFactoryMBean;
import com.raldaro.nitro.service.agent.spi.TreeDataTransform;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;
import com.raldaro.nitro.util.ServerHome;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Comparator;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import java.util.zip.GZIPInputStream;

/**
 * Does the actual playback work of the recorded files, either once or in a loop.
 * 
 */
public class CdtEventReplayTask {
	private static final LogCategory CAT = LogCategory.getInstance(CdtEventReplayTask.class);

	private static final String MARKER_FILE_START = "-00";
	private static final String MARKER_FILE_END = "00-";
	private static final String MARKER_FILE_VERSION = "-v";
	private static final File CDT_BASE_DIR = ServerHome.getFile("state//cartridge.exploded");
	private static final char CDT_ID_PATH_SEPARATOR = '/'; // this is the separator used when
															// setting the cdtId for the event
															// recorders

	/**
	 * The file directory containing the recorded file to be played back.
	 */
	private String mResultDir;
	/**
	 * Name of the file to be replayed.
	 */
	private String mResultFileName;
	/**
	 * Is the reader used to read the recorded file.
	 */
	private BufferedReader mReader;
	/**
	 * Is the latch used to count down dispatch threads
	 */
	private AtomicReference<CountDownLatch> mLatch = new AtomicReference<CountDownLatch>();
	/**
	 * Internal flag to indicate looping for the purpose of load testing
	 */
	private AtomicBoolean mLooping = new AtomicBoolean(false);
	/**
	 * Internal flag to indicate whether the playback is running or not
	 */
	private AtomicBoolean mReplaying = new AtomicBoolean(false);
	/**
	 * Holds the in-memory version of the recorded file, with ordering by the sequence numbers
	 */
	private ConcurrentSkipListSet<CdtEventRecorder> mCdtEventBatches;
	/**
	 * Statistics that tracks the number of batches already read from the recorded file.
	 */
	private AtomicLong mNumBatchesRead = new AtomicLong();
	/**
	 * Statistics that tracks the number of batches already dispatched to AgentManager.
	 */
	private AtomicLong mNumBatchesDispatched = new AtomicLong();
	/**
	 * Statistics that holds the total number of batches in the file, -1 until the end is read
	 */
	private AtomicLong mNumTotalBatches = new AtomicLong(-1L);
	/**
	 * Handler used as a callback once the playback is finished or cancelled
	 */
	private Runnable mCallback;
	/**
	 * Time to wait whenever a pause is needed for synchronization of reading and dispatching of CDT
	 * events
	 */
	private long mIdleWaitMillis;
	/**
	 * Time to wait in between playback in a loop for the purpose of load testing
	 */
	private int mIterationWaitSeconds;
	/**
	 * Reference to the global ConcurrentHashMap of CDT configs
	 */
	private ConcurrentHashMap<String, TreeDataTransform.Config> mCdtConfigMap;
	/**
	 * Reference to the threadpool service
	 */
	private UtilityThreadPoolServiceMBean mThreadPoolService;
	/**
	 * Reference to all data transforms' agent manager
	 */
	private AgentManagerMBean mAgentManager;
	/**
	 * Reference to transform factory bean
	 */
	private TreeDataTransformFactoryMBean mTreeDataTransformFactory;

	public CdtEventReplayTask(ConcurrentHashMap<String, TreeDataTransform.Config> cdtConfigMap,
			UtilityThreadPoolServiceMBean threadPoolService, AgentManagerMBean agentManager,
			TreeDataTransformFactoryMBean treeDataTransformFactory, long idleWaitMillis,
			int iterationWaitSeconds, Runnable callback) {
		mCdtConfigMap = cdtConfigMap;
		mThreadPoolService = threadPoolService;
		mAgentManager = agentManager;
		mTreeDataTransformFactory = treeDataTransformFactory;
		mIdleWaitMillis = idleWaitMillis;
		mIterationWaitSeconds = iterationWaitSeconds;
		mCallback = callback;
	}

	private class CdtDispatchingTask implements Runnable {
		private long mBaseTimeMillis;
		private long mStartTimeMillis;

		public CdtDispatchingTask(long baseTimeMillis, long startTimeMillis) {
			mBaseTimeMillis = baseTimeMillis;
			mStartTimeMillis = startTimeMillis;
		}

		public void run() {
			dispatchCdtEvents(mReplaying, mCdtEventBatches, mStartTimeMillis, mBaseTimeMillis, mNumBatchesRead, mNumBatchesDispatched, mNumTotalBatches);
		}
	}

	private class CdtEventReadingTask implements Runnable {
		private AtomicLong mBaseTimestamp = new AtomicLong();
		private AtomicBoolean mGotFirstBatch = new AtomicBoolean(false);

		public long getBaseTimestamp() {
			return mBaseTimestamp.get();
		}

		public boolean seenFirstBatch() {
			return mGotFirstBatch.get();
		}

		public void run() {
			parseCdtEvents(mReader, mReplaying, mCdtEventBatches, mBaseTimestamp, mGotFirstBatch, mNumBatchesRead, mNumBatchesDispatched, mNumTotalBatches, mIdleWaitMillis);
		}
	}

	private void dispatchCdtEvents(AtomicBoolean replaying, ConcurrentSkipListSet<CdtEventRecorder> cdtEventBatches,
			long startTimeMillis, long baseTimeMillis, AtomicLong numBatchesRead, AtomicLong numBatchesDispatched, AtomicLong numTotalBatches) {
		long currTimeMillis = System.currentTimeMillis();
		while (true) {
			// Cancellation also counts down the latch, so the control task waiting on the latch is
			// released whichever way dispatching ends.
			if (!replaying.get()) {
				CAT.debug("CDT event dispatching task cancelled or finished.");
				mLatch.get().countDown();
				return;
			}
			long totalBatches = numTotalBatches.get();
			// Stops only once the reader has set the total and every batch is out. While the total
			// is still -1, or when the file held no batches, this check never passes.
			if ((totalBatches > 0) && (totalBatches == numBatchesDispatched.get())) break;

			CdtEventRecorder evtRecorder = cdtEventBatches.pollFirst();
			if (evtRecorder == null) { // wait
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					CAT.ignoreException("Interrupted when waiting for CDT batch to be available", e);
				}
				currTimeMillis = System.currentTimeMillis();
				continue;
			}
			// Rebases the recorded time onto the replay clock, keeping the original gaps. Example:
			// base 10000, recorded 10500, start 50000 gives 50500, so the batch goes out half a
			// second after the replay began.
			long evtTs = evtRecorder.getTimestamp() - baseTimeMillis + startTimeMillis;
			// A batch is sent only once its rebased time has passed and it is finished; otherwise
			// it goes back into the set and this thread sleeps for a second before polling again.
			if (evtTs < currTimeMillis && evtRecorder.isFinished()) {
				evtRecorder.setTimestamp(evtTs);
				String configFileRelPath = evtRecorder.getConfigFileRelPath();
				String agentAdapterName = evtRecorder.getAgentAdapterName();
				String key = agentAdapterName + "::" + configFileRelPath;
				TreeDataTransform.Config config = mCdtConfigMap.get(key);
				// Configs are cached per adapter and config path. Two dispatch threads may both
				// miss here and create the same transform, and the later put overwrites the
				// earlier one.
				if (config == null) {
					// The recorded path uses '/' and is turned into a path under the exploded
					// cartridge directory using the platform separator.
					String configFileName = CDT_BASE_DIR.getAbsolutePath()
							+ File.separatorChar + configFileRelPath.replace(CDT_ID_PATH_SEPARATOR, File.separatorChar);
					config = mTreeDataTransformFactory.createTransform(configFileName, agentAdapterName);
					mCdtConfigMap.put(key, config);// cache the one for this <agentAdapter,
													// configPath>
				}
				evtRecorder.setTargetCdtConfig(config);
				mAgentManager.processIncomingData(evtRecorder);
				numBatchesDispatched.incrementAndGet();
				if (Debug.DEBUG) CAT.debug("CDT Batch " + evtRecorder.getSeqNum() + " dispatched at " + evtTs);
				currTimeMillis = System.currentTimeMillis();
			} else {
				// Putting the batch back keeps it in sequence order, so the same batch will
				// usually be polled first again on the next pass.
				cdtEventBatches.add(evtRecorder);
				try {
					Thread.sleep(1000L);
				} catch (InterruptedException e) {
					CAT.ignoreException("Interrupted when waiting for CDT batch to finish", e);
				}
				currTimeMillis = System.currentTimeMillis();
			}
		}
		// Normal completion: the first dispatcher to get here clears the replaying flag, and the
		// other dispatchers then leave through the cancel branch and count down too.
		CAT.debug("CDT event dispatching task on thread - [" + Thread.currentThread().getName() + "] finished.");
		replaying.set(false);
		String filePath = CdtRecordingService.getCanonicalFilePath(mResultDir, mResultFileName);
		CAT.log("ReplayingFinished", filePath);
		mLatch.get().countDown();
	}

	private void parseCdtEvents(BufferedReader reader, AtomicBoolean replaying, ConcurrentSkipListSet<CdtEventRecorder> cdtEventBatches,
			AtomicLong baseTimestamp, AtomicBoolean gotFirstBatch, AtomicLong numBatchesRead, AtomicLong numBatchesDispatched, AtomicLong numTotalBatches, long idleWaitMillis) {
		numBatchesRead.set(0);
		try { // to close reader upon finishing (or exception)
			while (true) { // loop for reading
				if (!replaying.get()) {
					CAT.debug("CDT event parsing task cancelled.");
					return;
				}
				String str = null;
				try {
					str = reader.readLine();
				} catch (IOException e) {
					cancelReplaying();// clean up and reset
					throw new RuntimeException(e);
				}
				// The end marker is required, so reaching end of input without it counts as a
				// corrupt file.
				if (str == null) {
					cancelReplaying();// clean up and reset
					throw new IllegalStateException("Corrupted file. Incomplete file end");
				}
				if (str.equals(MARKER_FILE_END)) { // end of the file
					// Publishing the total here is what lets the dispatchers tell that they are
					// finished.
					numTotalBatches.set(numBatchesRead.get());
					CAT.debug("CDT event parsing task finished.");
					break;
				}
				CdtEventRecorder evtRec = new CdtEventRecorder();
				try {
					evtRec.deserializeEvents(reader, str);
				} catch (RuntimeException e) {
					// Clears the replaying flag so the dispatchers and any loop stop before the
					// error propagates.
					cancelReplaying();// clean up and reset
					CAT.debug("Error deserializing CDT event batch");
					throw e;
				}
				cdtEventBatches.add(evtRec);

				// The base timestamp comes from sequence 1, or else from the first of sequence 2
				// or 3 that is read. Setting the flag is what lets replay() start the dispatchers.
				if (evtRec.getSeqNum() == 1) {
					gotFirstBatch.set(true);
					baseTimestamp.set(evtRec.getTimestamp());
				} else if ((evtRec.getSeqNum() == 2 || evtRec.getSeqNum() == 3) && gotFirstBatch.compareAndSet(false, true)) {
					baseTimestamp.set(evtRec.getTimestamp());
				}

				numBatchesRead.incrementAndGet();
				// wait for dispatching threads to catch up
				while ((numBatchesRead.get() > (numBatchesDispatched.get() + 100L)) && replaying.get()) {
					try {
						Thread.sleep(idleWaitMillis);
					} catch (InterruptedException e) {
						CAT.ignoreException("Interrupted when waiting for CDT batches to be dispatched", e);
					}
				}
			}
		} finally {
			// The reader is closed on every exit path: end marker, cancellation or exception.
			try {
				reader.close();
			} catch (IOException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private class PlaybackControlTask implements Runnable {
		String mFileDir;
		String mFileName;
		boolean mCompress;
		int mNumDispatchThreads;
		boolean mRunOnce;

		public PlaybackControlTask(String fileDir, String fileName, boolean compress, int numDispatchThreads, boolean runOnce) {
			this.mFileDir = fileDir;
			this.mFileName = fileName;
			this.mCompress = compress;
			this.mNumDispatchThreads = numDispatchThreads;
			this.mRunOnce = runOnce;
		}

		public void run() {
			try {
				if (mRunOnce) {
					replay(mFileDir, mFileName, mCompress, mNumDispatchThreads); // the normal one-time replay
					// sync with the playback
					try {
						// Blocks until every dispatcher has exited, whether the replay finished or
						// was cancelled.
						mLatch.get().await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				} else {
					mLooping.set(true); // start looping
					while (mLooping.get()) {
						// If a playback is already running, this replay call returns without
						// replacing the latch, so the await below waits on the latch from the
						// earlier run.
						replay(mFileDir, mFileName, mCompress, mNumDispatchThreads);
						// sync with the playback
						try {
							mLatch.get().await();
							// then sleep the wait period
							for (int i = 0; (i < mIterationWaitSeconds) && mLooping.get(); i++)
								Thread.sleep(1000);
						} catch (InterruptedException e) {
							throw new RuntimeException(e);
						}

					}
				}
			} finally {
				try {
					// The callback runs once the whole playback is over, including after a
					// failure, and its exceptions are only logged.
					if (mCallback != null) {
						mCallback.run();
					}
				} catch (Exception e) {
					String filePath = CdtRecordingService.getCanonicalFilePath(mResultDir, mResultFileName);
					CAT.debug("Error running the callback for: " + filePath, e);
				}
			}
		}
	}

	/**
	 * Playback method used to start replaying a recorded file.
	 * 
	 * @param fileDir
	 * @param fileName
	 * @param compress
	 * @param numDispatchThreads
	 * @param looping
	 */
	public void replay(String fileDir, String fileName, boolean compress, int numDispatchThreads, boolean looping) {
		if (!looping) {
			PlaybackControlTask task = new PlaybackControlTask(fileDir, fileName, compress, numDispatchThreads, true);
			mThreadPoolService.submit(task);
		} else {// need to create a separate thread loop for looping
			PlaybackControlTask task = new PlaybackControlTask(fileDir, fileName, compress, numDispatchThreads, false);
			mThreadPoolService.submit(task);
		}
	}

	/**
	 * Method used to check the status of a playback
	 * 
	 * @return returns true if a playback is in progress
	 */
	public boolean isReplaying() {
		return mReplaying.get();
	}

	/**
	 * For actual playback to take place.
	 * 
	 * @param fileDir
	 * @param fileName
	 * @param compress
	 * @param numDispatchThreads
	 */
	public void replay(String fileDir, String fileName, boolean compress, int numDispatchThreads) {
		// Only one playback can run at a time. A call made while one is running is logged and
		// ignored.
		if (mReplaying.compareAndSet(false, true)) { // only when no playback is running
			mResultDir = fileDir;
			mResultFileName = fileName;
			String filePath = CdtRecordingService.getCanonicalFilePath(mResultDir, mResultFileName);
			CAT.log("ReplayingStarted", filePath);
			mNumBatchesRead.set(0);
			mNumBatchesDispatched.set(0);
			mNumTotalBatches.set(-1);
			BufferedReader breader = null;
			// A ".gz" name forces decompression whatever the compress argument says.
			if (mResultFileName.endsWith(".gz")) compress = true;
			if (!compress) {
				try {
					breader = new BufferedReader(new FileReader(new File(mResultDir, mResultFileName)));
				} catch (FileNotFoundException e) {
					cancelReplaying();
					throw new RuntimeException(e);
				}
			} else {
				try {
					breader = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(new File(mResultDir, mResultFileName)))));
				} catch (FileNotFoundException e) {
					cancelReplaying();
					throw new RuntimeException(e);
				} catch (IOException e) {
					cancelReplaying();
					throw new RuntimeException(e);
				}
			}
			mReader = breader;

			// The header must be the start marker followed by a line that begins with the version
			// marker; otherwise the file is rejected before any threads are started.
			try {
				String str = mReader.readLine();
				if ((str == null) || !str.equals(MARKER_FILE_START)) {
					cancelReplaying();
					throw new IllegalStateException("Corrupted file, should find " + MARKER_FILE_START + " marker");
				}
				str = mReader.readLine();
				if ((str == null) || !str.startsWith(MARKER_FILE_VERSION)) {
					cancelReplaying();
					throw new IllegalStateException("Corrupted file, should find " + MARKER_FILE_VERSION + " marker");
				}
			} catch (IOException e) {
				cancelReplaying();
				throw new RuntimeException(e);
			}

			// need to create the data structure containing sorted event recorders so as to be able
			// to dispatch the monitor events in order
			mCdtEventBatches = new ConcurrentSkipListSet<CdtEventRecorder>(new Comparator<CdtEventRecorder>() {
				public int compare(CdtEventRecorder o1, CdtEventRecorder o2) {
					long seqNum1 = o1.getSeqNum();
					long seqNum2 = o2.getSeqNum();
					if (seqNum1 < seqNum2) {
						return -1;
					} else if (seqNum1 == seqNum2) {
						return 0;
					} else {
						return 1;
					}
				}
			});

			// need to kick off CdtEventReadingTask and wait for the first event to come
			CdtEventReadingTask task = new CdtEventReadingTask();
			mThreadPoolService.submit(task);
			int waitCount = 0;
			// Waits up to 100 × 100 ms, about 10 s, for the reading task to find a base timestamp.
			while ((waitCount < 100) && !task.seenFirstBatch()) {
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
				waitCount++;
			}
			// If no base timestamp has appeared, the playback is cancelled so the reading task
			// stops too.
			if (!task.seenFirstBatch()) {
				cancelReplaying();
				throw new IllegalStateException("Corrupted file, should find first batch");
			}

			long baseTs = task.getBaseTimestamp();
			// A thread count outside 1 to 10 falls back to 2.
			if ((numDispatchThreads < 1) || (numDispatchThreads > 10)) numDispatchThreads = 2;
			// The latch is set before the dispatchers are submitted, because each of them counts
			// it down once when it exits.
			mLatch.set(new CountDownLatch(numDispatchThreads));
			// All dispatchers share one start time, so the rebased timestamps agree across
			// threads.
			long startTs = System.currentTimeMillis();
			for (int i = 0; i < numDispatchThreads; i++) { // kick off the dispatching tasks
				mThreadPoolService.submit(new CdtDispatchingTask(baseTs, startTs));
			}
		} else {
			CAT.debug("Playback of " + fileName + " skipped");
		}
	}

	/**
	 * Method for cancelling playback.
	 */
	public void cancelReplaying() {
		// Does nothing when no playback is running. Clearing the looping flag also ends a looped
		// playback after the current iteration.
		if (mReplaying.get()) {
			mReplaying.set(false);
			mLooping.set(false);// also stop looping
			String filePath = CdtRecordingService.getCanonicalFilePath(mResultDir, mResultFileName);
			CAT.log("ReplayingCancelled", filePath);
		}
	}
}
