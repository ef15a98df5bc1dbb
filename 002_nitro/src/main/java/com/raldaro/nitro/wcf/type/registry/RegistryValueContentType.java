/*
 * Wraps a registry value for display, holding either its text form or the name of the variable it
 * references.
 */
package com.raldaro.nitro.wcf.type.registry;

import com.raldaro.nitro.service.registry.PasswordValue;
import com.raldaro.nitro.service.registry.RegistryReferenceValue;

public class RegistryValueContentType {
  private boolean isStatic = true;
  private String valueString = null;
  private String referenceName = null;
  private Object original = null;
  
  /**
   * A reference keeps only the referenced name, and getObject returns null for it. Any other value
   * is static: null is shown as "null", a PasswordValue is masked, and the raw value stays
   * available through getObject.
   */
  public RegistryValueContentType(Object value) {
    if (value instanceof RegistryReferenceValue) {
      isStatic = false;
      referenceName = ((RegistryReferenceValue)value).getReferncedVariable();
    } else {
      isStatic = true;
      if (value == null)
        valueString = "null";
      else if (value instanceof PasswordValue)
        valueString = "********";
      else
      valueString = value.toString();
      original = value;
    }
  }
  
  public boolean isStatic() {
    return isStatic;
  }
  
  public String getReferenceName() {
    return referenceName;
  }
  
  public String getValueString() {
    return valueString;
  }
  
  public Object getObject() {
    return original;
  }
  
  public static RegistryValueContentType getRegistryValueContentType(Object o) {
    return new RegistryValueContentType(o);
  }
}
