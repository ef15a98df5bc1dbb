package com.raldaro.nitro.service.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.XMLExportException;
import com.raldaro.nitro.service.sl.jibx.FoglightConfiguration;
import com.raldaro.nitro.upgrade.UpgradeException;
import com.raldaro.nitro.upgrade.policy.MonitoringPolicyUpgradeManager;
import com.raldaro.nitro.util.UTF8EscaperIgnoreIllegalChar;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

/**
 * Utility class to unmarshal and marshal monitoring policy XML documents.
 */
public abstract class MonitoringPolicyUtils
{
    private static final LogCategory CAT = LogCategory.getInstance(MonitoringPolicyUtils.class);
    private static final int OUTPUT_INDENT = 4;
    private static final String LATEST_VERSION = "1.0.4.0";
    public static final String DEFAULT_ENCODING = "UTF-8";

    private static final MonitoringPolicyUpgradeManager sUpgrade = new MonitoringPolicyUpgradeManager();


    /**
     * Unmarshal a monitoring policy configuration from an XML document.  The 
     * document is first upgraded to the latest version.
     * 
     * @param in The input stream to read the XML document from.
     * @return A FoglightConfiguration object reconstructed from the input
     *      stream.
     * @throws JiBXException if there is an error occurred while reading the 
     *      input stream.
     */
    public static FoglightConfiguration unmarshalConfig(InputStream in)
        throws JiBXException, UpgradeException
    {
        IBindingFactory bfact = BindingDirectory
                .getFactory(FoglightConfiguration.class);
        IUnmarshallingContext uctx = bfact.createUnmarshallingContext();

        // The stream is upgraded before binding, so the binding only ever sees documents in the
        // latest format.
        return (FoglightConfiguration) uctx.unmarshalDocument(
                sUpgrade.upgradeToLatestVersion(in), null);
    }
    
    
    /**
     * Marshal a monitoring policy configuration to an output stream.
     * 
     * @param config The monitoring policy configuration.
     * @param out The output stream to write to.
     * @throws XMLExportException If an error occurred while marshalling
     *      the configuration.
     */
    public static void marshalConfig(FoglightConfiguration config, OutputStream out) throws XMLExportException
    {
        try
        {
            IBindingFactory bfact = BindingDirectory
                    .getFactory(FoglightConfiguration.class);
            IMarshallingContext mctx = bfact.createMarshallingContext();
            mctx.setIndent(OUTPUT_INDENT);
    
            // update version to latest
            config.setVersion(LATEST_VERSION);
            // The writer charset must match DEFAULT_ENCODING, which is declared in the XML header
            // below. The escaper skips characters that XML cannot represent instead of failing.
            mctx.setOutput(new OutputStreamWriter(out, StandardCharsets.UTF_8), 
                    UTF8EscaperIgnoreIllegalChar.getInstance());
            mctx.marshalDocument(config, DEFAULT_ENCODING, null);
        }
        catch (JiBXException jibxe)
        {
            CAT.errorUnexpected(jibxe.getMessage(),jibxe);
            // The JiBX failure is logged here and also wrapped for the caller. Handlers should not
            // log it again.
            throw new XMLExportException("XML export failed: "
                    + jibxe.getMessage(), jibxe);
        }
    }
    

}
