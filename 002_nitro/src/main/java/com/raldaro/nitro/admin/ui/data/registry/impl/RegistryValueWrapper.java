/*
 * Wraps one registry value for an editing screen, holding the user's pending text, scope choice
 * and literal-or-reference flag beside the stored RegistryValueInterface. The stored value is only
 * changed when update() runs: update() turns the pending text into a typed default value or a
 * RegistryReferenceValue and writes it, with the helper's performance calendars, into that value.
 * Which constructor runs decides the state. Given an existing value, the wrapper reads its scope
 * and default. Given a scope, it creates a fresh value through the factory. In the add-variable
 * case it keeps only the factory, and updateTopology() later creates a type-level or object-level
 * value from the chosen scope. The many getters feed page rendering with masked, escaped or
 * sortable text.
 */
package com.raldaro.nitro.admin.ui.data.registry.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.data.common.Utility;
import com.raldaro.nitro.admin.ui.data.schedule.impl.ScheduleInfo;
import com.raldaro.nitro.admin.ui.xwork.action.registry.RegistryActionConstants;
import com.raldaro.nitro.service.registry.PasswordValue;
import com.raldaro.nitro.service.registry.RegistryReferenceValue;
import com.raldaro.nitro.service.sl.interfaces.registry.PerformanceCalendarInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryVariableInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyObjectRegistryValueInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.TopologyTypeRegistryValueInterface;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

public class RegistryValueWrapper
{
   /**
    * Used only for debug messages when a double string cannot be parsed or its hex form has an
    * unexpected shape.
    */
   private static final LogCategory CAT = LogCategory.getInstance(RegistryValueWrapper.class);
   
   /**
    * Passed to PerformanceCalendarHelper for value parsing and to RegistryActionConstants to get
    * the localized "all types" and "new object" labels that updateTopology compares against.
    */
   private Locale locale;

   /**
    * Set only by the add-variable constructor; updateTopology calls it to create the scoped value,
    * and no other constructor stores it.
    */
   private RegistryVariableInterface factory;

   /**
    * The registry value that update() writes into; it is null after the add-variable constructor
    * until updateTopology succeeds, or when the first constructor is given null.
    */
   private RegistryValueInterface original;

   private PerformanceCalendarHelper calendarHelper;

   /**
    * Typed value last read from the stored value or produced by update(); null when nothing is set
    * or the text was cleared.
    */
   private Object defaultValue;

   private Class classType;

   /**
    * True when the pending text is a literal to be parsed, false when it names another variable to
    * reference.
    */
   private boolean isStaticValue = true;
   /**
    * Records whether the stored default was a literal when the wrapper was built; it has no
    * setter, so later edits to isStaticValue do not change it.
    */
   private boolean isStaticValueOriginal = true;

   /**
    * Pending text typed by the user; null is read back as "" by getNewValue().
    */
   private String newValue;

   private String newTopologyType;

   /**
    * Chosen scope: "0" means the whole topology type named in newTopologyType, any other text is
    * an object unique id.
    */
   private String newTopologyObject;

   /**
    * Set once updateTopology has replaced the stored value, which makes further calls return
    * immediately.
    */
   private boolean updatedTopology = false;

   private boolean isPasswordValue = false;

   /**
    * Scope code 0, 1 or 2 as described at getValueType; every cast of the stored value to a
    * topology interface is guarded by this code.
    */
   private int valueType = 0;
   
   /**
    * constructors
    * 
    * @param locale
    */
   public RegistryValueWrapper(RegistryValueInterface originalValue,
         Collection<ScheduleInfo> schedules, Class valueClass, Locale locale)
   {
      this.setLocale(locale);
      original = originalValue;
      classType = valueClass;
      // valueClass must not be null, since equals is called on it before anything else.
      if (classType.equals(PasswordValue.class))
         isPasswordValue = true;
      if (original == null)
      {
         //no registry value yet: only the calendar helper is set up
         calendarHelper = new PerformanceCalendarHelper(schedules,classType,this.getLocale());
         return;
      }
      
      // The scope code comes from the runtime interface of the stored value, so a value passed in
      // here needs no explicit type argument.
      if (original instanceof TopologyTypeRegistryValueInterface)
         valueType = 1;
      else if (original instanceof TopologyObjectRegistryValueInterface)
         valueType = 2;
      else
         valueType = 0;

      defaultValue = originalValue.getDefaultValue();

      calendarHelper = new PerformanceCalendarHelper(originalValue
            .getPerformanceCalendars(), schedules, valueClass, this.getLocale());
      
      // A null default leaves newValue null, which reads back as "", and keeps both flags at their
      // initial true.
      if (defaultValue != null) 
      {
         if (defaultValue instanceof RegistryReferenceValue) 
         {
            // A reference default puts the wrapper in reference mode, and the edit text becomes
            // the referenced variable name rather than a value.
            isStaticValue = false;
            isStaticValueOriginal = false;
            newValue = ((RegistryReferenceValue)defaultValue).getReferncedVariable();
         }
         else
         {
            isStaticValue = true;
            isStaticValueOriginal = true;
            newValue = defaultValue.toString();
         }
      }
   }
   
