package com.raldaro.nitro.service.sl.impl.cmdline;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.service.scripting.Args;
import com.raldaro.nitro.service.scripting.FrameworkCallback;
import com.raldaro.nitro.service.scripting.FrameworkResource;
import com.raldaro.nitro.service.scripting.Script;
import com.raldaro.nitro.service.scripting.ScriptRuntime;
import com.raldaro.nitro.service.scripting.ScriptingService;
import com.raldaro.nitro.service.security.auth.SecRole;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptAnnotationContainer;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.ScriptArgument;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.Set;

import org.apache.commons.cli.GnuParser;
import org.junit.Test;

public class NamedScriptCommandBeanTest {

    @Test
    public void scriptWithoutAccessAnnotationRunsForAnyUser() throws Exception {
        final Script script = new Script("hello", null, 0, null, null, null, null, null) {
            @Override
            public Object run(Object[] argumentValues) {
                return "hello there";
            }
            protected Object exec(ScriptRuntime runtime, Args args, boolean map, FrameworkResource resource, Object context) { return null; }
            protected Object exec(ScriptRuntime runtime, Args args, boolean map, FrameworkCallback callback, Object context) { return null; }
            protected Class compileScript() { return null; }
            protected long[] getMetrics(Object source) { return null; }
            public void verify(String scriptText, boolean strict) { }
            protected Object[] getContext() { return null; }
            protected FrameworkCallback getFrameworkCallback() { return null; }
            protected Object getFrameworkContext() { return null; }
        };
        NamedScriptCommandLineExporter exporter = new NamedScriptCommandLineExporter();
        exporter.setScriptingService(new ScriptingService() {
            @Override
            public Script getScript(String scriptName) {
                return script;
            }
        });
        exporter.setSecurityService(new NitroSecurityService() {
            @Override
            public Set<SecRole> getCurrentRoles() {
                return Collections.singleton(new SecRole("Operators"));
            }
        });
        final ScriptAnnotationContainer noAnnotations = (ScriptAnnotationContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { ScriptAnnotationContainer.class }, (proxy, method, args) -> null);
        NamedScript named = (NamedScript) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { NamedScript.class },
                (proxy, method, args) -> "getAnnotationContainer".equals(method.getName()) ? noAnnotations
                        : "getArguments".equals(method.getName()) ? new ScriptArgument[0] : "hello");
        NamedScriptCommandBean command = new NamedScriptCommandBean(named, exporter);

        String printed = command.process(new GnuParser().parse(command.buildOptions(), new String[0]), null, null).getMessage();

        assertEquals("hello there", printed);
    }
}
