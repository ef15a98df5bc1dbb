package com.raldaro.nitro.service.query.parser.walker.inmemory;

import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.query.QueryServiceMBean;

import java.lang.reflect.Method;
import java.util.Arrays;

import org.junit.Test;

/**
 * Evaluates qualifier operators of the in-memory query walker on path results that are built
 * directly.
 */
public class IMQualifierTest {

    private static final int GREATER_THAN = 1;

    @Test
    public void equalsFindsStringAmongValuesThatIncludeNull() throws Exception {
        Object matched = invoke("processEquals", new Class[] {Object.class, Object.class, QueryServiceMBean.class},
            result("web01", null, "web02"), "web02", null);
        assertTrue((Boolean) matched);
    }

    @Test
    public void greaterThanComparesWithSmallestRightValue() throws Exception {
        Object matched = invoke("processNumbers", new Class[] {Object.class, Object.class, int.class},
            result(3), result(2, 5), GREATER_THAN);
        assertTrue((Boolean) matched);
    }

    @Test
    public void inMatchesIntegerAgainstNumericValues() throws Exception {
        Object matched = invoke("processIn", new Class[] {Object.class, Object.class},
            Integer.valueOf(5), result(5, 7));
        assertTrue((Boolean) matched);
    }

    private static IMTopResult result(Object... values) {
        IMTopResult result = new IMTopResult();
        result.getPropertyObjects().addAll(Arrays.asList(values));
        return result;
    }

    private static Object invoke(String name, Class[] types, Object... args) throws Exception {
        Method method = IMQualifier.class.getDeclaredMethod(name, types);
        method.setAccessible(true);
        return method.invoke(new IMQualifier(null), args);
    }
}
