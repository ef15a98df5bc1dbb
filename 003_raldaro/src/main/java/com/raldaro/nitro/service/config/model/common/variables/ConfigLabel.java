/*
 * String variable that uses the shared label type; its field type stays STRING, as set by the
 * ConfigString constructor.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigType;

public class ConfigLabel extends ConfigString {
    public ConfigLabel() {
        setConfigType(ConfigType.sLabel);
    }

    public ConfigLabel(String value) {
        super(value);
        setConfigType(ConfigType.sLabel);
    }
}
