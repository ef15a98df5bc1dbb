package com.raldaro.nitro.service.util;

import com.raldaro.nitro.service.cartridge.CartridgeService;

import javax.management.Notification;

/**
 * Jmx notification with a reference to some configuration object (mostly used
 * by dynamic management mbeans), which used to deliver configuration changes in
 * response to remote SC-commands
 */
public class ConfigChangeNotification extends Notification
{
	/**
	 * Set once by every constructor and never changed afterwards.
	 */
	private int mCartridgeTransactionNumber;
	/**
	 * Not set by any constructor here; stays null unless a subclass assigns it.
	 */
	protected Object mConfigObject;

	public ConfigChangeNotification( String type, Object source, long sequenceNumber )
	{
		super( type, source, sequenceNumber );
		// The transaction number is captured at construction, so it reflects the cartridge
		// transaction current on the creating thread, not the one current when a listener receives
		// the notification.
		mCartridgeTransactionNumber = CartridgeService.getCurrentTransactionNumber();
	}

	public ConfigChangeNotification( String type, Object source, long sequenceNumber, String message )
	{
		super( type, source, sequenceNumber, message );
		mCartridgeTransactionNumber = CartridgeService.getCurrentTransactionNumber();
	}

	public ConfigChangeNotification( String type, Object source, long sequenceNumber, long timeStamp )
	{
		super( type, source, sequenceNumber, timeStamp );
		mCartridgeTransactionNumber = CartridgeService.getCurrentTransactionNumber();
	}

	public ConfigChangeNotification( String type, Object source, long sequenceNumber, long timeStamp, String message )
	{
		super( type, source, sequenceNumber, timeStamp, message );
		mCartridgeTransactionNumber = CartridgeService.getCurrentTransactionNumber();
	}

	/**
	 * Returns the cartridge transaction number which was current when this
	 * notification was created
	 * 
	 * @return transaction number
	 */
	public int getCartridgeTransactionNumber()
	{
		return mCartridgeTransactionNumber;
	}

}
