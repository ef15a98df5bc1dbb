/*
 * Relays the DataService's past and future timestamp-delta settings to registered adapter config
 * consumers. While started, it listens to DataService notifications and pushes each changed value
 * to every consumer. A newly registered consumer is first sent both current values. The consumer
 * list is guarded by its own monitor, shared by registration and update delivery.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.agent.spi.AdapterConfigConsumer;
import com.raldaro.nitro.service.data.DataService;

import java.util.ArrayList;
import java.util.List;

import javax.management.Notification;
import javax.management.NotificationListener;

/**
 * This is a service that receives changes of adapter relevant properties and forwards them
 * to all adapters.
 */
public class AdapterConfigProvider extends AbstractNitrogenService 
    implements AdapterConfigProviderMBean ,NotificationListener{

	private static final LogCategory CAT = LogCategory.getInstance(AdapterConfigProvider.class);
	
	/** The currently registered consumers */
	private final List<AdapterConfigConsumer> mConsumers = new ArrayList<AdapterConfigConsumer>();
	private DataService mDataService;

    @Override
	public void start() throws Exception {
    	// setDataService must be called before start, because the listener is added here on
    	// mDataService.
    	mDataService.addNotificationListener(this, null, null);
		super.start();
	}

	@Override
	public void stop() throws Exception {
		mDataService.removeNotificationListener(this);
		super.stop();
	}



	/**
	 * Adding the consumer and sending its current values under the same lock as sendUpdates keeps
	 * an update from reaching it before those values; the list allows a consumer to be registered
	 * twice, and it then receives each update twice.
	 */
	public void registerConsumer(AdapterConfigConsumer consumer) {
		synchronized (mConsumers) {
			mConsumers.add(consumer);
			sendCurrentValues(consumer);
		}
	}

	public void unregisterConsumer(AdapterConfigConsumer consumer) {
		synchronized (mConsumers) {
			mConsumers.remove(consumer);
		}
	}
	
	public void setDataService(DataService dataService) {
		mDataService = dataService;
	}

	public void handleNotification(Notification notification, Object handback) {
		if(notification.getSource() instanceof DataService) {
			if(notification.getType().equals("dataservice.max.future.delta")) {
				// The user data is cast to Long, so any other payload type raises
				// ClassCastException.
				sendUpdates(AdapterConfigConsumer.PROP_MAX_FUTURE_TIME_DELTA, (Long) notification.getUserData());
			}
			else if(notification.getType().equals("dataservice.max.past.delta")) {
				sendUpdates(AdapterConfigConsumer.PROP_MAX_PAST_TIME_DELTA, (Long) notification.getUserData());
			}
			else {
				CAT.log("unknownProperty", notification.getType());
			}
		}
	}
	
	private <T> void sendUpdates(AdapterConfigConsumer.PropertyId<T> prop, T value) {
		synchronized (mConsumers) {
			for(AdapterConfigConsumer c : mConsumers) {
				c.setProperty(prop, value);
			}
		}
	}

	private void sendCurrentValues(AdapterConfigConsumer consumer) {
		consumer.setProperty(AdapterConfigConsumer.PROP_MAX_PAST_TIME_DELTA, mDataService.getMaxPastTimestampDelta());
		consumer.setProperty(AdapterConfigConsumer.PROP_MAX_FUTURE_TIME_DELTA, mDataService.getMaxFutureTimestampDelta());
	}
}
