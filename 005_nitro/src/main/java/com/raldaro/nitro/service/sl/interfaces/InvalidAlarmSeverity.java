/*
 * Unchecked exception carrying a rejected integer severity, which is embedded in its message text.
 */
package com.raldaro.nitro.service.sl.interfaces;

@SuppressWarnings("serial")
public class InvalidAlarmSeverity extends ServiceLayerRuntimeException
{
    public InvalidAlarmSeverity( int severity )
    {
        // For example, severity 7 yields the message "Invalid severity value: 7".
        super( "Invalid severity value: " + severity );
    }
}
