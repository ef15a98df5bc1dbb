/*
 * A FreeMarker transform that writes a quoted background colour for the current list row. It takes
 * the counter argument and reads the list from the counter name plus "s" and the position from the
 * counter name plus "_index". For example, counter="row" needs the variables rows and row_index.
 */
package com.raldaro.nitro.admin.ui.xwork.support;

import freemarker.core.Environment;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateNumberModel;
import freemarker.template.TemplateSequenceModel;
import freemarker.template.TemplateTransformModel;

import java.io.Writer;
import java.util.Map;

public class RowColorTransform implements TemplateTransformModel {
    
    @SuppressWarnings( "rawtypes" )
    public Writer getWriter(final Writer out, Map args) throws TemplateModelException {

        final Environment env = Environment.getCurrentEnvironment();
        final String counterName = FreemarkerTransformUtils.getVar( args, "counter", true );
        final TemplateModel containerModel = env.getVariable( counterName + "s" );

        final TemplateModel indexModel = env.getVariable( counterName + "_index" );
        final StringBuffer buf = new StringBuffer();

        // Shade alternating groups of three rows, but only for lists with more than four rows
        if ( containerModel instanceof TemplateSequenceModel && indexModel instanceof TemplateNumberModel ) {
            int size = ( (TemplateSequenceModel) containerModel ).size();
            int index = ( (TemplateNumberModel) indexModel ).getAsNumber().intValue();
            // Integer division puts rows in groups of three. Indices 0 to 2 form group 0 and are
            // white, 3 to 5 form group 1 and are grey, and 6 to 8 are white again. A list of four
            // rows or fewer stays all white.
            if ( size > 4 && ( index / 3 ) % 2 != 0 ) {
                buf.append( "\"#eeeeee\"" );
            } else {
                buf.append( "\"#ffffff\"" );
            }
        } else {
            // If either variable is missing or has another type, the row falls back to white.
            buf.append( "\"#ffffff\"" );
        }

        return FreemarkerTransformUtils.makeGenericWriter( buf, out );
    }

}
