package com.raldaro.nitro.admin.ui.xwork.support;

import com.raldaro.nitro.admin.ui.data.model.ModelNode;

import freemarker.core.Environment;
import freemarker.ext.beans.BeanModel;
import freemarker.template.TemplateModel;
import freemarker.template.TemplateModelException;
import freemarker.template.TemplateTransformModel;

import java.io.Writer;
import java.util.Map;

/**
 * Freemarker transform that writes a model node as JSON text in place of the transform body.
 */
public class ModelDataTransform implements TemplateTransformModel {

    // This generates output for a model node.
    //
    // See ModelNode.java for more details on the output

    @Override
    public Writer getWriter( final Writer out, final Map args ) throws TemplateModelException {
        // Get the current environment
        final Environment env = Environment.getCurrentEnvironment();

        // Get the mandatory "model="
        final String modelName = FreemarkerTransformUtils.getVar( args, "model", true );

        // Grab the model itself
        final TemplateModel modelModel = env.getVariable( modelName );

        // Output to a string buffer so we can convert to JSON
        final StringBuffer buf = new StringBuffer();

        // A variable that is missing or is not a wrapped bean produces empty output. A bean that
        // does not wrap a ModelNode throws ClassCastException.
        if ( modelModel instanceof BeanModel ) {
            final ModelNode modelNode = (ModelNode) ( (BeanModel) modelModel ).getWrappedObject();
            // The node writes its JSON straight into buf; 2 is passed through to getJson
            // unchanged.
            modelNode.getJson( buf, 2 );
        }

        return FreemarkerTransformUtils.makeGenericWriter( buf, out );
    }
}
