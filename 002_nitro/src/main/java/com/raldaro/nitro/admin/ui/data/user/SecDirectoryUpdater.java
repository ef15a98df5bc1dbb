package com.raldaro.nitro.admin.ui.data.user;

import com.raldaro.common.log.LogCategory;

/**
 * Holds only a logging category and has no other members.
 */
public class SecDirectoryUpdater {
    /** CAT is a static member that is the category for logging. */
    @SuppressWarnings("unused")
    private static final LogCategory CAT = LogCategory.getInstance(SecDirectoryUpdater.class);

}
