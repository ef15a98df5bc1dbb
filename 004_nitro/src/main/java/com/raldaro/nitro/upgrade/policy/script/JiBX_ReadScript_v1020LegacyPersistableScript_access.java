/*
 * Reads and writes a LegacyPersistableScript as a persistable-script element with no namespace;
 * the factory lists this handler at class index 22. Tags are handled here, and the element body is
 * left to methods on LegacyPersistableScript.
 */
package com.raldaro.nitro.upgrade.policy.script;

public class JiBX_ReadScript_v1020LegacyPersistableScript_access implements org.jibx.runtime.IUnmarshaller,
    org.jibx.runtime.IMarshaller
{

// CONSTRUCTOR

    public JiBX_ReadScript_v1020LegacyPersistableScript_access() {
    } //-- ...JiBX_ReadScript_v1020LegacyPersistableScript_access()

// METHODS


    public final boolean isExtension(int index) {
        // Returns true for any index without using it.
        return true;
    } //-- boolean isExtension(int index)

    public final boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
        // Tests whether the parser sits at a persistable-script start tag; null means no
        // namespace.
        return ctx.isAt(null, "persistable-script");
    } //-- boolean isPresent(org.jibx.runtime.IUnmarshallingContext ctx)

    public final Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ictx) throws org.jibx.runtime.JiBXException {
        // A new instance is created only when the caller passes none; a supplied object is filled
        // as it is.
        if (obj == null) {
            obj = LegacyPersistableScript.JiBX_ReadScript_v1020_newinstance_1_0((org.jibx.runtime.impl.UnmarshallingContext)ictx);
        }
        LegacyPersistableScript typedObj = (LegacyPersistableScript)obj;
        org.jibx.runtime.impl.UnmarshallingContext ctx = (
            org.jibx.runtime.impl.UnmarshallingContext)ictx;
        ctx.parsePastStartTag(null, "persistable-script");
        typedObj = typedObj.JiBX_ReadScript_v1020_unmarshal_1_0(ctx);
        // Checks and moves past the matching end tag, leaving the parser positioned after this
        // element.
        ctx.parsePastCurrentEndTag(null, "persistable-script");
        return typedObj;
    } //-- Object unmarshal(Object obj, org.jibx.runtime.IUnmarshallingContext ictx)

    public final void marshal(Object obj, org.jibx.runtime.IMarshallingContext ictx) throws org.jibx.runtime.JiBXException {
        LegacyPersistableScript typedObj = (LegacyPersistableScript)obj;
        org.jibx.runtime.impl.MarshallingContext ctx = (org.jibx.runtime.impl.MarshallingContext)ictx;
        // The tag is opened with namespace index 0, the empty URI in the factory's table, before
        // the body is written and the tag closed.
        ctx.startTag(0, "persistable-script");
        typedObj.JiBX_ReadScript_v1020_marshal_1_0(ctx);
        ctx.endTag(0, "persistable-script");
    } //-- void marshal(Object obj, org.jibx.runtime.IMarshallingContext ictx)

}
