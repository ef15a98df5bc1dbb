/*
 * Lets an action receive the current user's preferences, which UserPreferencesInterceptor injects
 * before the action runs.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import com.raldaro.nitro.admin.ui.data.user.UserPreferences;

public interface UserPreferencesAware {
    void setUserPreferences(UserPreferences prefs);

    UserPreferences getUserPreferences();
}
