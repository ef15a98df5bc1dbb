package com.raldaro.nitro.migration.dumper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.raldaro.nitro.migration.StandInInstall;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.Test;
import org.w3c.dom.Document;

/**
 * Runs the dumper's main, as bin/tool does, over the stand-in installation of the previous
 * generation in MariaDB, with the shipped settings (home/config, in a copy): the dump holds its
 * DCM with ASP, schema, rules and registry, its hosts, agent, server and reports, and the diff and
 * report name what differs from the shipped baseline.
 */
public class Foglight4DumperTest {

    @Test
    public void dumpsTheOlderInstallAndItsDifferencesFromTheBaseline() throws Exception {
        Path home = Files.createTempDirectory("nitro-home");
        copy(Paths.get("..", "home", "config"), home.resolve("config"));
        System.setProperty("quest.home", home.toString());
        StandInInstall.load();
        Path dump = home.resolve("dump.xml");
        Path report = home.resolve("report.html");

        Foglight4Dumper.main(new String[] { "-o", dump.toString(), "-e", report.toString() });

        Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dump.toFile());
        XPath xpath = XPathFactory.newInstance().newXPath();
        assertEquals("3", xpath.evaluate("count(/Foglight4/Dcm[@name='HostMonitor']/rules/rule)", doc));
        assertEquals("busy > 70 && busy <= 85", xpath.evaluate(
            "/Foglight4/Dcm/rules/rule[@name='CpuBusy']/condition[@name='Warning']/statement", doc));
        assertEquals("ops@example.com", xpath.evaluate(
            "/Foglight4/Dcm/rules/rule[@name='CpuBusy']/condition[@name='Fatal']/actions/action[@name='mail1']", doc));
        assertEquals("95", xpath.evaluate(
            "/Foglight4/Dcm/asps/asp[@name='primary']/structure/field[@name='CpuLimit']/paramdata", doc));
        assertEquals("1", xpath.evaluate("count(/Foglight4/Dcm/tables/table[@name='cpu']/fields/field[@name='busy'])", doc));
        assertEquals("90", xpath.evaluate(
            "/Foglight4/Agent[@name='HostMonitor@alpha']/asps/asp/structure/field[@name='CpuLimit']/paramdata", doc));
        assertEquals("central", xpath.evaluate("/Foglight4/Server/@HostName", doc));
        assertEquals("2", xpath.evaluate("count(/Foglight4/host)", doc));
        assertEquals("90", xpath.evaluate("/Foglight4/registry//Host[@name='alpha']/entry[@name='CpuLimit']/value", doc));
        assertEquals("2", xpath.evaluate("count(/Foglight4/registry/list[@name='Operators']/value)", doc));
        assertEquals("Weekly hosts", xpath.evaluate("/Foglight4/user-reports/user-report/@name", doc));
        assertEquals("SwapHigh", xpath.evaluate("/Foglight4/mig-diff/Dcm[@diffCategory='rules']/diff-removed/rule/@name", doc));
        assertEquals("AgentDown", xpath.evaluate("/Foglight4/mig-diff/Dcm[@diffCategory='rules']/diff-added/rule/@name", doc));
        assertTrue(new String(Files.readAllBytes(report), StandardCharsets.UTF_8).contains("SwapHigh"));
    }

    private static void copy(Path from, Path to) throws Exception {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    target.toFile().mkdirs();
                } else {
                    Files.copy(file, target);
                }
            }
        }
    }
}
