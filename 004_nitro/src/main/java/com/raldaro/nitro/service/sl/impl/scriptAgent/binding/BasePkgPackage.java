/*
 * Models the top-level package element of the base package XML. It holds contact, version,
 * displayName, name and description attributes, plus a single BasePkgPlugin nested inside
 * plugins/plugin. Reading checks the namespace and schema-location attributes against fixed values
 * and fails on any other value. Writing always emits the namespace declaration and supplies the
 * fixed schema location when none is held. The attribute methods run before the content methods,
 * and the content methods call the plugin's own attribute and content methods for the nested
 * element. The interface methods use handler index 41, which JiBX_getIndex also returns.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent.binding;

import org.jibx.runtime.IMarshallable;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallable;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;
import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

public class BasePkgPackage implements IUnmarshallable, IMarshallable {

    /**
     * plugin
     */
    protected BasePkgPlugin plugin;

    /**
     * contact
     */
    protected String contact;

    /**
     * version
     */
    protected String version;

    /**
     * displayName
     */
    protected String displayName;

    /**
     * name
     */
    protected String name;

    /**
     * description
     */
    protected String description;

    /**
     * xsiSchemaLocation
     */
    protected String xsiSchemaLocation;

    /**
     * xmlnsBasePackage
     */
    protected String xmlnsBasePackage;

    /**
     * xmlnsXsi
     */
    protected String xmlnsXsi;

    public BasePkgPackage() {
    }

    public BasePkgPlugin getPlugin() {
        return plugin;
    }

    public void setPlugin(BasePkgPlugin plugin) {
        this.plugin = plugin;
    }

    public String getContact() {
        return contact;
    }

    public void setContact(String contact) {
        this.contact = contact;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getXsiSchemaLocation() {
        return xsiSchemaLocation;
    }

    public void setXsiSchemaLocation(String xsiSchemaLocation) {
        this.xsiSchemaLocation = xsiSchemaLocation;
    }

    public String getXmlnsBasePackage() {
        return xmlnsBasePackage;
    }

    public void setXmlnsBasePackage(String xmlnsBasePackage) {
        this.xmlnsBasePackage = xmlnsBasePackage;
    }

    public String getXmlnsXsi() {
        return xmlnsXsi;
    }

    public void setXmlnsXsi(String xmlnsXsi) {
        this.xmlnsXsi = xmlnsXsi;
    }
    /**
     * Names the binding factory for this class; the JiBX runtime reads this constant to find the
     * factory.
     */
    public static final String JiBX_bindingList = "|com.raldaro.nitro.service.sl.impl.scriptAgent.binding.JiBX_BasePkgFactory|";

    // start inline code for binding support

    public static BasePkgPackage JiBX_BasePkg_newinstance_1_0
     (UnmarshallingContext ctx) throws JiBXException {
        return new BasePkgPackage();
    }
    public final BasePkgPackage JiBX_BasePkg_unmarshalAttr_1_0
     (UnmarshallingContext ctx) throws JiBXException {
        BasePkgPackage obj = this;
        String text;
        ctx.pushTrackedObject(obj);
        // xmlns:xsi is optional, but when present it must equal the standard XML Schema instance
        // namespace. Any other value raises an exception whose message includes the text found.
        text = ctx.attributeText(null, "xmlns:xsi", null);
        if(text !=null) {
            if(!text.equals("http://www.w3.org/2001/XMLSchema-instance")) {
                ctx.throwException(
                 new StringBuffer("Expected constant value \"http://www.w3.org/2001/XMLSchema-instance\", found \"")
                 .append(text).append("\"").toString());
            }
        }
        // The schema location gets the same check against a single fixed value, so a file that
        // points at any other location is rejected.
        text = ctx.attributeText(null, "xsi:schemaLocation", null);
        if(text !=null) {
            if(!text.equals("http://www.raldaro.com/xml/ns/spi ../../xml/ns/spi/BasePackage.xsd")) {
                ctx.throwException(
                 new StringBuffer("Expected constant value \"http://www.raldaro.com/xml/ns/spi ../../xml/ns/spi/BasePackage.xsd\", found \"")
                 .append(text).append("\"").toString());
            }
        }
        // These five attributes use the form without a default, so each is required and a missing
        // one fails the parse.
        obj.contact = ctx.attributeText(null, "contact");
        obj.version = ctx.attributeText(null, "version");
        obj.displayName = ctx.attributeText(null, "displayName");
        obj.name = ctx.attributeText(null, "name");
        obj.description = ctx.attributeText(null, "description");
        // Only the fixed value can get past the check above, so xsiSchemaLocation ends up either
        // null (attribute absent) or exactly that constant.
        obj.xsiSchemaLocation = ctx.attributeText(null, "xsi:schemaLocation", null);
        ctx.popObject();
        return obj;
    }
    public final BasePkgPackage JiBX_BasePkg_unmarshal_1_0
     (UnmarshallingContext ctx) throws JiBXException {
        BasePkgPackage obj = this;
        ctx.pushObject(obj);
        // Exactly one plugin element is read and stored in the single plugin field.
        ctx.parsePastStartTag(null, "plugins");
        ctx.parseToStartTag(null, "plugin");
        // Reuses a plugin already held, otherwise creates one, then reads its attributes while
        // positioned on its start tag.
        BasePkgPlugin current = obj.plugin == null ? BasePkgPlugin.JiBX_BasePkg_newinstance_1_0(ctx) : obj.plugin;
        obj.plugin = current.JiBX_BasePkg_unmarshalAttr_1_0(ctx);
        ctx.parsePastStartTag(null, "plugin");
        // The content call works on the object already stored in obj.plugin, so its return value
        // is not kept.
        obj.plugin.JiBX_BasePkg_unmarshal_1_0(ctx);
        ctx.parsePastCurrentEndTag(null, "plugin");
        ctx.parsePastCurrentEndTag(null, "plugins");
        ctx.popObject();
        return obj;
    }

    public void unmarshal(IUnmarshallingContext ictx) throws JiBXException {
        ictx.getUnmarshaller(41)
         .unmarshal(this, ictx);
    }
    public final void JiBX_BasePkg_marshalAttr_1_0(MarshallingContext ctx)
     throws JiBXException {
        BasePkgPackage obj = this;
        ctx.pushObject(obj);
        // The namespace declaration is always written with the standard value, regardless of the
        // xmlnsXsi field.
        ctx.attribute(0, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
        // With no stored schema location, the fixed default is written here; otherwise the stored
        // value is written after the other attributes. Either way exactly one xsi:schemaLocation
        // appears.
        if(obj.xsiSchemaLocation ==null) {
            ctx.attribute(0, "xsi:schemaLocation", "http://www.raldaro.com/xml/ns/spi ../../xml/ns/spi/BasePackage.xsd");
        }
        // The required attributes are written without null checks, mirroring the required reads,
        // so these fields should be set before marshalling.
        ctx.attribute(0, "contact", obj.contact);
        ctx.attribute(0, "version", obj.version);
        ctx.attribute(0, "displayName", obj.displayName);
        ctx.attribute(0, "name", obj.name);
        ctx.attribute(0, "description", obj.description);
        if(obj.xsiSchemaLocation !=null) {
            ctx.attribute(0, "xsi:schemaLocation", obj.xsiSchemaLocation);
        }
        ctx.popObject();
    }
    public final void JiBX_BasePkg_marshal_1_0(MarshallingContext ctx)
     throws JiBXException {
        BasePkgPackage obj = this;
        ctx.pushObject(obj);
        // Both plugins and plugin are opened with the same namespace index and BasePackage prefix
        // declared on the tag.
        ctx.startTagNamespaces(0, "plugins",
         new int [] {3},
         new String[] {"BasePackage"});
        ctx.closeStartContent();
        ctx.startTagNamespaces(0, "plugin",
         new int [] {3},
         new String[] {"BasePackage"});
        // The plugin's attributes must be written between startTagNamespaces and
        // closeStartContent, while the plugin tag is still open. plugin must be non-null here.
        obj.plugin.JiBX_BasePkg_marshalAttr_1_0(ctx);
        ctx.closeStartContent();
        obj.plugin.JiBX_BasePkg_marshal_1_0(ctx);
        ctx.endTag(0, "plugin");
        ctx.endTag(0, "plugins");
        ctx.popObject();
    }

    public void marshal(IMarshallingContext ictx) throws JiBXException {
        // Looks up the marshaller by index 41 and this class name, then hands this object to it.
        ictx.getMarshaller(41, "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgPackage")
         .marshal(this, ictx);
    }

    public int JiBX_getIndex() {
        return 41;
    }

    // end of inline code for binding support
}
