/*
 * Command-line tool that rewrites compiled classes in place so that selected methods report to the
 * request cost tracker. It walks a class directory, keeps the classes the config lists, then
 * records for each kept class the methods whose signature strings match a component's method map.
 * Each such method stores a frame from RequestContext.enter at its start, and passes that frame to
 * RequestContext.exit before returning and in a handler that rethrows. The changed class is dumped
 * over its original file, and a class already carrying the frame local and exit signature is left
 * untouched.
 */
package com.raldaro.nitro.tools.instrumentor;

import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.config.InvalidValueException;
import com.raldaro.nitro.service.performance.CartridgeCostConstants.CostComponentType;
import com.raldaro.nitro.service.performance.Frame;
import com.raldaro.nitro.service.performance.RequestContext;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Method;
import org.apache.bcel.generic.ALOAD;
import org.apache.bcel.generic.ASTORE;
import org.apache.bcel.generic.ATHROW;
import org.apache.bcel.generic.ClassGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.GETSTATIC;
import org.apache.bcel.generic.INVOKESTATIC;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.LocalVariableGen;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.Type;
import org.apache.commons.io.FileUtils;

public class CostCollectorInstrumentor
{
    private static final String[]        FILE_EXENTIONS = new String[] { "class" };

    private CostCollectorConfig mInstrumentationConfig;

    public CostCollectorInstrumentor(File configFile) throws InvalidValueException, InvalidConfigException,
                    FileNotFoundException
    {
        Config config = new Config("instrumentation", configFile);
        mInstrumentationConfig = new CostCollectorConfig(config);
    }

    public List<ClassInfo> getMatchedClassInfo(File baseDir) throws MalformedURLException, IOException,
                    InvalidConfigException
    {
        ArrayList<ClassInfo> matchedClassInfoList = new ArrayList<ClassInfo>();

        // Get list of files under base dir
        Collection<File> files = FileUtils.listFiles(baseDir, FILE_EXENTIONS, true);
        // The +1 below also skips the separator after the base path, e.g. base "/b" (length 2) and
        // file "/b/com/x/A.class" put the class path start at index 3.
        int baseDirLegth = baseDir.getAbsolutePath().length();

        for (File f : files)
        {
            // Convert file path to class name
            //
            String fileAbsolutePath = f.getAbsolutePath();
            // The ".class" suffix is dropped, e.g. "com/x/A.class" becomes "com.x.A";
            // the class list test is given that form.
            String fileClassName = fileAbsolutePath.substring(baseDirLegth + 1,
                            fileAbsolutePath.length() - ".class".length()).replace(File.separatorChar, '.');

            if (mInstrumentationConfig.isCostComponentClass(fileClassName))
            {
                JavaClass javaClass = Rewriting.getBcelClassRep(f.toURL(), f.getName());
                matchedClassInfoList.add(new ClassInfo(javaClass, f.getAbsolutePath()));
            }
        }

        // Second pass: a matched class whose methods all miss keeps an empty method list and is
        // still passed to instrumentation by main.
        for (ClassInfo classInfo : matchedClassInfoList)
        {
            JavaClass javaClass = classInfo.getBcelClass();
            Method[] methods = javaClass.getMethods();
            for (Method m : methods)
            {
                CostComponentType matchedType = getMatchedCostcomponent(javaClass, m);
                if (matchedType != null)
                {
                    classInfo.addCostComonentMethod(new ClassInfo.CostComponentMethod(m, matchedType));
                }
            }
        }

        return matchedClassInfoList;
    }

    private CostComponentType getMatchedCostcomponent(JavaClass javaClass, Method m)
    {
        // Builds the key that the method maps are matched against, e.g. a public method foo with
        // signature (I)V in com.x.A gives "public com.x.A.foo(I)V".
        String method = Modifier.toString(m.getModifiers()) + " " + javaClass.getClassName() + "." + m.getName()
                        + m.getSignature();

        return mInstrumentationConfig.getMatchedComponentType(javaClass.getClassName(), method);
    }

