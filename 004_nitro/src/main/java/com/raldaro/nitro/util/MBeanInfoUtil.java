/*
 * Replaces descriptions in a standard MBean's MBeanInfo with Javadoc text that is stored as
 * class-path resources. The public annotate methods gather JavadocInfo for one class or for a list
 * of classes by walking each class, its interfaces and its superclasses, reading at most one
 * resource per type and merging the results. The private annotate overloads then rebuild the
 * attribute and operation entries, matching each one to a Javadoc method by name and parameter
 * types. Any exception during this is logged and the original MBeanInfo is returned.
 */
package com.raldaro.nitro.util;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.Debug;
import com.raldaro.nitro.util.annotation.JavadocInfo;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import javax.management.DynamicMBean;
import javax.management.MBeanAttributeInfo;
import javax.management.MBeanInfo;
import javax.management.MBeanOperationInfo;
import javax.management.MBeanParameterInfo;

public final class MBeanInfoUtil implements Debug
{
   private static final LogCategory CAT = LogCategory.getInstance(MBeanInfoUtil.class);
   
   /**
    * Shared empty signature for looking up no-argument getters and is-methods.
    */
   private static final MBeanParameterInfo[] NO_PARAMS = new MBeanParameterInfo[0];
   
   /**
    * Each class is walked on its own; the first one with Javadoc becomes the JavadocInfo passed to
    * JavadocInfo.merge along with each later one. If no class has Javadoc, srcInfo is returned as
    * is.
    */
   public static MBeanInfo annotate(MBeanInfo srcInfo, ClassLoader ldr, List<Class> classesAndInterfaces)
   {
      try {
         JavadocInfo info = null;
         for (Class clazz : classesAndInterfaces) {
            JavadocInfo classInfo = loadAllJavadocInfo(clazz, ldr);
            if (classInfo == null) {
               continue;
            }
            if (info == null) {
               info = classInfo;
            } else {
               JavadocInfo.merge(info, classInfo);
            }
         }
         if (info == null) {
            return srcInfo;
         }
         return annotate(srcInfo, info);
      } catch(Exception ex) {
         CAT.ignoreException("Could not annotate MBeanInfo for: " + srcInfo.getClassName(), ex);
         return srcInfo;
      }
   }
   

   public static MBeanInfo annotate(MBeanInfo srcInfo, ClassLoader ldr)
   {
      try {
         Class mbeanClass = ldr.loadClass(srcInfo.getClassName());
         // Classes implementing DynamicMBean are returned unchanged, without any resource lookup.
         if (DynamicMBean.class.isAssignableFrom(mbeanClass)) {
            return srcInfo;
         }
         JavadocInfo info = loadAllJavadocInfo(mbeanClass, ldr);
         if (info == null) {
            return srcInfo;
         }
         return annotate(srcInfo, info);
      } catch(Exception ex) {
         CAT.ignoreException("Could not annotate MBeanInfo for: " + srcInfo.getClassName(), ex);
         return srcInfo;
      }
   }

   private static JavadocInfo loadAllJavadocInfo(Class clazz, ClassLoader ldr) {
      List<JavadocInfo> res = new ArrayList<JavadocInfo>();
      long ts = System.nanoTime();
      addAllJavadocInfo(res, clazz, ldr);
      JavadocInfo merged = null;
      for(JavadocInfo ji : res) {
         if (merged == null) {
            merged = ji;
         } else {
            JavadocInfo.merge(merged, ji);
         }
      }
      
      if (DEBUG) {
         CAT.debug2("loadAllJavadocInfo: " + clazz.getName() + ", nanos: " + (System.nanoTime() - ts));
      }
      return merged;
   }   
   
   /**
    * Visits depth-first: the class itself, then each interface with its superinterfaces, then the
    * superclass chain, stopping at null or java.lang.Object. For C extends B implements I, the
    * list order is C, I, B, leaving out types without a resource.
    */
   private static void addAllJavadocInfo(List<JavadocInfo> infoList, Class clazz, ClassLoader ldr) {
      if (clazz == null || clazz.getName().equals("java.lang.Object")) {
         return;
      }
      addJavadocInfo(infoList, clazz, ldr);
      for(Class ifClass : clazz.getInterfaces()) {
         addAllJavadocInfo(infoList, ifClass, ldr);
      }
      addAllJavadocInfo(infoList, clazz.getSuperclass(), ldr);
   }

