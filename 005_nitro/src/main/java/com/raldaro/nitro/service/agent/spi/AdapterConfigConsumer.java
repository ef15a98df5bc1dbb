/*
 * Receives typed configuration values from a provider, where each key is a PropertyId whose type
 * parameter ties the key to the value type that setProperty accepts.
 */
package com.raldaro.nitro.service.agent.spi;

public interface AdapterConfigConsumer {
    public static final PropertyId<Long> PROP_MAX_PAST_TIME_DELTA = new PropertyId<>("MAX_PAST_TIME_DELTA");
    public static final PropertyId<Long> PROP_MAX_FUTURE_TIME_DELTA = new PropertyId<>("MAX_FUTURE_TIME_DELTA");

    public <T> void setProperty(PropertyId<T> propid, T value);

    public static final class PropertyId<T> {

        private final String mName;

        /**
         * The constructor is private, so code outside this interface cannot create keys, and the
         * two constants declared above are the only ones.
         */
        private PropertyId(String name) {
            mName = name;
        }

        public String getName() {
            return mName;
        }
        
    }

}
