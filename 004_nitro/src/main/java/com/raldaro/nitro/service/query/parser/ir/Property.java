/*
 * Declares an empty class with no fields or methods.
 */
package com.raldaro.nitro.service.query.parser.ir;

public class Property {
}
