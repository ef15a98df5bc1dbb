/*
 * Converts Field objects to and from an XML element, named "field" by default, through JiBX.
 * marshal writes the start tag's attributes, which are the name, a dataType text and, for some
 * types, size or paramSelect. It then writes an empty attributes element carrying the field
 * attributes and card hint, followed by prompt and paramdata child elements. unmarshal reads the
 * same pieces back in the same order and rebuilds the FieldData from dataType and paramdata. The
 * two methods must stay in step, since the element order and attribute names one writes are
 * exactly what the other expects.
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

/**
 * JiBX marshaller/unmarshaller of {@link Field} objects.
 */
public class FieldMarshaller implements IMarshaller, IUnmarshaller, IAliasable {
    // attributes
    private static final String sNameAttr = "name";
    private static final String sTypeAttr = "dataType";
    private static final String sSizeAttr = "size";

    // tags
    private static final String sAttributesTag = "attributes";
    private static final String sPromptTag = "prompt";
    private static final String sParamDataTag = "paramdata";
    private static final String sParamSelectTag = "paramSelect";
    
    // field data types
    private static final String sBooleanType = "BOOLEAN";
    private static final String sIntegralBooleanType = "BOOL";
    private static final String sIntegerType = "INT";
    private static final String sOptionType = "OPTION";
    private static final String sStringType = "STRING";
    private static final String sFunctionType = "FUNCTION";
    private static final String sUnknownType = "UNKNOWN";
    private static final String sFloatType = "FLOAT";
    private static final String sEnumType = "ENUM";

    // the field attribute names read from the attributes tag
    private static final String sAttributeNames[] = new String[]{
        "NoAttributes",
        "NoChange",
        "MustEnter",
        "GtEqualZero",
        "LtEqualZero",
        "NotEqualZero",
        "Hidden",
        "List",
        "Array",
        "Encrypted",
        "EqualZero"
    };

    // Values used to save/restore card display hints
    private static final String sPageTitleDirective = "PageTitle";
    /**
     * The attributes element also carries the card hint under these two names; unmarshal builds a
     * hint when either one is present.
     */
    private static final String sLineNumberDirective = "PageLineNbr";

    // Instance data
    
    //
    //    Standard jibx stuff
    //

    // name of uri for marshalling context
    private String mUri;

    // index of marshaller
    private int mIndex;

    // name for marshalling
    private String mName;

    /**
     * Standard constructor.
     */
    public FieldMarshaller() {
        // No namespace URI and index 0, so the element is written and matched as plain "field".
        this((String)null, 0, "field");
    }

    /**
     * Constructor with mapping data supplied.
     * 
     * @param uri namespace URI
     * @param index namespace index
     * @param name element name
     */
    public FieldMarshaller(String uri, int index, String name) {
        mUri = uri;
        mIndex = index;
        mName = name;
    }

    /**
     * Reports that this marshaller is not an extension mapping, whatever the index.
     */
    public boolean isExtension(int index) {
        return false;
    }

