/*
 * Common interface for qualifier operands, each of which renders itself as query text.
 */
package com.raldaro.nitro.service.query.parser.ir;

public interface QualifierOperand {
   String getText();
}
