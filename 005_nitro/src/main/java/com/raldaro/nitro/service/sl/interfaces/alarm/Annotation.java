/*
 * Read-only accessors for an annotation's ID, text, username and creation time.
 */
package com.raldaro.nitro.service.sl.interfaces.alarm;

import java.util.Date;

public interface Annotation {
	String getID();
	
	String getText();
	
	String getUsername();
	
	Date getCreatedTime();
}