   /**
    * this constructor is for add a new registry value case
    * @param schedules
    * @param factory
    * @param type
    * @param topology
    */
   public RegistryValueWrapper(Collection<ScheduleInfo> schedules,
         RegistryVariableInterface factory, int type, String topology, Locale locale) 
   {  
      this.setLocale(locale);
      // The factory is used here but not stored, so this wrapper cannot later run updateTopology.
      // A type outside 0 to 2 leaves the stored value null.
      calendarHelper = new PerformanceCalendarHelper(schedules,factory.getValueClass(),this.getLocale());
      
      valueType = type;
      if (type == 0)
        original = factory.createRegistryValue();
      else if (type == 1) 
        original = factory.createTopologyTypeRegistryValue(topology);
      else if (type == 2)
        original = factory.createTopologyObjectRegistryValue(topology);
      
      classType = factory.getValueClass();
   }

   /**
    * constructor for add a variable case
    * 
    * @param schedules
    * @param factory
    * @param locale
    */
   public RegistryValueWrapper(Collection<ScheduleInfo> schedules,
         RegistryVariableInterface factory, Locale locale) 
   {  
      this.setLocale(locale);
      // No stored value exists yet; the factory is kept so that updateTopology can create one once
      // a scope is chosen.
      this.factory = factory;
      calendarHelper = new PerformanceCalendarHelper(schedules, factory
            .getValueClass(),this.getLocale());
      classType = factory.getValueClass();
   }
   
   /**
    * updates topology information of this RegistryValueWrapper if new topology
    * information is available by creating an appropriate RegistryValueInterface
    * as {@link #original} when new topology information specifies a new
    * RegistryValueInterface should have a parent RegistryVariableInterface
    * 
    * @return Operational return value indicater
    */
   public boolean updateTopology()
   {
      // After one successful call, later calls return true without creating another value, even if
      // the scope fields have been changed since.
      if (updatedTopology)
         return true;      

      if (getNewTopologyType() == null
            || getNewTopologyType().trim().equals(""))
         return false;
      //when "all type is chosen" then it is same like in the selection was ""
      if (getNewTopologyType().trim().equals(RegistryActionConstants.getAllTypes(this.getLocale())))
         return false;
      
      if (getNewTopologyObject() == null
            || getNewTopologyObject().trim().equals(""))
         return false;
      
      // The "new object" label paired with "0" means no real object was picked, so no value is
      // created.
      if (getNewTopologyType().trim().equals(RegistryActionConstants.getRegistryValueTypeObjectNewName(this.getLocale())))
      {
         if (getNewTopologyObject().trim().equals("0"))
            return false;
      }

      // For example, type "Server" with object "0" creates a type-level value for "Server" (code
      // 1), while object "abc" creates an object-level value for id "abc" (code 2). This check
      // does not trim, unlike the checks above.
      if (getNewTopologyObject().equals("0"))
      {
        original = factory.createTopologyTypeRegistryValue(getNewTopologyType());
        valueType = 1;
      } else
      {
        original = factory.createTopologyObjectRegistryValue(getNewTopologyObject());
        valueType = 2;
      }
      updatedTopology = true;
      return true;
   }
   
   /**
    * Compares the other wrapper's pending scope with this wrapper's stored scope. The other
    * wrapper's newTopologyObject must be non-null, since equals is called on it. A global value
    * (code 0) never matches.
    */
   public boolean isSameScope(RegistryValueWrapper anotherone) 
   {
      if (original == null)
         return false;
      
      if (anotherone.getNewTopologyObject().equals("0"))
      {
         if (valueType == 1 
               && anotherone.getNewTopologyType()
               .equals(((TopologyTypeRegistryValueInterface)original).getTopologyType()))
            return true;
      }
      else
      {
         if (valueType == 2
               && anotherone.getNewTopologyObject()
               .equals(((TopologyObjectRegistryValueInterface)original).getObjectUniqueId()))
            return true;
      }
      return false;
   }
   
