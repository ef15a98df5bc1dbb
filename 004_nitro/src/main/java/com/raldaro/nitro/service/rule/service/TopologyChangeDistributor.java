/*
 * JMX notification listener that also lets topology change consumers be added and removed.
 */
package com.raldaro.nitro.service.rule.service;

import javax.management.NotificationListener;

public interface TopologyChangeDistributor extends NotificationListener {
	void addTopologyChangeConsumer(TopologyChangeConsumer consumer);
	void removeTopologyChangeConsumer(TopologyChangeConsumer consumer);
}
