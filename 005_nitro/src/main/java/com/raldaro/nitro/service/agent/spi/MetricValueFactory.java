/*
 * Builds average metric values from a sum, a count, a minimum and a maximum, optionally with a sum
 * of squares.
 */
package com.raldaro.nitro.service.agent.spi;

public interface MetricValueFactory {

  public Object createAverageValue(double sum, long count, double min, double max);

  public Object createAverageValue(double sum, long count, double min, double max, double sumSquares);

}
