package com.raldaro.nitro.service.agent.spi;

/**
 * Container for data that has been collected/processed by an agent, subject to caching, tracing, etc.
 * No information about the type of data it contains should be publicly accessed, since it may vary
 * depending on the metricview it was obtained for.
 *
 * Future impl's may be able to tolerate some schema-type changes without loosing data, but provides no guarantees.
 *
 * This class is intentionally opaque to API users.
 */
public interface DataHolder
{
}
