/*
 * A handle root that takes parameters, written back as '$name(p1, p2, ...)', with nothing inside
 * the parentheses when there are no parameters.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.Iterator;
import java.util.List;

public class TopHandleSet extends FunctionReference implements TopRoot {
    public TopHandleSet(String functionName, List<FunctionParam> params) {
        super(functionName, params);
    }

    @Override
    public String getText() {
        StringBuilder sb = new StringBuilder();
        sb.append("$");
        sb.append(getFunctionName());
        sb.append("(");
        Iterator<FunctionParam> it = getFunctionParams().iterator();
        if (it.hasNext()) {
            FunctionParam p = it.next();
            // Only the first parameter is treated specially: a regex parameter uses its own text,
            // a string parameter is written with its extended value, and any other type fails the
            // cast.
            if (p instanceof FunctionRegexParam) {
                sb.append(p.getText());
            } else {
                sb.append(((FunctionStringParam) p).getExtendedValue());
            }
        }
        // The remaining parameters always use getText and are separated by ', ', for example
        // '$f(a, b)'.
        while (it.hasNext()) {
            sb.append(", ");
            sb.append(it.next().getText());
        }
        sb.append(")");
        return sb.toString();
    }
}
