package com.raldaro.wcf.core.services.branding;

import java.util.Locale;

/**
 * A link shown by the console branding: its text and its URL in a locale.
 */
public interface Link
{
    String getText(Locale locale);

    String getURL(Locale locale);
}
