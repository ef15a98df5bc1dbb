/*
 * Converts collections and int arrays between XML and Java objects for several JiBX bindings,
 * using paired static read and write helpers and small factories that supply empty containers.
 * Each reader pushes the container onto the unmarshalling context's object stack and adds one item
 * per matching child element. A child matches by a numbered unmarshaller's isPresent test, by a
 * fixed element name, or by any element up to the enclosing end tag. The reader then pops the
 * stack and returns the container. Each writer pushes the container, emits every item and pops. A
 * read/write pair must agree on mapping index or element name.
 */
package com.raldaro.nitro.service.cartridge.api;

import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.service.baseline.BaselineConfigEntry;
import com.raldaro.nitro.service.cartridge.api.ext.Binding;
import com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo;
import com.raldaro.nitro.service.config.model.agent.fgl4.Field;
import com.raldaro.nitro.service.config.model.agent.fgl4.Row;
import com.raldaro.nitro.service.config.model.agent.fgl4.Value;
import com.raldaro.nitro.service.derivation.DerivationCalculation;
import com.raldaro.nitro.service.model.QueryCriterionImpl;
import com.raldaro.nitro.service.reporting.ReportDefinitionImpl;
import com.raldaro.nitro.service.reporting.ReportParameterImpl;
import com.raldaro.nitro.service.rule.expression.Expression;
import com.raldaro.nitro.service.rule.expression.Message;
import com.raldaro.nitro.service.rule.expression.RegistryVariableReference;
import com.raldaro.nitro.service.rule.expression.VariableReference;
import com.raldaro.nitro.service.rule.rule.FiringStrategy;
import com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl;
import com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgProperty;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigField;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigProperty;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installer;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogProperty;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestConnection;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Pcm;
import com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl;
import com.raldaro.nitro.upgrade.policy.script.LegacyScriptExampleUsage;
import com.raldaro.nitro.upgrade.policy.script.LegacyScriptParameter;
import com.raldaro.nitro.upgrade.policy.script.LegacyScriptParameterAttribute;
import com.raldaro.nitro.upgrade.policy.script.LegacyScriptProperty;

import org.jibx.runtime.impl.MarshallingContext;
import org.jibx.runtime.impl.UnmarshallingContext;

/**
 * An Adapter class containing static methods used for communication between the JiBX generated code
 * and the JiBX internal library.
 */