   private static void addJavadocInfo(List<JavadocInfo> infoList, Class clazz, ClassLoader ldr)
   {
      try {
         String resourceName = JavadocInfo.getStorageFileName(clazz.getName());
         URL resUrl = ldr.getResource(resourceName);
         if (resUrl == null) {
            return;
         }
         InputStream is = resUrl.openStream();
         try {
            JavadocInfo info = new JavadocInfo(is);
            infoList.add(info);
         } finally {
            is.close();
         }
      } catch(Exception ex) {
         // A resource that fails to open or parse is logged and skipped, so the other types are
         // still merged.
         CAT.ignoreException("addJavadocInfo: " + clazz.getName() + ": " + ex, ex);
      }
   }

   private static MBeanInfo annotate(MBeanInfo srcInfo, JavadocInfo info)
   {
      MBeanAttributeInfo[] sattr = srcInfo.getAttributes();
      MBeanAttributeInfo[] attr = new MBeanAttributeInfo[sattr.length];
      for(int i=0; i<sattr.length; ++i) {
         attr[i] = annotate(sattr[i], info);
      }
      MBeanOperationInfo[] soper = srcInfo.getOperations();
      MBeanOperationInfo[] oper = new MBeanOperationInfo[soper.length];
      for(int i=0; i<oper.length; ++i) {
         oper[i] = annotate(soper[i], info);
      }
      
      // Constructors and notifications are reused; only the class description, attributes and
      // operations change.
      return new MBeanInfo(
         srcInfo.getClassName(),
         info.getDescription(),
         attr,
         srcInfo.getConstructors(),
         oper, 
         srcInfo.getNotifications()
      );
   }

   private static MBeanOperationInfo annotate(MBeanOperationInfo oi, JavadocInfo info)
   {
      MBeanParameterInfo[] sp = oi.getSignature();
      JavadocInfo.MethodInfo mi = findMethod(info, oi.getName(), oi.getSignature());
      if (mi != null) {
         MBeanParameterInfo[] params = new MBeanParameterInfo[sp.length];
         int idx = 0;
         // Parameters are paired by position, with names and descriptions taken from Javadoc and
         // types kept from the signature. findMethod only returns methods whose parameter count
         // equals the signature length, so sp[idx] stays in range.
         for(JavadocInfo.ParamInfo pi : mi.getParameters()) {
            MBeanParameterInfo srcParam = sp[idx];
            params[idx] = new MBeanParameterInfo(pi.getName(), srcParam.getType(), pi.getDescription());
            ++idx;
         }
         
         return new MBeanOperationInfo(oi.getName(), mi.getDescription(), params, oi.getReturnType(), oi.getImpact());
      } else {
         return oi;
      }
   }

   private static boolean matches(JavadocInfo.MethodInfo mi, String name, MBeanParameterInfo[] params)
   {
      if (!mi.getName().equals(name)) {
         return false;
      }
      // Types are compared as exact strings, so the Javadoc type text must equal
      // MBeanParameterInfo.getType, such as "int" or "java.lang.String".
      if (mi.getParameters().size() != params.length) {
         return false;
      }
      int idx=0;
      for(JavadocInfo.ParamInfo pi : mi.getParameters()) {
         if (!pi.getType().equals(params[idx].getType())) {
            return false;
         }
         ++idx;
      }
      return true;
   }

   private static MBeanAttributeInfo annotate(MBeanAttributeInfo ai, JavadocInfo info)
   {
      // Lookup order is getter, then a setter taking the attribute type, then an is-method: for
      // Enabled of type boolean, getEnabled(), setEnabled(boolean), isEnabled(). The first one
      // found supplies the description.
      JavadocInfo.MethodInfo mi = findMethod(info, "get" + ai.getName(), NO_PARAMS);
      if (mi == null) {
         mi = findMethod(info, "set" + ai.getName(), new MBeanParameterInfo[] { new MBeanParameterInfo("", ai.getType(), "") });
      }
      if (mi == null) {
         mi = findMethod(info, "is" + ai.getName(), NO_PARAMS);
      }
      
      if (mi == null) {
         return ai;
      } else {
         // Only the description changes; the readable, writable and is flags are copied.
         return new MBeanAttributeInfo(ai.getName(), ai.getType(), mi.getDescription(), ai.isReadable(), ai.isWritable(), ai.isIs());
      }
   }

   private static JavadocInfo.MethodInfo findMethod(JavadocInfo info, String name, MBeanParameterInfo[] params)
   {
      // Returns the first match in getMethods order, or null when none matches.
      for(JavadocInfo.MethodInfo mi : info.getMethods()) {
         if (matches(mi, name, params)) {
            return mi;
         }
      }
      return null;
   }

   
}
