/*
 * Converts between stored Foglight4-XML text and ConfigVariable trees for the SPI adapter type.
 * Encoding reads the table's meta information to pick the primary or secondary specializer. It
 * marshals the result with the JiBX binding found through Asp and stores the indented UTF-8 XML on
 * the persistable model. Decoding puts the agent type and adapter into UnmarshalContext and
 * unmarshals the stored text. It asks the root for its ConfigVariable, then calls
 * UnmarshalContext.gc. JiBX failures are rethrown inside a RuntimeException.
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

public class Fgl4ConfigTransformer extends AbstractAgentConfigTransformerService {
    public static final String sFgl4XMLEncoding = "Foglight4-XML";
    public static final String sFgl4AdapterType = "SPI";

    public void encodeConfigVariableAndStore(PersistableConfigModel persistableConfigModel, ConfigVariable configVariable) {
        ConfigModelObject rootObj;
        // The variable must be a ConfigTable with non-null meta information; only "PrimaryAsp" and
        // "SecondaryAsp" are accepted.
        String metaInformation = ((ConfigTable)configVariable).getMetaInformation();
        if (metaInformation.equals("PrimaryAsp"))
            rootObj = PrimaryAspSpecializer.getInstance().specialize(configVariable);
        else if (metaInformation.equals("SecondaryAsp"))
            rootObj = SecondaryAspSpecializer.getInstance().specialize(persistableConfigModel.getSharingName(), persistableConfigModel.getKnownName(), configVariable);
        else
            throw new RuntimeException("Unknown Fgl4 Asp type: \"" + metaInformation + '"');
        try {
            IBindingFactory bfact = BindingDirectory.getFactory(Asp.class);
            IMarshallingContext mctx = bfact.createMarshallingContext();
            mctx.setIndent(2);
            StringWriter writer = new StringWriter();
            // The marshalled document is written into an in-memory writer, and its text becomes
            // the model's encoded data.
            mctx.marshalDocument(rootObj, "UTF-8", null, writer);
            persistableConfigModel.setEncodedData(writer.toString());
        }
        catch (JiBXException je) { throw new RuntimeException(je); }
    }

    public ConfigVariable getDecodedConfigVariable(PersistableConfigModel persistableConfigModel) {
        // Agent type and adapter are set in the static context before unmarshalling starts, so
        // they are in place while the document is read.
        UnmarshalContext.setAgentType(persistableConfigModel.getAgentType());
        UnmarshalContext.setAdapter(persistableConfigModel.getAdapterName());
        ConfigVariable var = getSpecializedRoot(persistableConfigModel, persistableConfigModel.getEncodedData()).emitConfigVariable();
        UnmarshalContext.gc();
        return var;
    }

    public String getEncodingSystem() {
        return sFgl4XMLEncoding;
    }

    public String getAdapterType() {
        return sFgl4AdapterType;
    }

    public ConfigModelObject getSpecializedRoot(PersistableConfigModel persistableConfigModel, String encodedText) {
        try {
            IBindingFactory bfact = BindingDirectory.getFactory(Asp.class);
            IUnmarshallingContext unmctx = bfact.createUnmarshallingContext();
            // The document's root object must be a ConfigModelObject, or the cast fails.
            return (ConfigModelObject)unmctx.unmarshalDocument(new StringReader(encodedText));
        }
        catch (JiBXException je) { throw new RuntimeException(je); }
    }
}
