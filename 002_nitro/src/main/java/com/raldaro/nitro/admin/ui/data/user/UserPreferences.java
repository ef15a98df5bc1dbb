/*
 * Wraps a CustomSettings object and reads its "locale" option once, at construction. save writes
 * the settings back through store and rethrows any checked failure as a RuntimeException. Changes
 * made later through getSettings do not update the value getLocale returns.
 */
package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.wcf.core.settings.CustomSettings;

public class UserPreferences {

    private CustomSettings settings;
    private String locale;

    public UserPreferences(CustomSettings settings) {
        super();
        if (settings == null) {
            throw new NullPointerException("Settings object is null.");
        }
        this.settings = settings;
        // Now rip out the useful things for easy access
        locale = settings.getOption("locale");
    }

    public void save() {
        // Just write it out
        try {
            settings.store();
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    // ---------- Getter methods ----------

    public String getLocale() {
        return locale;
    }

    public CustomSettings getSettings() {
        return settings;
    }

}
