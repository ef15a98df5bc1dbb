package com.raldaro.common.util;

/** 
 * This is a static class used for pretty printing java bytecode signatures.
 */
public class JavaPrettyPrint
{
	/** 
	 * Converts a method signature to pretty print format.
	 *
	 * @param sig the signature of the method, a String
	 * @return the pretty-printed parameter list, a String
	 */
	public static String formatParameterList(String sig)
	{
		StringBuffer buff = new StringBuffer(50);
		formatParameterList(sig, buff);
		
		return buff.toString();
	}
	
	/** 
	 * Converts a method signature to pretty print format.
	 *
	 * @param sig the signature of the method, a String
	 * @param buff the pretty-printed parameter list, a StringBuffer
	 */
	public static void formatParameterList(String sig, StringBuffer buff)
	{
		// Accepts a full method descriptor or a bare parameter list; everything after the closing
		// parenthesis, the return type, is dropped.
		int offset = sig.startsWith("(") ? 1 : 0;

		int idx = sig.indexOf(")");
		if(idx < 0)
			idx = sig.length();

		// clip to just the params
		sig = sig.substring(offset, idx);
		
		buff.append('(');
		boolean first = true;
		// Each descriptor returns the position just past itself, so the loop advances by whole
		// types; "IJ" yields "(int, long)".
		for (int pos = 0 ; pos < sig.length() ; ) {
			if (!first)
				buff.append(", ");
			pos = convertDescriptor(sig, pos, buff);
			first = false;
		}
		buff.append(')');
	}
	
	/** 
	 * Converts a the return value signature to pretty print format.
	 *
	 * @param sig the signature of the method, a String
	 * @return the pretty-printed return value, a String
	 */
	public static String formatReturnType(String sig)
	{
		StringBuffer buff = new StringBuffer(50);
		formatReturnType(sig, buff);
		
		return buff.toString();
	}
	
	/** 
	 * Converts a the return value signature to pretty print format.
	 *
	 * @param sig the signature of the method, a String
	 * @param buff the pretty-printed return value, a StringBuffer
	 */
	public static void formatReturnType(String sig, StringBuffer buff)
	{
		// Only the first descriptor at position 0 is read, so the caller must pass the return-type
		// part alone, not the whole method signature.
		convertDescriptor(sig, 0, buff);
	}

	/**
	 * Internal method used for parsing the parameter list.
	 *
	 * @param sig the signature string
	 * @param pos the current position in the signature string
	 * @param buff the string buffer to append text
	 * @return the position in the signature string after the parse
	 */
	private static int convertDescriptor(String sig, int pos, StringBuffer buff)
	{
		switch (sig.charAt(pos)) {
		case 'V':
			buff.append("void");	
			++pos;
			break;
		case 'Z':
			buff.append("boolean");
			pos++;
			break;
		case 'B':
			buff.append("byte");
			pos++;
			break;
		case 'C':
			buff.append("char");
			pos++;
			break;
		case 'S':
			buff.append("short");
			pos++;
			break;
		case 'I':
			buff.append("int");
			pos++;
			break;
		case 'F':
			buff.append("float");
			pos++;
			break;
		case 'J':
			buff.append("long");
			pos++;
			break;
		case 'D':
			buff.append("double");
			pos++;
			break;
			
		case 'L':
			int endSemi = sig.indexOf(';', pos);
			// Only the simple class name is kept: "Ljava/lang/String;" becomes "String". Searching
			// back from the semicolon could find a slash from an earlier type, so a result before
			// pos means the name has no package.
			int start = sig.lastIndexOf('/', endSemi);
			if (start < pos)
				start = pos - 1;
			String ident = sig.substring(start + 1, endSemi);
			buff.append(ident);
			pos = endSemi + 1;
			break;
			
		case '[':
			// The element type is printed first and the brackets after, so "[[I" becomes
			// "int[][]".
			pos = convertDescriptor(sig, pos + 1, buff);
			buff.append("[]");
			break;

		default:
			// An empty string or a position past the end raises StringIndexOutOfBoundsException at
			// charAt instead of this exception.
			throw new IllegalStateException("Unknown parameter type: "
					+ sig.charAt(pos) + "\nin sig: " + sig);
		}
		return pos;
	}
}
