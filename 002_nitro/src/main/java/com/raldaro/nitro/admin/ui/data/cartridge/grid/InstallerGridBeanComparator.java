package com.raldaro.nitro.admin.ui.data.cartridge.grid;

import com.raldaro.nitro.admin.ui.data.common.StringBaseComparator;

import java.util.Comparator;

/**
 * compares installer grid beans
 */
public class InstallerGridBeanComparator extends StringBaseComparator implements Comparator<InstallerGridBean>
{
  private static final long serialVersionUID = 1687144103107249028L;
  
  /**
   * List of sortable fields in InstallerGridBean
   */
  public enum FieldName
  {
    name,
    
    cartridgeName,
    
    componentName,
    
    os,
    
    isManual
  }

  private FieldName field = FieldName.name;

  /**
   * default comparator (sorts on name by incrementing 'Order.Normal')
   */
  public InstallerGridBeanComparator() {
    setField(FieldName.name, Order.Normal);
  }

  /**
   * sorting on given field
   * 
   * @param fieldName field to sort on
   */
  public InstallerGridBeanComparator(FieldName fieldName) {
    // A comparator built this way keeps whatever order the base class starts with, because a null
    // order is ignored.
    setField(fieldName, null);
  }

  /**
   * @param fieldName field to sort on
   * @param ord sort order
   */
  public InstallerGridBeanComparator(FieldName fieldName, Order ord) {
    setField(fieldName, ord);
  }

  /**
   * @param ord sort order
   */
  public InstallerGridBeanComparator(Order ord) {
    setField(FieldName.name, ord);
  }

  /**
   * set field
   * 
   * @param f field to sort on
   */
  public void setField(FieldName f) {
    setField(f, Order.Normal);
  }

  /**
   * @param f field to sort on, ignored when null
   * @param o sort order, ignored when null
   */
  public void setField(FieldName f, Order o) {
    if (f != null) {
      field = f;
    }
    if (o != null) {
      order = o;
    }
  }
  
  /**
   * get field
   * 
   * @return field
   */
  public FieldName getType() {
    return field;
  }

  @Override
  public int compare(InstallerGridBean info1, InstallerGridBean info2)
  {
    String info1String = null;
    String info2String = null;
    if (field == FieldName.componentName) {
      if (info1 != null) {
        info1String = info1.getComponentName();
      }
      if (info2 != null) {
        info2String = info2.getComponentName();
      }
    }
    else if (field == FieldName.os) {
      if (info1 != null) {
        info1String = info1.getOs();
      }
      if (info2 != null) {
        info2String = info2.getOs();
      }
    }
    else if (field == FieldName.isManual) {
      if (info1 != null) {
        // Booleans compare as the text "false" and "true", so non-manual installers sort first in
        // normal order.
        info1String = String.valueOf(info1.getIsManual()); 
      }
      if (info2 != null) {
        info2String = String.valueOf(info2.getIsManual());
      }
    }
    else if (field == FieldName.cartridgeName) {
      if (info1 != null) {
        info1String = info1.getCartridgeName();
      }
      if (info2 != null) {
        info2String = info2.getCartridgeName();
      }
    }
    else {
      if (info1 != null) {
        info1String = info1.getName();
      }
      if (info2 != null) {
        info2String = info2.getName();
      }
    }
    // Null beans are passed through with null strings; compareImpl decides how they sort.
    int result = compareImpl(info1, info1String, info2, info2String);

    // Ties are broken by name and then by id, so the order is repeatable; for the name field, id
    // is used at once.
    if (result == 0 && info1 != null && info2 != null)
    {
      if (field == FieldName.name) {
        info1String = info1.getId();
        info2String = info2.getId();
      }
      else {
        info1String = info1.getName();
        info2String = info2.getName();
        // getName never returns null, so equals here cannot throw.
        if (info1String.equals(info2String)) {
          info1String = info1.getId();
          info2String = info2.getId();
        }
      }
      result = compareImpl(info1, info1String, info2, info2String);
    }
    return result;
  }
}