   /**
    * Matches the given text against the stored topology type for code 1 or the object id for code
    * 2; a global value and a null scope never match.
    */
   public boolean isSameScope(String scope) 
   {
      if (original == null || scope == null)
         return false;
      
      if (valueType == 1) {
         if (scope.equals(((TopologyTypeRegistryValueInterface)original).getTopologyType())) 
            return true;
      } else if (valueType == 2) {
         if (scope.equals(((TopologyObjectRegistryValueInterface)original).getObjectUniqueId())) 
            return true;
      }
      return false;
   }
   
   public int update() 
   {
      return update(true);
   }
   
   /**
    * With false, only the performance calendars are written and the pending text is ignored. It
    * returns a RegistryActionConstants reason code.
    */
   public int update(boolean shouldUpdateDefaultValue)
   {
      if (shouldUpdateDefaultValue)      
      {
         //an empty new value clears the default value
         if (getNewValue() == null || getNewValue().trim().equals(""))
         {
            defaultValue = null;
            original.setDefaultValue(defaultValue);
            original.setPerformanceCalendars(calendarHelper.getRealPerformanceCalendars());
            return RegistryActionConstants.REASONCODE_SUCCESS;
         }
         
         // Literal text is parsed to the value class. A null result is treated as parse failure.
         if (getIsStaticValue()) 
         {
            defaultValue = PerformanceCalendarHelper.getObject(getNewValue(),classType, this.getLocale());
            // On failure the stored default is restored into defaultValue, so the wrapper goes on
            // showing the stored value. The reason code then depends on whether the text is a
            // well-formed number beyond the type's range.
            if (defaultValue == null && original != null)
            {
               defaultValue = original.getDefaultValue();
               if (isOutOfRange())
               {
                  return RegistryActionConstants.REASONCODE_OUTOFBOUNDS;
               }
               else
               {
                  return RegistryActionConstants.REASONCODE_INVALIDVALUEFORTYPE;
               }
            }
         }
         else
         {
            // In reference mode the text becomes the referenced variable name without parsing or
            // lookup here.
            defaultValue = new RegistryReferenceValue(getNewValue());
         }
         original.setDefaultValue(defaultValue);
         // The edit text is replaced with the parsed value's text so the screen shows the stored
         // form; a password value shows "***" instead of the secret.
         if (getIsStaticValue()) 
         {
            if (defaultValue instanceof PasswordValue) 
               setNewValue("***");
            else 
               setNewValue(defaultValue.toString());
         }
      }
      // Calendars are written on every success path, including when the default value was not
      // touched.
      original.setPerformanceCalendars(calendarHelper.getRealPerformanceCalendars());
      return RegistryActionConstants.REASONCODE_SUCCESS;
   }
   
   public int addPerformanceCalendar() 
   {
      // Delegates to the calendar helper with the current stored value; the int result is whatever
      // the helper returns.
      return calendarHelper.addNewValue(original);
   }
   

   public PerformanceCalendarHelper getCalendarHelper()
   {
      return calendarHelper;
   }
   
   /**
    * Classes are matched by simple name, and only Integer, Long and Double are range-checked; any
    * other class yields false. getNewValue() never returns null, so trim() here does not fail.
    */
   public boolean isOutOfRange()
   {
      if (classType.getSimpleName().equals(Integer.class.getSimpleName()))
      {
         return Utility.isIntOutOfRange(getNewValue().trim());
      }
      else if (classType.getSimpleName().equals(Long.class.getSimpleName()))
      {
         return Utility.isLongOutOfRange(getNewValue().trim());
      }
      else if (classType.getSimpleName().equals(Double.class.getSimpleName()))
      {
         return Utility.isDoubleOutOfRange(getNewValue().trim());            
      }
      return false;
   }
   
