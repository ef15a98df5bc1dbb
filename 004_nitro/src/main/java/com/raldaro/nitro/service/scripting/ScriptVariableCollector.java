/*
 * Gathers variable names and statement texts. Names stay unique and keep the order they were first
 * added; statements keep their order and may repeat.
 */
package com.raldaro.nitro.service.scripting;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

public class ScriptVariableCollector
{
    private LinkedHashSet<String> mNames;
    private int mStatementCount;
    private LinkedList<String> mStmts;

    public ScriptVariableCollector()
    {
        mNames = new LinkedHashSet<String>(4);
        mStatementCount = 0;
        mStmts = new LinkedList<String>();
    }

    public void addVariable ( String name )
    {
        mNames.add(name);
    }

    public Set<String> getVariables()
    {
        return Collections.unmodifiableSet(mNames);
    }

    /**
     * addStmt also calls this, so the count can exceed the statement list size when it is also
     * called directly.
     */
    public void clickStatementCounter()
    {
        ++mStatementCount;
    }

    /**
     * Gets the number of statements counted so far.
     * @return The mStatementCount.
     */
    public int getStatementCount()
    {
        return mStatementCount;
    }

    public void addStmt ( final String stmt )
    {
        mStmts.add(stmt);
        clickStatementCounter();
    }

    public List<String> getStmts()
    {
        // Returns the live list, so changes a caller makes show up here, unlike the read-only view
        // from getVariables.
        return mStmts;
    }

}
