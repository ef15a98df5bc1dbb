package com.raldaro.nitro.service.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.timer.Timer;

import org.junit.After;
import org.junit.Test;

/**
 * The helper passes each tick of its timer once to its handler, also after a restart or a change
 * of timer while it runs.
 */
public class TimerServiceHelperTest {

	private final AtomicInteger mTicks = new AtomicInteger();
	private final CountDownLatch mFirstTick = new CountDownLatch(1);
	private final Timer mTimer = new Timer();
	private final Timer mOtherTimer = new Timer();

	@After
	public void stopTimers() {
		mTimer.stop();
		mOtherTimer.stop();
	}

	private TimerServiceHelper startedHelper() {
		mTimer.start();
		mOtherTimer.start();
		TimerServiceHelper helper = new TimerServiceHelper();
		helper.setTimer(mTimer);
		helper.setTimerPeriod(1);
		helper.setHandler(new NotificationListener() {
			public void handleNotification(Notification notification, Object handback) {
				mTicks.incrementAndGet();
				mFirstTick.countDown();
			}
		});
		helper.start();
		return helper;
	}

	private void assertOneTick() throws InterruptedException {
		assertTrue(mFirstTick.await(10, TimeUnit.SECONDS));
		Thread.sleep(200);
		assertEquals(1, mTicks.get());
	}

	@Test
	public void restartingTheTimerKeepsOneHandlerCallPerTick() throws Exception {
		TimerServiceHelper helper = startedHelper();
		helper.setTimerPeriod(1);
		helper.setTimerPeriod(1);

		assertOneTick();
		helper.stop();
	}

	@Test
	public void changingTheTimerWhileRunningMovesTheTicks() throws Exception {
		TimerServiceHelper helper = startedHelper();
		helper.setTimer(mOtherTimer);

		assertOneTick();
		assertTrue(mTimer.isEmpty());
		helper.stop();
	}
}
