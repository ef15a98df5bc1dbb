/*
 * Converts objects to and from XML through JiBX binding factories, and turns simple values into
 * one string and back. toXML and marshal each build a marshalling context from a class's binding
 * factory, set four-space indentation and write through UTF8EscaperIgnoreIllegalChar, either to a
 * string or to a file; unmarshal and unmarshalXML read a document back. serializeObjectValue
 * writes "classname;value" for seven supported types, and deserializeObjectValue parses that form,
 * picking the parser from the class name.
 */
package com.raldaro.nitro.util;

import com.raldaro.nitro.service.sl.XMLExportException;
import com.raldaro.nitro.service.sl.XMLImportException;
import com.raldaro.nitro.service.sl.jibx.FoglightConfiguration;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.sql.Timestamp;
import java.util.Properties;
import java.util.StringTokenizer;

import org.jibx.runtime.BindingDirectory;
import org.jibx.runtime.IBindingFactory;
import org.jibx.runtime.IMarshallingContext;
import org.jibx.runtime.IUnmarshallingContext;
import org.jibx.runtime.JiBXException;

public class JibxHelper
{
   /**
    * Declared as the document encoding by both marshalling methods, and also used by marshal for
    * its file writer.
    */
   private static final String DEFAULT_ENCODING = "UTF-8";

   /**
    * Marshals object into XML representation. The object needs to be
    * from a class tagged with JiBX annotations.
    *
    * @param objToMarshal
    *            object to be marshalled
    *
    * @return XML representation of the object
    * @throws JiBXException
    */
   public static String toXML(Object objToMarshal) throws JiBXException
   {
      // Output goes to an in-memory writer, so the returned value is a Java string rather than
      // encoded bytes.
      StringWriter out = new StringWriter();
      // The factory is found from the object's runtime class, so a null object fails here with
      // NullPointerException.
      IBindingFactory bfact = BindingDirectory.getFactory(objToMarshal.getClass());
      IMarshallingContext mctx = bfact.createMarshallingContext();
      mctx.setIndent(4);
      mctx.setOutput(out, UTF8EscaperIgnoreIllegalChar.getInstance());
      mctx.marshalDocument(objToMarshal, DEFAULT_ENCODING, null);
      return out.toString();
   }

   public static Object unmarshalXML(String xml, Class cls) throws JiBXException {
      StringReader in = new StringReader(xml);
      IBindingFactory bfact = BindingDirectory.getFactory(FoglightConfiguration.class);
      IUnmarshallingContext umctx = bfact.createUnmarshallingContext();
      return umctx.unmarshalDocument(in);
   }

   public static Object unmarshal(InputStream stream, Class clazz) throws JiBXException
   {
      IBindingFactory bfactIn = BindingDirectory.getFactory(clazz);
      IUnmarshallingContext uctx = bfactIn.createUnmarshallingContext();
      return uctx.unmarshalDocument(stream, null);
   }

   /**
    * FileOutputStream creates the file or truncates an existing one before anything is written.
    */
   public static void marshal(Class clazz, Object object, File file) throws Exception
   {
      IBindingFactory bfactOut = null;
      bfactOut = BindingDirectory.getFactory(clazz);

      IMarshallingContext mctx = bfactOut.createMarshallingContext();
      mctx.setIndent(4);
      FileOutputStream out = new FileOutputStream(file);
      mctx.setOutput(new OutputStreamWriter(out, DEFAULT_ENCODING),
                     UTF8EscaperIgnoreIllegalChar.getInstance());
      try
      {
         mctx.marshalDocument(object, DEFAULT_ENCODING, null);
      }
      finally
      {
         out.close();
      }
   }

   /**
    * Appends the class name, a semicolon and toString text; Integer 42 gives
    * "java.lang.Integer;42". Null returns null, and any type outside the seven branches throws
    * XMLExportException.
    */
   public static String serializeObjectValue(Object obj) throws XMLExportException
   {
      if (obj == null)
      {
         return null;
      }
      StringBuffer strBuf = new StringBuffer();
      strBuf.append(obj.getClass().getName()).append(';');
      if (obj instanceof Boolean)
      {
         strBuf.append(obj.toString());
      }
      else if (obj instanceof Integer)
      {
         strBuf.append(obj.toString());
      }
      else if (obj instanceof String)
      {
         strBuf.append(obj.toString());
      }
      else if (obj instanceof Double)
      {
         strBuf.append(obj.toString());
      }
      else if (obj instanceof Long)
      {
         strBuf.append(obj.toString());
      }
      else if (obj instanceof Timestamp)
      {
         strBuf.append(obj.toString());
      }
      else if (obj instanceof Properties)
      {
         // Properties prints as "{key=value, key=value}", which the Properties branch of
         // deserializeObjectValue splits apart again.
         strBuf.append(obj.toString());

      }
      else
      {
         throw new XMLExportException("Unsupported data type to serialize [" +
                                      obj.getClass().getName() + "]!");

      }
      return strBuf.toString();
   }

   public static Object deserializeObjectValue(String s) throws XMLImportException
   {
      if (s == null)
      {
         return null;
      }
      StringTokenizer tokenizer = new StringTokenizer(s, ";");
      try
      {
         String className = tokenizer.nextToken();
         // The class is loaded before the type checks, so an unknown name ends in the
         // ClassNotFoundException catch rather than the unsupported-type exception.
         Class clazz = Class.forName(className);
         // The value is cut by substring rather than by the next token so that semicolons inside
         // it survive: in "java.lang.String;a;b" the name has 16 characters, so the value starts
         // at index 17 and is "a;b".
         String value = s.substring(className.length() + 1);
         if (clazz.equals(Boolean.class))
         {
            return Boolean.valueOf(value);
         }
         if (clazz.equals(Integer.class))
         {
            return Integer.valueOf(value);
         }
         if (clazz.equals(String.class))
         {
            return value;
         }
         if (clazz.equals(Double.class))
         {
            return Double.valueOf(value);
         }
         if (clazz.equals(Long.class))
         {
            return Long.valueOf(value);
         }
         if (clazz.equals(Timestamp.class))
         {
            return Timestamp.valueOf(value);
         }
         if (clazz.equals(Properties.class))
         {
            // The value is the toString form "{key=value, key=value}" written by
            // serializeObjectValue; it is kept on one line so that it survives an XML attribute.
            Properties properties = new Properties();
            // Example: "{a=1, b=2}" becomes "a=1, b=2" and splits into "a=1" and "b=2"; "{}" gives
            // one empty entry, which has no '=', so an empty Properties is returned.
            String entries = value.startsWith("{") && value.endsWith("}") ? value.substring(1, value.length() - 1) : value;
            for (String entry : entries.split(", "))
            {
               int separator = entry.indexOf('=');
               if (separator >= 0)
               {
                  // Only the first '=' separates key and value, so "k=x=y" stores key k with value
                  // "x=y".
                  properties.setProperty(entry.substring(0, separator), entry.substring(separator + 1));
               }
            }
            return properties;
         }
         throw new XMLImportException("Unsupported data type to deserialize, with class name [" + className + "] and value [" + s + "]!");
      }
      catch (ClassNotFoundException cnfe)
      {
         throw new XMLImportException(cnfe.getMessage(), cnfe);
      }
   }

}
