/*
 * Bundles a parsed query's metric, topology path and time; the topology can be replaced afterwards
 * through setTopology, which returns the same query.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.List;

public class Query {
   private Metric mMetric;
   private TopPath mTopPath;
   private Time mTime;

   public Query(Metric metric, TopPath topology, Time time) {
      // A missing topology defaults to a path rooted at the handle 'scope' with no members or
      // qualifier, so getTopology returns non-null unless setTopology is later given null.
      if (topology == null) {
         topology = new TopPath(new TopHandle("scope"), (List)null, (AbstractQualifier)null);
      }

      this.mMetric = metric;
      this.mTopPath = topology;
      this.mTime = time;
   }

   public Metric getMetric() {
      return this.mMetric;
   }

   public TopPath getTopology() {
      return this.mTopPath;
   }

   public Query setTopology(TopPath topPath) {
      this.mTopPath = topPath;
      return this;
   }

   public Time getTime() {
      return this.mTime;
   }
}
