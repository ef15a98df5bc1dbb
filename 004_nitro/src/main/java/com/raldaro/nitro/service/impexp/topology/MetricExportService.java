/*
 * Turns query results from the query service into CSV or XML text. exportMetric looks up a named
 * query definition, checks the format and that the query names a metric, then runs it. It passes
 * the result and its topology object list to formatAsCsv or formatAsXml. exportTopologyProps
 * fetches topology objects for a query and writes chosen properties through formatTopObjAsXml.
 * Each formatter appends to a caller-supplied StringBuilder that the export method then returns as
 * one string.
 */
package com.raldaro.nitro.service.impexp.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.canonical.MetricSummary;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.data.DataServiceMBean;
import com.raldaro.nitro.service.query.QueryDefinition;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.scripting.ObservedData;
import com.raldaro.nitro.service.scripting.ObservedDataQueryResult;
import com.raldaro.nitro.service.scripting.QueryResult;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;
import com.raldaro.wcf.data.wcfdo.Property;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class MetricExportService extends AbstractNitrogenService implements MetricExportServiceMBean
{
   private static final char SPACE_STRING = ' ';
   /**
    * Separates every CSV field, in the header and in data rows alike, with no quoting or escaping
    * of field contents.
    */
   private static final char COMMA_STRING = ',';
   private static final LogCategory CAT = LogCategory.getInstance(MetricExportService.class);
   /**
    * Both export methods read this field first, so setQueryService must be called before any
    * export or the first call on it throws NullPointerException.
    */
   private QueryServiceMBean mQueryService;

   /**
    * Set through its setter; neither export method in this class reads it.
    */
   protected TopologyServiceMBean  mTopologyService;
   protected DataServiceMBean      mDataService;

   public void setTopologyService(TopologyServiceMBean topologyServiceName)
   {
      mTopologyService = topologyServiceName;
   }

   public void setDataService(DataServiceMBean dataServiceName)
   {
      mDataService = dataServiceName;
   }

   public void setQueryService(QueryServiceMBean queryService)
   {
      this.mQueryService = queryService;
   }

  /**
   * Description - method to export metric for given topology query
   * Input - metricQuery - query whose metric definition should be exported
   *         fileFormat - output file format - currently "csv" and "xml" is supported
   */
   public String exportMetric(String metricQuery, String fileFormat) throws Exception {
      StringBuilder result = new StringBuilder();

      QueryServiceMBean qsm = this.mQueryService;
      // The query is resolved by name into a definition, and that definition is what gets
      // executed.
      QueryDefinition qdef = qsm.getQueryDefinition(metricQuery);
      // checking if query is of type metric
      final String metricName = qdef.getObservationName();

      // Format names are compared case-insensitively, so "CSV" and "Xml" pass, and null or empty
      // is rejected before any comparison.
      if (fileFormat == null || fileFormat.length() == 0
            || !(fileFormat.equalsIgnoreCase("csv") || fileFormat.equalsIgnoreCase("xml"))) {
         throw new IllegalArgumentException("Bad file format: " + fileFormat);
      }

      // A definition with no observation name is treated as not being a metric query, so nothing
      // is executed for it.
      if (metricName == null || metricName.length() == 0) {
         throw new IllegalArgumentException("The query does not contain a metric");
      }

      // The same result object supplies the topology objects and, when it is an
      // ObservedDataQueryResult, the observed values for each object.
      QueryResult qr = qsm.performQuery(qdef);
      List tos = qr.getTopologyObjects();

      // An empty result is rejected rather than returning a file with only a header or an empty
      // root element.
      if (tos.size() == 0) {
         throw new IllegalArgumentException("The query does not return metric data");
      }

      // The format was already limited to these two values, so exactly one branch runs.
      if (fileFormat.equalsIgnoreCase("csv")) {
         formatAsCsv(result, qr, tos);
      }
      else if (fileFormat.equalsIgnoreCase("xml")) {
         formatAsXml(result, qr, tos);
      }
      return result.toString();
   }

  /**
   * Description - expert the data(topology object) of any query 
   * Input - topQuery - query whose data required to be export.
   *         propNames - properties to be exported of this query
   */
   public String exportTopologyProps(String topQuery, String... propNames) throws Exception {
      StringBuilder result = new StringBuilder();
      QueryServiceMBean qsm = this.mQueryService;
      // Unlike exportMetric, this runs the query string directly and needs no metric in it.
      Set<TopologyObject> tos = qsm.queryTopologyObjects(topQuery);
      // An empty set is an error, so formatTopObjAsXml is only reached with at least one object.
      if (tos.size() == 0) {
         throw new IllegalArgumentException("The query does not return any topology object");
      }
      formatTopObjAsXml(result, tos, propNames);
      return result.toString();
   }

   /**
    * Wraps the value's text in double quotes for use as an XML attribute value, for example 5
    * becomes "5"; callers escape the content beforehand where needed, as formatTopObjAsXml does
    * for property values.
    */
   private static String qs(Object o) {
      return "\"" + o.toString() + "\"";
   }

   /**
    * Replaces the five predefined XML entity characters and passes every other character through
    * unchanged. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
    */
   private static String escapeXmlChars(String str) {
      StringBuilder sb = new StringBuilder();

      for (int i = 0; i < str.length(); ++i) {
         char c = str.charAt(i);

         switch (c) {
         case '<':
            sb.append("&lt;");
            break;
         case '>':
            sb.append("&gt;");
            break;
         case '&':
            sb.append("&amp;");
            break;
         case '\'':
            sb.append("&apos;");
            break;
         case '"':
            sb.append("&quot;");
            break;
         default:
            sb.append(c);
            break;
         }
      }
      return sb.toString();
   }

   /**
    * Writes one metric element per topology object in list order; values are added only when the
    * result is an ObservedDataQueryResult, otherwise every metric element is empty.
    */
   protected void formatAsXml(StringBuilder result, QueryResult qr, List tos) {

      result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\n");
      result.append("<metrics>").append("\n");

      for (int i = 0; i < tos.size(); i++) {

         TopologyObject tobj = (TopologyObject)tos.get(i);
         final String ouid = tobj.getUniqueId();
         result.append("<metric uniqueId=").append('"').append(ouid).append('"').append(">").append("\n");

         if (qr instanceof ObservedDataQueryResult) {
            ObservedDataQueryResult odqr = (ObservedDataQueryResult)qr;
            // Observed values are fetched for each object separately, so an object with no data
            // yields an empty metric element.
            List ods = odqr.values(tobj);

            for (int j = 0; j < ods.size(); j++) {
               ObservedData ov = (ObservedData)ods.get(j);

               Object mv = ov.getValue();

               // A MetricSummary becomes a self-closing value element carrying the statistics as
               // attributes, for example count="3" min="1" max="5". A String becomes escaped
               // element text, and any other value type is skipped without output.
               if (mv instanceof MetricSummary) {

                  MetricSummary summary = (MetricSummary)mv;

                  result.append("<value").append(' ').append("startTime=").append(qs(ov.getStartTime())).append(' ')
                        .append("endTime=").append(qs(ov.getEndTime())).append(' ').append("samplePeriod=")
                        .append(qs(ov.getSampledPeriod())).append(' ').append("count=").append(qs(summary.getCount()))
                        .append(' ').append("min=").append(qs(summary.getMin())).append(' ').append("max=")
                        .append(qs(summary.getMax())).append(' ').append("avg=").append(qs(summary.getAvg()))
                        .append(' ').append("sum=").append(qs(summary.getSum())).append(' ').append("sumSquares=")
                        .append(qs(summary.getSumSquares())).append(' ').append("stdDev=")
                        .append(qs(summary.getStdDev())).append("/>").append("\n");

               }
               else if (mv instanceof String) {

                  String str = (String)mv;

                  result.append("<value").append(' ').append("startTime=").append(qs(ov.getStartTime())).append(' ')
                        .append("endTime=").append(qs(ov.getEndTime())).append(' ').append("samplePeriod=")
                        .append(qs(ov.getSampledPeriod())).append(">").append(escapeXmlChars(str)).append("</value>")
                        .append("\n");
               }
            }
         } // end if

         result.append("</metric>").append("\n");
      }

      result.append("</metrics>").append("\n");

   }

   /**
    * Description - format topology object to xml
    * @param result - string builder
    * @param tos - set of topology objects
    * @param propNames - array of properties
    */
   protected void formatTopObjAsXml(StringBuilder result, Set<TopologyObject> tos, String... propNames) {

      result.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>").append("\n");
      result.append("<top-objects>").append("\n");

      TopologyObject tobj;
      for (Iterator<TopologyObject> iter = tos.iterator(); iter.hasNext();) {

         tobj = iter.next();
         final String ouid = tobj.getUniqueId();

         result.append("<top-obj uniqueId=").append(qs(ouid)).append(">").append("\n");

         String pn;
         // The caller's names apply to every object; when none are given, they are replaced for
         // this object only.
         String[] names = propNames;

         // With no property names given, the public properties of the object's type are used.
         // The names are taken from each object's own type.
         if (propNames == null || propNames.length == 0) {

            // Because the defaults come from each object's own type, objects of different types in
            // one export can list different properties.
            TopologyType type = tobj.getTopologyType();
            List<String> propList = new ArrayList();
            for (Property p : type.getPublicProperties()) {
               propList.add(p.getName());
            }

            // A type with no public properties gives an empty array, and the object is written
            // with no property elements.
            names = propList.toArray(new String[0]);
         }
         for (int j = 0; j < names.length; j++) {

            pn = names[j];

            Object pv = tobj.get(pn);
            // Properties whose value is null are left out entirely rather than written with an
            // empty value.
            if (pv != null) {

               // The value's text is escaped before quoting, so a value such as a"b is written as
               // value="a&quot;b".
               result.append("<property").append(' ').append("name=").append(qs(pn)).append(' ').append("value=")
                     .append(qs(escapeXmlChars(pv.toString()))).append("/>").append("\n");
            }

         }
         result.append("</top-obj>").append("\n");
      }

      result.append("</top-objects>").append("\n");
   }

   /**
    * Writes an 11-column header and then one row per observed value. Summary rows fill all 11
    * columns. String rows have 5 fields, with the string in the count column. Results that are not
    * ObservedDataQueryResult produce the header alone.
    */
   protected void formatAsCsv(StringBuilder result, QueryResult qr, List tos) {
      // add cvs header
      result.append("uniqueId").append(COMMA_STRING).append("startTime").append(COMMA_STRING).append("endTime")
            .append(COMMA_STRING).append("samplePeriod").append(COMMA_STRING).append("count").append(COMMA_STRING)
            .append("min").append(COMMA_STRING).append("max").append(COMMA_STRING).append("avg").append(COMMA_STRING)
            .append("sum").append(COMMA_STRING).append("sumSquares").append(COMMA_STRING).append("stdDev").append("\n");

      for (int i = 0; i < tos.size(); i++) {

         TopologyObject tobj = (TopologyObject)tos.get(i);
         final String ouid = tobj.getUniqueId();

         if (qr instanceof ObservedDataQueryResult) {
            ObservedDataQueryResult odqr = (ObservedDataQueryResult)qr;
            List ods = odqr.values(tobj);

            for (int j = 0; j < ods.size(); j++) {
               ObservedData ov = (ObservedData)ods.get(j);

               Object mv = ov.getValue();

               // Summary rows follow the header's column order exactly, so reordering these
               // appends misaligns every column.
               if (mv instanceof MetricSummary) {

                  MetricSummary summary = (MetricSummary)mv;

                  result.append(ouid);

                  result.append(COMMA_STRING).append(ov.getStartTime());
                  result.append(COMMA_STRING).append(ov.getEndTime());
                  result.append(COMMA_STRING).append(ov.getSampledPeriod());
                  result.append(COMMA_STRING);
                  result.append(summary.getCount());
                  result.append(COMMA_STRING);
                  result.append(summary.getMin());
                  result.append(COMMA_STRING);
                  result.append(summary.getMax());
                  result.append(COMMA_STRING);
                  result.append(summary.getAvg());
                  result.append(COMMA_STRING);
                  result.append(summary.getSum());
                  result.append(COMMA_STRING);
                  result.append(summary.getSumSquares());
                  result.append(COMMA_STRING);
                  result.append(summary.getStdDev());

                  // append newline
                  result.append('\n');

               }
               else if (mv instanceof String) {

                  String str = (String)mv;

                  result.append(ouid);

                  result.append(COMMA_STRING).append(ov.getStartTime());
                  result.append(COMMA_STRING).append(ov.getEndTime());
                  result.append(COMMA_STRING).append(ov.getSampledPeriod());
                  result.append(COMMA_STRING);
                  // The raw string goes into the fifth column, under the count heading, and the
                  // remaining six statistic columns are simply absent from this row.
                  result.append(str);

                  // append newline
                  result.append('\n');
               }

            }

         }

      }
   }



}
