/*
 * Type-safe constant class with exactly three instances: NEW, EXPIRED and UPDATED. Its private
 * constructor blocks any others, so identity comparison works.
 */
package com.raldaro.nitro.service.rule.service;

public class TopologyChangeTypeEnum 
{
    public static final TopologyChangeTypeEnum NEW = new TopologyChangeTypeEnum( "NEW" );
    public static final TopologyChangeTypeEnum EXPIRED = new TopologyChangeTypeEnum( "EXPIRED" );
    public static final TopologyChangeTypeEnum UPDATED = new TopologyChangeTypeEnum( "UPDATED" );

	private final String myName;
    
    /**
     * The parameter becomes the name that toString returns.
     */
    private TopologyChangeTypeEnum( String ruleEventTypeEnum )
    {
        myName = ruleEventTypeEnum;
    }

	@Override
	public String toString()
	{
		return myName;
	}
}