    public void instrumentMethods(ClassInfo classInfo) throws SecurityException, NoSuchMethodException, NoSuchFieldException,
                    IOException
    {
        // Resolving these by reflection throws NoSuchMethodException up front if RequestContext
        // lacks the expected enter or exit overload, before any class file is written.
        java.lang.reflect.Method enterReflectMethod = RequestContext.class.getMethod("enter", CostComponentType.class);
        java.lang.reflect.Method exitReflectMethod = RequestContext.class.getMethod("exit",
                        Frame.class);

        JavaClass bcelClass = classInfo.getBcelClass();
        ClassGen classGen = new ClassGen(classInfo.getBcelClass());

        ConstantPoolGen constantPoolGen = new ConstantPoolGen(classInfo.getBcelClass().getConstantPool());

        // Skip the class if it already references the exit method signature and the frame variable,
        // i.e. it has already been instrumented.
        //
        if (constantPoolGen.lookupUtf8("(Lcom/raldaro/nitro/service/performance/Frame;)V") > 0
                        && constantPoolGen.lookupUtf8("costCollectorFrame") > 0)
        {
            // Reached only when both strings are in the pool: lookupUtf8 gives -1 for an absent
            // string and pool index 0 is never used, so any positive index means present.
            System.out.println("Skipping instrumenting class " + bcelClass.getClassName());
            return;
        }

        // The references are added once per class and shared by every rewritten method; a class
        // whose method list is empty still gets them and is still dumped.
        int enterMethodIdx = Rewriting.addMethodRef(constantPoolGen, enterReflectMethod);
        int exitMethodIdx = Rewriting.addMethodRef(constantPoolGen, exitReflectMethod);

        for (ClassInfo.CostComponentMethod costComponentMethod : classInfo.getInstrumentMethodList())
        {
            Method bcelMethod = costComponentMethod.getBcelMethod();
            System.out.println("Instrument [" + costComponentMethod.getType() + "][" + bcelClass.getClassName()
                            + "]: " + bcelMethod.toString());

            if (bcelMethod.isAbstract() || bcelMethod.isNative() || bcelMethod.getCode() == null)
            {
                continue;
            }

            // GETSTATIC loads the public static field of CostComponentType named after the type,
            // so the enum constant name and the field name must coincide.
            Field costComponetField = CostComponentType.class.getField(costComponentMethod.getType().name());
            int costComponentFieldIdx = Rewriting.addFieldRef(constantPoolGen, costComponetField);

            MethodGen methodGen = Rewriting.createMethodGen(bcelMethod, bcelClass.getClassName(), constantPoolGen);

            // The name costCollectorFrame is what the skip check looks for; the new slot is
            // allocated after the method's existing locals, so it does not clash with parameters.
            LocalVariableGen localVariableGen = methodGen.addLocalVariable("costCollectorFrame",
                            Type.getType(Frame.class), null, null);
            int frameIndex = localVariableGen.getIndex();

            InstructionList enterCode = new InstructionList();
            InstructionList exitCode = new InstructionList();
            InstructionList exceptoinCode = new InstructionList();
            // Stack effect: the enum constant is pushed and consumed by enter, and the returned
            // reference is stored in the frame slot, leaving the stack depth as it was.
            enterCode.append(new GETSTATIC(costComponentFieldIdx));
            enterCode.append(new INVOKESTATIC(enterMethodIdx));
            enterCode.append(new ASTORE(frameIndex));

            exitCode.append(new ALOAD(frameIndex));
            exitCode.append(new INVOKESTATIC(exitMethodIdx));

            // Entered with the thrown exception on the stack: the frame goes on top (depth 2),
            // exit consumes it, and ATHROW rethrows the exception still below.
            exceptoinCode.append(new ALOAD(frameIndex));
            exceptoinCode.append(new INVOKESTATIC(exitMethodIdx));
            exceptoinCode.append(new ATHROW());

            Rewriting.appendExceptionHandlerCode(methodGen, exceptoinCode);
            Rewriting.insertCodeBeforeStart(methodGen, enterCode);
            Rewriting.insertCodeBeforeReturns(methodGen, exitCode);

            // Recomputed because the added code needs up to two stack slots, which can exceed the
            // original maximum, e.g. a method whose maximum was 0.
            methodGen.setMaxStack();

            classGen.replaceMethod(bcelMethod, methodGen.getMethod());
        }

        // Make sure the class constant pool isn't too large
        //
        if (bcelClass.getConstantPool().getLength() > 32767)
        {
            throw new IllegalStateException("Constant pool too large after instrumentation: "
                            + bcelClass.getConstantPool().getLength());
        }

        bcelClass = classGen.getJavaClass();
        // The class generator keeps its own pool, so the final form of the shared constantPoolGen,
        // holding the added references, is set on the built class before dumping.
        bcelClass.setConstantPool(constantPoolGen.getFinalConstantPool());
        bcelClass.dump(classInfo.getFilePath());
    }

    public static void main(String[] args)
    {
        // Arguments are the class base directory, then the config file; a wrong count or a missing
        // path ends the process with status -1.
        if (args.length != 2)
        {
            System.err.println("Expected arguments: <classesBaseDir> <configFile>");
            System.err.println("Actual arguments: " + Arrays.toString(args));
            System.exit(-1);
        }

        File baseDir = new File(args[0]);
        if (!baseDir.exists())
        {
            System.err.println("Class base directory does not exist" + args[0]);
            System.exit(-1);
        }

        File configFile = new File(args[1]);
        if (!configFile.exists())
        {
            System.err.println("Cost collector config file does not exist" + args[1]);
            System.exit(-1);
        }

        try
        {
            long time = System.currentTimeMillis();

            CostCollectorInstrumentor instrumentor = new CostCollectorInstrumentor(configFile);
            List<ClassInfo> matchedClassInfoList = instrumentor.getMatchedClassInfo(baseDir);
            for (ClassInfo ci : matchedClassInfoList)
            {
                instrumentor.instrumentMethods(ci);
            }

            time = System.currentTimeMillis() - time;
            System.out.println("Cost collector instrumentation took " + time + " ms");

        }
        catch (Exception e)
        {
            // Any failure is rethrown unchecked, which stops the run at the first failing class;
            // classes already dumped stay rewritten.
            throw new IllegalStateException(e);
        }
    }
}
