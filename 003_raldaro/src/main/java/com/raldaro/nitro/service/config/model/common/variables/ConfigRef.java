/*
 * Option variable with field type REF_OPTION that also carries a sharing name. When it is built
 * with a current value, it falls back to the first symbol if that value is null or not among the
 * type's symbols, unless the symbol list is empty.
 */
package com.raldaro.nitro.service.config.model.common.variables;

import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.sl.interfaces.config.ConfigFieldType;

import java.util.List;

public class ConfigRef extends ConfigOption {

    private String mSharingName;

    public ConfigRef(ConfigOptionType enumConfigType, String sharingName) {
        super(enumConfigType);

        mSharingName = sharingName;
        setConfigFieldType(ConfigFieldType.REF_OPTION);
    }

    public ConfigRef(ConfigOptionType enumConfigType, String currentValue, String sharingName) {
        super(enumConfigType, currentValue);

        mSharingName = sharingName;
        setConfigFieldType(ConfigFieldType.REF_OPTION);

        List<String> options = enumConfigType.getSymbols();

        // Example: with symbols A and B, value C yields A; with no symbols, C is kept as given.
        if (!options.isEmpty() && (currentValue == null || !options.contains(currentValue))) {
            setValueByString(options.get(0));
        }
    }

    public String getSharingName() {
        return mSharingName;
    }
}
