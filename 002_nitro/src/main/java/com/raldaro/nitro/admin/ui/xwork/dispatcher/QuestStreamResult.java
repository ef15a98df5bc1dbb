package com.raldaro.nitro.admin.ui.xwork.dispatcher;

import com.opensymphony.xwork2.ActionInvocation;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

import org.apache.struts2.dispatcher.StreamResult;

/**
 * Stream result that sets headers so the streamed content is not cached, and that optionally
 * sets the content length from an expression evaluated on the value stack.
 * <p>
 * I/O errors while streaming to the client are logged and not rethrown.
 * </p>
 */

@FindbugsSuppressWarnings(value = {"SE_NO_SERIALVERSIONID"})
public class QuestStreamResult extends StreamResult {

    // Logger
    private static final LogCategory CAT = LogCategory.getInstance(QuestStreamResult.class);

    /**
     * Expression used to set contentLength value. The value it yields is an Integer object.
     */
    private String contentLengthExpression;    
    
    /**
     * Sets the expression for the content length on this result.
     *
     * @param aContentLength the content length expression.
     */
    public void setResponseLength( String aContentLength ) {
        contentLengthExpression = aContentLength;
    }

    /**
     * Streams the result to the client.
     *
     * @param invocation an encapsulation of the action execution state.
     * @throws Exception if an error occurs when streaming the result.
     */
    @Override
    protected void doExecute( String finalLocation, ActionInvocation invocation ) throws Exception {
        try {
            // The response must be fetched before streaming starts; headers set after the body
            // begins writing would have no effect.
            HttpServletResponse response =
                            (HttpServletResponse) invocation.getInvocationContext().get(HTTP_RESPONSE);
            response.setHeader("Pragma", "");
            response.setHeader("Cache-Control", "must-revalidate, post-check=0, pre-check=0, 1");

            // The content length is set only when an expression is given.
            if ( contentLengthExpression != null ) {
                // Parse the expression name 'contentLengthExpression' to extract exact ognl expression
                String expression = conditionalParse(contentLengthExpression, invocation);
                // The expression must yield an Integer: any other type throws ClassCastException,
                // and a null result throws NullPointerException at toString(). Neither is an
                // IOException, so both propagate to the caller.
                Integer contentLength = (Integer) invocation.getStack().findValue(expression);
                setContentLength(contentLength.toString());
            }

            // The headers and content length are set first so the superclass writes them before it
            // streams the body.
            super.doExecute(finalLocation, invocation);
        } catch (IOException ioe) {
            // Only IOException is swallowed; the content disposition is resolved again here only
            // to name the stream in the debug message.
            String contentDisposition = conditionalParse(getContentDisposition(), invocation);
            String msg = "Error streaming " + contentDisposition + " to client: " + ioe;
            CAT.debug(msg, ioe);
        }
    }

}
