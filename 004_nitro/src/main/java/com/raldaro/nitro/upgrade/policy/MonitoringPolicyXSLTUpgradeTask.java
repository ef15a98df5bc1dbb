/*
 * Upgrades a monitoring policy DOM by running it through an XSL stylesheet loaded from the
 * classpath. The transformed bytes are then parsed into a new Document, which replaces the one
 * held by the step context. The stylesheet path comes from setXsl and must be set before execute
 * runs. Every checked failure from loading, transforming or parsing is wrapped in
 * UpgradeException.
 */
package com.raldaro.nitro.upgrade.policy;

import com.raldaro.nitro.upgrade.UpgradeException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.springframework.core.io.ClassPathResource;
import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Transfers a MonitoringPolicy from
 * one version to another via a XSLT.
 */
public class MonitoringPolicyXSLTUpgradeTask extends MonitoringPolicyUpgradeTask {
    /**
     * Classpath location of the stylesheet; it is read on each execute, so it can change between
     * runs.
     */
    private String mXSL;

    public void execute(MonitoringPolicyUpgradeStepContext context) throws UpgradeException {
        TransformerFactory tFactory = TransformerFactory.newInstance();
        try {
            ClassPathResource XSLResource = new ClassPathResource(mXSL);
            // The transformer is built per call, so the stylesheet is reread from the classpath on
            // every execute.
            Transformer transformer
                    = tFactory.newTransformer(new StreamSource(XSLResource.getInputStream()));
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            // Output goes to an in-memory byte buffer rather than straight into a DOM, and is then
            // reparsed below.
            transformer.transform(new DOMSource(context.getMonitoringPolicy()), new StreamResult(out));

            // Update the system to contain the new monitoring policy.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder = factory.newDocumentBuilder();
            Document document = builder.parse(new ByteArrayInputStream(out.toByteArray()));

            // The context is updated only after the parse succeeds, so when an UpgradeException is
            // thrown it still holds the old policy.
            context.setMonitoringPolicy(document);
        } catch (TransformerConfigurationException e) {
            throw new UpgradeException(e);
        } catch (IOException e) {
            throw new UpgradeException(e);
        } catch (TransformerException e) {
            throw new UpgradeException(e);
        } catch (ParserConfigurationException e) {
            throw new UpgradeException(e);
        } catch (SAXException e) {
            throw new UpgradeException(e);
        }
    }

    public String getXsl() {
        return mXSL;
    }

    public void setXsl(String xsl) {
        mXSL = xsl;
    }
}
