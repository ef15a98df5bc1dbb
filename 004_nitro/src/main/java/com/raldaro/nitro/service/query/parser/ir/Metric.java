/*
 * Holds the name of the metric that a query asks for.
 */
package com.raldaro.nitro.service.query.parser.ir;

public class Metric {
   private String mName;

   public Metric(String name) {
      this.mName = name;
   }

   public String getName() {
      return this.mName;
   }
}
