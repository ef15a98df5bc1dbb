package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.sl.jibx.FoglightConfiguration;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.security.NoSuchAlgorithmException;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.JiBXException;

public class MonitoringPolicyItem extends CartFileGeneratingItem
{
    private static final long serialVersionUID = -3775070953582636397L;
    
    private final byte[] mRawData;

    /**
     * Not supported; always throws, do not try to invoke.
     */
    public MonitoringPolicyItem()
    {
        throw new IllegalStateException("Empty MonitoringPolicyItems are not supported");
    }

    /**
     * CTOR
     *
     * @param mpDefinition monitoring policy to be represented as the item
     * @param itemFileName relative name of the item
     */
    public MonitoringPolicyItem(FoglightConfiguration mpDefinition, String itemFileName)
    {
        // The size passed here is 0; it is replaced by the real byte count once the descriptor has
        // been serialized.
        super(itemFileName, 0L,
              /* not used */ null,
              /* not used */ null, false);
        mRawData = buildDescriptor(mpDefinition);
        setSize(mRawData.length);
    }

    private static byte[] buildDescriptor(FoglightConfiguration mpDefinition)
    {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try
        {
            IBindingFactory bindingFactory = BindingDirectory.getFactory(mpDefinition.getClass());
            IMarshallingContext mctx = bindingFactory.createMarshallingContext();
            // The policy is written once as indented UTF-8 XML and held in memory, so the content,
            // the size and the hash all come from the same bytes.
            mctx.setIndent(4);
            mctx.marshalDocument(mpDefinition, "UTF-8", null, baos);
        }
        catch (JiBXException ex)
        {
            // This wraps the checked JiBX error in a runtime exception, because a constructor has
            // no way to report a checked cartridge error.
            throw new CartridgeRuntimeException("Monitoring Policy file cannot be generated. JiBX error: " +
                    ex.getMessage(), ex);
        }
        return baos.toByteArray();
    }

    @Override
	public InputStream inputStreamSource() throws FileNotFoundException
    {
        // Each call returns a new stream over the same array, so the data can be read any number
        // of times.
        return(new ByteArrayInputStream(mRawData));
    }

	/**
	 * Updates the hashcode using the source stream.
	 * @param algorithm name of the algorithm to use
	 * @throws NoSuchAlgorithmException if the specified algorithm cannot be found
	 * @throws IOException  if an error occurs on hashcode calculation
	 * 
	 */
	@Override
	public void updateHashcodeFromSource(String algorithm)
		throws NoSuchAlgorithmException, IOException
	{
		InputStream is = inputStreamSource();
		try {
			hash = CartridgeUtil.generateHashcode(is, algorithm);
		} finally {
			is.close();
		}
	}
}
