/*
 * Carries one parsed class through instrumentation: the class as read by BCEL, the path its file
 * came from, and the methods picked for rewriting, each tagged with the cost component it is
 * charged to. The matching step creates it and fills the method list. The instrumentation step
 * reads all three and writes the rewritten class back to the same path.
 */
package com.raldaro.nitro.tools.instrumentor;

import com.raldaro.nitro.service.performance.CartridgeCostConstants.CostComponentType;

import java.util.ArrayList;

import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;

public class ClassInfo
{
    private JavaClass              mBcelClass;
    /**
     * Absolute path the class was read from; the rewritten class is dumped over this same file.
     */
    private String                 mFilePath;
    private ArrayList<CostComponentMethod> mInstrumentMethodList = new ArrayList<CostComponentMethod>();

    public ClassInfo(JavaClass bcelClass, String filePath)
    {
        mBcelClass = bcelClass;
        mFilePath = filePath;
    }

    public JavaClass getBcelClass()
    {
        return mBcelClass;
    }

    public ArrayList<CostComponentMethod> getInstrumentMethodList()
    {
        return mInstrumentMethodList;
    }

    public void addCostComonentMethod(CostComponentMethod costComponentMethod)
    {
        mInstrumentMethodList.add(costComponentMethod);
    }

    public String getFilePath()
    {
        return mFilePath;
    }

    static class CostComponentMethod
    {
        private Method               mBcelMethod;
        private CostComponentType mType;

        public CostComponentMethod(Method bcelMethod, CostComponentType type)
        {
            mBcelMethod = bcelMethod;
            mType = type;
        }

        public Method getBcelMethod()
        {
            return mBcelMethod;
        }

        public void setBcelMethod(Method bcelMethod)
        {
            mBcelMethod = bcelMethod;
        }

        public CostComponentType getType()
        {
            return mType;
        }

    }
}