    /**
     * Accepts only a Field together with the concrete MarshallingContext, because the start-tag
     * and attribute calls below belong to that class; anything else raises JiBXException.
     */
    public void marshal(Object obj, IMarshallingContext ictx) throws JiBXException {
        if(!(obj instanceof Field)) {
            throw new JiBXException("Invalid object type for marshaller");
        } else if(!(ictx instanceof MarshallingContext)) {
            throw new JiBXException("Invalid object type for marshaller");
        } else {
            MarshallingContext ctx = (MarshallingContext)ictx;
            Field field = (Field)obj;

            // Attributes can only be added between startTagAttributes and closeStartContent, so
            // every attribute of the field element, including those derived from the data, must be
            // written before the start tag is closed below.
            ctx.startTagAttributes(mIndex, mName).attribute(mIndex, sNameAttr, field.getName());
            
            // Only STRING data sets size, and only OPTION, ENUM and FUNCTION set selectionChoice;
            // a null leaves that attribute out.
            String size = null;
            String selectionChoice = null;
            
            // write out the field data
            FieldData fieldData = field.getData();
            if(fieldData != null) {
                String dataType;
                // Maps the numeric type code to the dataType text; for example, an
                // IntegerFieldData reports 3 and is written as INT. A code outside 0 to 7 raises
                // JiBXException.
                switch(fieldData.getFieldDataType()) {
                    case 2: // boolean
                        dataType = ((BooleanFieldData)fieldData).isIntegral() ?
                                sIntegralBooleanType : sBooleanType;
                        break;
                    case 6: // enum
                        dataType = sEnumType;
                        selectionChoice = ((EnumFieldData)fieldData).getChosenSymbol();
                        break;
                    case 7: // float
                        dataType = sFloatType;
                        break;
                    case 5: // function
                        selectionChoice = ((FunctionFieldData)fieldData).getKnownName();
                        dataType = sFunctionType;
                        break;
                    case 3: // integer
                        dataType = sIntegerType;
                        break;
                    case 0: // option
                        selectionChoice = ((OptionFieldData)fieldData).getChosenOption();
                        dataType = sOptionType;
                        break;
                    // Codes 4 and 1 both write STRING plus the size from their data, so size 32
                    // gives size="32".
                    case 4: // secondary ASP
                        size = Integer.toString( ((SecondaryAspFieldData)field.getData()).getSize() );
                        dataType = sStringType;
                        break;
                    case 1: // string
                        size = Integer.toString( ((StringFieldData)field.getData()).getSize() );
                        dataType = sStringType;
                        break;
                    default:
                        throw new JiBXException(
                                "Unable to marshal field dataType code: " + fieldData.getFieldDataType());
                }
                ctx.attribute(mIndex, sTypeAttr, dataType);
                
                if (size != null) { // For strings
                    ctx.attribute(mIndex, sSizeAttr, size);
                }
                
                // Written under the name paramSelect: the chosen option for OPTION, the chosen
                // symbol for ENUM, the known name for FUNCTION.
                if (selectionChoice != null) {
                    // These require a second value to determine which type they are
                    ctx.attribute(mIndex, sParamSelectTag, selectionChoice);
                }
            } else {
                ctx.attribute(mIndex, sTypeAttr, sUnknownType);
            }
            
            // Field data, when present, has already added its attributes before the start tag is
            // closed; a field without data gets the UNKNOWN dataType, which unmarshal reads back
            // as no data.
            ctx.closeStartContent();

            // This element holds everything as attributes and has no content, hence
            // closeStartEmpty below.
            ctx.startTagAttributes(mIndex, sAttributesTag);

            List<FieldAttribute> fieldAttrs = field.getAttributes();
            if(fieldAttrs != null) {
                Iterator<FieldAttribute> it = fieldAttrs.iterator();
                while (it.hasNext()) {
                    FieldAttribute attribute = it.next();
                    // Each FieldAttribute becomes one XML attribute named after it; unmarshal
                    // reads back only names listed in sAttributeNames.
                    ctx.attribute(mIndex, attribute.getName(), attribute.getValue());
                }
            }

            FieldGuiCardHint hint = field.getGuiCardHint();
            // The line number is written as decimal text, so 3 becomes PageLineNbr="3".
            if(hint != null) {
                ctx.attribute(mIndex, sPageTitleDirective, hint.getTitle());
                ctx.attribute(mIndex, sLineNumberDirective, Integer.toString(hint.getLineNumber()));
            }

            ctx.closeStartEmpty();

            // write prompt
            marshalSimpleTag(ctx, sPromptTag, field.getPrompt(), "Prompt");
            
            // write the parameter data as a child of the field
            String dataValue = null;
            FieldData dataForValue = field.getData();
            if (dataForValue != null) {
                // For FUNCTION data the paramdata holds the sharing name, since the known name
                // already went into paramSelect; every other type writes its toString text, such
                // as "12" for an integer 12.
                switch (dataForValue.getFieldDataType()) {
                    case 5: 
                        // For functions, the dataValue is the sharingName
                        dataValue = ((FunctionFieldData) dataForValue).getSharingName();
                        break;
                    default: 
                        dataValue = dataForValue.toString();
                }
            }
            // A field with no data still gets a paramdata element, and it holds ".".
            marshalSimpleTag(ctx, sParamDataTag, dataValue, "Data Value");
            
            ctx.endTag(mIndex, mName);
        }
    }
    
