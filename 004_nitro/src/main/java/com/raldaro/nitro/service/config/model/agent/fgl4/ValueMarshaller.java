/*
 * Turns a Value into a single element carrying a name attribute and its text, and reads it back.
 * Reading picks the Value subclass from the Field of the same name in the Structure returned by
 * UnmarshalContext.getStructure(). That structure must therefore hold a matching field before a
 * value is read, or unmarshal throws.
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

public class ValueMarshaller implements IMarshaller,IUnmarshaller,IAliasable {
	private static final String	sValueTag	= "value";
	private static final String	sNameAttr	= "name";

	private String	mUri;
	private int		mIndex;
	private String	mName;

	/*
	 * Public methods
	 */

	public ValueMarshaller() {
		// The default form reads and writes an element named value, with namespace index 0 and no
		// URI.
		this(null, 0, sValueTag);
	}

	public ValueMarshaller(String uri, int index, String name) {
		mUri = uri;
		mIndex = index;
		mName = name;
	}

	/*
	 * IMarshaller methods
	 */

	@Override
	public boolean isExtension(int index) {
		return false;
	}

	@Override
	public void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
		if (!(obj instanceof Value)) {
			throw new JiBXException("Invalid object type for marshaller: " + obj.getClass().toString());
		}
		if (!(ictx instanceof MarshallingContext)) {
			throw new JiBXException("Invalid object type for marshaller");
		}

		MarshallingContext ctx = (MarshallingContext) ictx;
		Value value = (Value) obj;

		// Writes, for example, <value name="port">8080</value>; a null toString result leaves the
		// element without content.
		ctx.startTagAttributes(mIndex, mName).attribute(mIndex, sNameAttr, value.getName()).closeStartContent();
		String valueStr = value.toString();
		if (valueStr != null) {
			try {
				ctx.writeContent(valueStr);
			} catch (IOException ioe) {
				throw new JiBXException("Unable to write value: " + valueStr, ioe);
			}
		}
		ctx.endTag(mIndex, mName);
	}

	/*
	 * IUnmarshaller methods
	 */

	@Override
	public boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
		return ctx.isAt(mUri, mName);
	}

	@Override
	public Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
		UnmarshallingContext ctx = (UnmarshallingContext) ictx;
		Value result;
		if (!ctx.isAt(mUri, mName)) {
			ctx.throwStartTagNameError(mUri, mName);
		}

		// The name attribute decides everything below. The first field in the structure whose name
		// equals it is used, and a name with no such field, including a missing attribute, raises
		// JiBXException.
		String name = ctx.attributeText(mUri, sNameAttr);
		//Now we determine the type of this value from the definition of the available values
		Field field = null;
		List<Field> fields = UnmarshalContext.getStructure().getFields();
		if(fields != null) {
			for (Field cfield : fields) {
				if (cfield.getName().equals(name)) {
					field = cfield;
					break;
				}
			}
		}

		if(field == null) {
			throw new JiBXException("Could not find valid field for value named: " + name);
		}

		ctx.parsePastStartTag(mUri, mName);
		String valueStr = ctx.parseContentText(mUri, mName);

		// type codes: 0 option, 1 string, 2 boolean, 3 integer, 5 function, 6 enum, 7 float
		switch (field.getData().getFieldDataType()) {
		case 6:
			List<String> values = ((EnumFieldData) field.getData()).getOptions();
			// Empty or missing text picks the first option, so options [LOW, HIGH] turn an empty
			// element into LOW, and an empty option list gives the empty string. Non-empty text
			// outside the list is rejected.
			if (valueStr == null || valueStr.length() == 0) {
				// there's no value, so set it to the first value in
				// this enum file
				valueStr = values.isEmpty() ? "" : values.get(0);
			} else {
				if (!values.contains(valueStr)) {
					throw new JiBXException("ENUM value: " + valueStr + " is not valid");
				}
			}

			result = new EnumValue(name, valueStr, field);
			break;
		case 1:
			result = new StringValue(name, valueStr, field);
			break;
		case 7:
			// Text that is not a number makes parseFloat or parseInt throw NumberFormatException
			// rather than JiBXException.
			result = new FloatValue(name, Float.parseFloat(valueStr), field);
			break;
		case 3:
			result = new IntegerValue(name, Integer.parseInt(valueStr), field);
			break;
		case 2:
			// 0 means false; everything else means true, except for the string
			// "false", which we'll also treat as false
			boolean booleanValue = valueStr.equals("0") ? false : !valueStr.trim().toLowerCase(Locale.ENGLISH)
			        .equals("false");
			result = new BooleanValue(name, booleanValue, field, ((BooleanFieldData) field.getData()).isIntegral());
			break;
		case 0:
			List<String> options = ((OptionFieldData) field.getData()).getOptions();
			// Follows the same empty-text and membership rules as the enum case, using the option
			// list from OptionFieldData.
			if (valueStr == null || valueStr.length() == 0) {
				// there's no value, so set it to the first available option
				valueStr = options.isEmpty() ? "" : options.get(0);
			} else {
				if (!options.contains(valueStr)) {
					throw new JiBXException("OPTION: " + valueStr + " is not valid");
				}
			}
			result = new OptionValue(name, valueStr, field);
			break;
		case 5:
			result = new FunctionValue(name, valueStr, field);
			break;
		default:
			// Any type code not handled above, such as 4, ends here.
			throw new JiBXException("Unable to marshal value (type code " + field.getData().getFieldDataType() + ')');
		}

		return result;
	}

}