public abstract class JiBX_MungeAdapter
{
    /**
     * Creates a new list instance.
     */
    public static java.util.List JiBX_cartridge_jibx_newinstance_1_0(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Supplies the empty container that JiBX_cartridge_jibx_unmarshal_1_0 or _1_1 fills; an
        // ArrayList keeps items in document order, so a later write reproduces that order.
        return new java.util.ArrayList();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.List JiBX_cartridge_jibx_unmarshal_1_0(java.util.List list, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Pushing the list before reading makes it the current parent object for the nested
        // unmarshallers; the matching popObject below must run on every normal exit, or later
        // lookups on the context would see a stale parent.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(1).isPresent(ctx)) list.add((Relationship)ctx.getUnmarshaller(1).unmarshal(null, ctx));
        ctx.popObject();
        // Returns the same list object it was given, now holding any existing entries followed by
        // the newly read ones; nothing is cleared first.
        return list;
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.List JiBX_cartridge_jibx_unmarshal_1_1(java.util.List list, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Reads Component children through mapping index 8 until one fails isPresent;
        // JiBX_cartridge_jibx_marshal_1_2 writes them back with the same index.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(8).isPresent(ctx)) list.add((Component)ctx.getUnmarshaller(8).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_cartridge_jibx_marshal_1_1(java.util.List list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each Relationship in iteration order; an empty list produces no output at all,
        // not even a wrapper element.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            Relationship value = (Relationship)iter.next();
            ((org.jibx.runtime.IAbstractMarshaller)ctx.getMarshaller(1, "com.raldaro.nitro.service.cartridge.api.Relationship")).
                    baseMarshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_cartridge_jibx_marshal_1_2(java.util.List list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Each element must be a Component, or the cast below throws ClassCastException before
        // anything is written for it.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            Component value = (Component)iter.next();
            ctx.getMarshaller(8, "com.raldaro.nitro.service.cartridge.api.Component").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.List JiBX_cartridge_jibx_unmarshal_1_2(java.util.List list, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Item children are read through index 9, the same abstract mapping that
        // JiBX_cartridge_jibx_marshal_1_3 writes through baseMarshal.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(9).isPresent(ctx)) list.add((Item)ctx.getUnmarshaller(9).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }
    
    /**
     * Creates a new list instance.
     */
    public static java.util.ArrayList JiBX_cartridge_jibx_newinstance_1_2(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Returns an ArrayList typed as such, unlike JiBX_cartridge_jibx_newinstance_1_0, so it
        // can feed the ArrayList-typed helpers.
        return new java.util.ArrayList();
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_cartridge_jibx_marshal_1_3(java.util.List list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Mirrors JiBX_cartridge_jibx_marshal_1_1 but for Item at index 9; the same
        // IAbstractMarshaller cast rule applies.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            Item value = (Item)iter.next();
            ((org.jibx.runtime.IAbstractMarshaller)ctx.getMarshaller(9, "com.raldaro.nitro.service.cartridge.api.Item")).
                    baseMarshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_cartridge_jibx_unmarshal_1_3(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Attribute children are read through index 6 and appended;
        // JiBX_cartridge_jibx_marshal_1_4 writes them in the same list order.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(6).isPresent(ctx)) list.add((Attribute)ctx.getUnmarshaller(6).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_cartridge_jibx_marshal_1_4(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushObject(list);
        // The pre-increment test visits indexes 0 to size-1. For size 3, ++i gives 0, 1 and 2,
        // which pass; at 3 the test gives 3-3=0, which is not negative, so the loop ends. Size is
        // read once, before the first item is written.
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            Attribute value = (Attribute)list.get(i);
            ctx.getMarshaller(6, "com.raldaro.nitro.service.cartridge.api.Attribute").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_cdt_config_unmarshal_1_4(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Binding items for the cdt_config binding come through index 15; the writer below uses
        // the same index and Binding's class name.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(15).isPresent(ctx)) list.add((Binding)ctx.getUnmarshaller(15).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_cdt_config_marshal_1_4(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each Binding by index with the same counting loop; an empty list writes nothing.
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            Binding value = (Binding)list.get(i);
            ctx.getMarshaller(15, "com.raldaro.nitro.service.cartridge.api.ext.Binding").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_installer_deployer_jibx_unmarshal_1_4(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // InstallerInfo children come through index 18 and are kept in document order.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(18).isPresent(ctx)) list.add((InstallerInfo)ctx.getUnmarshaller(18).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_installer_deployer_jibx_marshal_1_4(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes InstallerInfo items through index 18, so the output reads back with
        // JiBX_installer_deployer_jibx_unmarshal_1_4.
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            InstallerInfo value = (InstallerInfo)list.get(i);
            ctx.getMarshaller(18, "com.raldaro.nitro.service.cartridge.api.installer.InstallerInfo").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Creates a new collection instance.
     */
    public static java.util.Collection JiBX_ReportDefinitions_newinstance_1_4(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Declared as Collection but always an ArrayList, so report definitions keep their
        // document order.
        return new java.util.ArrayList();
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_ReportDefinitions_marshal_1_4(java.util.Collection collection, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Each item must be a ReportDefinitionImpl and is written by the marshaller at index 20,
        // the index its reader uses.
        ctx.pushObject(collection);
        for (java.util.Iterator iter = collection.iterator(); iter.hasNext();) {
            ReportDefinitionImpl value = (ReportDefinitionImpl)iter.next();
            ctx.getMarshaller(20, "com.raldaro.nitro.service.reporting.ReportDefinitionImpl").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.Collection JiBX_ReportDefinitions_unmarshal_1_4(java.util.Collection collection, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Adds ReportDefinitionImpl children found at index 20 until a non-matching child or end
        // tag is reached.
        ctx.pushTrackedObject(collection);
        while (ctx.getUnmarshaller(20).isPresent(ctx)) collection.add((ReportDefinitionImpl)ctx.getUnmarshaller(20).unmarshal(null, ctx));
        ctx.popObject();
        return collection;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_ReportDefinitions_marshal_1_5(java.util.Collection collection, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Report parameters use index 21 on both the write and read side; each item must be a
        // ReportParameterImpl.
        ctx.pushObject(collection);
        for (java.util.Iterator iter = collection.iterator(); iter.hasNext();) {
            ReportParameterImpl value = (ReportParameterImpl)iter.next();
            ctx.getMarshaller(21, "com.raldaro.nitro.service.reporting.ReportParameterImpl").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.Collection JiBX_ReportDefinitions_unmarshal_1_5(java.util.Collection collection, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Reads ReportParameterImpl children through index 21 into whatever Collection is passed;
        // a Set would drop items equal to one already present.
        ctx.pushTrackedObject(collection);
        while (ctx.getUnmarshaller(21).isPresent(ctx)) collection.add((ReportParameterImpl)ctx.getUnmarshaller(21).unmarshal(null, ctx));
        ctx.popObject();
        return collection;
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_ReadScript_v1020_unmarshal_1_5(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Reads script-property elements by name instead of through a numbered unmarshaller,
        // driving LegacyScriptProperty's own read methods directly.
        ctx.pushTrackedObject(list);
        while (ctx.isAt(null, "script-property")) {
            // The parser must sit on the start tag before the attribute reader runs, because
            // attributes can only be read at that point.
            ctx.parseToStartTag(null, "script-property");
            LegacyScriptProperty value = LegacyScriptProperty.JiBX_ReadScript_v1020_newinstance_1_0(ctx);
            // The attribute reader's return value replaces the reference, so the object it hands
            // back is the one that is added to the list.
            value = value.JiBX_ReadScript_v1020_unmarshalAttr_1_0(ctx);
            // Only after the attributes are read does the parser move into the element's content
            // for the content reader.
            ctx.parsePastStartTag(null, "script-property");
            value.JiBX_ReadScript_v1020_unmarshal_1_0(ctx);
            // Consumes the matching end tag so the next isAt test sees the following sibling;
            // skipping this would make the loop test the same element again.
            ctx.parsePastCurrentEndTag(null, "script-property");
            list.add(value);
        }
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_ReadScript_v1020_marshal_1_5(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each LegacyScriptProperty as a script-property element, the inverse of
        // JiBX_ReadScript_v1020_unmarshal_1_5.
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            LegacyScriptProperty value = (LegacyScriptProperty)list.get(i);
            // The start tag is left open so the following attribute writer can add attributes;
            // closeStartContent must come after them and before any child content.
            ctx.startTagAttributes(0, "script-property");
            value.JiBX_ReadScript_v1020_marshalAttr_1_0(ctx);
            ctx.closeStartContent();
            value.JiBX_ReadScript_v1020_marshal_1_0(ctx);
            ctx.endTag(0, "script-property");
        }
        ctx.popObject();
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_SaveScript_v1030_marshal_1_5(java.util.List list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each LegacyScriptParameterAttribute as an annotation element with attributes,
        // then content from the item's marshal_1_0 method.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            LegacyScriptParameterAttribute value = (LegacyScriptParameterAttribute)iter.next();
            // Attributes go in while the tag is open; closing it first would leave the attribute
            // writer no place to write.
            ctx.startTagAttributes(0, "annotation");
            value.JiBX_SaveScript_v1030_marshalAttr_1_0(ctx);
            ctx.closeStartContent();
            value.JiBX_SaveScript_v1030_marshal_1_0(ctx);
            ctx.endTag(0, "annotation");
        }
        ctx.popObject();
    }

    /**
     * Marshaller
     */
    public static void JiBX_SaveScript_v1030_marshal_1_6(java.util.List list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Same open/attributes/close/content/end sequence as the annotation writer, but for
        // LegacyScriptParameter items named arg.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            LegacyScriptParameter value = (LegacyScriptParameter)iter.next();
            ctx.startTagAttributes(0, "arg");
            value.JiBX_SaveScript_v1030_marshalAttr_1_0(ctx);
            ctx.closeStartContent();
            value.JiBX_SaveScript_v1030_marshal_1_0(ctx);
            ctx.endTag(0, "arg");
        }
        ctx.popObject();
    }

    /**
     * Marshaller
     */
    public static void JiBX_SaveScript_v1030_marshal_1_7(String str, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Pushes the string itself as the current object so the stack stays balanced with the
        // popObject below, even though a string has no children.
        ctx.pushObject(str);
        if (str.toString() != null) {
            // The text goes out as a CDATA section. An IOException from the writer is rethrown as
            // a JiBXException with the original exception as its cause.
            try { ctx.writeCData(str.toString()); } catch (java.io.IOException e) { throw new org.jibx.runtime.JiBXException("Error writing text content", e); }
        }
        ctx.popObject();
    }

    /**
     * Marshaller
     */
    public static void JiBX_SaveScript_v1030_marshal_1_8(java.util.List list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each LegacyScriptExampleUsage as an example element; startTag is used because
        // these elements get no attributes.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            LegacyScriptExampleUsage value = (LegacyScriptExampleUsage)iter.next();
            ctx.startTag(0, "example");
            value.JiBX_SaveScript_v1030_marshal_1_0(ctx);
            ctx.endTag(0, "example");
        }
        ctx.popObject();
    }

    /**
     * Marshaller
     */
    public static void JiBX_SaveScript_v1030_marshal_1_9(java.util.List list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Differs from JiBX_SaveScript_v1030_marshal_1_5 only in the content step: each
        // annotation's body comes from marshal_1_1 rather than marshal_1_0.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            LegacyScriptParameterAttribute value = (LegacyScriptParameterAttribute)iter.next();
            ctx.startTagAttributes(0, "annotation");
            value.JiBX_SaveScript_v1030_marshalAttr_1_0(ctx);
            ctx.closeStartContent();
            value.JiBX_SaveScript_v1030_marshal_1_1(ctx);
            ctx.endTag(0, "annotation");
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_BasePkg_unmarshal_1_9(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Reads property elements into BasePkgProperty objects using the same start-tag,
        // attributes, content, end-tag order as the script-property reader.
        ctx.pushTrackedObject(list);
        while (ctx.isAt(null, "property")) {
            ctx.parseToStartTag(null, "property");
            BasePkgProperty value = BasePkgProperty.JiBX_BasePkg_newinstance_1_0(ctx);
            // The returned instance is kept, as in the other attribute readers.
            value = value.JiBX_BasePkg_unmarshalAttr_1_0(ctx);

            ctx.parsePastStartTag(null, "property");
            value.JiBX_BasePkg_unmarshal_1_0(ctx);
            ctx.parsePastCurrentEndTag(null, "property");
            list.add(value);
        }
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_BasePkg_marshal_1_9(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            BasePkgProperty value = (BasePkgProperty)list.get(i);
            // Besides opening the property tag, this declares namespace index 3 with the prefix
            // BasePackage on each element. Each element therefore carries its own declaration.
            ctx.startTagNamespaces(0, "property", new int[] {3}, new String[] {"BasePackage" });
            value.JiBX_BasePkg_marshalAttr_1_0(ctx);
            ctx.closeStartContent();
            value.JiBX_BasePkg_marshal_1_0(ctx);
            ctx.endTag(0, "property");
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_ConfigDefs_unmarshal_1_9(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Field elements carry only attributes: after the attributes are read the parser steps
        // into the element and straight past its end tag without a content reader.
        ctx.pushTrackedObject(list);
        while (ctx.isAt(null, "field")) {
            ctx.parseToStartTag(null, "field");
            ConfigField value = ConfigField.JiBX_ConfigDefs_newinstance_1_0(ctx);
            value = value.JiBX_ConfigDefs_unmarshalAttr_1_0(ctx);

            ctx.parsePastStartTag(null, "field");
            // Consumes the end tag directly, so any child content of a field element is not read
            // into ConfigField.
            ctx.parsePastCurrentEndTag(null, "field");
            list.add(value);
        }
        ctx.popObject();
        return list;
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_ConfigDefs_unmarshal_1_10(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Reads ConfigProperty objects from property elements, including their content; unlike
        // fields these are not empty elements.
        ctx.pushTrackedObject(list);
        while (ctx.isAt(null, "property")) {
            ctx.parseToStartTag(null, "property");
            ConfigProperty value = ConfigProperty.JiBX_ConfigDefs_newinstance_1_0(ctx);
            value = value.JiBX_ConfigDefs_unmarshalAttr_1_0(ctx);

            ctx.parsePastStartTag(null, "property");
            value.JiBX_ConfigDefs_unmarshal_1_0(ctx);
            ctx.parsePastCurrentEndTag(null, "property");
            list.add(value);
        }
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_ConfigDefs_marshal_1_10(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes ConfigField items as field elements, the form JiBX_ConfigDefs_unmarshal_1_9
        // reads.
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            ConfigField value = (ConfigField)list.get(i);
            ctx.startTagNamespaces(0, "field", new int[] {3}, new String[] {"Config" });
            value.JiBX_ConfigDefs_marshalAttr_1_0(ctx);
            // Ends each element as an empty tag right after its attributes, which matches the
            // reader's lack of a content step.
            ctx.closeStartEmpty();
        }
        ctx.popObject();
    }

    /**
     * Marshaller
     */
    public static void JiBX_ConfigDefs_marshal_1_11(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes ConfigProperty items as property elements with a Config prefix declaration and
        // child content, the form JiBX_ConfigDefs_unmarshal_1_10 reads.
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            ConfigProperty value = (ConfigProperty)list.get(i);
            ctx.startTagNamespaces(0, "property", new int[] {3}, new String[] {"Config" });
            value.JiBX_ConfigDefs_marshalAttr_1_0(ctx);
            ctx.closeStartContent();
            value.JiBX_ConfigDefs_marshal_1_0(ctx);
            ctx.endTag(0, "property");
        }
        ctx.popObject();
    }

    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_Installers_unmarshal_1_11(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Installer elements hold only attributes, so each one is read by its attribute reader and
        // its end tag is consumed right after.
        ctx.pushTrackedObject(list);
        while (ctx.isAt(null, "installer")) {
            ctx.parseToStartTag(null, "installer");
            Installer value = Installer.JiBX_Installers_newinstance_1_0(ctx);
            value = value.JiBX_Installers_unmarshalAttr_1_0(ctx);

            ctx.parsePastStartTag(null, "installer");
            ctx.parsePastCurrentEndTag(null, "installer");
            list.add(value);
        }
        ctx.popObject();
        return list;
    }

    /**
     * Marshaller
     */
    public static void JiBX_Installers_marshal_1_11(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Each Installer is written as an empty installer element holding just its attributes.
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            Installer value = (Installer)list.get(i);
            ctx.startTagAttributes(0, "installer");
            value.JiBX_Installers_marshalAttr_1_0(ctx);
            ctx.closeStartEmpty();
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_LogDefs_unmarshal_1_11(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Reads LogProperty objects from property elements with attributes and content.
        ctx.pushTrackedObject(list);
        while (ctx.isAt(null, "property")) {
            ctx.parseToStartTag(null, "property");
            LogProperty value = LogProperty.JiBX_LogDefs_newinstance_1_0(ctx);
            value = value.JiBX_LogDefs_unmarshalAttr_1_0(ctx);

            ctx.parsePastStartTag(null, "property");
            value.JiBX_LogDefs_unmarshal_1_0(ctx);
            ctx.parsePastCurrentEndTag(null, "property");
            list.add(value);
        }
        ctx.popObject();
        return list;
    }

    /**
     * Writes each LogProperty as a property element with attributes and content; unlike the
     * BasePkg and Config writers it adds no namespace declaration.
     */
    public static void JiBX_LogDefs_marshal_1_11(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            LogProperty value = (LogProperty)list.get(i);
            ctx.startTagAttributes(0, "property");
            value.JiBX_LogDefs_marshalAttr_1_0(ctx);
            ctx.closeStartContent();
            value.JiBX_LogDefs_marshal_1_0(ctx);
            ctx.endTag(0, "property");
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_Manifest_unmarshal_1_11(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Reads ManifestConnection objects from connection elements, with attributes first and
        // content second.
        ctx.pushTrackedObject(list);
        while (ctx.isAt(null, "connection")) {
            ctx.parseToStartTag(null, "connection");
            ManifestConnection value = ManifestConnection.JiBX_Manifest_newinstance_1_0(ctx);
            value = value.JiBX_Manifest_unmarshalAttr_1_0(ctx);

            ctx.parsePastStartTag(null, "connection");
            value.JiBX_Manifest_unmarshal_1_0(ctx);
            ctx.parsePastCurrentEndTag(null, "connection");
            list.add(value);
        }
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_Manifest_marshal_1_11(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            ManifestConnection value = (ManifestConnection)list.get(i);
            // Declares namespace index 3 with the Manifest prefix on each connection element
            // before its attributes are written.
            ctx.startTagNamespaces(0, "connection", new int[] {3}, new String[] {"Manifest" });
            value.JiBX_Manifest_marshalAttr_1_0(ctx);
            ctx.closeStartContent();
            value.JiBX_Manifest_marshal_1_0(ctx);
            ctx.endTag(0, "connection");
        }
        ctx.popObject();
    }
    
    /**
     * Reads AspField items through mapping index 47; JiBX_MonitoringPolicy_marshal_1_12 writes
     * them through the same index.
     */
    public static java.util.ArrayList JiBX_MonitoringPolicy_unmarshal_1_11(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(47).isPresent(ctx)) list.add((com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField)ctx.getUnmarshaller(47).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }
    
    /**
     * Pcm elements have no attribute step, so the parser moves straight past the start tag into
     * the content.
     */
    public static java.util.ArrayList JiBX_MonitoringPolicy_unmarshal_1_12(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        ctx.pushTrackedObject(list);
        while (ctx.isAt(null, "persistable-config-model")) {
            ctx.parsePastStartTag(null, "persistable-config-model");
            Pcm value = Pcm.JiBX_MonitoringPolicy_newinstance_1_0(ctx);
            // The content reader's return value replaces the reference and is the object that is
            // added.
            value = value.JiBX_MonitoringPolicy_unmarshal_1_0(ctx);
            ctx.parsePastCurrentEndTag(null, "persistable-config-model");
            list.add(value);
        }
        ctx.popObject();
        return list;
    }
    
    /**
     * Each item must be an AspField; the marshaller at index 47 writes it.
     */
    public static void JiBX_MonitoringPolicy_marshal_1_12(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField value = (com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField)list.get(i);
            ctx.getMarshaller(47, "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField").
                    marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Writes each Pcm inside a persistable-config-model element opened without attributes,
     * matching the reader's direct parsePastStartTag.
     */
    public static void JiBX_MonitoringPolicy_marshal_1_13(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            Pcm value = (Pcm)list.get(i);
            ctx.startTag(0, "persistable-config-model");
            value.JiBX_MonitoringPolicy_marshal_1_0(ctx);
            ctx.endTag(0, "persistable-config-model");
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_MonitoringPolicies_unmarshal_1_13(java.util.ArrayList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Reads every child element until the enclosing end tag, whatever its name. The context
        // picks the mapping from each element's name, so the list can hold mixed types.
        ctx.pushTrackedObject(list);
        while (!ctx.isEnd()) list.add(ctx.unmarshalElement());
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_13(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Each item writes itself through its own IMarshallable marshal method; an item that does
        // not implement IMarshallable throws ClassCastException.
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            org.jibx.runtime.IMarshallable obj = (org.jibx.runtime.IMarshallable)list.get(i);
            obj.marshal(ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Creates a new set instance.
     */
    public static java.util.HashSet JiBX_MonitoringPolicies_newinstance_1_13(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // A HashSet drops duplicate items by equals and hashCode, and its iteration order is
        // unspecified. Writing a set read from XML can therefore change the order of elements.
        return new java.util.HashSet();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_14(java.util.HashSet set, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Reads any child elements until the end tag and casts each to FiringStrategy, so an
        // element mapped to another type throws ClassCastException.
        ctx.pushTrackedObject(set);
        while (!ctx.isEnd()) set.add((FiringStrategy)ctx.unmarshalElement());
        ctx.popObject();
        return set;
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_15(java.util.HashSet set, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Expression children come through index 58; an Expression equal to one already in the set
        // is dropped.
        ctx.pushTrackedObject(set);
        while (ctx.getUnmarshaller(58).isPresent(ctx)) set.add((com.raldaro.nitro.service.rule.expression.Expression)ctx.getUnmarshaller(58).unmarshal(null, ctx));
        ctx.popObject();
        return set;
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_16(java.util.HashSet set, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Message children come through index 59 and collapse by equality like the other set
        // readers.
        ctx.pushTrackedObject(set);
        while (ctx.getUnmarshaller(59).isPresent(ctx)) set.add((com.raldaro.nitro.service.rule.expression.Message)ctx.getUnmarshaller(59).unmarshal(null, ctx));
        ctx.popObject();
        return set;
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_17(java.util.HashSet set, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Collects the text of each schedule-id element as a String. Two elements with the same
        // text leave one entry, so writing the set back produces one element.
        ctx.pushTrackedObject(set);
        while (ctx.isAt(null, "schedule-id")) set.add(ctx.parseElementText(null, "schedule-id"));
        ctx.popObject();
        return set;
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_18(java.util.HashSet set, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Reads any child elements until the end tag, with no cast;
        // JiBX_MonitoringPolicies_marshal_1_22 is the generic writer for such sets.
        ctx.pushTrackedObject(set);
        while (!ctx.isEnd()) set.add(ctx.unmarshalElement());
        ctx.popObject();
        return set;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_18(java.util.HashSet set, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Each FiringStrategy writes itself, so every item must also implement IMarshallable.
        ctx.pushObject(set);
        for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {
            FiringStrategy value = (FiringStrategy)iter.next();
            ((org.jibx.runtime.IMarshallable)value).marshal(ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_19(java.util.HashSet set, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each Expression through the marshaller at index 58, in the set's iteration order.
        ctx.pushObject(set);
        for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {
            Expression value = (Expression)iter.next();
            ctx.getMarshaller(58, "com.raldaro.nitro.service.rule.expression.Expression").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_20(java.util.HashSet set, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each Message through the marshaller at index 59.
        ctx.pushObject(set);
        for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {
            Message value = (Message)iter.next();
            ctx.getMarshaller(59, "com.raldaro.nitro.service.rule.expression.Message").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_21(java.util.HashSet set, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushObject(set);
        // The local context reference is reassigned from each element call's return value, so the
        // element writes chain on the context that call returns.
        MarshallingContext mctx = ctx;
        for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {
            String value = (String)iter.next();
            // Each string becomes one schedule-id element with that text; a set of two ids
            // produces two sibling elements.
            mctx = mctx.element(0, "schedule-id", value);
        }
        ctx.popObject();
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_22(java.util.HashSet set, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Generic writer: each item must implement IMarshallable and writes itself.
        ctx.pushObject(set);
        for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {
            org.jibx.runtime.IMarshallable obj = (org.jibx.runtime.IMarshallable)iter.next();
            obj.marshal(ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_22(java.util.HashSet set, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // ActionHandler children come through index 65; JiBX_MonitoringPolicies_marshal_1_23
        // writes them with the same index.
        ctx.pushTrackedObject(set);
        while (ctx.getUnmarshaller(65).isPresent(ctx)) set.add((ActionHandler)ctx.getUnmarshaller(65).unmarshal(null, ctx));
        ctx.popObject();
        return set;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_23(java.util.HashSet set, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushObject(set);
        for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {
            ActionHandler value = (ActionHandler)iter.next();
            ctx.getMarshaller(65, "com.raldaro.nitro.service.action.ActionHandler").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_24(java.util.HashSet set, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // VariableReference children come through index 61 and are kept by set equality.
        ctx.pushTrackedObject(set);
        while (ctx.getUnmarshaller(61).isPresent(ctx)) set.add((VariableReference)ctx.getUnmarshaller(61).unmarshal(null, ctx));
        ctx.popObject();
        return set;
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_25(java.util.HashSet set, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // RegistryVariableReference children come through index 60.
        ctx.pushTrackedObject(set);
        while (ctx.getUnmarshaller(60).isPresent(ctx)) set.add((RegistryVariableReference)ctx.getUnmarshaller(60).unmarshal(null, ctx));
        ctx.popObject();
        return set;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_25(java.util.HashSet set, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each VariableReference through index 61, the index its reader uses.
        ctx.pushObject(set);
        for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {
            VariableReference value = (VariableReference)iter.next();
            ctx.getMarshaller(61, "com.raldaro.nitro.service.rule.expression.VariableReference").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_26(java.util.HashSet set, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each RegistryVariableReference through index 60.
        ctx.pushObject(set);
        for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {
            RegistryVariableReference value = (RegistryVariableReference)iter.next();
            ctx.getMarshaller(60, "com.raldaro.nitro.service.rule.expression.RegistryVariableReference").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Creates the initial array for unmarshalling int values.
     */
    public static int[] JiBX_MonitoringPolicies_newinstance_1_26(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Starting capacity for the int readers. Sixteen slots hold sixteen values before the
        // array has to grow; the reader trims the array to its exact length at the end.
        return new int[16];
    }
    
    /**
     * Unmarshaller
     */
    public static int[] JiBX_MonitoringPolicies_unmarshal_1_26(int[] list, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushTrackedObject(list);
        // Values are written from index 0 of the passed array, so whatever it held is overwritten;
        // the caller gets back the array returned at the end, not necessarily the same object.
        int[] array = list;
        // Count is the index of the last stored value, so -1 means none stored yet.
        int count = -1;
        while (ctx.isAt(null, "day")) {
            int val = ctx.parseElementInt(null, "day");
            // Grows the array only when the next index reaches its length. With the 16-slot array,
            // the seventeenth day gives count 16, and 16-16=0 triggers growArray before the store.
            if (++count - array.length >= 0) array = (int[])org.jibx.runtime.Utility.growArray(array);
            array[count] = val;
        }
        // Trims to count+1 entries. With no day elements count stays -1, so the result has length
        // 0; with 17 days it has length 17.
        array = (int[])org.jibx.runtime.Utility.resizeArray(count + 1, array);
        ctx.popObject();
        return array;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_27(int[] list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushObject(list);
        MarshallingContext mctx = ctx;
        // Visits indexes 0 to length-1; an empty array writes no day elements.
        for (int i = -1; ++i - list.length < 0;) {
            int value = list[i];
            // Writes each int as decimal text in its own day element; a value of 5 becomes a day
            // element with text 5.
            mctx = mctx.element(0, "day", org.jibx.runtime.Utility.serializeInt(value));
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static int[] JiBX_MonitoringPolicies_unmarshal_1_28(int[] list, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Same grow-and-trim reader as the day reader, but for value elements; a new-instance
        // factory such as JiBX_MonitoringPolicies_newinstance_1_26 supplies the starting array.
        ctx.pushTrackedObject(list);
        int[] array = list;
        int count = -1;
        while (ctx.isAt(null, "value")) {
            int val = ctx.parseElementInt(null, "value");
            if (++count - array.length >= 0) array = (int[])org.jibx.runtime.Utility.growArray(array);
            array[count] = val;
        }
        // The trim here gives the exact count of value elements read, 0 when none are present.
        array = (int[])org.jibx.runtime.Utility.resizeArray(count + 1, array);
        ctx.popObject();
        return array;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_28(int[] list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each int as one value element, in array order.
        ctx.pushObject(list);
        MarshallingContext mctx = ctx;
        for (int i = -1; ++i - list.length < 0;) {
            int value = list[i];
            mctx = mctx.element(0, "value", org.jibx.runtime.Utility.serializeInt(value));
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.ArrayList JiBX_MonitoringPolicies_unmarshal_1_29(java.util.ArrayList list, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // DerivationCalculation children come through index 93, in document order.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(93).isPresent(ctx)) list.add((DerivationCalculation)ctx.getUnmarshaller(93).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }

    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_29(java.util.ArrayList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each DerivationCalculation through index 93.
        ctx.pushObject(list);
        for (int i = -1, size = list.size(); ++i - size < 0;) {
            DerivationCalculation value = (DerivationCalculation)list.get(i);
            ctx.getMarshaller(93, "com.raldaro.nitro.service.derivation.DerivationCalculation").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Creates a new linked list instance.
     */
    public static java.util.LinkedList JiBX_MonitoringPolicies_newinstance_1_30(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // A LinkedList serves as the container for the fgl4 Field, Row and Value readers that
        // follow.
        return new java.util.LinkedList();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.LinkedList JiBX_MonitoringPolicies_unmarshal_1_30(java.util.LinkedList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Adds whatever the index 155 unmarshaller returns without a cast; the matching writer
        // later requires every element to be a Field.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(155).isPresent(ctx)) list.add(ctx.getUnmarshaller(155).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_30(java.util.LinkedList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Each element is cast to Field before it is written through index 155, so any other type
        // here throws ClassCastException.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            Field value = (Field)iter.next();
            ctx.getMarshaller(155, "com.raldaro.nitro.service.config.model.agent.fgl4.Field").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.LinkedList JiBX_MonitoringPolicies_unmarshal_1_31(java.util.LinkedList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Row children come through index 126 and are cast to Row as they are added.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(126).isPresent(ctx)) list.add((Row)ctx.getUnmarshaller(126).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_31(java.util.LinkedList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each Row through the marshaller at index 126.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            Row value = (Row)iter.next();
            ctx.getMarshaller(126, "com.raldaro.nitro.service.config.model.agent.fgl4.Row").marshal(value, ctx);
        }
        ctx.popObject();
    }
    
    /**
     * Unmarshaller
     */
    public static java.util.LinkedList JiBX_MonitoringPolicies_unmarshal_1_32(java.util.LinkedList list, UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException
    {
        // Adds objects from index 156 uncast; the writer below casts each to Value.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(156).isPresent(ctx)) list.add(ctx.getUnmarshaller(156).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }
    
    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_32(java.util.LinkedList list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Each element must be a Value and is written through index 156.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            Value value = (Value)iter.next();
            ctx.getMarshaller(156, "com.raldaro.nitro.service.config.model.agent.fgl4.Value").marshal(value, ctx);
        }
        ctx.popObject();
    }

    /**
     * Unmarshaller
     */
    public static java.util.List JiBX_MonitoringPolicies_unmarshal_1_33(java.util.List list, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // ThresholdBoundImpl children come through index 128; the writer uses baseMarshal on the
        // same index.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(128).isPresent(ctx)) list.add((ThresholdBoundImpl)ctx.getUnmarshaller(128).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }

    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_33(java.util.List list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            // The marshaller at index 128 is cast to IAbstractMarshaller so that baseMarshal
            // writes each bound; a non-abstract marshaller at that index throws
            // ClassCastException.
            ThresholdBoundImpl value = (ThresholdBoundImpl)iter.next();
            ((org.jibx.runtime.IAbstractMarshaller)ctx.getMarshaller(128, "com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl")).
                    baseMarshal(value, ctx);
        }
        ctx.popObject();
    }

    /**
     * Unmarshaller
     */
    public static java.util.Collection JiBX_MonitoringPolicies_unmarshal_1_34(java.util.Collection collection, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Reads nested BaselineConfigEntry.Property items through index 134 into the given
        // Collection.
        ctx.pushTrackedObject(collection);
        while (ctx.getUnmarshaller(134).isPresent(ctx)) collection.add((BaselineConfigEntry.Property)ctx.getUnmarshaller(134).unmarshal(null, ctx));
        ctx.popObject();
        return collection;
    }

    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_34(java.util.Collection collection, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        ctx.pushObject(collection);
        for (java.util.Iterator iter = collection.iterator(); iter.hasNext();) {
            BaselineConfigEntry.Property value = (BaselineConfigEntry.Property)iter.next();
            // The nested class is named in binary form with a dollar sign, the form Class.getName
            // reports, so the name string must keep that form to match the mapping.
            ctx.getMarshaller(134, "com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property").marshal(value, ctx);
        }
        ctx.popObject();
    }

    /**
     * Unmarshaller
     */
    public static java.util.List JiBX_MonitoringPolicies_unmarshal_1_35(java.util.List list, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // ScriptArgumentImpl children come through index 139, kept in list order;
        // JiBX_MonitoringPolicies_marshal_1_37 writes them.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(139).isPresent(ctx)) list.add((ScriptArgumentImpl)ctx.getUnmarshaller(139).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }

    /**
     * Creates a new set instance.
     */
    public static java.util.Set JiBX_MonitoringPolicies_newinstance_1_35(UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Typed as Set but always a HashSet, so duplicates collapse and iteration order is
        // unspecified.
        return new java.util.HashSet();
    }

    /**
     * Unmarshaller
     */
    public static java.util.Set JiBX_MonitoringPolicies_unmarshal_1_36(java.util.Set set, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Reads any child elements until the end tag into the set with no cast;
        // JiBX_MonitoringPolicies_marshal_1_38 writes such sets.
        ctx.pushTrackedObject(set);
        while (!ctx.isEnd()) set.add(ctx.unmarshalElement());
        ctx.popObject();
        return set;
    }

    /**
     * Unmarshaller
     */
    public static java.util.Set JiBX_MonitoringPolicies_unmarshal_1_37(java.util.Set set, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // ScriptAnnotationImpl children come through index 141; annotations equal to one already
        // present are dropped.
        ctx.pushTrackedObject(set);
        while (ctx.getUnmarshaller(141).isPresent(ctx)) set.add((ScriptAnnotationImpl)ctx.getUnmarshaller(141).unmarshal(null, ctx));
        ctx.popObject();
        return set;
    }

    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_37(java.util.List list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes ScriptArgumentImpl items through index 139 in list order.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            ScriptArgumentImpl value = (ScriptArgumentImpl)iter.next();
            ctx.getMarshaller(139, "com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl").marshal(value, ctx);
        }
        ctx.popObject();
    }

    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_38(java.util.Set set, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Each set member writes itself and must implement IMarshallable.
        ctx.pushObject(set);
        for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {
            org.jibx.runtime.IMarshallable obj = (org.jibx.runtime.IMarshallable)iter.next();
            obj.marshal(ctx);
        }
        ctx.popObject();
    }

    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_39(java.util.Set set, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each ScriptAnnotationImpl through index 141, in the set's iteration order.
        ctx.pushObject(set);
        for (java.util.Iterator iter = set.iterator(); iter.hasNext();) {
            ScriptAnnotationImpl value = (ScriptAnnotationImpl)iter.next();
            ctx.getMarshaller(141, "com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl").marshal(value, ctx);
        }
        ctx.popObject();
    }

    /**
     * Unmarshaller
     */
    public static java.util.List JiBX_MonitoringPolicies_unmarshal_1_40(java.util.List list, UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // QueryCriterionImpl children come through index 150 in document order.
        ctx.pushTrackedObject(list);
        while (ctx.getUnmarshaller(150).isPresent(ctx)) list.add((QueryCriterionImpl)ctx.getUnmarshaller(150).unmarshal(null, ctx));
        ctx.popObject();
        return list;
    }

    /**
     * Marshaller
     */
    public static void JiBX_MonitoringPolicies_marshal_1_40(java.util.List list, MarshallingContext ctx) throws org.jibx.runtime.JiBXException
    {
        // Writes each QueryCriterionImpl through index 150, the index its reader uses.
        ctx.pushObject(list);
        for (java.util.Iterator iter = list.iterator(); iter.hasNext();) {
            QueryCriterionImpl value = (QueryCriterionImpl)iter.next();
            ctx.getMarshaller(150, "com.raldaro.nitro.service.model.QueryCriterionImpl").marshal(value, ctx);
        }
        ctx.popObject();
    }
}
