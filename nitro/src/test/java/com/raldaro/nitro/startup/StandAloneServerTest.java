package com.raldaro.nitro.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.service.NitrogenService;
import com.raldaro.nitro.service.spring.SpringBootstrapLocator;

import java.io.IOException;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.junit.Test;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;

/**
 * Starts the management server the way bin/server does (the shipped home/ settings, in a copy),
 * checks that every service that services.ctx.xml declares (its nitro:service entries and its JBoss
 * services) is registered and started in the "jboss" MBean server, then closes the server and
 * checks that the services are gone.
 */
public class StandAloneServerTest {

    @Test
    public void serverStartsItsDeclaredServicesAndStopsThem() throws Exception {
        MBeanServer server = startServer();
        Set<String> declared = declaredServices();
        assertFalse(declared.isEmpty());
        ApplicationContext services = (ApplicationContext) SpringBootstrapLocator.getContext().getBean("servicesContext");
        for (Object service : services.getBeansOfType(NitrogenService.class).values()) {
            declared.add(((NitrogenService) service).getServiceName().toString());
        }
        for (String name : declared) {
            ObjectName on = new ObjectName(name);
            assertTrue(name + " is registered", server.isRegistered(on));
            assertEquals(name + " is started", 3, ((Number) server.getAttribute(on, "State")).intValue());
        }

        ((ConfigurableApplicationContext) SpringBootstrapLocator.getContext()).close();
        for (String name : declared) {
            assertFalse(name + " is unregistered", server.isRegistered(new ObjectName(name)));
        }
    }

    /**
     * Starts the server in this JVM with a copy of the shipped home/ settings, as bin/server sets
     * them (so on a new database), and returns the "jboss" MBean server its services are registered in.
     */
    public static MBeanServer startServer() throws Exception {
        Path home = Files.createTempDirectory("nitro-home");
        copy(Paths.get("..", "home", "config"), home.resolve("config"));
        copy(Paths.get("..", "home", "server", "default", "conf"), home.resolve("server/default/conf"));
        copy(Paths.get("..", "home", "scripts"), home.resolve("scripts"));
        copy(Paths.get("..", "home", "dtd"), home.resolve("dtd"));
        // The listeners (web container, RMI, web services) take free ports, not the shipped ones.
        Path config = home.resolve("config/server.config");
        String settings = new String(Files.readAllBytes(config), StandardCharsets.UTF_8);
        for (String key : new String[] { "foglight.http.port", "foglight.jndi.jnp.port" }) {
            settings = settings.replaceAll(Pattern.quote(key) + " = \"\\d+\"", key + " = \"" + freePort() + "\"");
        }
        Files.write(config, settings.getBytes(StandardCharsets.UTF_8));
        System.setProperty("foglight.ws.port", String.valueOf(freePort()));
        Files.createDirectories(home.resolve("server/default/data/wcf"));
        System.setProperty("jboss.home.dir", home.toString());
        System.setProperty("jboss.server.home.dir", home.resolve("server/default").toString());
        System.setProperty("jboss.server.base.dir", home.resolve("server").toString());
        System.setProperty("jboss.server.data.dir", home.resolve("server/default/data").toString());
        System.setProperty("quest.home", home.toString());
        System.setProperty("foglight.server.config", home.resolve("config/server.config").toString());

        PrintStream out = System.out, err = System.err;
        try {
            StandAloneServer.main(new String[0]);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }

        MBeanServer server = null;
        for (Object s : MBeanServerFactory.findMBeanServer(null)) {
            if ("jboss".equals(((MBeanServer) s).getDefaultDomain())) {
                server = (MBeanServer) s;
            }
        }
        return server;
    }

    /**
     * A free port below the ephemeral range, so that the server's own anonymous sockets (RMI
     * exports, outgoing connections) cannot take it between this check and the server's bind.
     */
    private static int freePort() throws IOException {
        while (true) {
            int port = 20000 + (int) (Math.random() * 12000);
            try (ServerSocket socket = new ServerSocket(port)) {
                return port;
            } catch (IOException inUse) {
                // try another
            }
        }
    }

    private static Set<String> declaredServices() throws IOException {
        String ctx = new String(Files.readAllBytes(
            Paths.get("..", "004_nitro/src/main/resources/com/raldaro/nitro/service/services.ctx.xml")),
            StandardCharsets.UTF_8);
        Set<String> names = new TreeSet<String>();
        Matcher m = Pattern.compile("<nitro:service [^>]*object-name=\"([^\"]+)\"").matcher(ctx);
        while (m.find()) {
            names.add(m.group(1));
        }
        return names;
    }

    private static void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    target.toFile().mkdirs();
                } else {
                    Files.copy(p, target);
                }
            }
        }
    }
}
