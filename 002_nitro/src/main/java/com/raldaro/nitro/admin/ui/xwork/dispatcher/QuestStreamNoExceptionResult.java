package com.raldaro.nitro.admin.ui.xwork.dispatcher;

import com.opensymphony.xwork2.ActionInvocation;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.tools.annotation.FindbugsSuppressWarnings;

import java.io.InputStream;

import org.apache.struts2.dispatcher.StreamResult;

/**
 * Stream result that suppresses all exceptions raised while executing.
 * Exceptions are logged in the server logs instead of being passed to the caller.
 */
@FindbugsSuppressWarnings(value={"SE_NO_SERIALVERSIONID"})
public class QuestStreamNoExceptionResult extends StreamResult {

    /**
     * Logger
    */    
    private static final LogCategory CAT = LogCategory.getInstance(QuestStreamNoExceptionResult.class);
    

    public QuestStreamNoExceptionResult() {
        super();
    }

    public QuestStreamNoExceptionResult(InputStream inputStream) {
        super(inputStream);
    }

    /**
    * Overrides StreamResult's execute() to log a streaming failure instead of throwing it.
    */
    @Override
    public void execute(ActionInvocation invocation) {
        // Every exception from the superclass, checked or runtime, is caught, so the caller always
        // sees a normal return even when nothing was streamed.
        try{
            super.execute(invocation);
        }catch(Exception e){
            // The logged message is the exception's string form, so it is never null even when
            // getMessage() would be.
            CAT.log("exceptionInQuestStreamResult", String.valueOf(e), e);
        }
    }
}
