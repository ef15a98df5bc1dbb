/*
 * Reads and writes a LegacyPersistableScriptMetaInformation as a script-meta-information element
 * with no namespace. The element's own tags are handled here, while the fields inside are read and
 * written by methods on the class itself. The factory lists this handler at class index 23.
 */
package com.raldaro.nitro.upgrade.policy.script;

public class JiBX_ReadScript_v1020LegacyPersistableScriptMetaInformation_access implements org.jibx.runtime.IUnmarshaller,
    org.jibx.runtime.IMarshaller
{

// CONSTRUCTOR

    public JiBX_ReadScript_v1020LegacyPersistableScriptMetaInformation_access() {
    } //-- ...JiBX_ReadScript_v1020LegacyPersistableScriptMetaInformation_access()

// METHODS


    public final boolean isExtension(int index) {
        // True for whatever index is asked; the argument is not read.
        return true;
    } //-- boolean isExtension(int index)

    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        return ctx.isAt(null, "script-meta-information");
    } //-- boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx)

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ictx) throws org.jibx.runtime.JiBXException {
        // With no object supplied, a new one is made through the class's static factory method;
        // otherwise the given object is filled in place.
        if (obj == null) {
            obj = LegacyPersistableScriptMetaInformation.JiBX_ReadScript_v1020_newinstance_1_0((org.jibx.runtime.impl.UnmarshallingContext)ictx);
        }
        LegacyPersistableScriptMetaInformation typedObj = (LegacyPersistableScriptMetaInformation)obj;
        org.jibx.runtime.impl.UnmarshallingContext ctx = (
            org.jibx.runtime.impl.UnmarshallingContext)ictx;
        ctx.parsePastStartTag(null, "script-meta-information");
        // The start tag must be consumed first so that the body method begins at the first child;
        // whatever object it returns is what gets passed back.
        typedObj = typedObj.JiBX_ReadScript_v1020_unmarshal_1_0(ctx);
        ctx.parsePastCurrentEndTag(null, "script-meta-information");
        return typedObj;
    } //-- Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ictx)

    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ictx) throws org.jibx.runtime.JiBXException {
        LegacyPersistableScriptMetaInformation typedObj = (LegacyPersistableScriptMetaInformation)obj;
        org.jibx.runtime.impl.MarshallingContext ctx = (org.jibx.runtime.impl.MarshallingContext)ictx;
        // Index 0 selects the no-namespace entry of the factory's URI table.
        ctx.startTag(0, "script-meta-information");
        typedObj.JiBX_ReadScript_v1020_marshal_1_0(ctx);
        ctx.endTag(0, "script-meta-information");
    } //-- void marshal(Object obj, org.jibx.runtime.IMarshallingContext ictx)

}
