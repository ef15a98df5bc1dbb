/*
 * Converts Field objects to and from an XML element for JiBX, acting as a custom marshaller and
 * unmarshaller. marshal writes the element's name and dataType attributes, an attributes child
 * carrying the field's flag attributes and optional page hint, then prompt and paramdata child
 * elements. unmarshal reads that same layout back in the same order and builds a new Field. On
 * output, the data type code of the FieldData picks the dataType string; on input, the dataType
 * string picks which FieldData class is built. The namespace index, URI and element name come from
 * the constructor and are never changed afterwards.
 */
package com.raldaro.nitro.service.config.model.agent.fgl4;

import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.jibx.runtime.IAliasable;
import org.jibx.runtime.IMarshaller;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshaller;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class FieldMarshaller implements IMarshaller, IUnmarshaller, IAliasable
{
    /**
     * Namespace URI, used only when reading; writing uses mIndex instead.
     */
    private String mUri;

    /**
     * Namespace index passed to every tag and attribute write in marshal.
     */
    private int mIndex;

    /**
     * Element name that reading checks for and writing emits.
     */
    private String mName;

    /**
     * Defaults to no namespace, index 0 and an element named field.
     */
    public FieldMarshaller()
    {
        this(null, 0, "field");
    }

    /**
     * Constructor taking the namespace URI, index and element name, so a binding can alias this
     * marshaller to another element.
     */
    public FieldMarshaller(String uri, int index, String name)
    {
        mUri = uri;
        mIndex = index;
        mName = name;
    }

    /**
     * Reports no mapping name as an extension of this one.
     */
    public boolean isExtension(String mapName)
    {
        return false;
    }

    public void marshal(Object obj, IMarshallingContext mctx) throws JiBXException
    {
        // Rejects any object that is not a Field and any context that is not the concrete
        // MarshallingContext, because the helper calls below need that class.
        if (!(obj instanceof Field)) {
            throw new JiBXException("Invalid object type for marshaller");
        }
        if (!(mctx instanceof MarshallingContext)) {
            throw new JiBXException("Invalid object type for marshaller");
        }
        MarshallingContext ctx = (MarshallingContext) mctx;

        Field field = (Field) obj;
        // The name attribute is always written; the type attributes follow, with dataType UNKNOWN
        // when the field has no data.
        ctx.startTagAttributes(mIndex, mName).attribute(mIndex, sNameAttr, field.getName());

        // size is set only for codes 1 and 4, and selectionChoice only for codes 0, 5 and 6, so
        // the size and paramSelect attributes appear only for those types.
        String size = null;
        String selectionChoice = null;
        FieldData fieldData = field.getData();
        if (fieldData != null) {
            String dataType;
            // Maps each data type code to a dataType string; an IntegerFieldData reports 3 and is
            // written as dataType INT. Codes 1 and 4 both become STRING with a size, so on reading
            // both come back as StringFieldData. Any other code aborts the write.
            switch (fieldData.getFieldDataType())
                {
                    case 3 :
                        dataType = sIntegerType;
                        break;
                    case 0 :
                        selectionChoice = ((OptionFieldData) fieldData).getChosenOption();
                        dataType = sOptionType;
                        break;
                    case 6 :
                        selectionChoice = ((EnumFieldData) fieldData).getChosenSymbol();
                        dataType = sEnumType;
                        break;
                    case 4 :
                        size = Integer.toString(((SecondaryAspFieldData) field.getData()).getSize());
                        dataType = sStringType;
                        break;
                    case 5 :
                        selectionChoice = ((FunctionFieldData) fieldData).getKnownName();
                        dataType = sFunctionType;
                        break;
                    case 1 :
                        size = Integer.toString(((StringFieldData) field.getData()).getSize());
                        dataType = sStringType;
                        break;
                    case 2 :
                        // The integral flag picks BOOL over BOOLEAN, and unmarshal maps those back
                        // to true and false in the third BooleanFieldData argument.
                        dataType = (((BooleanFieldData) fieldData).isIntegral() ? sIntegralBooleanType : sBooleanType);
                        break;
                    case 7 :
                        dataType = sFloatType;
                        break;
                    default :
                        throw new JiBXException("Unable to marshal field dataType code: " + fieldData.getFieldDataType());

                }

            ctx.attribute(mIndex, sTypeAttr, dataType);
            if (size != null)
                ctx.attribute(mIndex, sSizeAttr, size);
            if (selectionChoice != null)
                ctx.attribute(mIndex, sParamSelectTag, selectionChoice);
        }
        else
            ctx.attribute(mIndex, sTypeAttr, sUnknownType);

        // Ends the start tag so child elements can follow.
        ctx.closeStartContent();

        // The attributes element carries only attributes and no content, so it is closed empty.
        // Names are written as the field holds them, but unmarshal picks up only those listed in
        // sAttributeNames.
        ctx.startTagAttributes(mIndex, sAttributesTag);
        List<FieldAttribute> fieldAttrs = field.getAttributes();
        if (fieldAttrs != null) {
            Iterator<FieldAttribute> i = fieldAttrs.iterator();
            while (i.hasNext()) {
                FieldAttribute attribute = i.next();
                ctx.attribute(mIndex, attribute.getName(), attribute.getValue());
            }
        }
        FieldGuiCardHint hint = field.getGuiCardHint();
        if (hint != null) {
            // The page hint becomes two attributes, with the line number as decimal text.
            ctx.attribute(mIndex, sPageTitleDirective, hint.getTitle());
            ctx.attribute(mIndex, sLineNumberDirective, Integer.toString(hint.getLineNumber()));
        }
        ctx.closeStartEmpty();

        // Prompt and paramdata are always written; a null value becomes a dot.
        marshalSimpleTag(ctx, sPromptTag, field.getPrompt(), "Prompt");

        // Function data stores its sharing name as the value, since its known name already went to
        // paramSelect. Every other type writes its toString, so an IntegerFieldData holding 3
        // gives 3.
        String dataValue = null;
        FieldData data = field.getData();
        if (data != null) {
            switch (data.getFieldDataType())
                {
                    case 5 :
                        dataValue = ((FunctionFieldData) data).getSharingName();
                        break;
                    default :
                        dataValue = data.toString();
                        break;
                }
        }
        marshalSimpleTag(ctx, sParamDataTag, dataValue, "Data Value");

        ctx.endTag(mIndex, mName);
    }

    /**
     * Writes one element with text content, writing a single dot for null content; unmarshal reads
     * that dot as empty for the boolean and integer types. An IOException from the write is
     * wrapped in a JiBXException that names typeMsg.
     */
    private void marshalSimpleTag(MarshallingContext ctx, String name, String content, String typeMsg) throws JiBXException
    {
        ctx.startTag(mIndex, name);
        try {
            if (content != null)
                ctx.writeContent(content);
            else
                ctx.writeContent(".");
        }
        catch (IOException ioe) {
            throw new JiBXException("Unable to write " + typeMsg, ioe);
        }
        ctx.endTag(mIndex, name);
    }

    public boolean isPresent(IUnmarshallingContext ctx) throws JiBXException
    {
        // True when the reader is at this instance's element name and URI.
        return ctx.isAt(mUri, mName);
    }

    /**
     * Reads what marshal writes, in the same order. The outer tag's attributes must be read before
     * parsePastStartTag moves beyond them; then come the attributes element, prompt, paramdata and
     * the end tag. The obj argument is ignored and a new Field is always built.
     */
    public Object unmarshal(Object obj, IUnmarshallingContext mctx) throws JiBXException
    {
        UnmarshallingContext ctx = (UnmarshallingContext) mctx;
        if (!ctx.isAt(mUri, mName))
            ctx.throwStartTagNameError(mUri, mName);

        // A missing name or dataType becomes an empty string; an empty dataType matches no type
        // and is rejected further down.
        String name = ctx.attributeText(mUri, sNameAttr, "");

        String dataType = ctx.attributeText(mUri, sTypeAttr, "");
        String selectionChoice = null;
        String size = null;
        if (dataType.equals(sStringType)) {
            // A STRING field with no size attribute gets 32.
            size = ctx.attributeText(mUri, sSizeAttr, "32");
        }
        if (dataType.equals(sOptionType) || dataType.equals(sFunctionType) || dataType.equals(sEnumType)) {
            // paramSelect is read only for the three types that marshal writes it for.
            selectionChoice = ctx.attributeText(mUri, sParamSelectTag, null);
        }

        ctx.parsePastStartTag(mUri, mName);

        if (!ctx.isAt(mUri, sAttributesTag))
            ctx.throwStartTagNameError(mUri, sAttributesTag);
        List<FieldAttribute> fieldAttrs = new LinkedList<FieldAttribute>();
        // Only the names in sAttributeNames are looked for, and each present one is added in that
        // list's order, not document order.
        for (String attributeName : sAttributeNames) {
            String attributeValue = ctx.attributeText(mUri, attributeName, null);
            if (attributeValue != null)
                fieldAttrs.add(new FieldAttribute(attributeName, attributeValue));
        }
        FieldGuiCardHint hint = null;
        String pageTitle = ctx.attributeText(mUri, sPageTitleDirective, null);
        String lineNumberStr = ctx.attributeText(mUri, sLineNumberDirective, null);
        Integer lineNumber = null;
        if (lineNumberStr != null) {
            lineNumber = Integer.parseInt(lineNumberStr);
            if (pageTitle == null)
                pageTitle = "";
        }
        else
            lineNumber = 0;
        if (pageTitle != null)
            hint = new FieldGuiCardHint(pageTitle, lineNumber);
        // Moves past the end of the attributes element, which has no content to read.
        ctx.parsePastEndTag(mUri, sAttributesTag);

        String prompt = ctx.parseElementText(mUri, sPromptTag);

        String paramdata = ctx.parseElementText(mUri, sParamDataTag);

        FieldData fieldData = null;
        // Whether this read is primary comes from state shared through UnmarshalContext; it is
        // passed as the meaningful-value flag to the boolean, integer, string and float
        // constructors.
        boolean isPrimary = UnmarshalContext.isPrimary();
        if (dataType.equals(sBooleanType)) {
            // Missing, empty or dot data counts as 0 and so gives false; only exactly 1 gives
            // true.
            if (paramdata == null || paramdata.equals("") || paramdata.equals("."))
                paramdata = "0";
            fieldData = new BooleanFieldData(paramdata.equals("1"), isPrimary, false);
        }
        else if (dataType.equals(sIntegralBooleanType)) {
            if (paramdata == null || paramdata.equals("") || paramdata.equals("."))
                paramdata = "0";
            fieldData = new BooleanFieldData(paramdata.equals("1"), isPrimary, true);
        }
        else if (dataType.equals(sIntegerType)) {
            // Missing, empty or dot data becomes 0; any other non-numeric text throws
            // NumberFormatException.
            if (paramdata == null || paramdata.equals("") || paramdata.equals("."))
                paramdata = "0";
            fieldData = new IntegerFieldData(Integer.parseInt(paramdata), isPrimary);
        }
        else if (dataType.equals(sOptionType)) {
            OptionFieldData optionFieldData = new OptionFieldData();
            optionFieldData.setByString(paramdata);
            optionFieldData.setChosenOption(selectionChoice);
            fieldData = optionFieldData;
        }
        else if (dataType.equals(sStringType)) {
            fieldData = new StringFieldData(paramdata, size == null ? 32 : Integer.parseInt(size), isPrimary);
        }
        else if (dataType.equals(sFunctionType)) {
            fieldData = new FunctionFieldData(paramdata, selectionChoice);
        }
        else if (dataType.equals(sFloatType)) {
            fieldData = new FloatFieldData(Float.parseFloat(paramdata), isPrimary);
        }
        else if (dataType.equals(sEnumType)) {
            // The enum's options come from setByString on the paramdata text. An enum with no
            // options is rejected, a missing or empty paramSelect takes the first option, and a
            // choice outside the list is rejected. With options A and B, no paramSelect selects A
            // and paramSelect C fails.
            EnumFieldData enumFieldData = new EnumFieldData();
            enumFieldData.setByString(paramdata);
            String enumVal = selectionChoice;
            List<String> values = enumFieldData.getOptions();
            if (values == null || values.isEmpty()) {
                throw new JiBXException("ENUM " + name + " does not define any values.");
            }
            if (enumVal == null || enumVal.length() == 0) {
                enumVal = values.get(0);
            }
            if (!values.contains(enumVal)) {
                throw new JiBXException("ENUM value '" + enumVal + "' is not valid in field " + name);
            }
            enumFieldData.setChosenSymbol(enumVal);
            fieldData = enumFieldData;
        }
        else if (dataType.equals(sUnknownType)) {
            // unknown fields carry no data
        }
        else {
            throw new JiBXException("Unable to marshal field dataType: " + dataType);
        }
        // Moves past the field's end tag before the result is built.
        ctx.parsePastEndTag(mUri, mName);
        Field field = new Field(name, fieldAttrs, prompt, fieldData, hint);
        return field;
    }

    private static final String sNameAttr = "name";

    private static final String sTypeAttr = "dataType";

    private static final String sSizeAttr = "size";

    private static final String sAttributesTag = "attributes";

    private static final String sPromptTag = "prompt";

    private static final String sParamDataTag = "paramdata";

    private static final String sParamSelectTag = "paramSelect";

    /**
     * dataType strings shared by both directions; BOOL marks an integral boolean and BOOLEAN a
     * plain one.
     */
    private static final String sBooleanType = "BOOLEAN";

    private static final String sIntegralBooleanType = "BOOL";

    private static final String sIntegerType = "INT";

    private static final String sOptionType = "OPTION";

    private static final String sStringType = "STRING";

    private static final String sFunctionType = "FUNCTION";

    private static final String sUnknownType = "UNKNOWN";

    private static final String sFloatType = "FLOAT";

    private static final String sEnumType = "ENUM";

    /**
     * The only attribute names unmarshal looks for inside the attributes element.
     */
    private static final String sAttributeNames[] = new String[] {"NoAttributes", "NoChange", "MustEnter", "GtEqualZero", "LtEqualZero", "NotEqualZero", "Hidden", "List", "Array", "Encrypted", "EqualZero"
    };

    private static final String sPageTitleDirective = "PageTitle";

    private static final String sLineNumberDirective = "PageLineNbr";

}
