package com.raldaro.nitro.service;

import javax.management.NotificationBroadcasterSupport;

/**
 * Broadcaster whose listener handling and notification sending are inherited from
 * NotificationBroadcasterSupport.
 */

public class StandaloneNitrogenBroadcasterImpl extends NotificationBroadcasterSupport implements NitrogenBroadcaster
{

}
