/*
 * The exception AlarmService.purgeAlarm declares; its four constructors forward the message and
 * cause unchanged to ServiceLayerException and add no fields.
 */
package com.raldaro.nitro.service.sl.interfaces.alarm;

import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;

public class PurgeAlarmException extends ServiceLayerException {
    public PurgeAlarmException() {
        super();
    }

    public PurgeAlarmException(String s) {
        super(s);
    }

    public PurgeAlarmException(String s, Throwable throwable) {
        super(s, throwable);
    }

    public PurgeAlarmException(Throwable throwable) {
        super(throwable);
    }
}