   /**
    * Returns true only for text that looks like a well-formed decimal, such as "1e999", yet parses
    * to infinity. Bad syntax such as "1.2.3" or "abc" returns false, so that it is reported as
    * a format error, not a range error.
    */
   public static boolean isDoubleOutOfRange(String lString)
   {
      // Null or blank text is not a range problem.
      if (lString == null || lString.trim().equals(""))
         return false;
      boolean isBeforeE = true;
      int dotCount = 0;
      int eLocation = -1;
      // The scan accepts only digits, one sign at the start of the mantissa or exponent, at most
      // one dot per part and a single e or E not in first place. For example, "-1.5e+3" passes,
      // "1-5" and "e5" fail.
      for (int i = 0; i < lString.length(); i++)
      {
         if (lString.charAt(i) == '-' || lString.charAt(i) == '+')
         {
            //permit + - at the begining of each part 
            if (i == 0 || (eLocation != -1 && i == (eLocation + 1))) 
               continue;
            return false;
         }
         else if (lString.charAt(i) == '.')
         {
            if (dotCount != 0)
               return false;               
            dotCount++;
         }
         else if (lString.charAt(i) == 'e' || lString.charAt(i) == 'E')
         {
            if (i == 0)
               return false;
            //there should not more than once e
            if (!isBeforeE)
               return false;
            // The dot counter restarts for the exponent, so "1e2.5" passes the scan, but parsing
            // then throws and the method logs and returns false.
            dotCount = 0;
            isBeforeE = false;
            eLocation = i;
         }
         else if (lString.charAt(i) >= '0' && lString.charAt(i) <= '9')
         {
            //right format
         }
         else //contain wrong char
         {
            // Letters are rejected, so "Infinity", "NaN" and suffixes such as "1d" return false
            // even though Java could parse some of them.
            return false;
         }
      }
      
      try 
      {
         // Only an infinite result counts: "1e999" parses to Infinity and returns true, while
         // "1e-999" parses to 0.0 and returns false.
         return new Double(lString).isInfinite();
      }
      catch (NumberFormatException e)
      {
         CAT.debug("bad double format: " + lString, e);
         return false;
      }

   }

   /**
    * if this value is a string type and is at the password type column,
    * then it is password related field, getNewValue() should output a string '***'
    * @return
    */
   public String getNewValue2() 
   {
      // A password literal with any text is shown as "***"; empty text and reference names are
      // shown as is.
      if (isPasswordValue && isStaticValue && !getNewValue().equals(""))
         return "***";
      return getNewValue();
   }

   public String getNewValue()
   {
      if (newValue == null)
         return "";
      return newValue;
   }

   /**
    * It's pre-processed to replace xml escaped character to avoid error from
    * Xwork2.
    * 
    * @return
    */
   public String getNewValueXMLEscaped()
   {
      // Only <, > and " are replaced, and & is left as is. For example, "a&lt;b" is not
      // double-escaped.
      String returnString = getNewValue();
      returnString = returnString.replace("<", "&lt;");
      returnString = returnString.replace(">", "&gt;");
      returnString = returnString.replace("\"", "&quot;");
      return returnString;
   }

   public String getNewValueJSEscaped()
   {
      // Has the same masking and escaping as getNewValueJavaScriptString.
      if (isPasswordValue && isStaticValue && !getNewValue().equals(""))
         return "***";
      return Utility.getJavaScriptString(getNewValue());
   }

   public String getNewValueJavaScriptString()
   {
      if (isPasswordValue && isStaticValue && !getNewValue().equals(""))
         return "***";
      return Utility.getJavaScriptString(getNewValue());
   }

   public void setNewValue(String newValue)
   {
      this.newValue = newValue;
   }

   /**
    * 
    * @return the corresponding RegistryValueInterface
    */
   public RegistryValueInterface getOriginal()
   {
      return original;
   }

   /**
    * 
    * @return the corresponding object's uniquid id of this registry value
    */
   public String getObjectUniqueId()
   {
      // Only an object-level value (code 2) has an object id or displayable name; other codes give
      // null.
      if (valueType == 2)
         return ((TopologyObjectRegistryValueInterface) original)
               .getObjectUniqueId();
      else
         return null;
   }

   /**
    * 
    * @return the corresponding object's displayable name of this registry value
    */
   public String getDisplayableName()
   {
      if (valueType == 2)
         return ((TopologyObjectRegistryValueInterface) original)
               .getDisplayableName();
      else
         return null;
   }

   /**
    * Return the DisplayableName after having been XML/JavaScript escaped,
    * or an empty string when there is none.
    */
   public String getDisplayableNameJSEscaped()
   {
      String rtnVal = getDisplayableName();

      if (rtnVal == null)
      {
         return "";
      }
      else
      {
         return Utility.getXmlJavaScriptString(rtnVal);
      }
   }

