package com.raldaro.nitro.wcf.interfaces.exception.config;

import com.raldaro.nitro.wcf.interfaces.exception.SaveException;

@SuppressWarnings("serial")
public class GenerationalRollupCanNotBeDeletedException extends SaveException
{
	public static final int CAUSECODE = 504;

	public GenerationalRollupCanNotBeDeletedException() {
		super("A generational rollup cannot be deleted", CAUSECODE);
	}
}
