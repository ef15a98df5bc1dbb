package com.raldaro.nitro.service.sl.impl.cmdline.command.agent;

/**
 * Just a place to put commonly used methods
 */
public class Util {
	/**
	 * Collecting data is shown only for an active agent. Unboxing throws NullPointerException if
	 * active is null, or if collectingData is null while active is true.
	 */
	static public String getStatus(Boolean active, Boolean collectingData) {
		String status = "Not active";
		if(active){
			status = "Active";
			if(collectingData){
				status += "/Collecting data";
			}else{
				status += "/Not collecting data";
			}
		}
		return status;
	}
}