    /**
     * Writes the element with content, or "." when content is null, so the element is always
     * present for unmarshal, which parses prompt and paramdata unconditionally. An IOException
     * from writeContent is rethrown as JiBXException naming typeMsg.
     */
    private void marshalSimpleTag(MarshallingContext ctx, String name, String content, String typeMsg) throws JiBXException {
        ctx.startTag(mIndex, name);
        try {
            if (content != null) {
                ctx.writeContent(content);
            } else {
                // "." marks a missing value
                ctx.writeContent(".");
            }
        } catch(IOException ioe) {
            throw new JiBXException("Unable to write " + typeMsg, ioe);
        }
        ctx.endTag(mIndex, name);
    }

    /**
     * True when the parser is positioned at this marshaller's element, matching both URI and name.
     */
    public boolean isPresent(IUnmarshallingContext ctx) throws JiBXException {
        return ctx.isAt(mUri, mName);
    }

    /**
     * The obj argument is ignored and a new Field is always built. Reading mirrors marshal: field
     * start-tag attributes, then the attributes element, then prompt and paramdata, then the
     * closing field tag.
     */
    public Object unmarshal(Object obj, IUnmarshallingContext ictx) throws JiBXException {
        UnmarshallingContext ctx = (UnmarshallingContext)ictx;

        if(!ctx.isAt(mUri, mName)) {
            ctx.throwStartTagNameError(mUri, mName);
        }
        
        // All start-tag attributes must be read here, before parsePastStartTag moves past the
        // field start tag. A missing name becomes empty text; a missing dataType also becomes
        // empty text and later falls to the exception branch.
        String name = ctx.attributeText(mUri, sNameAttr, "");
        String dataType = ctx.attributeText(mUri, sTypeAttr, "");
        String selectionChoice = null;
        String size = null;
        
        // A STRING field without a size attribute defaults to 32.
        if (dataType.equals(sStringType)) {
            size = ctx.attributeText(mUri, sSizeAttr, "32");
        }
        // paramSelect is read only for the types that write it, and stays null when absent.
        if (dataType.equals(sOptionType) || dataType.equals(sFunctionType) || dataType.equals(sEnumType)) {
            selectionChoice = ctx.attributeText(mUri, sParamSelectTag, null);
        }

        ctx.parsePastStartTag(mUri, mName);

        // The attributes element is required; its attributes are read while positioned on its
        // start tag, and parsePastEndTag afterwards skips the whole element.
        if(!ctx.isAt(mUri, sAttributesTag)) {
            ctx.throwStartTagNameError(mUri, sAttributesTag);
        }

        // parse the attributes
        List<FieldAttribute> fieldAttrs = new LinkedList<FieldAttribute>();
        // Only names in sAttributeNames are looked up, in the array's order, so the list follows
        // that order rather than the document's; absent names are skipped.
        for (String attribute : sAttributeNames) {
          String value = ctx.attributeText(mUri, attribute, null);
          if (value != null) {
            fieldAttrs.add(new FieldAttribute(attribute, value));
          }
        }
        
        String pageTitle = null;
        Integer lineNumber = null;
        FieldGuiCardHint hint = null;
        // title
        pageTitle = ctx.attributeText(mUri, sPageTitleDirective, null);
        // line number
        String lineNumberStr = ctx.attributeText(mUri, sLineNumberDirective, null);
        // PageLineNbr="4" with no title gives a hint of ("", 4); a title with no line number gives
        // (title, 0); neither gives no hint. A non-numeric line number throws
        // NumberFormatException.
        if (lineNumberStr != null) {
            lineNumber = Integer.parseInt(lineNumberStr);
            if (pageTitle == null) {
                pageTitle = "";
            }
        } else {
            lineNumber = 0;
        }
        // Now, create the hint
        if (pageTitle != null) {
            hint = new FieldGuiCardHint(pageTitle, lineNumber);
        }

        // before we can read the prompt, we need to skip over the end tag.
        ctx.parsePastEndTag(mUri, sAttributesTag);

        // Both elements must appear, and in this order; marshal always writes them, with "." for a
        // missing value.
        String prompt = ctx.parseElementText(mUri, sPromptTag);
        String paramdata = ctx.parseElementText(mUri, sParamDataTag);
                
        // create the data
        FieldData fieldData = null;
        // Passed to the boolean, integer, string and float data; for IntegerFieldData and
        // FloatFieldData it becomes the hasMeaningfulValue flag.
        boolean isPrimary = UnmarshalContext.isPrimary();
        if(dataType.equals(sBooleanType)) {
            if (paramdata == null || paramdata.equals("") || paramdata.equals(".")) {
                // missing value defaults to false
                paramdata = "0";
            }
            // Only the exact text "1" reads as true; "0", "true" or anything else reads as false.
            fieldData = new BooleanFieldData(paramdata.equals("1"), isPrimary, false);
        } else if (dataType.equals(sIntegralBooleanType)) {
            if (paramdata == null || paramdata.equals("") || paramdata.equals(".")) {
                // missing value defaults to false
                paramdata = "0";
            }
            // Same as BOOLEAN except that true is passed as the third argument, matching the BOOL
            // text marshal writes when isIntegral() is true.
            fieldData = new BooleanFieldData(paramdata.equals("1"), isPrimary, true);
        } else if(dataType.equals(sIntegerType)) {
            if (paramdata == null || paramdata.equals("") || paramdata.equals(".")) {
                // missing value defaults to zero
                paramdata = "0";
            }
            // "12" gives 12, while non-numeric text such as "1.5" throws NumberFormatException.
            fieldData = new IntegerFieldData(Integer.parseInt(paramdata), isPrimary);
        } else if(dataType.equals(sOptionType)) {
            OptionFieldData optionFieldData = new OptionFieldData();
            optionFieldData.setByString(paramdata);
            optionFieldData.setChosenOption(selectionChoice);
            fieldData = optionFieldData;
        } else if(dataType.equals(sStringType)) {
            // size is always non-null here because it defaulted to "32" when read; a non-numeric
            // size throws NumberFormatException.
            fieldData = new StringFieldData(paramdata, size == null ? 32 : Integer.parseInt(size), isPrimary); 
        } else if (dataType.equals(sFunctionType)) {
            // Here, the paramdata is the sharing name, the paramSelect is the symbol
            fieldData = new FunctionFieldData(paramdata, selectionChoice);
        } else if (dataType.equals(sFloatType)) {
            // paramdata must parse with Float.parseFloat; for example "2.5" gives 2.5f.
            fieldData = new FloatFieldData(Float.parseFloat(paramdata), isPrimary);
        } else if (dataType.equals(sEnumType)) {
            // The options come from paramdata. For options [A, B], a missing paramSelect selects A
            // and paramSelect "B" selects B; a paramSelect of "C", or an empty option list, raises
            // JiBXException naming the field.
            EnumFieldData enumFieldData = new EnumFieldData();
            enumFieldData.setByString(paramdata);
            // Perform some cross-checking on start symbols
            String enumVal = selectionChoice;
            List<String> values = enumFieldData.getOptions();
            if (values == null || values.isEmpty()) {
                // No string defined!
                throw new JiBXException("ENUM " + name + " does not define any values.");
            }
            if (enumVal == null || enumVal.length() == 0) {
                // There's no default starting value -- assume it's the first value in the enum list. 
                enumVal = values.get(0);
            }
            if (!values.contains(enumVal)) {
                // The default value is not found in the list of possible values
                throw new JiBXException("ENUM value '" + enumVal + "' is not valid in field " + name);
            }
            enumFieldData.setChosenSymbol(enumVal);
            fieldData = enumFieldData;
        } else if (dataType.equals(sUnknownType)) {
            // Do nothing.
        } else {
            // Any other dataType text, including the empty text from a missing attribute, raises
            // JiBXException.
            throw new JiBXException("Unable to marshal field dataType: " + dataType);
        }

        // Consumes the closing field tag, so the caller's context ends up positioned after this
        // element.
        ctx.parsePastEndTag(mUri, mName);

        Field field = new Field(name, fieldAttrs, prompt, fieldData, hint);

        return field;
    }
}
