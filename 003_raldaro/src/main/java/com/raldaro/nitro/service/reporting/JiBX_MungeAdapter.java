/*
 * Converts between XML and in-memory collections, int arrays and objects typed by interfaces or
 * abstract classes, for binding code that passes in a context and the target value. Unmarshal
 * helpers add one object per pass of a loop. The loop runs while a mapping's unmarshaller reports
 * its element present, or while the parser sits at a fixed element name, or until the parent's end
 * tag. Marshal helpers walk the value in iterator or index order and emit each item. Each
 * unmarshal and marshal helper pushes its value on the context's object stack first and pops it
 * last, so nested handlers see it as the current parent. The newinstance helpers supply a
 * container when the caller passes null, or throw for types that cannot be instantiated.
 */
package com.raldaro.nitro.service.reporting;

import com.raldaro.nitro.service.action.ActionHandler;
import com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property;
import com.raldaro.nitro.service.config.model.agent.fgl4.Field;
import com.raldaro.nitro.service.config.model.agent.fgl4.Row;
import com.raldaro.nitro.service.config.model.agent.fgl4.Value;
import com.raldaro.nitro.service.derivation.DerivationCalculation;
import com.raldaro.nitro.service.model.QueryCriterionImpl;
import com.raldaro.nitro.service.rule.expression.Expression;
import com.raldaro.nitro.service.rule.expression.Message;
import com.raldaro.nitro.service.rule.expression.RegistryVariableReference;
import com.raldaro.nitro.service.rule.expression.VariableReference;
import com.raldaro.nitro.service.rule.rule.FiringStrategy;
import com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl;
import com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField;
import com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl;
import com.raldaro.nitro.upgrade.policy.script.LegacyScriptExampleUsage;
import com.raldaro.nitro.upgrade.policy.script.LegacyScriptParameter;
import com.raldaro.nitro.upgrade.policy.script.LegacyScriptParameterAttribute;

import org.jibx.runtime.impl.MarshallingContext;

/**
 * Static helpers called from the JiBX binding code to marshal and unmarshal
 * collections, arrays and abstract types.
 */
