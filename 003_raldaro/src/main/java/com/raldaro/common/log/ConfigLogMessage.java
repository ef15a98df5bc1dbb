/*
 * A localizable log message that also carries a configuration map, copied into a sorted map with
 * every non-null key and value turned into its String form. getMessage appends one entry per map
 * pair to the base text, using the "configMapEntry" pattern from a resource bundle for the current
 * locale.
 */
package com.raldaro.common.log;

import com.raldaro.common.util.ParamChecker;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.TreeMap;

public class ConfigLogMessage extends LocalizableLogMessage {

    private static final long serialVersionUID = 3252646447534047777L;

    private final Map mConfig;

    public ConfigLogMessage(long                timestamp,
                            String              category,
                            String              threadName,
                            String              token,
                            Object[]            params,
                            Map                 config,
                            String              source) {
        // The throwable is always null for config messages.
        super(timestamp, category, threadName, token, params, null, source);
        ParamChecker.notNull(config);
        // The sorted copy gives the appended config text a stable key order.
        this.mConfig = new TreeMap(config);
        sanitizeConfig();
    }

    public Map getConfig() {
        return mConfig;
    }

    public String getMessage() {
        return new StringBuffer().append(super.getMessage())
                                 .append(formatConfig(mConfig)).toString();
    }

    private String formatConfig(Map config) {
        // The bundle is looked up on every getMessage call, so a later locale change shows in
        // later messages.
        MessageFormat f = getFormat("configMapEntry");
        StringBuffer sb = new StringBuffer();
            for (Iterator it = config.entrySet().iterator(); it.hasNext();) {
                Map.Entry entry = (Map.Entry) it.next();
                // Key is argument 0 and value argument 1; entries are joined with nothing beyond
                // what the pattern holds.
                f.format(new Object[] {entry.getKey(), entry.getValue()}, sb, null);
            }
            return sb.toString();
    }

	private MessageFormat getFormat(String key) {
			String bundleName = new StringBuffer().append(ConfigLogMessage.class.getName()).append("Resources").toString();
			ResourceBundle bundle = ResourceBundle.getBundle(bundleName,
																											LogResourceBundle.getCurrentLocale());
			String configEntryFormat = bundle.getString(key);
			return new MessageFormat(configEntryFormat);
	}

    private void sanitizeConfig() {
        // The entries are converted into a separate map first, so String keys are never put into
        // the TreeMap while it still holds keys of other types.
        Set keys = new HashSet(mConfig.keySet());
        Map sanitized = new HashMap();

        for (Iterator it = keys.iterator(); it.hasNext();) {
            Object key = it.next();
            Object value = mConfig.get(key);
            // E.g. an Integer key 5 with a Boolean value true becomes "5" mapped to "true"; nulls
            // stay null. Keys with equal string forms collapse to one entry.
            if (key != null && !(key instanceof String)) {
                key = key.toString();
            }
            if (value != null && !(value instanceof String)) {
                value = value.toString();
            }
            sanitized.put(key, value);
        }
        // Clearing before putAll means the TreeMap only ever compares String keys.
        mConfig.clear();
        mConfig.putAll(sanitized);
    }

    public String toString() {
        return new StringBuffer().append(super.toString())
																 .append(", [")
																 .append(mConfig)
																 .append(']')
																 .toString();
    }
}
