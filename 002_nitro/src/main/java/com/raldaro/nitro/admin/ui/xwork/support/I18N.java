package com.raldaro.nitro.admin.ui.xwork.support;

import com.raldaro.common.log.LogCategory;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Looks up messages for one class in the "messages" bundle of that class's package.
 */
public class I18N {
    private static final LogCategory CAT = LogCategory.getInstance( I18N.class );
    private ResourceBundle mResBundle;
    String mBundleName;
    String mSimpleName;

    public I18N( Class clazz ) {
        // Without a locale, messages come from the English bundle.
        this( clazz, Locale.ENGLISH );
    }

    public I18N( Class clazz, Locale locale ) {
        // e.g. "com.raldaro.nitro.admin.ui.xwork.TestPages"
        String className = clazz.getName();
        int lastDot = className.lastIndexOf( "." );
        // e.g. "TestPages"
        mSimpleName = className.substring( lastDot + 1 );

        // e.g. "com.raldaro.nitro.admin.ui.xwork.messages"
        mBundleName = className.substring( 0, lastDot ) + ".messages";

        // Throws MissingResourceException at construction if the package has no messages bundle.
        mResBundle = ResourceBundle.getBundle( mBundleName, locale );
    }

    /**
     * Gets the requested message
     * @param key the ID of the desired message is "<SimpleClassName>.<key>"
     * @return the I18N displayable message
     */
    public String getString( String key ) {
        try {
            return mResBundle.getString( mSimpleName + "." + key );
        } catch ( MissingResourceException e ) {
            // A missing key is logged and replaced by a visible placeholder text instead of
            // failing the page.
            CAT.errorUnexpected( "Error: " + e, e );
            return "Couldn't find " + mSimpleName + "." + key + " at "+ mBundleName;
        }
    }

    /**
     * Gets the requested message ID and uses values from fields to replace "{0} {1} {2} ..." with
     * values from fields[0], fields[1], fields[2], ... and so on.
     * @param key the ID of the desired message is "<SimpleClassName>.<key>"
     * @param fields An array of values to substitute into "{0}, {1}, {2}..." of the desired message
     */
    public String getString( String key, String[] fields ) {
        try {
            // The key is prefixed with the simple class name, e.g. key "title" in TestPages looks
            // up "TestPages.title".
            String desire = mResBundle.getString( mSimpleName + "." + key );
            return fulfill( desire, fields );
        } catch ( MissingResourceException e ) {
            CAT.errorUnexpected( "Error: " + e, e );
            return "Couldn't find " + mSimpleName + "." + key + " at "+ mBundleName;
        }
    }

    /**
    * A helper function for fulfilling messages. For example fulfill( "earth is {0} asteroids {1} in cart {2}", ['3', 'are',
    * 'beetles'] ) will get "earth is 3 asteroids are
    * in cart beetles"
    *
    * @param desire the message containing "{0}, {1}, ..." placeholders
    * @param fields the values to substitute
    */
    public String fulfill( String desire, String[] fields ) {
       String result = ( desire );
       // Each {i} is replaced literally, every occurrence; placeholders beyond fields.length stay
       // as they are. A null fields array throws NullPointerException.
       for (int i = 0; i < fields.length; ++i) {
           result = result.replace( "{" + i + "}", fields[ i ] );
       }
       return result.toString();
    }

   /**
    * Format a date/time using the CommonLabels bundle for the given locale
    *
    * @param date Date to format
    * @param locale Locale to format date in
    */
    public static String formatDate(Date date, Locale locale) {
        String formattedString = null;
        try {
            // The date pattern comes from the home.timestampFormat entry of CommonLabels for the
            // given locale.
            ResourceBundle bundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.labels.CommonLabels", locale);
            String dateFormat = bundle.getString("home.timestampFormat");
            SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);
            formattedString = formatter.format(date);
        } catch (Exception e) {
            CAT.errorUnexpected("exception in getDateTimeStamp ()", e);
        }
        // Any failure, including a missing bundle or bad pattern, gives an empty string rather
        // than an exception.
        if (formattedString == null) formattedString = "";
        return formattedString;
    }
}
