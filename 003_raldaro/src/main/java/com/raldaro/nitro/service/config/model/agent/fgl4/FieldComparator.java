package com.raldaro.nitro.service.config.model.agent.fgl4;

import java.util.Comparator;

/**
 * Orders fields by their GuiCardHint line number, falling back to hash codes
 * when a hint is missing.
 *
 */
public class FieldComparator implements Comparator<Field>
{

    public static final FieldComparator sInstance = new FieldComparator();

    public int compare (Field f1, Field f2)
    {
        if (f1 == f2) {
            return 0;
        }
        // This relies on Field's equals, which is the inherited one.
        if ((f1 != null) && f1.equals(f2)) {
            return 0;
        }

        if (f1 == null) {
            return -1;
        }
        else if (f2 == null) {
            return 1;
        }

        final FieldGuiCardHint h1 = f1.getGuiCardHint(), h2 = f2.getGuiCardHint();
        if ((h1 != null) && (h2 != null)) {
            // Subtraction can overflow when line numbers lie far apart in sign.
            final int lineComp = (h1.getLineNumber() - h2.getLineNumber());
            if (lineComp != 0) {
                return lineComp;
            }
            
            // on the same line, a field with a prompt comes first
            final String prompt = f1.getPrompt();
            final String prompt2 = f2.getPrompt();
            final boolean noPrompt1 = (prompt == null || prompt.equals(""));
            final boolean noPrompt2 = (prompt2 == null || prompt2.equals(""));
            if (noPrompt1 != noPrompt2) {
            	return noPrompt1 ? 1 : -1; 
            }
            
            return Integer.compare(f1.hashCode(), f2.hashCode());
        }
        else {
        	// Ordering by hash code is arbitrary and can overflow; a field without a hint has no
        	// stable position.
        	return (f1.hashCode() - f2.hashCode());
        }
    }
}
