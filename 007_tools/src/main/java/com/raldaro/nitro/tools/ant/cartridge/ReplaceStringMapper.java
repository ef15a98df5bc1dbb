package com.raldaro.nitro.tools.ant.cartridge;

import org.apache.tools.ant.util.FileNameMapper;

/**
 * A <code>&lt;mapper&gt;</code> perhaps not dissimilar to the
 * built-in <code>&lt;globmapper&gt;</code>,
 * except that specified 'from' and 'to' strings are replaced in the
 * source name.
 */
public class ReplaceStringMapper implements FileNameMapper 
{
	/**
	 * The 'from' string you wish to map into the 'to' string, set from
	 * an ant build.
	 * 
	 * @antModel.property
	 * @ant.required 
	 */
	private String mFrom;
	public void setFrom(String string) 
	{
		mFrom = string;
	}
	
	/**
	 * The 'to' string that replaces the 'from' string, set from
	 * an ant build.
	 * 
	 * @antModel.property
	 * @ant.required 
	 */
	private String mTo;
	public void setTo(String string) 
	{
		mTo = string;
	}
	
    /**
     * @return the mapped filename with strings replaced.
     */
	@Override
    public String[] mapFileName(final String srcName) 
	{
		// String.replace replaces every occurrence literally, with no regex. Both from and to must
		// be set, or this throws. Example: from "src", to "out" maps "src/a.src" to "out/a.out".
		String dstName = srcName.replace(mFrom, mTo);

		return new String[] { dstName };
    }
}
