/*
 * A topology path that can be used as a qualifier operand; its text comes unchanged from TopPath.
 */
package com.raldaro.nitro.service.query.parser.ir;

import java.util.List;

public class QualifierTopPath extends TopPath implements QualifierOperand {
   public QualifierTopPath(TopRoot root, List<TopPathMember> propertyPath, AbstractQualifier qualifier) {
      super(root, propertyPath, qualifier);
   }

   /**
    * Leaves every field to TopPath's no-argument constructor.
    */
   public QualifierTopPath() {
   }

   public String getText() {
      return super.getText();
   }
}
