package com.raldaro.nitro.migration.asp;

import java.util.ArrayList;
import java.util.Properties;

/**
 * A collection of value maps for a collection ASP.
 * A value map is a properties instance, that maps field names from the structure
 * (i.e. the "keys" for the value map) to values (i.e. the "values" for the value map).
 */
public class AspValueList extends ArrayList<Properties> {

}
