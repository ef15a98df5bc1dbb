/*
 * Reads and writes single value elements for JiBX. marshal writes a tag with a name attribute and
 * the value's toString as its text. unmarshal turns such an element back into a typed Value: it
 * finds the Field with the same name in the Structure held for the current thread by
 * UnmarshalContext, then switches on that field's data type code. Option and enum texts are
 * checked against the field's allowed list, and numeric texts are parsed.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.jibx.runtime.IAliasable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * This class is used by JiBX during unmarshalling to generate Value objects for
 * a row.
 */
public class ValueMarshaller implements IMarshaller, IUnmarshaller, IAliasable
{

    private static final String sValueTag = "value";
    private static final String sNameAttr = "name";

    /**
     * Namespace URI used to match elements when reading; the default constructor leaves it null
     * and uses index 0 with the tag "value".
     */
    private String mUri;
    /**
     * Namespace index used when writing tags and the name attribute.
     */
    private int mIndex;
    private String mName;

    public ValueMarshaller()
    {
        this(null, 0, sValueTag);
    }

    public ValueMarshaller(String uri, int index, String name)
    {
        this.mUri = uri;
        this.mIndex = index;
        this.mName = name;
    }

    @Override
    public boolean isExtension(String mapname)
    {
        return false;
    }

    public void marshal(Object obj, IMarshallingContext ictx) throws JiBXException
    {
        if (!(obj instanceof Value))
        {
            throw new JiBXException("Invalid object type for marshaller: " + obj.getClass().toString());
        }
        if (!(ictx instanceof MarshallingContext))
        {
            throw new JiBXException("Invalid object type for marshaller");
        }

        final MarshallingContext ctx = (MarshallingContext) ictx;
        final Value value = (Value) obj;

        // Writes the opening tag with its name attribute and closes the start tag so text content
        // can follow.
        ctx.startTagAttributes(this.mIndex, this.mName).attribute(this.mIndex, sNameAttr, value.getName()).closeStartContent();

        String valueStr = value.toString();
        // With null text the element is written empty, for example <value name="x"></value>.
        if (valueStr != null)
        {
            try
            {
                ctx.writeContent(valueStr);
            }
            catch (IOException ioe)
            {
                throw new JiBXException("Unable to write value: " + valueStr, ioe);
            }
        }

        ctx.endTag(this.mIndex, this.mName);
    }

    public boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        return ctx.isAt(this.mUri, this.mName);
    }

    public Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException
    {
        UnmarshallingContext ctx = (UnmarshallingContext) ictx;
        if (!ctx.isAt(this.mUri, this.mName))
        {
            ctx.throwStartTagNameError(this.mUri, this.mName);
        }

        // The name attribute is the key used to find the matching field in the structure.
        String name = ctx.attributeText(this.mUri, sNameAttr);
        Field field = null;
        // The structure must already be set through UnmarshalContext.setStructure on this thread.
        List<Field> fields = UnmarshalContext.getStructure().getFields();
        if (fields != null)
        {
            // A linear scan where the first equal name wins, so with duplicate field names the
            // earliest one is used.
            for (Field realField : fields)
            {
                if (realField.getName().equals(name))
                {
                    field = realField;
                    break;
                }
            }
        }
        // A name with no matching field fails the whole unmarshal.
        if (field == null)
            throw new JiBXException("Could not find valid field for value named: " + name);
        // The start tag has to be passed before the text content can be read.
        ctx.parsePastStartTag(this.mUri, this.mName);

        Value val = null;
        // reads the text content and moves past the end tag
        String valueStr = ctx.parseContentText(this.mUri, this.mName);
        switch (field.getData().getFieldDataType())
        {
        case 2: // boolean
            // "0", "false" and " False " give false; "1", "yes" and empty text give true.
            boolean boolValue = !valueStr.equals("0") && !valueStr.trim().toLowerCase(Locale.ENGLISH).equals("false");
            val = new BooleanValue(name, boolValue, field, ((BooleanFieldData) field.getData()).isIntegral());
            break;
        case 6: // enum
            List<String> options = ((EnumFieldData) field.getData()).getOptions();
            // Empty text takes the first option: with options [A, B] the value becomes "A", and
            // with no options it becomes "".
            if (valueStr == null || valueStr.length() == 0)
            {
                valueStr = (options.isEmpty()) ? "" : options.get(0);
            }
            else
            {
                // Non-empty text must match an option exactly, including case.
                if (!options.contains(valueStr))
                    throw new JiBXException("ENUM value: " + valueStr + " is not valid");
            }
            val = new EnumValue(name, valueStr, field);
            break;
        case 7: // float
            // Text that is not a number throws Float.parseFloat's NumberFormatException, not a
            // JiBXException.
            float floatValue = Float.parseFloat(valueStr);
            val = new FloatValue(name, floatValue, field);
            break;
        case 5: // function
            // Values for fields of this type are the name of a function
            val = new FunctionValue(name, valueStr, field);
            break;
        case 3: // integer
            // Integer.parseInt accepts no surrounding spaces, so " 5" throws
            // NumberFormatException.
            int intValue = Integer.parseInt(valueStr);
            val = new IntegerValue(name, intValue, field);
            break;
        case 0: // option
            // Uses the same defaulting and validation rule as the enum case, with the options from
            // OptionFieldData.
            List<String> optionData = ((OptionFieldData) field.getData()).getOptions();
            if (valueStr == null || valueStr.length() == 0)
            {
                valueStr = (optionData.isEmpty()) ? "" : optionData.get(0);
            }
            else
            {
                if (!optionData.contains(valueStr))
                    throw new JiBXException("OPTION: " + valueStr + " is not valid");
            }
            val = new OptionValue(name, valueStr, field);
            break;
        case 1: // string
            // The text is kept as is, with no check against the field's size.
            val = new StringValue(name, valueStr, field);
            break;
        default:
            // Codes with no case above, such as 4, are rejected.
            throw new JiBXException("Unable to marshal value (type code " + field.getData().getFieldDataType() + ')');
        }
        return val;
    }

}
