/*
 * Common base for literal operand types; it adds nothing to the operand interface.
 */
package com.raldaro.nitro.service.query.parser.ir;

public abstract class PropLiteral implements QualifierOperand {
}
