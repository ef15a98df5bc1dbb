package com.raldaro.nitro.service.security.auth.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.raldaro.nitro.service.security.auth.JiBX_securityFactory;
import com.raldaro.nitro.service.security.auth.SecObject;

import java.io.StringReader;
import java.io.StringWriter;

import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.junit.Test;

public class BaseSecObjectTest {

    @Test
    public void permissionsWrittenWithoutOwnerPermissionOrCreatorAreReadBackIntoTheirOwnFields() throws Exception {
        SecObject obj = new SecObject("o1");
        obj.setGroupPerm(Integer.valueOf(6));
        obj.setOtherPerm(Integer.valueOf(4));

        StringWriter out = new StringWriter();
        IMarshallingContext mctx = JiBX_securityFactory.getInstance().createMarshallingContext();
        mctx.setOutput(out);
        obj.marshal(mctx);
        mctx.getXmlWriter().flush();

        IUnmarshallingContext uctx = JiBX_securityFactory.getInstance().createUnmarshallingContext();
        uctx.setDocument(new StringReader(out.toString()));
        SecObject read = (SecObject) uctx.unmarshalElement();

        assertNull(read.getCreatedBy());
        assertNull(read.getOwnerPerm());
        assertEquals(Integer.valueOf(6), read.getGroupPerm());
        assertEquals(Integer.valueOf(4), read.getOtherPerm());
    }
}
