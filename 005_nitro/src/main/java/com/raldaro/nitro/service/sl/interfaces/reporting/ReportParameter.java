package com.raldaro.nitro.service.sl.interfaces.reporting;

/**
 * A parameter of a report definition: its name, value type, and whether it is required and takes
 * a list of values.
 */
public interface ReportParameter {

    String getName();

    String getType();

    boolean isRequired();

    boolean isList();
}
