/*
 * Runs a named script on request and returns its result as text. runTest treats args[0] as the
 * script name and the remaining strings as script arguments, compiles the script through the
 * injected scripting service, runs it and appends the allocation count. setScriptingService must
 * be called before runTest.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptDescriptor;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptException;

public class ScriptTestHarness extends AbstractNitrogenService implements ScriptTestHarnessMBean
{
	private static final LogCategory CAT = LogCategory.getInstance(ScriptTestHarness.class);

    private ScriptingServiceMBean mScriptingService;

    //////////////////////////////////////////////////////////////////////////////////////////
    // Getters/setters and overrides
    //////////////////////////////////////////////////////////////////////////////////////////

    public ScriptingServiceMBean getScriptingService()
    {
        return mScriptingService;
    }

    public void setScriptingService ( ScriptingServiceMBean scriptingService )
    {
        mScriptingService = scriptingService;
    }

    @Override
    public ScriptTestHarnessMBean getInstance()
    {
        return this;
    }

    @Override
    protected void stopService() throws Exception
    {
        super.stopService();
        CAT.debug("serviceStopped"); 
    }

    //////////////////////////////////////////////////////////////////////////////////////////
    // Public methods
    //////////////////////////////////////////////////////////////////////////////////////////

    public String runTest ( String[] args )
    {
        try
        {
            // Skips the script name in args[0]. An empty args array makes the size -1, which
            // throws NegativeArraySizeException; the catch below does not handle it.
            Object[] oArgs = new Object[args.length - 1];
            for (int i = 1; i < args.length; i++)
            {
                oArgs[i - 1] = args[i];
            }

            // One-slot array passed so the run can hand back its allocation count, read from index
            // 0 below.
            final long[] allocationCountBox = new long[1];
            Object result = mScriptingService.compileScript(ScriptDescriptor.newDescriptor(null).setName(args[0])).runFromTestHarness(oArgs, allocationCountBox);
            // A null result becomes an empty string, so a count of 5 gives "\nNumber of
            // allocations: 5".
            result = result == null ? "" : result.toString();
            return result + "\nNumber of allocations: " + allocationCountBox[0];
        }
        catch (ScriptException se)
        {
            // Compile and run failures come back as text instead of being thrown.
            return se.toString();
        }
    }
}
