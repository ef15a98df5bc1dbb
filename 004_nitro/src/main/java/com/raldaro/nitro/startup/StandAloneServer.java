/*
 * Starts the management server on its own: main sets a default MBean server builder property,
 * configures the common logging framework from the config directory, then Log4J, then runs the
 * startup config loader and builds a Spring context from one classpath resource. Logging is
 * configured first so that the later steps can already log. A shutdown hook closes the context and
 * only then the log manager.
 */
package com.raldaro.nitro.startup;

import com.raldaro.common.config.Config;
import com.raldaro.common.log.LogLevel;
import com.raldaro.common.log.LogManager;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;
import org.jboss.logging.util.LoggerStream;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

public class StandAloneServer {

    private static final String LOG_FILE_NAME_PREFIX = "ManagementServer";
    
    private static final File LOG_CONFIG_FILE = new File(ServerHome.getFile("config"), 
        "log.config");
    
    public static void main(String[] args) {
        
        setSystemProperties();
        configureQuestLogging();
        configureLog4J();
        
        StartupConfigLoader configLoader = new StartupConfigLoader();
        configLoader.init();
        
        String[] resources = new String[] {
            "com/raldaro/nitro/service/standalone-beanref.ctx.xml"
        };
        
        ApplicationContext ac = new ClassPathXmlApplicationContext(resources);
        ac.getDisplayName();
        // Closing the context when the JVM exits stops its services; the log manager is shut down
        // after them (as FoglightServer.shutdown does), so their stop messages reach the log file.
        final ConfigurableApplicationContext context = (ConfigurableApplicationContext) ac;
        Runtime.getRuntime().addShutdownHook(new Thread("StandAloneServer Shutdown") {
            public void run() {
                context.close();
                LogManager.getInstance().shutdown();
            }
        });
    }

    private static void setSystemProperties() {
        setDefaultSystemProperty(
            "javax.management.builder.initial", "org.jboss.mx.server.MBeanServerBuilderImpl");
    }
    
    private static void setDefaultSystemProperty(String property, String value) {
        // A value already given, for example with -D on the command line, takes precedence over
        // the default.
        if (System.getProperty(property) == null) {
            System.setProperty(property, value);
        }
    }

    private static void configureQuestLogging() {

        Config config;
        try {
            config = new Config(LOG_FILE_NAME_PREFIX, LOG_CONFIG_FILE);
        } catch (Exception e) {
            // Wraps any failure to read the log configuration so that main stops before Log4J or
            // the Spring context are set up.
            throw new RuntimeException(e);
        }
        
        // The MONITOR target counts the messages by level for LogMonitor, as the JBoss start adds it.
        LogManager.getInstance().configure(LOG_FILE_NAME_PREFIX, config, new MonitoringLogTarget(LogLevel.INFO));
        // Turned off so that the log manager stays open until the shutdown hook has closed the
        // context.
        LogManager.getInstance().setAutomaticShutdown(false);
    }

    private static void configureLog4J() {
        try {
            // The Log4J file is resolved under the server home, relative to the
            // server/default/conf directory.
            DOMConfigurator.configure(
                ServerHome.getFile("server/default/conf/log4j.xml").toURI().toURL());
            
        } catch (Exception ex) {
            throw new RuntimeException("Failed to configure Log4J", ex);
        }

        // Route STDOUT, STDERR to Log4J      
        Logger logger = Logger.getLogger("STDOUT");
        // The console stream is captured before setOut so the LoggerStream is built around the
        // original stream rather than its own replacement.
        PrintStream out = System.out;
        System.setOut(new LoggerStream(logger, Level.INFO, out));
        
        logger = Logger.getLogger("STDERR");
        PrintStream err = System.err;
        // Output written to stderr is logged at ERROR level, while stdout goes out at INFO.
        System.setErr(new LoggerStream(logger, Level.ERROR, err));
    }
}
