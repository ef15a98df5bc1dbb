package com.raldaro.nitro.service.threshold;

import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Type;

/**
 * An enumeration that has the list of threshold types.
 * 
 */
public enum ThresholdType {

  /**
   * Each constant carries the wcf type name that fromDataObject matches exactly, so renaming a
   * string breaks lookup of stored thresholds.
   */
  LESSTHAN("LessThanThreshold"), GREATERTHAN("GreaterThanThreshold"), BETWEEN("BetweenThreshold"), INTELLIPROFILE(
      "IntelliProfileThreshold");

  private final String mTypeName;

  /**
   * Constructor.
   * 
   * @param typeName Type name of the current enum value
   */
  ThresholdType(String typeName) {
    mTypeName = typeName;
  }

  /*
   * (non-Javadoc)
   * @see java.lang.Enum#toString()
   */
  @Override
  public String toString() {
    // Returns the wcf type name rather than the constant name, so string concatenation yields, for
    // example, "LessThanThreshold".
    return mTypeName;
  }

  /**
   * Create a ThresholdType with the given data object. The {@link Type#getName()} method will be used to determin the
   * return type.
   * 
   * @param object data object related to an identifier (usually type name)
   * @return The enum value that is associated with the given data object.
   * @throws IllegalArgumentException if the object is null or the type is unknown
   */
  public static ThresholdType fromDataObject(DataObject object) {
    if (object == null) {
      throw new IllegalArgumentException("object is null");
    }
    Type wcfType = object.getType();
    String wcfTypeName = wcfType.getName();
    ThresholdType found = null;
    // Linear scan over the four constants; the match is case sensitive and a null type name never
    // matches.
    for (ThresholdType enumType : values()) {
      if (enumType.mTypeName.equals(wcfTypeName)) {
        found = enumType;
        break;
      }
    }
    // Unknown type names are rejected instead of returning null, so callers never get a missing
    // value.
    if (found == null) {
      throw new IllegalArgumentException("wcfTypeName is not a known threshold type");
    }
    return found;
  }
}