   /**
    * 
    * @return value's topology type
    */
   public String getTopologyType()
   {
      // Both scoped kinds report a topology type, so an object-level value gives its object's
      // type. A global value gives null.
      if (valueType == 1)
         return ((TopologyTypeRegistryValueInterface) original)
               .getTopologyType();
      if (valueType == 2)
         return ((TopologyObjectRegistryValueInterface) original)
               .getTopologyType();
      return null;
   }

   /**
    * 1 stands for a TopologyTypeRegistryValue. 2 stands for a
    * TopologyObjectRegistryValue. 0 stands for plain global_default
    * RegistryValue.
    * 
    * @return 0/1/2, typeValue of the current registry value
    */
   public int getValueType()
   {
      return valueType;
   }
   
   /**
    * hashcode id of RegistryValueInterface
    * 
    * @return
    */
   public int getHashcodeId()
   {
      // The stored value must be non-null, as in the add-variable case before updateTopology has
      // succeeded.
      return original.hashCode();
   }

   /**
    * 
    * @return all new topology type option or a topology object unique id
    */
   public String getNewTopologyObject()
   {
      return newTopologyObject;
   }

   /**
    * Setter for newTopologyObject(allTypeVriable)
    */
   public void setNewTopologyObject(String newTopologyObject)
   {
      this.newTopologyObject = newTopologyObject;
   }

   /**
    * get the new topology type.
    * 
    * @return newTopologyType
    */
   public String getNewTopologyType()
   {
      if (newTopologyType == null)
         return "";
      return newTopologyType;
   }

   /**
    * Setter for newTopologyType
    * 
    * @param newTopologyType
    */
   public void setNewTopologyType(String newTopologyType)
   {
      this.newTopologyType = newTopologyType;
   }

   /**
    * @return a Boolean indicating whether the scope (topologyType or
    *         topologyObject) been been set or had been worte changed by this
    *         wrapper
    */
   public boolean getIsScopeSet()
   {
      // Only a successful updateTopology sets the flag, so a wrapper built around an already
      // scoped value reports false.
      if (updatedTopology)
         return true; // where the wrapper's RegistryValueInterface had been
                      // changed to new one where the original RegistryValue
                      // had no scope information
      else
         return false;
   }
   
   /**
    * 
    * @return - the scope of this object
    */
   public String getScope()
   {
      // Returns the same scope text that isSameScope(String) matches, and "" for a global value.
      if (valueType == 2) 
         return ((TopologyObjectRegistryValueInterface) original)
            .getObjectUniqueId();
      else if (valueType == 1) 
         return ((TopologyTypeRegistryValueInterface) original)
            .getTopologyType();
      else 
         return "";
   }
   
   /**
    * this property is only used to construct XML for java script
    * @return
    */
   public Class getClassType()
   {
      return classType;
   }

   /**
    * 
    * @param factory the new RegistryVariableInterface which has this
    * registry variable value wrapper
    * @return a deep copy of this RegistryVariableWrapper
    */
   public RegistryValueWrapper copy(RegistryVariableInterface factory)
   {
      // With no stored value, the copy is an empty add-variable wrapper bound to the new factory
      // and reusing this wrapper's schedules.
      if (original == null)
      {
         if (this.calendarHelper != null)
            return new RegistryValueWrapper(this.calendarHelper.getSchedules(),
                  factory,this.getLocale());
        return null;
      }
      // A new value with the same scope is created through the new factory, so the copy belongs to
      // that factory's variable.
      RegistryValueInterface newOrg = null;
      if (this.valueType == 0)
         newOrg = factory.createRegistryValue();
      else if (this.valueType == 1)
         newOrg = factory.createTopologyTypeRegistryValue(((TopologyTypeRegistryValueInterface)original).getTopologyType());
      else if (this.valueType == 2)
         newOrg = factory.createTopologyObjectRegistryValue(((TopologyObjectRegistryValueInterface)original).getObjectUniqueId());
      else
      { 
        if (this.calendarHelper != null)
           return new RegistryValueWrapper(this.calendarHelper.getSchedules(),
                  factory,this.getLocale());
        return null;
      }
      // The copy gets the same default value object returned by the stored value's getter.
      newOrg.setDefaultValue(original.getDefaultValue());
      List<PerformanceCalendarInterface<?>> performanceCalendars = original.getPerformanceCalendars();
      if (performanceCalendars != null)
      {
          List<PerformanceCalendarInterface> newCal = new ArrayList<PerformanceCalendarInterface>();
          // Each calendar is rebuilt through the new value, copying only schedule id and value, so
          // the copies belong to the new value.
          for (PerformanceCalendarInterface<?> orgc : performanceCalendars)
          {
              PerformanceCalendarInterface newPc = newOrg.createPerformanceCalendar();
              newPc.setScheduleId(orgc.getScheduleId());
              newPc.setValue(orgc.getValue());
              newCal.add(newPc);
          }
          newOrg.setPerformanceCalendars(newCal);
      }
      // Wrapping through the first constructor rebuilds the copy's state from the stored value, so
      // this wrapper's pending text, flags and topology choices are not carried over.
      return new RegistryValueWrapper(newOrg,this.calendarHelper.getSchedules(),classType,this.getLocale());
   }

