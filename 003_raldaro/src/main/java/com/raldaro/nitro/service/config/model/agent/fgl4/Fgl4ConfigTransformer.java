/*
 * Encodes a ConfigTable into Foglight4 XML and decodes it back. On encode, the table's meta
 * information picks a primary or secondary ASP specializer, and the resulting object is marshalled
 * through the JiBX binding for Asp into the model's encoded data. On decode, agent type and
 * namespace go into UnmarshalContext, and the XML is unmarshalled to a ConfigModelObject. That
 * object emits the ConfigVariable, and UnmarshalContext.gc is called afterwards.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import com.raldaro.nitro.service.config.model.agent.AbstractAgentConfigTransformerService;
import com.raldaro.nitro.service.config.model.agent.fgl4.specializer.PrimaryAspSpecializer;
import com.raldaro.nitro.service.config.model.agent.fgl4.specializer.SecondaryAspSpecializer;
import com.raldaro.nitro.service.config.model.common.ConfigModelObject;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.config.model.common.variables.ConfigTable;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.io.StringReader;
import java.io.StringWriter;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

public class Fgl4ConfigTransformer extends AbstractAgentConfigTransformerService
{

    public static final String sFgl4XMLEncoding = "Foglight4-XML"; //$NON-NLS-1$
    public static final String sFgl4AdapterType = "SPI"; //$NON-NLS-1$

    public void encodeConfigVariableAndStore (PersistableConfigModel persistableConfigModel,
                                              ConfigVariable configVariable)
    {
        final ConfigModelObject rootObj;
        // The cast requires a ConfigTable, and a null meta information string throws
        // NullPointerException on the equals call.
        final String metaInformation = ((ConfigTable) configVariable).getMetaInformation();

        if (metaInformation.equals("PrimaryAsp")) {
            rootObj = PrimaryAspSpecializer.getInstance().specialize(configVariable);
        }
        else if (metaInformation.equals("SecondaryAsp")) {
        	// Only secondary ASPs take the model's sharing name and known name; the primary
        	// specializer works from the variable alone.
        	rootObj = SecondaryAspSpecializer.getInstance().specialize(persistableConfigModel.getSharingName(),
                                                                       persistableConfigModel.getKnownName(),
                                                                       configVariable);
        }
        else {
            // Any meta information other than exactly "PrimaryAsp" or "SecondaryAsp" is rejected
            // before any encoded data is written.
            throw new RuntimeException("Unknown Fgl4 Asp type: \"" + metaInformation + '\"'); //$NON-NLS-1$
        }

        try {
            final IBindingFactory bfact = BindingDirectory.getFactory(Asp.class);
            final IMarshallingContext mctx = bfact.createMarshallingContext();
            // Uses two-space indentation, and the document is written as UTF-8 with no standalone
            // declaration.
            mctx.setIndent(2);
            final StringWriter writer = new StringWriter();
            mctx.marshalDocument(rootObj, "UTF-8", null, writer);
            persistableConfigModel.setEncodedData(writer.toString());
        }
        catch (JiBXException je) {
            // JiBX failures become unchecked exceptions, and since setEncodedData runs only after
            // marshalling finishes, the previous encoded data stays untouched.
            throw new RuntimeException(je);
        }
    }

    public ConfigVariable getDecodedConfigVariable (PersistableConfigModel persistableConfigModel)
    {
        // The context must be filled before getSpecializedRoot runs the unmarshallers, and gc runs
        // only after the variable has been emitted.
        UnmarshalContext.setAgentType(persistableConfigModel.getAgentType());
        UnmarshalContext.setAdapter(persistableConfigModel.getNamespace());
        final ConfigVariable var = getSpecializedRoot(persistableConfigModel, persistableConfigModel.getEncodedData())
        		.emitConfigVariable(persistableConfigModel.getConfigService());
        UnmarshalContext.gc();
        return var;
    }

    public String getEncodingSystem ()
    {
        return sFgl4XMLEncoding;
    }

    public String getAdapterType ()
    {
        return sFgl4AdapterType;
    }

    public ConfigModelObject getSpecializedRoot(final PersistableConfigModel persistableConfigModel,
												final String encodedText) {
        try {
            final IBindingFactory bfact = BindingDirectory.getFactory(Asp.class);
            final IUnmarshallingContext unmctx = bfact.createUnmarshallingContext();
        
            // The root element decides the returned type, and the cast requires it to be a
            // ConfigModelObject.
            final ConfigModelObject obj = (ConfigModelObject) unmctx.unmarshalDocument(new StringReader(encodedText));
        		
            return obj;
        }
        catch (JiBXException je) {
            throw new RuntimeException(je);
        }   
    }
}
