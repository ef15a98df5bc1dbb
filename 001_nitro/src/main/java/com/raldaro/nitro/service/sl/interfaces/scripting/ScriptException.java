/*
 * Base exception for script failures whose message can carry an excerpt of the failing script.
 * When a source script has been set, getMessage appends a window of about twenty lines of its
 * text, placed around the line of the first .groovy frame found in this exception's stack trace
 * or, failing that, in its chain of causes; with no such frame the window starts at the top of the
 * script.
 */
package com.raldaro.nitro.service.sl.interfaces.scripting;

import com.raldaro.nitro.service.scripting.Script;

import org.springframework.util.StringUtils;

public abstract class ScriptException extends Exception {
    
    private static final int MAX_SCRIPT_LINES = 20;

    private Script     mSourceScript;

    public ScriptException(String msg) {
        super(msg);
    }

    public ScriptException(Throwable cause) {
        super(cause);
    }

    /**
     * The cause is kept as well as folded into the message as "<scriptID>: <cause>"; both script
     * and cause must be non-null.
     */
    public ScriptException(Script script, Throwable cause) {
        super(script.getScriptID() + ": " + cause.toString(), cause);
    }

    public void setSourceScript(Script script) {
        mSourceScript = script;
    }

    @Override
    public String getMessage() {
        String message = super.getMessage();
        if (null != mSourceScript) {
            message += genMsg(mSourceScript);  
        }
        return message;
    }

    private String genMsg(Script script) {
        String t = script.getText();
        int errorLine = getErrorLine(this);
        int startLine = 0;
        if (-1 != errorLine) {
            startLine = errorLine - (MAX_SCRIPT_LINES/2);
        }
        int endLine = startLine + MAX_SCRIPT_LINES;
        t = copyTextWindow (t, startLine, endLine);
        StringBuilder sb = new StringBuilder();
        sb.append("\n----script start------\n");
        sb.append(t);
        sb.append("\n---- script end ------\n");
        
        
        return sb.toString();
    }

    /**
     * Searches this throwable's own frames first and recurses into causes only when none is a
     * .groovy frame, returning -1 once the chain ends.
     */
    private int getErrorLine(Throwable ex) {
        int result = -1;
        StackTraceElement[] stack = ex.getStackTrace();
        result = getErrorLine(stack);
        if (-1 == result) {
            ex = ex.getCause();
            if (null != ex) {
                return getErrorLine(ex);
            }
        }
        return result;
    }

    private int getErrorLine(StackTraceElement[] stack) {
        int result = -1;
        if (null != stack) {
            for (StackTraceElement e : stack) {
                if (StringUtils.hasText(e.getFileName()) && e.getFileName().endsWith(".groovy")) {
                    result = e.getLineNumber();
                    break;
                }
            }
        }
        return result;
    }
    
    
    //assume only \n separated string
    public static String copyTextWindow (String str, int startLine, int endLine) {
        String result = "";
        if (startLine < 0) {startLine = 0;}
        
        String sub = "\n";
        int count=0;
        int startPos = 0;
        int idx = 0;
        while (count < startLine) {
            idx = str.indexOf(sub, startPos);
            if (idx != -1) {
                count++;
                startPos = idx + sub.length();
            } else {
                break;
            }
        }
        
        count=0;
        int endPos = startPos;
        idx = startPos;
        while (count <= endLine-startLine) {
            idx = str.indexOf(sub, endPos);
            if (idx != -1) {
                count++;
                endPos = idx + sub.length();
            } else {
                break;
            }
        }
        
        endPos = idx;
        if (endPos < 0) { endPos = str.length();}
        
        result = str.substring (startPos, endPos);
        return result;       
    }

}
