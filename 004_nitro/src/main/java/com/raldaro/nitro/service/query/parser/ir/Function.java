package com.raldaro.nitro.service.query.parser.ir;

import java.util.List;

/**
 * A callable that takes a list of parameters and returns any object.
 */
public interface Function {
   Object run(List<FunctionParam> params);
}