   public Locale getLocale()
   {
      return locale;
   }

   public void setLocale(Locale locale)
   {
      this.locale = locale;
   }
   
   public boolean getIsStaticValue() 
   {
      return isStaticValue;
   }
   
   public void setIsStaticValue(boolean isStatic)
   {
      isStaticValue = isStatic;
   }
   
   public boolean getIsStaticValueOriginal() 
   {
      return isStaticValueOriginal;
   }
   
   public String getDefaultValueString()
   {
      if (defaultValue == null)
         return "";
      return defaultValue.toString();
   }
   
   /**
    * Builds a 0/1 string from a long. A negative value (top bit set) gives 64 zeros followed by
    * its 64-bit two's-complement binary, 128 characters. Zero gives 64 zeros then 64 ones. A
    * positive value gives its binary left-padded with zeros to 64 characters, so 5 becomes 61
    * zeros then "101".
    */
   private String getLongSortableStringValue(long defaultLongRepresentation, String ones64, String zeros64) 
   {
     
      StringBuilder returnValue = new StringBuilder();
            
      int leadingZeros = Long.numberOfLeadingZeros(defaultLongRepresentation);
      
      if (leadingZeros == 0)
      {
         returnValue.append(zeros64);
         returnValue.append(Long.toBinaryString(defaultLongRepresentation));
      }
      else if (leadingZeros == 64)
      {
         returnValue.append(zeros64);
         returnValue.append(ones64);
      }
      else
      {
         for (int i = 0; i < leadingZeros; i++)
         {
            returnValue.append("0");
         }
         returnValue.append(Long.toBinaryString(defaultLongRepresentation));
      }
      
      return returnValue.toString();
   }
  
   /**
    * Same scheme as the long version, using 32-bit widths: for example, 5 becomes 29 zeros then
    * "101", and zero becomes 32 zeros then 32 ones.
    */
   private String getIntSortableStringValue(int defaultIntRepresentation, String ones32, String zeros32)
   {
      StringBuilder returnValue = new StringBuilder();
      
      int leadingZeros = Integer.numberOfLeadingZeros(defaultIntRepresentation);
               
      if (leadingZeros == 0)
      {
         returnValue.append(zeros32);
         returnValue.append(Integer.toBinaryString(defaultIntRepresentation));
      }
      else if (leadingZeros == 32) 
      {
         returnValue.append(zeros32);
         returnValue.append(ones32);
      }
      else
      {
         for (int i = 0; i < leadingZeros; i++)
         {
            returnValue.append("0");
         }
         returnValue.append(Integer.toBinaryString(defaultIntRepresentation));
      }      
      
      return returnValue.toString();
   }
   
