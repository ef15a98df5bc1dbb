package com.raldaro.nitro.service.model;

import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.sl.interfaces.model.QueryCriterion;

import java.io.StringReader;
import java.io.StringWriter;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.junit.Test;

/**
 * A query criterion written to XML and read back through its binding, as the import and export
 * of monitoring policies do.
 */
public class QueryCriterionImplTest {

    @Test
    public void expressionCriterionIsReadBackAsExpression() throws Exception {
        IBindingFactory factory = BindingDirectory.getFactory(QueryCriterionImpl.class);
        QueryCriterionImpl criterion = new QueryCriterionImpl("host", QueryCriterion.Comparator.Equals,
            "monitoredHost", true);
        StringWriter xml = new StringWriter();
        IMarshallingContext out = factory.createMarshallingContext();
        out.setOutput(xml);
        criterion.marshal(out);
        out.getXmlWriter().flush();

        QueryCriterionImpl read = (QueryCriterionImpl) factory.createUnmarshallingContext()
            .unmarshalDocument(new StringReader(xml.toString()));
        assertTrue(read.isExpression());
    }
}
