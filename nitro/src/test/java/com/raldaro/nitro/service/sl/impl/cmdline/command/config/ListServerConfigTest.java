package com.raldaro.nitro.service.sl.impl.cmdline.command.config;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.sl.interfaces.ha.IHAMembershipService;

import java.lang.reflect.Proxy;

import org.apache.commons.cli.GnuParser;
import org.junit.Test;

public class ListServerConfigTest {

    @Test
    public void namedPasswordConfigIsMasked() throws Exception {
        ListServerConfig command = new ListServerConfig();
        command.setHaMembershipService((IHAMembershipService) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { IHAMembershipService.class }, (proxy, method, args) -> "s3cret"));

        String printed = command.process(new GnuParser().parse(command.buildOptions(),
                new String[] { "-n", "server.database.password" }), null, null).getMessage();

        assertEquals("****", printed);
    }
}