   public String getSortableDefaultValueString()
   {      
      String ones32 = "11111111111111111111111111111111";
      String zeros32 = "00000000000000000000000000000000";
     
      if (!isPasswordValue && defaultValue != null && 
          (classType.getName().equals(Integer.class.getName()) || classType.getName().equals(Double.class.getName()) 
           || classType.getName().equals(Long.class.getName())))                                                                             
      {
         // Reference values are not numbers, so they fall back to the escaped text.
         if (!isStaticValue || defaultValue instanceof RegistryReferenceValue)
         {
            return getDefaultValueStringJSEscaped();
         }
       
         if (classType.getName().equals(Integer.class.getName()))
         {            
            return getIntSortableStringValue(((Integer)defaultValue).intValue(), ones32, zeros32);
         }
      
         if (classType.getName().equals(Long.class.getName()))
         {
            return getLongSortableStringValue(((Long)defaultValue).longValue(), ones32+ones32, zeros32+zeros32);
         }

         if (classType.getName().equals(Double.class.getName()))
         {
        
            double defaultDoubleRepresentation = ((Double)defaultValue).doubleValue();

            // NaN has no position and gives "".
            if (Double.isNaN(defaultDoubleRepresentation))
               return "";

            StringBuilder builder = new StringBuilder();
       
            String hexRepresentation = Double.toHexString((Double)defaultValue);
            // Double.toHexString returns "Infinity" or "-Infinity" here, so its first character
            // gives the sign.
            if (Double.isInfinite(defaultDoubleRepresentation))
            {
               //sign of the infinity
               if (hexRepresentation.startsWith("-"))
               {
                  builder.append("-");
               } 
               else   
               {
                  builder.append("0");
               }
            
               // After the sign comes an exponent part fixed at "01023" and the sortable form of
               // Long.MAX_VALUE, which is "0" followed by 63 ones.
               builder.append("01023");
               builder.append(getLongSortableStringValue(Long.MAX_VALUE, ones32+ones32, zeros32+zeros32));
               return builder.toString();
            } // end if (infinity)
         
            int index = hexRepresentation.indexOf("0x");
            // Both 0.0 and -0.0 contain "0x0.0p0" and map to "-00000" followed by the sortable
            // form of zero.
            if (hexRepresentation.indexOf("0x0.0p0") != -1)
            {
                builder.append("-00000");
                builder.append(getLongSortableStringValue(0, ones32+ones32, zeros32+zeros32));
                return builder.toString();
            }
         
            // "0x" at position 0 is a positive number and at position 1 a negative one; any other
            // shape is logged and gives "".
            if (index == 0)
            {
               builder.append("0");
            } 
            else if (index == 1)
            {
               builder.append("-");
            }
            else
            {
               CAT.debug("hexRepresentation of this value is " + hexRepresentation + " and can not be parsed");
               return "";
            }
          
            //## non-infinite value ##
                  
            index = hexRepresentation.indexOf("p");

            // A negative exponent adds "-" and moves the index past it, so the digits copied below
            // carry no sign.
            if (hexRepresentation.charAt(index+1) == '-')
            {
               builder.append("-");
               index++;
            } 
            else
            {
               builder.append("0");
            }
            
            // Example for 1.0, hex "0x1.0p0": sign "0", exponent sign "0", exponent "0" padded to
            // "0000", then hex "10" (16) as a 64-character sortable string, 59 zeros then "10000".
            int pLength = hexRepresentation.substring(index+1).length();
         
            for (int i = 0; i <  (4 - pLength); i++) //the exponent field has length of 4
            {
                builder.append("0");
            }
            
            builder.append((hexRepresentation.substring(index+1))); //exponent         
            index = hexRepresentation.indexOf("p");
            
            int dot = hexRepresentation.indexOf(".");
            String lastPart = hexRepresentation.substring(dot + 1, index);
         
            // The digit before the dot and the fraction digits are read together as one hex
            // number; indexOf("p") was re-run above so the fraction ends before the exponent.
            long longRepresentation = Long.parseLong(hexRepresentation.charAt(dot-1) + lastPart, 16);
            builder.append(getLongSortableStringValue(longRepresentation, ones32+ones32, zeros32+zeros32));
            return builder.toString();        
         } // end if (double)
      } // end if (!isPasswordValue)
   
       // Passwords, non-numeric classes and null defaults all give the escaped display text.
       return getDefaultValueStringJSEscaped();
   } // end getSortableDefaultValueString()


   public String getDefaultValueStringJSEscaped()
   {
      // Unlike getNewValue2, this masks even when no default is set.
      if (isPasswordValue && isStaticValue)
         return "***";
      return Utility.getXmlJavaScriptString(getDefaultValueString());
   }
   
   public String getDefaultReferencedVariable() 
   {
      // Returns the name only when the stored default was a reference when the wrapper was built
      // and still is one; otherwise "".
      if (original == null || isStaticValueOriginal)
         return "";
      if (original.getDefaultValue() instanceof RegistryReferenceValue) {
         return ((RegistryReferenceValue)original.getDefaultValue()).getReferncedVariable();
      } 
      return "";
   }
   
   public boolean getIsPassword() 
   {
      return isPasswordValue;
   }
}
