/*
 * Management interface for the two export operations, plus the format names that exportMetric
 * accepts, compared case-insensitively.
 */
package com.raldaro.nitro.service.impexp.topology;

import com.raldaro.nitro.service.AbstractNitrogenServiceMBean;

public interface MetricExportServiceMBean extends AbstractNitrogenServiceMBean
{
   public static final String FILE_FORMAT_CSV = "csv";

   public static final String FILE_FORMAT_XML = "xml";

   public String exportMetric(String metricQuery, String fileFormat) throws Exception;

   public String exportTopologyProps(String topQuery, String[] topNames) throws Exception;
   
}