public abstract class JiBX_MungeAdapter {
   /**
    * Returns the caller's collection untouched, or a new empty ArrayList when it is null, so the
    * report-definition reader below has a collection to append to.
    */
   public static java.util.Collection JiBX_ReportDefinitions_newinstance_1_0(java.util.Collection a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         a_value = new java.util.ArrayList();
      }
      return a_value;
   }

   /**
    * Reads consecutive report-definition elements. Each pass asks the ReportDefinitionImpl mapping
    * whether the current element belongs to it, so reading stops at the first element of another
    * kind or at the parent's end tag. Passing null to unmarshal lets the mapping build each new
    * instance. a_value must be non-null, for example the collection from the newinstance helper
    * above, and items are appended after anything it already holds.
    */
   public static java.util.Collection JiBX_ReportDefinitions_unmarshal_1_0(java.util.Collection a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      // The pushed collection becomes the parent that nested unmarshallers see. The popObject
      // before returning must mirror this push, or the context's object stack is left unbalanced
      // for the caller.
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.reporting.ReportDefinitionImpl").isPresent(ctx)) {
         // The cast throws ClassCastException if the mapping registered under this name returns
         // some other type.
         a_value.add((ReportDefinitionImpl) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.reporting.ReportDefinitionImpl").unmarshal(null,
               ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes one report-definition element per entry, in the collection's iterator order, through
    * the marshaller looked up by class name. An empty collection writes nothing. The iterator's
    * element type is unchecked, so an entry of another class fails with ClassCastException when it
    * is assigned to entr.
    */
   public static void JiBX_ReportDefinitions_marshal_1_0(java.util.Collection a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<ReportDefinitionImpl> iter = a_value.iterator();
      while (iter.hasNext()) {
         ReportDefinitionImpl entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.reporting.ReportDefinitionImpl").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Same presence-driven loop as the report-definition reader, but driven by the
    * ReportParameterImpl mapping. Items are appended in document order to whatever collection the
    * binding passes.
    */
   public static java.util.Collection JiBX_ReportDefinitions_unmarshal_1_1(java.util.Collection a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.reporting.ReportParameterImpl").isPresent(ctx)) {
         a_value.add((ReportParameterImpl) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.reporting.ReportParameterImpl").unmarshal(null,
               ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Marshal counterpart of the parameter reader. It writes one element per ReportParameterImpl
    * through the marshaller registered for that class name, in iterator order.
    */
   public static void JiBX_ReportDefinitions_marshal_1_1(java.util.Collection a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<ReportParameterImpl> iter = a_value.iterator();
      while (iter.hasNext()) {
         ReportParameterImpl entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.reporting.ReportParameterImpl").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Null-safe supplier of the script-property list: an existing list is reused as is, otherwise a
    * new empty ArrayList is created.
    */
   public static java.util.ArrayList JiBX_ReadScript_v1020_newinstance_1_1(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         a_value = new java.util.ArrayList();
      }
      return a_value;
   }

   /**
    * Reads a run of script-property elements into a_value, ending once the next element is not
    * named script-property. The parser order for each element is fixed: move to its start tag,
    * read attributes into a fresh LegacyScriptProperty, step past the start tag, read its child
    * content, then step past its end tag.
    */
   public static java.util.ArrayList JiBX_ReadScript_v1020_unmarshal_1_1(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      com.raldaro.nitro.upgrade.policy.script.LegacyScriptProperty a_property;
      ctx.pushTrackedObject(a_value);
      while (ctx.isAt(null, "script-property")) {
         ctx.parseToStartTag(null, "script-property");
         // Attributes can only be read while the parser is positioned on the start tag, so this
         // must come before parsePastStartTag. The inner newinstance call with null creates the
         // object that the attributes fill.
         a_property = com.raldaro.nitro.upgrade.policy.script.LegacyScriptProperty.JiBX_ReadScript_v1020_unmarshalAttr_1_0(
               com.raldaro.nitro.upgrade.policy.script.LegacyScriptProperty.JiBX_ReadScript_v1020_newinstance_1_0(null, ctx), ctx);
         ctx.parsePastStartTag(null, "script-property");
         // The content handler may return a different reference than it was given, so the result
         // is reassigned before it is added.
         a_property = com.raldaro.nitro.upgrade.policy.script.LegacyScriptProperty.JiBX_ReadScript_v1020_unmarshal_1_0(a_property, ctx);
         ctx.parsePastCurrentEndTag(null, "script-property");
         a_value.add(a_property);
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes one script-property element per list item, in index order. _index starts at -1 and is
    * pre-incremented in the test, so a list of three visits 0, 1 and 2 and stops when 3 - 3 is no
    * longer below zero. An empty list writes nothing, and the size is read once before the loop.
    */
   public static void JiBX_ReadScript_v1020_marshal_1_1(java.util.ArrayList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      for (int i = 0, _index = -1, _size = a_value.size(); ++_index - _size < 0;) {
         com.raldaro.nitro.upgrade.policy.script.LegacyScriptProperty objx0 = (com.raldaro.nitro.upgrade.policy.script.LegacyScriptProperty) a_value
               .get(_index);
         // startTagAttributes leaves the start tag open so marshalAttr can add attributes.
         // closeStartContent then finishes the tag so child content can follow, and endTag closes
         // the element. The tag uses namespace index 0, held in i.
         ctx.startTagAttributes(i, "script-property");
         com.raldaro.nitro.upgrade.policy.script.LegacyScriptProperty.JiBX_ReadScript_v1020_marshalAttr_1_0(objx0, ctx);
         ctx.closeStartContent();
         com.raldaro.nitro.upgrade.policy.script.LegacyScriptProperty.JiBX_ReadScript_v1020_marshal_1_0(objx0, ctx);
         ctx.endTag(i, "script-property");
      }
      ctx.popObject();
   }

   /**
    * Writes one annotation element per LegacyScriptParameterAttribute, in iteration order:
    * attributes first, then content through the attribute class's marshal_1_0 handler. marshal_1_5
    * writes the same element name but uses the marshal_1_1 content handler instead.
    */
   public static void JiBX_SaveScript_v1030_marshal_1_1(java.util.List a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<LegacyScriptParameterAttribute> iter = a_value.iterator();
      while (iter.hasNext()) {
         LegacyScriptParameterAttribute entr = iter.next();
         final int i = 0;
         ctx.startTagAttributes(i, "annotation");
         LegacyScriptParameterAttribute.JiBX_SaveScript_v1030_marshalAttr_1_0(entr, ctx);
         ctx.closeStartContent();
         LegacyScriptParameterAttribute.JiBX_SaveScript_v1030_marshal_1_0(entr, ctx);
         ctx.endTag(i, "annotation");
      }
      ctx.popObject();
   }

   /**
    * Applies the same open, attributes, close, content and end sequence to arg elements, one per
    * LegacyScriptParameter, in list order.
    */
   public static void JiBX_SaveScript_v1030_marshal_1_2(java.util.List a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<LegacyScriptParameter> iter = a_value.iterator();
      while (iter.hasNext()) {
         LegacyScriptParameter entr = iter.next();
         final int i = 0;
         ctx.startTagAttributes(i, "arg");
         LegacyScriptParameter.JiBX_SaveScript_v1030_marshalAttr_1_0(entr, ctx);
         ctx.closeStartContent();
         LegacyScriptParameter.JiBX_SaveScript_v1030_marshal_1_0(entr, ctx);
         ctx.endTag(i, "arg");
      }
      ctx.popObject();
   }

   /**
    * Writes the string as a CDATA section, so characters such as < or & are not entity-escaped. No
    * tag is written here, so the caller must already be inside the enclosing element's content. A
    * null structArg throws NullPointerException at the toString call.
    */
   public static void JiBX_SaveScript_v1030_marshal_1_3(String structArg,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(structArg);
      if (structArg.toString() != null) {
         ctx.writeCData(structArg.toString());
      }
      ctx.popObject();
   }

   /**
    * Writes one example element per LegacyScriptExampleUsage. startTag emits a complete start tag
    * with no attributes, so the usage class's marshal_1_0 handler writes only the content, and
    * endTag closes each element.
    */
   public static void JiBX_SaveScript_v1030_marshal_1_4(java.util.List a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<LegacyScriptExampleUsage> iter = a_value.iterator();
      while (iter.hasNext()) {
         LegacyScriptExampleUsage entr = iter.next();
         final int i = 0;
         ctx.startTag(i, "example");
         LegacyScriptExampleUsage.JiBX_SaveScript_v1030_marshal_1_0(entr, ctx);
         ctx.endTag(i, "example");
      }
      ctx.popObject();
   }

   /**
    * Differs from marshal_1_1 only in its content step, which calls
    * LegacyScriptParameterAttribute's marshal_1_1. Attributes still come from marshalAttr_1_0, so
    * both writers produce annotation elements with the same attribute set.
    */
   public static void JiBX_SaveScript_v1030_marshal_1_5(java.util.List a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<LegacyScriptParameterAttribute> iter = a_value.iterator();
      while (iter.hasNext()) {
         LegacyScriptParameterAttribute entr = iter.next();
         final int i = 0;
         ctx.startTagAttributes(i, "annotation");
         LegacyScriptParameterAttribute.JiBX_SaveScript_v1030_marshalAttr_1_0(entr, ctx);
         ctx.closeStartContent();
         LegacyScriptParameterAttribute.JiBX_SaveScript_v1030_marshal_1_1(entr, ctx);
         ctx.endTag(i, "annotation");
      }
      ctx.popObject();
   }

   /**
    * Reads property elements into BasePkgProperty objects. It uses the same sequence as the
    * script-property reader: to the start tag, attributes, past the start tag, content, past the
    * end tag. It stops at the first element not named property.
    */
   public static java.util.ArrayList JiBX_BasePkg_unmarshal_1_5(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgProperty a_property;
      ctx.pushTrackedObject(a_value);
      while (ctx.isAt(null, "property")) {
         ctx.parseToStartTag(null, "property");
         // The attributes are read into a new instance while the parser is still on the start tag.
         a_property = com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgProperty.JiBX_BasePkg_unmarshalAttr_1_0(
               com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgProperty.JiBX_BasePkg_newinstance_1_0(null, ctx), ctx);
         ctx.parsePastStartTag(null, "property");
         a_property = com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgProperty.JiBX_BasePkg_unmarshal_1_0(a_property, ctx);
         ctx.parsePastCurrentEndTag(null, "property");
         a_value.add(a_property);
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Marshal counterpart of the BasePkg property reader, using the same index loop, which writes
    * nothing for an empty list. startTagNamespaces declares, on each property element, namespace
    * index 3 with prefix BasePackage. Attributes, content and the end tag then follow as in the
    * other writers.
    */
   public static void JiBX_BasePkg_marshal_1_5(java.util.ArrayList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      for (int i = 0, _index = -1, _size = a_value.size(); ++_index - _size < 0;) {
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgProperty objx0 = (com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgProperty) a_value
               .get(_index);
         ctx.startTagNamespaces(i, "property", new int[] { 3 }, new String[] { "BasePackage" });
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgProperty.JiBX_BasePkg_marshalAttr_1_0(objx0, ctx);
         ctx.closeStartContent();
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgProperty.JiBX_BasePkg_marshal_1_0(objx0, ctx);
         ctx.endTag(i, "property");
      }
      ctx.popObject();
   }

   /**
    * Reads field elements into ConfigField objects from their attributes alone. After
    * parsePastStartTag it moves straight to parsePastCurrentEndTag with no content handler in
    * between. This matches the self-closing field elements written by marshal_1_6.
    */
   public static java.util.ArrayList JiBX_ConfigDefs_unmarshal_1_5(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigField a_field;
      ctx.pushTrackedObject(a_value);
      while (ctx.isAt(null, "field")) {
         ctx.parseToStartTag(null, "field");
         a_field = com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigField.JiBX_ConfigDefs_unmarshalAttr_1_0(
               com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigField.JiBX_ConfigDefs_newinstance_1_0(null, ctx), ctx);
         ctx.parsePastStartTag(null, "field");
         ctx.parsePastCurrentEndTag(null, "field");
         a_value.add(a_field);
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Same reader shape for property elements mapped to ConfigProperty, but this one has a content
    * step between the start and end tags, so nested content is kept.
    */
   public static java.util.ArrayList JiBX_ConfigDefs_unmarshal_1_6(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigProperty a_property;
      ctx.pushTrackedObject(a_value);
      while (ctx.isAt(null, "property")) {
         ctx.parseToStartTag(null, "property");
         a_property = com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigProperty.JiBX_ConfigDefs_unmarshalAttr_1_0(
               com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigProperty.JiBX_ConfigDefs_newinstance_1_0(null, ctx), ctx);
         ctx.parsePastStartTag(null, "property");
         a_property = com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigProperty.JiBX_ConfigDefs_unmarshal_1_0(a_property, ctx);
         ctx.parsePastCurrentEndTag(null, "property");
         a_value.add(a_property);
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes each ConfigField as a self-closing field element: closeStartEmpty finishes the tag
    * right after the attributes, so no endTag follows. i is reset to 0 before each tag, so the
    * namespace index passed stays 0 for every element. Prefix Config is declared at index 3 on
    * each one.
    */
   public static void JiBX_ConfigDefs_marshal_1_6(java.util.ArrayList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      for (int i = 0, _index = -1, _size = a_value.size(); ++_index - _size < 0;) {
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigField objx0 = (com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigField) a_value
               .get(_index);
         i = 0;
         ctx.startTagNamespaces(i++, "field", new int[] { 3 }, new String[] { "Config" });
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigField.JiBX_ConfigDefs_marshalAttr_1_0(objx0, ctx);
         ctx.closeStartEmpty();
      }
      ctx.popObject();
   }

   /**
    * Writes each ConfigProperty as a full property element: it declares namespace index 3 with
    * prefix Config, then writes attributes, content from the ConfigProperty handler, and the end
    * tag.
    */
   public static void JiBX_ConfigDefs_marshal_1_7(java.util.ArrayList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      for (int i = 0, _index = -1, _size = a_value.size(); ++_index - _size < 0;) {
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigProperty objx0 = (com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigProperty) a_value
               .get(_index);
         ctx.startTagNamespaces(i, "property", new int[] { 3 }, new String[] { "Config" });
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigProperty.JiBX_ConfigDefs_marshalAttr_1_0(objx0, ctx);
         ctx.closeStartContent();
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigProperty.JiBX_ConfigDefs_marshal_1_0(objx0, ctx);
         ctx.endTag(i, "property");
      }
      ctx.popObject();
   }

   /**
    * Reads installer elements from attributes only, like the ConfigField reader, and pairs with
    * the self-closing elements written by marshal_1_7. Reading ends at the first element with
    * another name.
    */
   public static java.util.ArrayList JiBX_Installers_unmarshal_1_7(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installer a_installer;
      ctx.pushTrackedObject(a_value);
      while (ctx.isAt(null, "installer")) {
         ctx.parseToStartTag(null, "installer");
         a_installer = com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installer.JiBX_Installers_unmarshalAttr_1_0(
               com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installer.JiBX_Installers_newinstance_1_0(null, ctx), ctx);
         ctx.parsePastStartTag(null, "installer");
         ctx.parsePastCurrentEndTag(null, "installer");
         a_value.add(a_installer);
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes each Installer as a self-closing installer element that carries only its attributes,
    * with no content and no namespace declaration.
    */
   public static void JiBX_Installers_marshal_1_7(java.util.ArrayList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      for (int i = 0, _index = -1, _size = a_value.size(); ++_index - _size < 0;) {
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installer objx0 = (com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installer) a_value
               .get(_index);
         i = 0;
         ctx.startTagAttributes(i++, "installer");
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installer.JiBX_Installers_marshalAttr_1_0(objx0, ctx);
         ctx.closeStartEmpty();
      }
      ctx.popObject();
   }

   /**
    * Reads property elements into LogProperty objects, reading attributes on the start tag and
    * then content, until the next element has another name.
    */
   public static java.util.ArrayList JiBX_LogDefs_unmarshal_1_7(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogProperty a_property;
      ctx.pushTrackedObject(a_value);
      while (ctx.isAt(null, "property")) {
         ctx.parseToStartTag(null, "property");
         a_property = com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogProperty.JiBX_LogDefs_unmarshalAttr_1_0(
               com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogProperty.JiBX_LogDefs_newinstance_1_0(null, ctx), ctx);
         ctx.parsePastStartTag(null, "property");
         a_property = com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogProperty.JiBX_LogDefs_unmarshal_1_0(a_property, ctx);
         ctx.parsePastCurrentEndTag(null, "property");
         a_value.add(a_property);
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes each LogProperty as a property element with attributes and content. Unlike the BasePkg
    * and Config property writers, it declares no namespace on the tag.
    */
   public static void JiBX_LogDefs_marshal_1_7(java.util.ArrayList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      for (int i = 0, _index = -1, _size = a_value.size(); ++_index - _size < 0;) {
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogProperty objx0 = (com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogProperty) a_value
               .get(_index);
         ctx.startTagAttributes(i, "property");
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogProperty.JiBX_LogDefs_marshalAttr_1_0(objx0, ctx);
         ctx.closeStartContent();
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogProperty.JiBX_LogDefs_marshal_1_0(objx0, ctx);
         ctx.endTag(i, "property");
      }
      ctx.popObject();
   }

   /**
    * Reads connection elements into ManifestConnection objects, using the attributes-then-content
    * sequence of the other name-driven readers.
    */
   public static java.util.ArrayList JiBX_Manifest_unmarshal_1_7(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestConnection a_connection;
      ctx.pushTrackedObject(a_value);
      while (ctx.isAt(null, "connection")) {
         ctx.parseToStartTag(null, "connection");
         a_connection = com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestConnection.JiBX_Manifest_unmarshalAttr_1_0(
               com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestConnection.JiBX_Manifest_newinstance_1_0(null, ctx), ctx);
         ctx.parsePastStartTag(null, "connection");
         a_connection = com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestConnection.JiBX_Manifest_unmarshal_1_0(a_connection, ctx);
         ctx.parsePastCurrentEndTag(null, "connection");
         a_value.add(a_connection);
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes each ManifestConnection as a connection element that declares namespace index 3 with
    * prefix Manifest, then its attributes, content and end tag.
    */
   public static void JiBX_Manifest_marshal_1_7(java.util.ArrayList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      for (int i = 0, _index = -1, _size = a_value.size(); ++_index - _size < 0;) {
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestConnection objx0 = (com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestConnection) a_value
               .get(_index);
         ctx.startTagNamespaces(i, "connection", new int[] { 3 }, new String[] { "Manifest" });
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestConnection.JiBX_Manifest_marshalAttr_1_0(objx0, ctx);
         ctx.closeStartContent();
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestConnection.JiBX_Manifest_marshal_1_0(objx0, ctx);
         ctx.endTag(i, "connection");
      }
      ctx.popObject();
   }

   /**
    * Collects AspField objects for as long as the AspField mapping recognises the current element.
    * Each instance is created by that mapping because the target passed to unmarshal is null.
    */
   public static java.util.ArrayList JiBX_MonitoringPolicy_unmarshal_1_7(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx)
            .getUnmarshaller("com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField").isPresent(ctx)) {
         a_value.add(
               (AspField) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller(
                     "com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField").unmarshal(null, ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Reads persistable-config-model elements into Pcm objects without an attribute step.
    * parsePastStartTag moves straight inside the element, the Pcm content handler fills a new
    * instance, and parsePastCurrentEndTag leaves the element.
    */
   public static java.util.ArrayList JiBX_MonitoringPolicy_unmarshal_1_8(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Pcm a_pcm;
      ctx.pushTrackedObject(a_value);
      while (ctx.isAt(null, "persistable-config-model")) {
         ctx.parsePastStartTag(null, "persistable-config-model");
         a_pcm = com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Pcm.JiBX_MonitoringPolicy_unmarshal_1_0(
               com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Pcm.JiBX_MonitoringPolicy_newinstance_1_0(null, ctx), ctx);
         ctx.parsePastCurrentEndTag(null, "persistable-config-model");
         a_value.add(a_pcm);
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes each AspField, in index order, through the marshaller registered under its class name.
    * No wrapper tag is added here.
    */
   public static void JiBX_MonitoringPolicy_marshal_1_8(java.util.ArrayList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      for (int i = 0, _index = -1, _size = a_value.size(); ++_index - _size < 0;) {
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField objx0 = (com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField) a_value
               .get(_index);
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField").marshal(objx0, ctx);
      }
      ctx.popObject();
   }

   /**
    * Wraps each Pcm's content in a persistable-config-model element without attributes, mirroring
    * the unmarshal_1_8 reader.
    */
   public static void JiBX_MonitoringPolicy_marshal_1_9(java.util.ArrayList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      for (int i = 0, _index = -1, _size = a_value.size(); ++_index - _size < 0;) {
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Pcm objx0 = (com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Pcm) a_value
               .get(_index);
         ctx.startTag(i, "persistable-config-model");
         com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Pcm.JiBX_MonitoringPolicy_marshal_1_0(objx0, ctx);
         ctx.endTag(i, "persistable-config-model");
      }
      ctx.popObject();
   }

   /**
    * Reads every remaining child element up to the parent's end tag. The context picks the mapping
    * from each element's name, so items of any bound type land in the list in document order.
    */
   public static java.util.ArrayList JiBX_MonitoringPolicies_unmarshal_1_9(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (!ctx.isEnd()) {
         a_value.add(ctx.unmarshalElement());
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Marshals each list item by casting it to IMarshallable and letting it write itself. Each item
    * must therefore be of a bound class, and any other object fails with ClassCastException.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_9(java.util.ArrayList a_values,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_values);
      for (int i = 0, _index = -1, _size = a_values.size(); ++_index - _size < 0;) {
         Object objx0 = a_values.get(_index);
         ((org.jibx.runtime.IMarshallable) objx0).marshal(ctx);
      }
      ctx.popObject();
   }

   /**
    * Supplies an empty HashSet when the caller has none, for the set-valued readers that follow.
    */
   public static java.util.HashSet JiBX_MonitoringPolicies_newinstance_1_9(java.util.HashSet a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         a_value = new java.util.HashSet();
      }
      return a_value;
   }

   /**
    * Reads child elements up to the parent's end tag into a set of FiringStrategy objects. The
    * cast fails if an element maps to some other type, and an element equal to one already in the
    * set is not stored twice.
    */
   public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_10(java.util.HashSet a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (!ctx.isEnd()) {
         a_value.add((FiringStrategy) ctx.unmarshalElement());
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Gathers Expression objects while the Expression mapping recognises the current element.
    * Because the target is a HashSet, expressions that are equal collapse to one entry.
    */
   public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_11(java.util.HashSet a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.rule.expression.Expression").isPresent(ctx)) {
         a_value.add((Expression) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.rule.expression.Expression").unmarshal(null,
               ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Gathers Message objects while the Message mapping matches the current element; equal messages
    * are kept once in the set.
    */
   public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_12(java.util.HashSet a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.rule.expression.Message").isPresent(ctx)) {
         a_value.add((Message) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.rule.expression.Message").unmarshal(null, ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Reads the text of each schedule-id element as a String. Repeated identifiers are stored once
    * because the target is a set, so ten elements with two distinct ids leave two entries.
    */
   public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_13(java.util.HashSet a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (ctx.isAt(null, "schedule-id")) {
         a_value.add(ctx.parseElementText(null, "schedule-id"));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Open-ended reader like unmarshal_1_9, but into a HashSet: each child element up to the
    * parent's end tag is unmarshalled by its own mapping and added without a cast.
    */
   public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_14(java.util.HashSet a_action,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_action);
      while (!ctx.isEnd()) {
         a_action.add(ctx.unmarshalElement());
      }
      ctx.popObject();
      return a_action;
   }

   /**
    * Each FiringStrategy marshals itself through IMarshallable. Output order is the HashSet's
    * iteration order, not the order in which the items were read.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_14(java.util.HashSet a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<FiringStrategy> iter = a_value.iterator();
      while (iter.hasNext()) {
         FiringStrategy entr = iter.next();
         ((org.jibx.runtime.IMarshallable) entr).marshal(ctx);
      }
      ctx.popObject();
   }

   /**
    * Writes each Expression through the marshaller found under the Expression class name, in the
    * set's iteration order.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_15(java.util.HashSet a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<Expression> iter = a_value.iterator();
      while (iter.hasNext()) {
         Expression entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.rule.expression.Expression").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Writes each Message through the marshaller registered for that class name, in the set's
    * iteration order.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_16(java.util.HashSet a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<Message> iter = a_value.iterator();
      while (iter.hasNext()) {
         Message entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.rule.expression.Message").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Writes one schedule-id element per string, with the string as the element's text and
    * namespace index 0. Order follows the set's iteration, and an empty set writes nothing.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_17(java.util.HashSet a_scheduleIds,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_scheduleIds);
      MarshallingContext impl = (MarshallingContext) ctx;
      java.util.Iterator<String> iter = a_scheduleIds.iterator();
      while (iter.hasNext()) {
         String scheduleId = iter.next();
         // element returns the context, which is reassigned so the next iteration writes through
         // the returned reference.
         impl = (MarshallingContext) impl.element(0, "schedule-id", scheduleId);
      }
      ctx.popObject();
   }

   /**
    * Raw-iterator form of the self-marshalling loop: each item in the set must implement
    * IMarshallable.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_18(java.util.HashSet a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator iter = a_value.iterator();
      while (iter.hasNext()) {
         ((org.jibx.runtime.IMarshallable) iter.next()).marshal(ctx);
      }
      ctx.popObject();
   }

   /**
    * Reads ActionHandler objects while the ActionHandler mapping matches the current element. Like
    * unmarshal_1_14 it fills a set, but it stops at the first element of another type instead of
    * consuming everything up to the end tag.
    */
   public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_18(java.util.HashSet a_action,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_action);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.action.ActionHandler").isPresent(ctx)) {
         a_action.add((ActionHandler) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.action.ActionHandler").unmarshal(null, ctx));
      }
      ctx.popObject();
      return a_action;
   }

   /**
    * Writes each ActionHandler through the marshaller registered for its class name, in the set's
    * iteration order.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_19(java.util.HashSet a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<ActionHandler> iter = a_value.iterator();
      while (iter.hasNext()) {
         ActionHandler entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.action.ActionHandler").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Reads VariableReference objects while that mapping matches the current element, adding each
    * to the set.
    */
   public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_20(java.util.HashSet a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.rule.expression.VariableReference").isPresent(ctx)) {
         a_value.add((VariableReference) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.rule.expression.VariableReference").unmarshal(null,
               ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Reads RegistryVariableReference objects while that mapping matches. Only elements recognised
    * by that one mapping enter this set.
    */
   public static java.util.HashSet JiBX_MonitoringPolicies_unmarshal_1_21(java.util.HashSet a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.rule.expression.RegistryVariableReference").isPresent(
            ctx)) {
         a_value.add((RegistryVariableReference) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.rule.expression.RegistryVariableReference")
               .unmarshal(null, ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes each VariableReference in the set through its class-name marshaller.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_21(java.util.HashSet a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<VariableReference> iter = a_value.iterator();
      while (iter.hasNext()) {
         VariableReference entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.rule.expression.VariableReference").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Writes each RegistryVariableReference in the set through its class-name marshaller.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_22(java.util.HashSet a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<RegistryVariableReference> iter = a_value.iterator();
      while (iter.hasNext()) {
         RegistryVariableReference entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.rule.expression.RegistryVariableReference").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Consumes no XML: the Schedule passed in is pushed, popped and returned unchanged, so its
    * state comes entirely from the caller.
    */
   public static com.raldaro.nitro.service.schedule.Schedule JiBX_MonitoringPolicies_unmarshal_1_22(
         com.raldaro.nitro.service.schedule.Schedule a_value, org.jibx.runtime.impl.UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes no output for a Schedule; only the matching push and pop on the object stack happen.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_23(com.raldaro.nitro.service.schedule.Schedule a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      ctx.popObject();
   }

   /**
    * Starts the day reader with room for 16 ints when no array is given; unmarshal_1_23 grows the
    * array and trims it to the number actually read.
    */
   public static int[] JiBX_MonitoringPolicies_newinstance_1_23(int[] a_values,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_values == null) {
         a_values = new int[16];
      }
      return a_values;
   }

   /**
    * Reads consecutive day elements as ints. i is the index of the last stored value and starts at
    * -1. Before each store it is pre-incremented, and the array is grown once that index reaches
    * the length. After the loop, ++i turns the last index into a count, and the array is resized
    * to exactly that count. Three days read into a 16-slot array leave i at 2; the final ++i gives
    * 3, so a 3-element array is returned. a_pos must be non-null.
    */
   public static int[] JiBX_MonitoringPolicies_unmarshal_1_23(int[] a_pos,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_pos);
      int[] value = a_pos;
      int i = -1;
      while (ctx.isAt(null, "day")) {
         int temp = ctx.parseElementInt(null, "day");
         // Growing is needed only when the next index equals the current length, for example the
         // seventeenth value read into the 16-slot starting array.
         if (++i - a_pos.length >= 0) {
            a_pos = (int[]) org.jibx.runtime.Utility.growArray(a_pos);
         }
         a_pos[i] = temp;
      }
      // With no day elements i goes from -1 to 0, so an empty array is returned. The caller must
      // use the returned reference, since resizing may give a different array.
      a_pos = (int[]) org.jibx.runtime.Utility.resizeArray(++i, a_pos);
      ctx.popObject();
      return a_pos;
   }

   /**
    * Writes one day element per int, in array order, with text produced by Utility.serializeInt.
    * An empty array writes nothing.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_24(int[] a_days,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_days);
      MarshallingContext impl = (MarshallingContext) ctx;
      for (int i = 0, _index = -1, _size = a_days.length; ++_index - _size < 0;) {
         int day = a_days[_index];
         i = 0;
         impl = (MarshallingContext) impl.element(i++, "day", org.jibx.runtime.Utility.serializeInt(day));
      }
      ctx.popObject();
   }

   /**
    * Same grow-and-trim reader as the day reader, but for value elements: it returns exactly as
    * many ints as were read, in document order.
    */
   public static int[] JiBX_MonitoringPolicies_unmarshal_1_25(int[] a_data,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_data);
      int[] value = a_data;
      int i = -1;
      while (ctx.isAt(null, "value")) {
         int temp = ctx.parseElementInt(null, "value");
         if (++i - a_data.length >= 0) {
            a_data = (int[]) org.jibx.runtime.Utility.growArray(a_data);
         }
         a_data[i] = temp;
      }
      a_data = (int[]) org.jibx.runtime.Utility.resizeArray(++i, a_data);
      ctx.popObject();
      return a_data;
   }

   /**
    * Writes one value element per int in array order. i is reset before each call, so the
    * namespace index passed stays 0.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_25(int[] a_values,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_values);
      MarshallingContext impl = (MarshallingContext) ctx;
      for (int i = 0, _index = -1, _size = a_values.length; ++_index - _size < 0;) {
         int value = a_values[_index];
         i = 0;
         impl = (MarshallingContext) impl.element(i++, "value", org.jibx.runtime.Utility.serializeInt(value));
      }
      ctx.popObject();
   }

   /**
    * Reports whether the current element is one the DerivationCalculation mapping handles, so the
    * caller can decide whether that optional part is present before reading it.
    */
   public static boolean JiBX_MonitoringPolicies_test_1_26(org.jibx.runtime.impl.UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException {
      return ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.derivation.DerivationCalculation").isPresent(ctx);
   }

   /**
    * Reads DerivationCalculation objects into the list while that mapping matches the current
    * element, in document order.
    */
   public static java.util.ArrayList JiBX_MonitoringPolicies_unmarshal_1_26(java.util.ArrayList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.derivation.DerivationCalculation").isPresent(ctx)) {
         a_value
               .add((DerivationCalculation) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.derivation.DerivationCalculation").unmarshal(null,
                     ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes each DerivationCalculation, in index order, through the marshaller registered under
    * its class name.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_26(java.util.ArrayList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      for (int i = 0, _index = -1, _size = a_value.size(); ++_index - _size < 0;) {
         com.raldaro.nitro.service.derivation.DerivationCalculation objx0 = (com.raldaro.nitro.service.derivation.DerivationCalculation) a_value
               .get(_index);
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.derivation.DerivationCalculation").marshal(objx0, ctx);
      }
      ctx.popObject();
   }

   /**
    * Returns the PersistencePolicyView unchanged, reading nothing between the push and the pop.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView JiBX_MonitoringPolicies_unmarshal_1_27(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      ctx.popObject();
      return a_value;
   }

   /**
    * Emits no XML for a PersistencePolicyView; only the push and pop run.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_27(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      ctx.popObject();
   }

   /**
    * Returns the LifecycleView as given, without consuming any input.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView JiBX_MonitoringPolicies_unmarshal_1_28(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes nothing for a LifecycleView. marshal_1_29 calls it for Lifecycle values.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_28(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      ctx.popObject();
   }

   /**
    * Runs the LifecycleView handler on the same object inside its own push and pop, so the object
    * is on the stack twice during that call. The call compiles only because Lifecycle is
    * assignable to LifecycleView.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle JiBX_MonitoringPolicies_unmarshal_1_29(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      JiBX_MonitoringPolicies_unmarshal_1_28(a_value, ctx);
      ctx.popObject();
      return a_value;
   }

   /**
    * Marshal counterpart of unmarshal_1_29: it delegates to the LifecycleView writer inside a
    * second push and pop of the same object.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_29(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      JiBX_MonitoringPolicies_marshal_1_28(a_value, ctx);
      ctx.popObject();
   }

   /**
    * Returns the LifecyclePeriod unchanged without reading any XML.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod JiBX_MonitoringPolicies_unmarshal_1_30(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      ctx.popObject();
      return a_value;
   }

   /**
    * Produces no output for a LifecyclePeriod.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_30(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      ctx.popObject();
   }

   /**
    * Returns the SchemaView unchanged; nothing is parsed.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView JiBX_MonitoringPolicies_unmarshal_1_31(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      ctx.popObject();
      return a_value;
   }

   /**
    * Produces no output for a SchemaView.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_31(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      ctx.popObject();
   }

   /**
    * Returns the Schema unchanged; nothing is parsed.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema JiBX_MonitoringPolicies_unmarshal_1_32(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      ctx.popObject();
      return a_value;
   }

   /**
    * Produces no output for a Schema.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_32(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      ctx.popObject();
   }

   /**
    * Returns the TableView unchanged; nothing is parsed.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView JiBX_MonitoringPolicies_unmarshal_1_33(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      ctx.popObject();
      return a_value;
   }

   /**
    * Produces no output for a TableView.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_33(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      ctx.popObject();
   }

   /**
    * Returns the Column unchanged; nothing is parsed.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.Column JiBX_MonitoringPolicies_unmarshal_1_34(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.Column a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      ctx.popObject();
      return a_value;
   }

   /**
    * Produces no output for a Column.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_34(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.Column a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      ctx.popObject();
   }

   /**
    * Returns the ColumnMapping unchanged; nothing is parsed.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping JiBX_MonitoringPolicies_unmarshal_1_35(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      ctx.popObject();
      return a_value;
   }

   /**
    * Produces no output for a ColumnMapping.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_35(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      ctx.popObject();
   }

   /**
    * Returns the IndirectValue unchanged; nothing is parsed.
    */
   public static com.raldaro.nitro.service.registry.IndirectValue JiBX_MonitoringPolicies_unmarshal_1_36(
         com.raldaro.nitro.service.registry.IndirectValue a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      ctx.popObject();
      return a_value;
   }

   /**
    * Produces no output for an IndirectValue.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_36(com.raldaro.nitro.service.registry.IndirectValue a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      ctx.popObject();
   }

   /**
    * Supplies an empty LinkedList when the caller passes null, for the Field, Row and Value
    * readers below.
    */
   public static java.util.LinkedList JiBX_MonitoringPolicies_newinstance_1_36(java.util.LinkedList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         a_value = new java.util.LinkedList();
      }
      return a_value;
   }

   /**
    * Reads Field objects while the Field mapping matches the current element. They are appended in
    * document order, and no cast is applied, so the list accepts whatever that mapping returns.
    */
   public static java.util.LinkedList JiBX_MonitoringPolicies_unmarshal_1_37(java.util.LinkedList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Field").isPresent(ctx)) {
         a_value.add(((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Field").unmarshal(
               null, ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes each Field, in list order, through the marshaller registered for that class name.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_37(java.util.LinkedList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<Field> iter = a_value.iterator();
      while (iter.hasNext()) {
         Field entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Field").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Reads Row objects while the Row mapping matches the current element, appending them in
    * document order.
    */
   public static java.util.LinkedList JiBX_MonitoringPolicies_unmarshal_1_38(java.util.LinkedList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Row").isPresent(ctx)) {
         a_value.add((Row) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Row").unmarshal(null,
               ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes each Row, in list order, through its class-name marshaller.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_38(java.util.LinkedList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<Row> iter = a_value.iterator();
      while (iter.hasNext()) {
         Row entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Row").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Reads Value objects while the Value mapping matches. Like the Field reader, it adds them
    * without a cast.
    */
   public static java.util.LinkedList JiBX_MonitoringPolicies_unmarshal_1_39(java.util.LinkedList a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Value").isPresent(ctx)) {
         a_value.add(((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Value").unmarshal(null,
               ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes each Value, in list order, through its class-name marshaller.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_39(java.util.LinkedList a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<Value> iter = a_value.iterator();
      while (iter.hasNext()) {
         Value entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.config.model.agent.fgl4.Value").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Supplies an empty ArrayList for a List-typed target when the caller passes null.
    */
   public static java.util.List JiBX_MonitoringPolicies_newinstance_1_39(java.util.List a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         a_value = new java.util.ArrayList();
      }
      return a_value;
   }

   /**
    * Reads ThresholdBoundImpl objects while that mapping matches the current element, appending
    * them in document order.
    */
   public static java.util.List JiBX_MonitoringPolicies_unmarshal_1_40(java.util.List a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl").isPresent(ctx)) {
         a_value.add((ThresholdBoundImpl) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl").unmarshal(
               null, ctx));
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes each ThresholdBoundImpl through baseMarshal on the registered marshaller rather than
    * through marshal as the sibling writers do. The marshaller must implement IAbstractMarshaller,
    * or the cast throws ClassCastException.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_40(java.util.List a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<ThresholdBoundImpl> iter = a_value.iterator();
      while (iter.hasNext()) {
         ThresholdBoundImpl entr = iter.next();
         ((org.jibx.runtime.IAbstractMarshaller) ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl")).baseMarshal(
               (com.raldaro.nitro.service.threshold.impl.ThresholdBoundImpl) entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Reads BaselineConfigEntry$Property objects while that mapping matches the current element,
    * appending them to the given collection.
    */
   public static java.util.Collection JiBX_MonitoringPolicies_unmarshal_1_41(java.util.Collection a_properties,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_properties);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx)
            .getUnmarshaller("com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property").isPresent(ctx)) {
         a_properties
               .add((BaselineConfigEntry$Property) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property")
                     .unmarshal(null, ctx));
      }
      ctx.popObject();
      return a_properties;
   }

   /**
    * Writes each BaselineConfigEntry$Property, in iterator order, through the marshaller
    * registered under that name.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_41(java.util.Collection a_properties,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_properties);
      java.util.Iterator<BaselineConfigEntry$Property> iter = a_properties.iterator();
      while (iter.hasNext()) {
         BaselineConfigEntry$Property entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.baseline.BaselineConfigEntry$Property").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Reports whether the current element is handled by the ScriptArgumentImpl mapping, before any
    * argument is read.
    */
   public static boolean JiBX_MonitoringPolicies_test_1_41(org.jibx.runtime.impl.UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException {
      return ((org.jibx.runtime.IUnmarshallingContext) ctx)
            .getUnmarshaller("com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl").isPresent(ctx);
   }

   /**
    * Reads ScriptArgumentImpl objects into the list while that mapping matches, keeping document
    * order so the arguments are written back in the same sequence.
    */
   public static java.util.List JiBX_MonitoringPolicies_unmarshal_1_42(java.util.List a_arguments,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_arguments);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl")
            .isPresent(ctx)) {
         a_arguments.add((ScriptArgumentImpl) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl")
               .unmarshal(null, ctx));
      }
      ctx.popObject();
      return a_arguments;
   }

   /**
    * True while another child remains before the parent's end tag, the same condition that ends
    * the open-ended set readers.
    */
   public static boolean JiBX_MonitoringPolicies_test_1_42(org.jibx.runtime.impl.UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException {
      return !ctx.isEnd();
   }

   /**
    * Supplies an empty HashSet for a Set-typed target when the caller passes null.
    */
   public static java.util.Set JiBX_MonitoringPolicies_newinstance_1_42(java.util.Set a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         a_value = new java.util.HashSet();
      }
      return a_value;
   }

   /**
    * Adds every remaining child element up to the parent's end tag to the set, each unmarshalled
    * by the mapping for its element name.
    */
   public static java.util.Set JiBX_MonitoringPolicies_unmarshal_1_43(java.util.Set a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      while (!ctx.isEnd()) {
         a_value.add(ctx.unmarshalElement());
      }
      ctx.popObject();
      return a_value;
   }

   /**
    * Reads ScriptAnnotationImpl objects while that mapping matches the current element. Duplicates
    * that are equal collapse in the set.
    */
   public static java.util.Set JiBX_MonitoringPolicies_unmarshal_1_44(java.util.Set a_annotations,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_annotations);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl").isPresent(ctx)) {
         a_annotations.add((ScriptAnnotationImpl) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl")
               .unmarshal(null, ctx));
      }
      ctx.popObject();
      return a_annotations;
   }

   /**
    * Writes each ScriptArgumentImpl, in list order, through the marshaller registered for that
    * class name.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_44(java.util.List a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<ScriptArgumentImpl> iter = a_value.iterator();
      while (iter.hasNext()) {
         ScriptArgumentImpl entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.scripting.named.ScriptArgumentImpl").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Each set member marshals itself. Its declared IMarshallable type is unchecked, so a member of
    * another class fails when it is assigned to entr.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_45(java.util.Set a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<org.jibx.runtime.IMarshallable> iter = a_value.iterator();
      while (iter.hasNext()) {
         org.jibx.runtime.IMarshallable entr = iter.next();
         entr.marshal(ctx);
      }
      ctx.popObject();
   }

   /**
    * Writes each ScriptAnnotationImpl, in the set's iteration order, through its class-name
    * marshaller.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_46(java.util.Set a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      java.util.Iterator<ScriptAnnotationImpl> iter = a_value.iterator();
      while (iter.hasNext()) {
         ScriptAnnotationImpl entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * Reads QueryCriterionImpl objects into the list while that mapping matches the current
    * element, in document order.
    */
   public static java.util.List JiBX_MonitoringPolicies_unmarshal_1_47(java.util.List list,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(list);
      while (((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.model.QueryCriterionImpl").isPresent(ctx)) {
         list.add((QueryCriterionImpl) ((org.jibx.runtime.IUnmarshallingContext) ctx).getUnmarshaller("com.raldaro.nitro.service.model.QueryCriterionImpl").unmarshal(null, ctx));
      }
      ctx.popObject();
      return list;
   }

   /**
    * Writes each QueryCriterionImpl, in list order, through the marshaller registered for that
    * class name.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_47(java.util.List list,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(list);
      java.util.Iterator<QueryCriterionImpl> iter = list.iterator();
      while (iter.hasNext()) {
         QueryCriterionImpl entr = iter.next();
         ((org.jibx.runtime.IMarshallingContext) ctx).getMarshaller("com.raldaro.nitro.service.model.QueryCriterionImpl").marshal(entr, ctx);
      }
      ctx.popObject();
   }

   /**
    * FiringStrategy cannot be constructed here. With no instance given the helper throws
    * JiBXException naming the type, so the binding must supply an existing object.
    */
   public static com.raldaro.nitro.service.rule.rule.FiringStrategy JiBX_MonitoringPolicies_newinstance_1_48(
         com.raldaro.nitro.service.rule.rule.FiringStrategy a_value, org.jibx.runtime.impl.UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException("Cannot create instance of interface or abstract class com.raldaro.nitro.service.rule.rule.FiringStrategy"));
      }
      return a_value;
   }

   /**
    * Returns true for any position, so whatever this test guards is treated as present.
    */
   public static boolean JiBX_MonitoringPolicies_test_1_48(org.jibx.runtime.impl.UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException {
      return true;
   }

   /**
    * Returns the FiringStrategy as given, reading nothing between push and pop.
    */
   public static com.raldaro.nitro.service.rule.rule.FiringStrategy JiBX_MonitoringPolicies_unmarshal_1_48(
         com.raldaro.nitro.service.rule.rule.FiringStrategy a_value, org.jibx.runtime.impl.UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException {
      ctx.pushTrackedObject(a_value);
      ctx.popObject();
      return a_value;
   }

   /**
    * Writes nothing for a FiringStrategy; only the object-stack push and pop run.
    */
   public static void JiBX_MonitoringPolicies_marshal_1_48(com.raldaro.nitro.service.rule.rule.FiringStrategy a_value,
         org.jibx.runtime.impl.MarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      ctx.pushObject(a_value);
      ctx.popObject();
   }

   /**
    * Schedule is not instantiated here: a null argument throws JiBXException, and a non-null one
    * is returned as is.
    */
   public static com.raldaro.nitro.service.schedule.Schedule JiBX_MonitoringPolicies_newinstance_1_49(
         com.raldaro.nitro.service.schedule.Schedule a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException("Cannot create instance of interface or abstract class com.raldaro.nitro.service.schedule.Schedule"));
      }
      return a_value;
   }

   /**
    * Throws when no PersistencePolicyView is supplied, since this helper never creates one.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView JiBX_MonitoringPolicies_newinstance_1_50(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException(
               "Cannot create instance of interface or abstract class com.raldaro.nitro.service.sl.interfaces.persistence.config.PersistencePolicyView"));
      }
      return a_value;
   }

   /**
    * Throws when no LifecycleView is supplied, and otherwise passes the given instance back.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView JiBX_MonitoringPolicies_newinstance_1_51(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException(
               "Cannot create instance of interface or abstract class com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecycleView"));
      }
      return a_value;
   }

   /**
    * Throws when no Lifecycle is supplied, and otherwise passes the given instance back.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle JiBX_MonitoringPolicies_newinstance_1_52(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException(
               "Cannot create instance of interface or abstract class com.raldaro.nitro.service.sl.interfaces.persistence.config.Lifecycle"));
      }
      return a_value;
   }

   /**
    * Delegates to test_1_48, so it also returns true.
    */
   public static boolean JiBX_MonitoringPolicies_test_1_52(org.jibx.runtime.impl.UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException {
      return JiBX_MonitoringPolicies_test_1_48(ctx);
   }

   /**
    * Throws when no LifecyclePeriod is supplied, and otherwise passes the given instance back.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod JiBX_MonitoringPolicies_newinstance_1_53(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException(
               "Cannot create instance of interface or abstract class com.raldaro.nitro.service.sl.interfaces.persistence.config.LifecyclePeriod"));
      }
      return a_value;
   }

   /**
    * Throws when no SchemaView is supplied, and otherwise passes the given instance back.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView JiBX_MonitoringPolicies_newinstance_1_54(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException(
               "Cannot create instance of interface or abstract class com.raldaro.nitro.service.sl.interfaces.persistence.config.SchemaView"));
      }
      return a_value;
   }

   /**
    * Throws when no Schema is supplied, and otherwise passes the given instance back.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema JiBX_MonitoringPolicies_newinstance_1_55(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException(
               "Cannot create instance of interface or abstract class com.raldaro.nitro.service.sl.interfaces.persistence.config.Schema"));
      }
      return a_value;
   }

   /**
    * Throws when no TableView is supplied, and otherwise passes the given instance back.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView JiBX_MonitoringPolicies_newinstance_1_56(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException(
               "Cannot create instance of interface or abstract class com.raldaro.nitro.service.sl.interfaces.persistence.config.TableView"));
      }
      return a_value;
   }

   /**
    * Throws when no Column is supplied, and otherwise passes the given instance back.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.Column JiBX_MonitoringPolicies_newinstance_1_57(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.Column a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException(
               "Cannot create instance of interface or abstract class com.raldaro.nitro.service.sl.interfaces.persistence.config.Column"));
      }
      return a_value;
   }

   /**
    * Throws when no ColumnMapping is supplied, and otherwise passes the given instance back.
    */
   public static com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping JiBX_MonitoringPolicies_newinstance_1_58(
         com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException(
               "Cannot create instance of interface or abstract class com.raldaro.nitro.service.sl.interfaces.persistence.config.ColumnMapping"));
      }
      return a_value;
   }

   /**
    * Throws when no IndirectValue is supplied, and otherwise passes the given instance back.
    */
   public static com.raldaro.nitro.service.registry.IndirectValue JiBX_MonitoringPolicies_newinstance_1_59(
         com.raldaro.nitro.service.registry.IndirectValue a_value,
         org.jibx.runtime.impl.UnmarshallingContext ctx) throws org.jibx.runtime.JiBXException {
      if (a_value == null) {
         throw (new org.jibx.runtime.JiBXException(
               "Cannot create instance of interface or abstract class com.raldaro.nitro.service.registry.IndirectValue"));
      }
      return a_value;
   }

   /**
    * Reports whether the current element is handled by the ScriptAnnotationImpl mapping, the same
    * check that drives the annotation reader's loop.
    */
   public static boolean JiBX_MonitoringPolicies_test_1_59(org.jibx.runtime.impl.UnmarshallingContext ctx)
         throws org.jibx.runtime.JiBXException {
      return ((org.jibx.runtime.IUnmarshallingContext) ctx)
            .getUnmarshaller("com.raldaro.nitro.service.scripting.named.ScriptAnnotationImpl").isPresent(ctx);
   }
}
