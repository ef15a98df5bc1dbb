package com.raldaro.nitro.tools.instrumentor;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.ClassFileUtils;
import com.raldaro.common.util.SignatureUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.bcel.Constants;
import org.apache.bcel.classfile.Attribute;
import org.apache.bcel.classfile.ClassParser;
import org.apache.bcel.classfile.Constant;
import org.apache.bcel.classfile.ConstantPool;
import org.apache.bcel.classfile.ConstantUtf8;
import org.apache.bcel.classfile.Field;
import org.apache.bcel.classfile.JavaClass;
import org.apache.bcel.classfile.Synthetic;
import org.apache.bcel.classfile.Unknown;
import org.apache.bcel.generic.ALOAD;
import org.apache.bcel.generic.ARETURN;
import org.apache.bcel.generic.ASTORE;
import org.apache.bcel.generic.ATHROW;
import org.apache.bcel.generic.BranchInstruction;
import org.apache.bcel.generic.CPInstruction;
import org.apache.bcel.generic.CodeExceptionGen;
import org.apache.bcel.generic.ConstantPoolGen;
import org.apache.bcel.generic.DLOAD;
import org.apache.bcel.generic.DRETURN;
import org.apache.bcel.generic.DSTORE;
import org.apache.bcel.generic.FLOAD;
import org.apache.bcel.generic.FRETURN;
import org.apache.bcel.generic.FSTORE;
import org.apache.bcel.generic.FieldGen;
import org.apache.bcel.generic.GETFIELD;
import org.apache.bcel.generic.GETSTATIC;
import org.apache.bcel.generic.GOTO;
import org.apache.bcel.generic.ILOAD;
import org.apache.bcel.generic.INVOKESPECIAL;
import org.apache.bcel.generic.INVOKESTATIC;
import org.apache.bcel.generic.INVOKEVIRTUAL;
import org.apache.bcel.generic.IRETURN;
import org.apache.bcel.generic.ISTORE;
import org.apache.bcel.generic.Instruction;
import org.apache.bcel.generic.InstructionHandle;
import org.apache.bcel.generic.InstructionList;
import org.apache.bcel.generic.InstructionTargeter;
import org.apache.bcel.generic.InvokeInstruction;
import org.apache.bcel.generic.LLOAD;
import org.apache.bcel.generic.LRETURN;
import org.apache.bcel.generic.LSTORE;
import org.apache.bcel.generic.LineNumberGen;
import org.apache.bcel.generic.LoadInstruction;
import org.apache.bcel.generic.LocalVariableGen;
import org.apache.bcel.generic.MethodGen;
import org.apache.bcel.generic.ObjectType;
import org.apache.bcel.generic.PUTFIELD;
import org.apache.bcel.generic.RETURN;
import org.apache.bcel.generic.ReferenceType;
import org.apache.bcel.generic.ReturnInstruction;
import org.apache.bcel.generic.StoreInstruction;
import org.apache.bcel.generic.TargetLostException;
import org.apache.bcel.generic.Type;

/**
 * Utility class for doing simple transformations such as adding fields, interfaces, and simple
 * methods.
 */
public class Rewriting {
    private static final LogCategory CAT = LogCategory.getInstance(Rewriting.class);

    /** The name of the local variable type table attribute. */
    public static final String ATTRIBUTE_NAME_LVTT = "LocalVariableTypeTable";

    /** The name of the attribute marking methods or classes that we maintain. */
    public static final String ATTRIBUTE_NAME_PAS_GENERATED = "com.sitraka.pas.Generated";

    /**
     * Fields and methods added by this class are expected to carry this prefix;
     * validateMethodOrFieldName logs names that lack it.
     */
    public static final String FIELD_OR_METHOD_NAME_PREFIX = "$performasure_";

    /**
     * Names containing any of these texts skip the prefix check; the list is built in the static
     * block below.
     */
    private static final String[] validationExclusions;

    static {
        List<String> members = new ArrayList<String>();
        validationExclusions = members.toArray(new String[members.size()]);
    }

    /**
     * Replaces all invocations of the specified target method in the specified method with calls to
     * the callback method.
     * <p>
     * The original invocations are removed. The callback method must be declared static.
     * </p>
     * 
     * @param methodGen the method to instrument.
     * @param targetInvocation the "to-be-replaced" method.
     * @param callbackMethod the target of the new static invocations.
     * @return true if the method is instrumented.
     */
    public static boolean replaceCallsWithCallback(MethodGen methodGen, Method targetInvocation,
            Method callbackMethod) {
        // Only checked when assertions are enabled; otherwise a non-static callback is still
        // emitted with INVOKESTATIC.
        assert (Modifier.isStatic(callbackMethod.getModifiers())) : "Expected static method: "
                + callbackMethod;

        ConstantPoolGen poolGen = methodGen.getConstantPool();

        boolean instrumented = false;

        // Iterate through each opcode and look for the target
        // opcode. For each target found, add the callback to the
        // constant pool and replace the original target call
        // with the callback

        InstructionList il = methodGen.getInstructionList();
        // Find all the call instructions that satisfy our search criteria
        InstructionHandle[] ihs = il.getInstructionHandles();
        // The handles are taken as an array up front, so instructions inserted during the loop are
        // not visited.
        for (int i = 0; i < ihs.length; i++) {
            // Find all Invoke instructions
            if (!(ihs[i].getInstruction() instanceof InvokeInstruction)) {
                continue;
            }

            InvokeInstruction invokeI = (InvokeInstruction) ihs[i].getInstruction();
            String targetClass = invokeI.getClassName(poolGen);
            String targetMethod = invokeI.getMethodName(poolGen);
            String targetSignature = invokeI.getSignature(poolGen);

            // Filter out instructions that don't match the target
            // method
            if (!targetClass.equals(targetInvocation.getDeclaringClass().getName())
                    || !targetMethod.equals(targetInvocation.getName())
                    || !targetSignature.equals(SignatureUtils.getSignature(targetInvocation))) {
                continue;
            }

            // Add callback to the constant pool
            int callbackindex = addMethodRef(poolGen, callbackMethod);

            // Add the new callback invocation
            InstructionList newIl = new InstructionList();
            // The callback is invoked with the same operand stack as the original call, so its
            // parameters must accept the receiver, if any, followed by the original arguments, and
            // its return type must match.
            newIl.append(new INVOKESTATIC(callbackindex));

            // Replace old instruction with callback invocation
            instrumented |= replace(methodGen, il, ihs[i], newIl);
        }

        return instrumented;
    }

    /**
     * Wrap code with entry, return and exception callbacks.
     * 
     * @param methodGen the method to be instrumented.
     * @param il the instruction list to be updated.
     * @param ihStart the start of the instruction block to be wrapped.
     * @param ilEntryCallback the callback invoked at entry.
     * @param ilReturnCallback the callback invoked at return.
     * @param ilExceptionCallback the callback invoked at an exception exit.
     * @return true if the method is instrumented.
     */
    public static boolean wrapCodeWithEntryExitCallbacks(MethodGen methodGen, InstructionList il,
            InstructionHandle ihStart, InstructionList ilEntryCallback,
            InstructionList ilReturnCallback, InstructionList ilExceptionCallback) {
        // Both the GOTO target and the handler depend on an instruction following ihStart, so a
        // final instruction cannot be wrapped.
        if (ihStart.getNext() == null) {
            CAT.errorUnexpected("Target instruction is the last in method");
            return false;
        }

        boolean instrumented = false;

        // The entry code goes before ihStart, and branches to ihStart are redirected to it, so
        // jumps into the block also run the entry callback.
        instrumented = insert(methodGen, il, ihStart, ilEntryCallback.copy());

        // Instrument return sites with exit callback
        InstructionList ilExitCallback = new InstructionList();
        ilExitCallback.append(ilReturnCallback.copy());
        // After the return callback runs, control jumps back to the instruction following ihStart,
        // so the wrapped instruction's normal successor still runs.
        ilExitCallback.append(new GOTO(ihStart.getNext()));

        // Instrument exception sites with exception callback
        InstructionList ilExcCallbackCopy = ilExceptionCallback.copy();
        // The exception callback is appended after the GOTO, so normal flow never falls into it;
        // it is reached only through the handler registered below.
        InstructionHandle ihExcHandler = ilExitCallback.append(ilExcCallbackCopy);

        // append moves the end of any handler that ended at ihStart to the last appended
        // instruction, so those handlers also cover the exit and exception code.
        instrumented |= append(methodGen, il, ihStart, ilExitCallback);
        // The handler covers only ihStart itself (start and end are the same handle), and a null
        // catch type catches every Throwable.
        instrumented |= prependExceptionHandler(methodGen, ihStart, ihStart, ihExcHandler, null);

        return instrumented;
    }

    /**
     * Inserts an entry callback for the method.
     * 
     * @param methodGen the method to instrument.
     * @param callback the entry callback method.
     * @return true if the method is instrumented.
     */
    public static boolean insertEntryCallback(MethodGen methodGen, Method callback) {
        // Only checked with assertions enabled; for an empty instruction list il.getStart() is
        // null.
        assert !isEmptyMethod(methodGen) : "Cannot instrument empty method";

        InstructionList il = methodGen.getInstructionList();
        int entryCallbackIndex = addMethodRef(methodGen.getConstantPool(), callback);

        // Let's insert at the first instruction

        InstructionList ilCallback = new InstructionList();
        ilCallback.append(new INVOKESTATIC(entryCallbackIndex));

        // Inserting before the first instruction with branch redirection means a loop jumping back
        // to offset 0 also runs the callback again.
        return insert(methodGen, il, il.getStart(), ilCallback);
    }

    /**
     * Inserts an exit callback for the method.
     * 
     * @param methodGen the method to instrument.
     * @param callback the exit callback method.
     * @return true if the method is instrumented.
     */
    public static boolean insertExitCallback(MethodGen methodGen, Method callback) {
        assert !isEmptyMethod(methodGen) : "Cannot instrument empty method";

        int exitCallbackIndex = addMethodRef(methodGen.getConstantPool(), callback);

        InstructionList ilReturnCallback = new InstructionList();
        ilReturnCallback.append(new INVOKESTATIC(exitCallbackIndex));
        // The exit callback is placed before every return instruction.
        boolean instrumented = Rewriting.insertCodeBeforeReturns(methodGen, ilReturnCallback);

        // Instrument exception sites with exception callback
        InstructionList ilExcCallbackCopy = new InstructionList();
        // The exception callback is followed by ATHROW, so the caught exception, still on the
        // stack, is rethrown after the callback runs.
        ilExcCallbackCopy.append(new INVOKESTATIC(exitCallbackIndex));
        ilExcCallbackCopy.append(new ATHROW());
        // The handler covers the whole method body, including the return callbacks, and catches
        // every Throwable because the catch type is null.
        instrumented |= appendExceptionHandlerCode(methodGen, ilExcCallbackCopy);

        return instrumented;
    }

    /**
     * Interface to prepend instruction list code at the start of the method.
     * 
     * @param methodGen the method to instrument.
     * @param entryCode the code to be prepended.
     * @return true if modified
     */
    public static boolean insertCodeBeforeStart(MethodGen methodGen, InstructionList entryCode) {
        InstructionList il = methodGen.getInstructionList();
        InstructionHandle start = il.getStart();

        // Unlike insert, this does no redirection: branches, handlers and line numbers that
        // pointed at the old start still point there, so they skip entryCode.
        il.insert(start, entryCode);

        return true;
    }

    /**
     * Interface to append an exception handler at the end of the method.
     * 
     * @param methodGen the method to instrument.
     * @param exceptionCode the handler code to be appended.
     * @return true if modified
     */
    public static boolean appendExceptionHandlerCode(MethodGen methodGen,
            InstructionList exceptionCode) {
        InstructionList il = methodGen.getInstructionList();

        // The covered range runs from the first to the last instruction, read before the handler
        // code is appended, so the handler does not cover itself.
        methodGen.addExceptionHandler(il.getStart(), il.getEnd(), exceptionCode.getStart(), null);
        il.append(exceptionCode);

        return true;
    }

    /**
     * Interface to append an exception handler function starting from a particular point.
     * 
     * @param methodGen the method to instrument.
     * @param exceptionCode the handler code to be appended.
     * @param pKnownBadPoint the first instruction covered by the handler.
     * @return true if modified
     */
    public static boolean appendExceptionHandlerCode(MethodGen methodGen,
            InstructionList exceptionCode, InstructionHandle pKnownBadPoint) {
        InstructionList il = methodGen.getInstructionList();

        // The range starts at pKnownBadPoint and ends at the current last instruction, before the
        // handler code is appended.
        methodGen.addExceptionHandler(pKnownBadPoint, il.getEnd(), exceptionCode.getStart(), null);
        il.append(exceptionCode);

        return true;
    }

    /**
     * Interface to append an exception handler within a method starting at ihStart and continuing
     * to ihEnd with code to handle exceptions of the catchType.
     * 
     * @param methodGen the method to instrument.
     * @param ihStart the first instruction in the exception block.
     * @param ihEnd the instruction for the end of the exception block.
     * @param exceptionCode the handler code to be appended.
     * @param catchType the type of the exception that can be handled.
     * @return true if modified
     */
    public static boolean appendExceptionHandlerCode(MethodGen methodGen,
            InstructionHandle ihStart, InstructionHandle ihEnd, InstructionList exceptionCode,
            ObjectType catchType) {
        InstructionList il = methodGen.getInstructionList();

        // The handler code goes at the end of the method, so normal flow reaches it only if the
        // instruction before it does not return, throw or jump.
        methodGen.addExceptionHandler(ihStart, ihEnd, exceptionCode.getStart(), catchType);
        il.append(exceptionCode);

        return true;
    }

    /**
     * Interface to prepend an exception handler within a method starting at ihStart and continuing
     * to ihEnd with a handler for exceptions of the catchType. This will be run before any other
     * try blocks encapsulated in the ihStart - ihEnd block.
     * 
     * @param methodGen the method to instrument.
     * @param ihStart the first instruction in the exception block.
     * @param ihEnd the instruction for the end of the exception block.
     * @param ihHandler the first instruction of the handler.
     * @param catchType the type of the exception that can be handled.
     * @return true if modified
     */
    public static boolean prependExceptionHandler(MethodGen methodGen, InstructionHandle ihStart,
            InstructionHandle ihEnd, InstructionHandle ihHandler, ObjectType catchType) {
        CodeExceptionGen[] methodExceptions = methodGen.getExceptionHandlers();

        // All existing handlers are removed and re-added after the new one because the JVM
        // searches the exception table in order, so the first matching entry wins; adding the new
        // handler first makes it take precedence over handlers already in the method.
        methodGen.removeExceptionHandlers();

        methodGen.addExceptionHandler(ihStart, ihEnd, ihHandler, catchType);

        // The old handlers keep their original order after the new one, so their relative priority
        // is unchanged.
        for (int i = 0; i < methodExceptions.length; ++i) {
            methodGen.addExceptionHandler(methodExceptions[i].getStartPC(),
                    methodExceptions[i].getEndPC(), methodExceptions[i].getHandlerPC(),
                    methodExceptions[i].getCatchType());
        }

        return true;
    }

    /**
     * Scans through this method gen and inserts the supplied insstruction list right before every
     * return instruction.
     * 
     * @param methodGen the method generator to be rewritten.
     * @param returnCode the instruction list to be inserted before each return instruction.
     * @return true if modified
     */
    public static boolean insertCodeBeforeReturns(MethodGen methodGen, InstructionList returnCode) {
        return insertCodeBeforeReturns(methodGen, returnCode, false);
    }

    /**
     * Inserts the supplied instruction list right before every return instruction.
     * 
     * @param methodGen the method generator to be rewritten.
     * @param returnCode the instruction list to be inserted before each return instruction.
     * @param hackDone if true, branches in the inserted code are redirected to the return.
     * @return true if modified
     */
    public static boolean insertCodeBeforeReturns(MethodGen methodGen, InstructionList returnCode,
            boolean hackDone) {
        boolean modified = false;
        InstructionList il = methodGen.getInstructionList();
        InstructionHandle ih = il.getStart();

        while (ih != null) {
            if (ih.getInstruction() instanceof ReturnInstruction) {
                // Each return gets its own copy, since one InstructionList's handles can be
                // inserted only once.
                InstructionList ilCopy = returnCode.copy();
                Iterator branchIterator = null;

                // Collect the branches of the copied code before it is inserted
                if (hackDone) {
                    branchIterator = findBranches(ilCopy);
                }

                // The inserted code is placed before ih, and branches that targeted the return now
                // reach the inserted code first.
                modified |= insert(methodGen, il, ih, ilCopy);

                if (hackDone) {
                    // Point the branches of the inserted code at the return instruction
                    while (branchIterator.hasNext()) {
                        BranchInstruction tempBI = (BranchInstruction) branchIterator.next();
                        tempBI.setTarget(ih);
                    }
                }
            }

            // ih is still the return instruction, so the loop goes on after it and does not scan
            // the code just inserted.
            ih = ih.getNext();
        }

        return modified;
    }

    /**
     * Collects the branch instructions of a list, in order; returns an empty iterator when there
     * are none.
     */
    private static Iterator findBranches(InstructionList ilCopy) {
        List ilBranches = new ArrayList();
        InstructionHandle ih = ilCopy.getStart();

        // Cycle through the instruction list and collect all branches
        while (ih != null) {
            if (ih.getInstruction() instanceof BranchInstruction) {
                ilBranches.add(ih.getInstruction());
            }

            ih = ih.getNext();
        }

        return ilBranches.iterator();
    }

    public static boolean isEmptyMethod(org.apache.bcel.classfile.Method method) {
        // A parsed method counts as empty when it is native, abstract, or has no Code attribute.
        return method.isNative() || method.isAbstract() || (null == method.getCode());
    }

    public static boolean isEmptyMethod(MethodGen method) {
        // A MethodGen counts as empty when it is native, abstract, or has no instructions at all.
        return method.isNative() || method.isAbstract() || (null == method.getInstructionList())
                || (0 == method.getInstructionList().getLength());
    }

    /**
     * Inserts the code into the instruction list. Redirects the branches from one instruction to
     * another.
     * 
     * @param methodGen the <code>MethodGen</code> to be updated
     * @param ilMethod the instruction list to be updated
     * @param ip the instruction before which the code will be inserted
     * @param ilCode the instruction list which will be inserted
     * @return true if modified
     */
    public static boolean insert(MethodGen methodGen, InstructionList ilMethod, InstructionHandle ip,
            InstructionList ilCode) {
        // Insert the generated instruction list before "ip"
        InstructionHandle ihInserted = ilMethod.insert(ip, ilCode);

        // Update jumps, exception handlers and line numbers
        performRedirectionsAfterInsert(methodGen, ilMethod, ip, ihInserted);

        return true;
    }

    /**
     * Deletes <em>all</em> instructions between <code>start</code> and <code>
     * end</code>, inclusive. Updates all targeters to point to
     * instructions <em>after</em> those deleted.
     * 
     * @param methodGen the method to be updated
     * @param ilMethod the instruction list to be updated
     * @param start the start of the range to delete
     * @param end the end of the range to delete
     * @return true if modified
     */
    public static boolean delete(MethodGen methodGen, InstructionList ilMethod,
            InstructionHandle start, InstructionHandle end) {
        // next is captured before anything is deleted, because end.getNext() is no longer
        // reachable once the range is gone.
        InstructionHandle next = end.getNext();
        InstructionHandle curr = start;

        // Update targeters before deleting the range
        while (!curr.equals(next)) {
            InstructionTargeter[] targeters = curr.getTargeters();

            for (int i = 0; ((targeters != null) && (i < targeters.length)); i++) {
                targeters[i].updateTarget(curr, next);
            }

            // Update other redirects, exception handlers and line numbers
            performRedirectionsAfterInsert(methodGen, ilMethod, curr, next);

            curr = curr.getNext();
        }

        try {
            ilMethod.delete(start, end);
        } catch (TargetLostException ex) {
            // Update code for previous step should've avoided
            // TargetLostException, so we should actually never get here.
            CAT.errorUnexpected("Unexpected exception in delete: " + ex, ex);
            return false;
        }

        return true;
    }

    /**
     * Appends the new code into the instruction list after “ih”. Changes the “end” of exception
     * blocks that “end” at “ih” to point to the *last* instruction of ilCode.
     * 
     * @param methodGen the <code>MethodGen</code> to be updated
     * @param ilMethod the instruction list to be updated
     * @param ih the instruction after which the code will be inserted
     * @param ilCode the instruction list which will be inserted
     * @return true if modified
     */
    public static boolean append(MethodGen methodGen, InstructionList ilMethod, InstructionHandle ih,
            InstructionList ilCode) {
        // The end of ilCode is read before the append, because appending empties ilCode.
        InstructionHandle lastAppended = ilCode.getEnd();

        // Actually insert the code
        ilMethod.append(ih, ilCode);

        // "lastAppended" is not updated by ilMethod.append.
        performRedirectionsAfterAppend(methodGen, ih, lastAppended);

        return true;
    }

    /**
     * Replaces the code at <code>what</code> with the code in <code>ilCode</code>. Redirects
     * branches from old to new code.
     * 
     * @param methodGen the <code>MethodGen</code> to be updated
     * @param ilMethod the instruction list to be updated
     * @param what the instruction to be replaced
     * @param ilCode the instruction list to replace the instruction
     * @return true if modified
     */
    public static boolean replace(MethodGen methodGen, InstructionList ilMethod,
            InstructionHandle what, InstructionList ilCode) {
        // The end of ilCode is read before the insert, because inserting moves the handles out of
        // ilCode.
        InstructionHandle lastAppended = ilCode.getEnd();

        // First insert the generated instruction list before "what"
        InstructionHandle ihInserted = ilMethod.insert(what, ilCode);

        // Update jumps, exception handlers and line numbers
        performRedirectionsAfterInsert(methodGen, ilMethod, what, ihInserted);
        // Handlers that ended at the old instruction now end at the last inserted instruction, so
        // the range still covers the replacement.
        performRedirectionsAfterAppend(methodGen, what, lastAppended);

        try {
            // and then delete the old code
            ilMethod.delete(what);
        } catch (TargetLostException ex) {
            // Update code for previous step should've avoided
            // TargetLostException, so we should actually never get here.
            CAT.errorUnexpected("Unexpected exception in replace: " + ex, ex);
            return false;
        }

        return true;
    }

    //
    // PRIVATE UTILITY STUFF
    //

    /**
     * Updates jump targets, exception handlers and line numbers that refer to <code>from</code> so
     * that they refer to <code>to</code>.
     * 
     * <p>
     * Should not be used explicitly. Used only by the insert, replace, and delete methods in this
     * class.
     * </p>
     */
    private static void performRedirectionsAfterInsert(MethodGen methodGen,
            InstructionList ilMethod, InstructionHandle from, InstructionHandle to) {
        // Update jumps first
        ilMethod.redirectBranches(from, to);

        // Next the exception handlers
        CodeExceptionGen[] exceptions = methodGen.getExceptionHandlers();
        for (int i = 0; (i < exceptions.length); i++) {
            // Only the start and handler entry are moved; a range that merely ends at from keeps
            // its end, so inserted code sits inside the range when from was its start.
            if (exceptions[i].getStartPC() == from) {
                exceptions[i].setStartPC(to);
            }
            if (exceptions[i].getHandlerPC() == from) {
                exceptions[i].setHandlerPC(to);
            }
        }

        // We should keep our line numbers accurate as well
        LineNumberGen[] lineNumbers = methodGen.getLineNumbers();
        for (int i = 0; (i < lineNumbers.length); i++) {
            if (lineNumbers[i].getInstruction() == from) {
                lineNumbers[i].setInstruction(to);
            }
        }

        // Local variables (and type variables) are not updated.
    }

    private static void performRedirectionsAfterAppend(MethodGen methodGen,
            InstructionHandle from, InstructionHandle to) {
        // Update exception handlers that ended at "from"
        CodeExceptionGen[] exceptions = methodGen.getExceptionHandlers();
        for (int i = 0; i < exceptions.length; i++) {
            if (exceptions[i].getEndPC() == from) {
                exceptions[i].setEndPC(to);
            }
        }
    }

    /**
     * Searches the methodGen for occurances of the invocation specified by targetSignature and
     * inserts the code before those instructions, regardless of the invoked class.
     * 
     * @param methodGen the method to rewrite.
     * @param poolGen the constant pool of the method's class.
     * @param targetSignature the full method signature (e.g.
     *        pkg.SomeClass.someMethod()V)
     * @param code the InstructionList to insert.
     * @return true if modified
     */
    public static boolean insertCodeBeforeAllInvocations(MethodGen methodGen,
            ConstantPoolGen poolGen, String targetSignature, InstructionList code) {
        return insertCodeBeforeInvocations(methodGen, poolGen, targetSignature, true, code);
    }

    /**
     * Searches the methodGen for occurances of the invocation specified by targetSignature and
     * inserts the code before those instructions.
     * 
     * This method requires the ConstantPoolGen because InvokeInstruction handler getClassName and
     * getMethodSignature methods take that as an argument.
     * 
     * @param methodGen the method to rewrite.
     * @param poolGen the constant pool of the method's class.
     * @param targetSignature the full method signature (e.g.
     *        pkg.SomeClass.someMethod()V)
     * @param ignoreTargetClass If true, don't check the class being invoked (invokeI.
     *        getClassName(poolGen)) when searching for targets.
     * @param code the InstructionList to insert.
     * @return true if modified
     */
    public static boolean insertCodeBeforeInvocations(MethodGen methodGen, ConstantPoolGen poolGen,
            String targetSignature, boolean ignoreTargetClass, InstructionList code) {
        boolean modified = false;
        InstructionList il = methodGen.getInstructionList();

        // Find all the call instructions that satisfy our search criteria
        InstructionHandle[] ihs = il.getInstructionHandles();
        // The target is parsed once, before the loop, since it does not change between calls.
        String targetClassName = SignatureUtils.getClassName(targetSignature);
        String targetMethod = SignatureUtils.getMethodName(targetSignature);
        String targetSig = SignatureUtils.getMethodSignature(targetSignature);

        for (int i = 0; i < ihs.length; i++) {
            // Find all Invoke instructions
            if (!(ihs[i].getInstruction() instanceof InvokeInstruction)) {
                continue;
            }

            InvokeInstruction invokeI = (InvokeInstruction) ihs[i].getInstruction();

            // Filter out instructions that don't match the target method
            // First check the class name if we're supposed to
            if ((!ignoreTargetClass && (!invokeI.getClassName(poolGen).equals(targetClassName)))
                    ||
                    // Then check the name
                    (!invokeI.getMethodName(poolGen).equals(targetMethod))
                    // Then check the arguments and return type
                    || (!Type.getMethodSignature(invokeI.getReturnType(poolGen), invokeI
                            .getArgumentTypes(poolGen)).equals(targetSig))) {
                continue;
            }

            // Insert a fresh copy of the code for each match
            InstructionList ilInsert = code.copy();

            // Insert the code before the matched instruction
            modified |= Rewriting.insert(methodGen, il, ihs[i], ilInsert);
        }

        return modified;
    }

    /**
     * Searches the methodGen for occurances of the invocation specified by targetFullName and
     * inserts the code after those instructions.
     * 
     * This method requires the ConstantPoolGen because InvokeInstruction handler getClassName and
     * getMethodSignature methods take that as an argument.
     * 
     * @param methodGen the method to rewrite
     * @param poolGen the constant pool of the method's class
     * @param targetFullName the full signature method to instrument
     * @param code the InstructionList to insert
     * @param checkTargetClass if true the call will try to place the code where the class names
     *        match
     * @return true if modified
     */
    public static boolean insertCodeAfterInvocations(MethodGen methodGen, ConstantPoolGen poolGen,
            String targetFullName, InstructionList code, boolean checkTargetClass) {
        boolean modified = false;
        InstructionList ilSuper = methodGen.getInstructionList();

        // Find all the call instructions that satisfy our search criteria
        InstructionHandle[] ihs = ilSuper.getInstructionHandles();

        for (int i = 0; i < ihs.length; i++) {
            // The target is parsed again on every pass; the result is the same each time.
            String targetClassName = SignatureUtils.getClassName(targetFullName);
            String targetMethod = SignatureUtils.getMethodName(targetFullName);
            String targetSig = SignatureUtils.getMethodSignature(targetFullName);

            // Find all Invoke instructions
            if (false == (ihs[i].getInstruction() instanceof InvokeInstruction)) {
                continue;
            }

            InvokeInstruction invokeI = (InvokeInstruction) ihs[i].getInstruction();

            // Filter out instructions that don't match the target method

            // First check the class name if we're supposed to
            if (checkTargetClass
                    && (false == invokeI.getClassName(poolGen).equals(targetClassName))) {
                continue;
            }

            // Then check the name
            if (false == invokeI.getMethodName(poolGen).equals(targetMethod)) {
                continue;
            }

            // Then check the arguments and return type
            if (false == Type.getMethodSignature(invokeI.getReturnType(poolGen),
                    invokeI.getArgumentTypes(poolGen)).equals(targetSig)) {
                continue;
            }

            // Insert a copy of the code after the matched instruction
            modified |= append(methodGen, ilSuper, ihs[i], code.copy());
        }

        return modified;
    }

    /**
     * Adds the specified fields to the specified classgen.
     * 
     * @param bcelClass the class to manipulate
     * @param fieldGens the fields to add
     * @return true if modified
     */
    public static boolean addFieldsToClass(JavaClass bcelClass, FieldGen[] fieldGens) {
        // Extract the field array
        Field[] fields = bcelClass.getFields();

        // Just build a big list of new fields to be added
        Field[] newFields = new Field[fields.length + fieldGens.length];
        // Existing fields are kept in order and the new ones are added after them; the names are
        // not checked against existing fields.
        System.arraycopy(fields, 0, newFields, 0, fields.length);
        for (int i = 0; i < fieldGens.length; i++) {
            // Name validation only logs; the field is added either way.
            validateMethodOrFieldName(fieldGens[i].getField().getName(), bcelClass.getClassName());
            newFields[fields.length + i] = fieldGens[i].getField();
        }

        bcelClass.setFields(newFields);

        return true;
    }

    /**
     * Adds the specified field to the specified classgen.
     * 
     * @param bcelClass the class to manipulate
     * @param fieldGen the field to add
     * @return true if modified
     */
    public static boolean addFieldToClass(JavaClass bcelClass, FieldGen fieldGen) {
        return addFieldsToClass(bcelClass, new FieldGen[] { fieldGen });
    }

    /**
     * Add a local variable for storing an object as a node.
     * 
     * @param methodGen The method gen to add the local variable to
     * @param plugin The plug-in class that requested the addition of the local variable
     * @return The index of the newly created local variable.
     */
    public static int addLocalNodeVariable(MethodGen methodGen, Object plugin) {
        // Create a local variable for storing the object
        String localVarName = "$performasure$node$"
                + plugin.getClass().getName().replace('.', '$');
        // The index is the next free slot of the method, worked out by MethodGen; the null start
        // and end handles leave the scope open.
        LocalVariableGen lvg = methodGen.addLocalVariable(localVarName, Type.OBJECT, null, null);

        return lvg.getIndex();
    }

    /**
     * Adds an entry to the constant pool for the specified method reference.
     * 
     * @param poolGen the constant pool to be updated
     * @param method the method to add as a constant
     * @return the index in the constant pool for the methodref
     */
    public static int addMethodRef(ConstantPoolGen poolGen, Method method) {
        return poolGen.addMethodref(method.getDeclaringClass().getName(), method.getName(),
                SignatureUtils.getSignature(method));
    }

    public static int addMethodRef(ConstantPoolGen poolGen, String fullyQualifiedMethodName) {
        return poolGen.addMethodref(SignatureUtils.getClassName(fullyQualifiedMethodName),
                SignatureUtils.getMethodName(fullyQualifiedMethodName),
                SignatureUtils.getMethodSignature(fullyQualifiedMethodName));
    }

    public static int addInterfaceMethodRef(ConstantPoolGen poolGen, Method method) {
        return poolGen.addInterfaceMethodref(method.getDeclaringClass().getName(), method.getName(),
                SignatureUtils.getSignature(method));
    }

    public static int addInterfaceMethodRef(ConstantPoolGen poolGen,
            String fullyQualifiedMethodName) {
        return poolGen.addInterfaceMethodref(SignatureUtils.getClassName(fullyQualifiedMethodName),
                SignatureUtils.getMethodName(fullyQualifiedMethodName),
                SignatureUtils.getMethodSignature(fullyQualifiedMethodName));
    }

    public static int addFieldRef(ConstantPoolGen poolGen, java.lang.reflect.Field field) {
        return poolGen.addFieldref(field.getDeclaringClass().getName(), field.getName(),
                SignatureUtils.getSignature(field));
    }

    /**
     * Adds a name to the list of interfaces.
     * 
     * @param clazz the class to instrument.
     * @param newInterfaceName the interface to add.
     * @return true if modified.
     */
    public static boolean addInterfaceName(JavaClass clazz, String newInterfaceName) {
        String[] oldInterfaces = clazz.getInterfaceNames();
        // A name already present is not added again, and false is returned.
        for (int i = 0; i < oldInterfaces.length; i++) {
            if (newInterfaceName.equals(oldInterfaces[i])) {
                return false;
            }
        }

        // Just build a big list of new interfaces
        String[] newInterfaces = new String[oldInterfaces.length + 1];
        System.arraycopy(oldInterfaces, 0, newInterfaces, 0, oldInterfaces.length);
        newInterfaces[oldInterfaces.length] = newInterfaceName;
        clazz.setInterfaceNames(newInterfaces);

        return true;
    }

    /**
     * Adds the specified method to this class.
     * 
     * @param clazz the class to instrument.
     * @param method the method to add.
     * @return true everytime.
     */
    public static boolean addMethod(JavaClass clazz, org.apache.bcel.classfile.Method method) {
        // Name validation only logs; the method is added even if a method of the same name and
        // signature exists.
        validateMethodOrFieldName(method.getName(), clazz.getClassName());
        org.apache.bcel.classfile.Method[] oldMethods = clazz.getMethods();
        org.apache.bcel.classfile.Method[] newMethods =
                new org.apache.bcel.classfile.Method[oldMethods.length + 1];
        System.arraycopy(oldMethods, 0, newMethods, 0, oldMethods.length);
        newMethods[oldMethods.length] = method;

        clazz.setMethods(newMethods);

        return true;
    }

    /**
     * Removes all methods with the passed in name.
     * 
     * @param clazz the class to instrument.
     * @param methodName the name of the methods to remove.
     * @return true if any method was removed.
     */
    public static boolean removeMethods(JavaClass clazz, String methodName) {
        org.apache.bcel.classfile.Method[] oldMethods = clazz.getMethods();
        org.apache.bcel.classfile.Method[] newMethods =
                new org.apache.bcel.classfile.Method[oldMethods.length];
        int index = 0;
        boolean removed = false;

        // Every method with that name is removed, whatever its signature.
        for (int i = 0; i < oldMethods.length; ++i) {
            if (!methodName.equals(oldMethods[i].getName())) {
                newMethods[index++] = oldMethods[i];
            } else {
                removed = true;
            }
        }

        // The array is trimmed to the kept count; e.g. 5 methods with 2 matches give an array of
        // 3.
        if (removed) {
            org.apache.bcel.classfile.Method[] finalMethods =
                    new org.apache.bcel.classfile.Method[index];
            System.arraycopy(newMethods, 0, finalMethods, 0, finalMethods.length);
            clazz.setMethods(finalMethods);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Adds a simple method that just calls the same method on the superclass.
     * 
     * @param clazz the class to instrument.
     * @param poolGen the constant pool of the target class.
     * @param methodNameSig the the signature of the method to add.
     * @return true if modified
     */
    public static boolean addSimpleOverride(JavaClass clazz, ConstantPoolGen poolGen,
            String methodNameSig) {
        // The fully qualified method name for the method we're adding
        String fullMethodName = clazz.getClassName() + "." + methodNameSig;

        // The short name of the method
        String methodName = SignatureUtils.getMethodName(fullMethodName);

        String methodSig = SignatureUtils.getMethodSignature(fullMethodName);

        // Get the args so our methods aren't broken when we're done
        Type[] argTypes = Type.getArgumentTypes(methodSig);

        // Get the return type so our methods are VALID after adding
        Type retType = Type.getReturnType(methodSig);

        // Add code to the method.
        InstructionList il = new InstructionList();
        // ALOAD 0 to point to "this"
        il.append(new ALOAD(0));

        // Append loads of args based on type
        int localIndex = 1;
        for (int i = 0; i < argTypes.length; i++) {
            il.append(createLoadInstruction(argTypes[i], localIndex));
            localIndex += argTypes[i].getSize();
        }

        // Call the same method in the superclass
        int invIdx = poolGen.addMethodref(clazz.getSuperclassName(), methodName, methodSig);
        // INVOKESPECIAL on the superclass calls its implementation directly, so this method does
        // not call itself through virtual dispatch.
        il.append(new INVOKESPECIAL(invIdx));

        // Append a return instruction based on return type
        il.append(createReturnInstruction(retType));

        // Create the new method.
        org.apache.bcel.classfile.Method method = Rewriting.createMethod(Constants.ACC_PUBLIC,
                fullMethodName, clazz.getClassName(), poolGen, il);

        // Add the new method to the class
        org.apache.bcel.classfile.Method[] oldMethods = clazz.getMethods();
        org.apache.bcel.classfile.Method[] newMethods =
                new org.apache.bcel.classfile.Method[oldMethods.length + 1];
        System.arraycopy(oldMethods, 0, newMethods, 0, oldMethods.length);
        newMethods[oldMethods.length] = method;

        clazz.setMethods(newMethods);

        return true;
    }

    public static boolean addStaticFieldGetter(JavaClass clazz, ConstantPoolGen poolGen,
            String methodNameSig, String targetClassName, String fieldName, String fieldSignature) {
        // The fully qualified method name for the method we're adding
        String fullMethodName = clazz.getClassName() + "." + methodNameSig;

        // Get the signature of the method we're adding.
        String methodSig = SignatureUtils.getMethodSignature(fullMethodName);

        // Get the return type so our methods are VALID after adding
        Type retType = Type.getReturnType(methodSig);
        // The field may be a subclass of the return type.
        Type fieldType = retType;
        if (fieldSignature != null) {
            fieldType = Type.getType(fieldSignature);
        }

        // Add code to the method.
        // Add the class field.
        int idxField = poolGen.addFieldref(targetClassName, fieldName, fieldType.getSignature());

        // Load the static variable
        InstructionList il = new InstructionList();
        // A static read needs no receiver, so nothing is loaded before GETSTATIC.
        il.append(new GETSTATIC(idxField));

        // Append a return instruction based on return type
        il.append(createReturnInstruction(retType));

        // Create the new method.
        org.apache.bcel.classfile.Method method = Rewriting.createMethod(Constants.ACC_PUBLIC,
                fullMethodName, clazz.getClassName(), poolGen, il);

        return addMethod(clazz, method);
    }

    public static boolean addStaticFieldGetter(JavaClass clazz, ConstantPoolGen poolGen,
            String methodNameSig, java.lang.reflect.Field targetField) {
        return addStaticFieldGetter(clazz, poolGen, methodNameSig, targetField.getDeclaringClass()
                .getName(), targetField.getName(), SignatureUtils.getSignature(targetField));
    }

    public static boolean addFieldGetter(JavaClass clazz, ConstantPoolGen poolGen,
            String methodNameSig, String targetClassName, String fieldName, String fieldSignature) {
        // The fully qualified method name for the method we're adding
        String fullMethodName = clazz.getClassName() + "." + methodNameSig;

        // Get the signature of the method we're adding.
        String methodSig = SignatureUtils.getMethodSignature(fullMethodName);

        // Get the return type so our methods are VALID after adding
        Type retType = Type.getReturnType(methodSig);
        // The field may be a subclass of the return type.
        Type fieldType = retType;
        if (fieldSignature != null) {
            fieldType = Type.getType(fieldSignature);
        }

        // Add code to the method.
        // Add the class field.
        int idxField = poolGen.addFieldref(targetClassName, fieldName, fieldType.getSignature());

        // Load the field variable
        InstructionList il = new InstructionList();
        // GETFIELD needs the receiver, this, on the stack.
        il.append(new ALOAD(0));
        il.append(new GETFIELD(idxField));

        // Append a return instruction based on return type
        il.append(createReturnInstruction(retType));

        // Create the new method.
        org.apache.bcel.classfile.Method method = Rewriting.createMethod(Constants.ACC_PUBLIC,
                fullMethodName, clazz.getClassName(), poolGen, il);

        return addMethod(clazz, method);
    }

    public static boolean addFieldSetter(JavaClass clazz, ConstantPoolGen poolGen,
            String methodNameSig, String targetClassName, String fieldName, String fieldSignature) {
        // The fully qualified method name for the method we're adding
        String fullMethodName = clazz.getClassName() + "." + methodNameSig;

        // Get the signature of the method we're adding.
        String methodSig = SignatureUtils.getMethodSignature(fullMethodName);

        // A setter takes exactly one parameter.
        Type[] argTypes = Type.getArgumentTypes(methodSig);
        if (argTypes.length != 1) {
            CAT.errorUnexpected("Incorrect number of parameters: " + argTypes.length);
            return false;
        }
        Type argType = argTypes[0];

        // Get the return type so our methods are VALID after adding
        Type retType = Type.getReturnType(methodSig);
        if (!retType.equals(Type.VOID)) {
            CAT.errorUnexpected("Return type should be VOID: " + retType);
            return false;
        }

        // The field may be a subclass of the parameter type.
        Type fieldType = argType;
        if (fieldSignature != null) {
            fieldType = Type.getType(fieldSignature);
        }

        // Add code to the method.
        // Add the class field.
        int idxField = poolGen.addFieldref(targetClassName, fieldName, fieldType.getSignature());

        // Store the parameter into the field
        InstructionList il = new InstructionList();
        il.append(new ALOAD(0));
        // The single argument is in slot 1, after this in slot 0, whatever its size.
        il.append(createLoadInstruction(argType, 1));
        // PUTFIELD pops the value and then the receiver, so this has to be loaded first.
        il.append(new PUTFIELD(idxField));
        il.append(new RETURN());

        // Create the new method.
        org.apache.bcel.classfile.Method method = Rewriting.createMethod(Constants.ACC_PUBLIC,
                fullMethodName, clazz.getClassName(), poolGen, il);

        return addMethod(clazz, method);
    }

    /**
     * Adds simple method that invokes the method with different name on this class.
     * 
     * @param clazz the class to instrument.
     * @param poolGen the constant pool of the target class.
     * @param newMethodNameSig the the signature of the new method to add.
     * @param targetMethodName the name of the method to delegate to.
     * @param targetReturnTypeSignature The signature of the return type of the delegating method.
     * @return true if modified
     */
    public static boolean addSimpleRedirect(JavaClass clazz, ConstantPoolGen poolGen,
            String newMethodNameSig, String targetMethodName, String targetReturnTypeSignature) {
        // The fully qualified method name for the method we're adding
        String fullMethodName = clazz.getClassName() + "." + newMethodNameSig;

        // Get the signature of the method we're adding.
        String methodSig = SignatureUtils.getMethodSignature(fullMethodName);

        // Get the args so our methods aren't broken when we're done
        Type[] argTypes = Type.getArgumentTypes(methodSig);

        // Get the return type so our methods are VALID after adding
        Type retType = Type.getReturnType(methodSig);

        // The return type for the method we're calling might be different that what we pass
        // back. So if a return type signature is passed in we crate a type dynamically from
        // that otherwise we'll use the return type of the method we're adding.
        Type targetRetType = retType;
        if (targetReturnTypeSignature != null) {
            targetRetType = Type.getType(targetReturnTypeSignature);
        }

        // Create the target method signature. Similar to the method we're adding except we
        // pretend that it returns the type of the method we're delegating to.
        StringBuffer sbTargetSig = new StringBuffer();
        sbTargetSig.append('(');
        for (int i = 0; i < argTypes.length; i++) {
            sbTargetSig.append(argTypes[i].getSignature());
        }
        sbTargetSig.append(')');
        sbTargetSig.append(targetRetType.getSignature());

        // Create the new method.
        // Add code to the method.
        InstructionList il = new InstructionList();
        // ALOAD 0 to point to "this"
        il.append(new ALOAD(0));

        // Append loads of args based on type
        int localIndex = 1;
        for (int i = 0; i < argTypes.length; i++) {
            il.append(createLoadInstruction(argTypes[i], localIndex));
            localIndex += argTypes[i].getSize();
        }

        // Call the target method on this class
        int invIdx = poolGen.addMethodref(clazz.getClassName(), targetMethodName, sbTargetSig
                .toString());
        // INVOKEVIRTUAL dispatches on the receiver, so a subclass override of the target method is
        // the one called.
        il.append(new INVOKEVIRTUAL(invIdx));

        // Append a return instruction based on return type
        il.append(createReturnInstruction(retType));

        org.apache.bcel.classfile.Method method = Rewriting.createMethod(Constants.ACC_PUBLIC,
                fullMethodName, clazz.getClassName(), poolGen, il);

        return addMethod(clazz, method);
    }

    /**
     * Creates an appropriate <code>LoadInstruction</code> for the specified type.
     * 
     * @param type the type of the value to load.
     * @param index index within current frame.
     * @return the load instruction.
     */
    public static LoadInstruction createLoadInstruction(Type type, int index) {
        // Arrays and objects are both ReferenceType, so they share ALOAD.
        if (type instanceof ReferenceType) {
            return new ALOAD(index);
        }

        // byte, boolean, char and short are held as int in local slots, so they share the int
        // instruction.
        switch (type.getType()) {
            case Constants.T_BYTE:
            case Constants.T_BOOLEAN:
            case Constants.T_INT:
            case Constants.T_CHAR:
            case Constants.T_SHORT:
                return new ILOAD(index);
            case Constants.T_LONG:
                return new LLOAD(index);
            case Constants.T_FLOAT:
                return new FLOAD(index);
            case Constants.T_DOUBLE:
                return new DLOAD(index);
            // void has no load form and falls through to the exception.
            default:
                throw new IllegalArgumentException("Unknown Type: " + type);
        }
    }

    /**
     * Creates an appropriate <code>StoreInstruction</code> for the specified type.
     * 
     * @param type the type of the value to store.
     * @param index index within current frame.
     * @return the store instruction.
     */
    public static StoreInstruction createStoreInstruction(Type type, int index) {
        if (type instanceof ReferenceType) {
            return new ASTORE(index);
        }

        switch (type.getType()) {
            case Constants.T_BYTE:
            case Constants.T_BOOLEAN:
            case Constants.T_INT:
            case Constants.T_CHAR:
            case Constants.T_SHORT:
                return new ISTORE(index);
            case Constants.T_LONG:
                return new LSTORE(index);
            case Constants.T_FLOAT:
                return new FSTORE(index);
            case Constants.T_DOUBLE:
                return new DSTORE(index);
            // void has no store form and falls through to the exception.
            default:
                throw new IllegalArgumentException("Unknown Type: " + type);
        }
    }

    /**
     * Creates an appropriate <code>ReturnInstruction</code> for the specified type.
     * 
     * @param type the type of the value to return.
     * @return the return instruction.
     */
    public static ReturnInstruction createReturnInstruction(Type type) {
        if (type instanceof ReferenceType) {
            return new ARETURN();
        }

        switch (type.getType()) {
            case Constants.T_BYTE:
            case Constants.T_BOOLEAN:
            case Constants.T_INT:
            case Constants.T_CHAR:
            case Constants.T_SHORT:
                return new IRETURN();
            case Constants.T_LONG:
                return new LRETURN();
            case Constants.T_FLOAT:
                return new FRETURN();
            case Constants.T_DOUBLE:
                return new DRETURN();
            // Only the return factory accepts void.
            case Constants.T_VOID:
                return new RETURN();
            default:
                throw new IllegalArgumentException("Unknown Type: " + type);
        }
    }

    /**
     * Creates a generated method with public final access.
     * 
     * @param fullMethodName the full name of the method to build.
     * @param implClassName the name of the class the method is added to.
     * @param poolGen the constant pool for the method.
     * @param bodyInstructions the instructions for the method body.
     * @return the method.
     */
    public static org.apache.bcel.classfile.Method createPublicFinalMethod(String fullMethodName,
            String implClassName, ConstantPoolGen poolGen, InstructionList bodyInstructions) {
        return createMethod(Constants.ACC_PUBLIC | Constants.ACC_FINAL, fullMethodName,
                implClassName, poolGen, bodyInstructions);
    }

    /**
     * Creates a generated method marked as synthetic with the given access flags.
     * 
     * @param modifiers the access modifiers, e.g., <code>Modifier.PUBLIC</code>.
     * @param fullMethodName the full name of the method to build.
     * @param implClassName the name of the class the method is added to.
     * @param poolGen the constant pool for the method.
     * @param bodyInstructions the instructions for the method body.
     * @return the method.
     */
    public static MethodGen createMethodGen(int modifiers, String fullMethodName,
            String implClassName, ConstantPoolGen poolGen, InstructionList bodyInstructions) {
        return createMethodGen(modifiers, fullMethodName, implClassName, poolGen, bodyInstructions,
                true);
    }

    /**
     * Creates a generated method with the given access flags.
     * 
     * @param modifiers the access modifiers, e.g., <code>Modifier.PUBLIC</code>.
     * @param fullMethodName the full name of the method to build.
     * @param implClassName the name of the class the method is added to.
     * @param poolGen the constant pool for the method.
     * @param bodyInstructions the instructions for the method body.
     * @param markAsSynthetic flag to set whether this method attribute should be marked as
     *        "synthetic".
     * @return the method.
     */
    public static MethodGen createMethodGen(int modifiers, String fullMethodName,
            String implClassName, ConstantPoolGen poolGen, InstructionList bodyInstructions,
            boolean markAsSynthetic) {
        // Assemble the requested method.
        String methodSig = SignatureUtils.getMethodSignature(fullMethodName);
        // Passing null for argument names lets MethodGen use default names; the locals of the
        // arguments are set up from the descriptor.
        MethodGen methodGen = new MethodGen(modifiers, Type.getReturnType(methodSig), Type
                .getArgumentTypes(methodSig), null, SignatureUtils.getMethodName(fullMethodName),
                implClassName, bodyInstructions, poolGen);
        // Max stack is computed from the given body, so instructions added later require it to be
        // computed again.
        methodGen.setMaxStack();

        // Stays 0 when the method is not marked synthetic; it is used only under that flag.
        int idxUtf8Synthetic = 0;
        if (markAsSynthetic) {
            idxUtf8Synthetic = poolGen.addUtf8(Constants.ATTRIBUTE_NAMES[Constants.ATTR_SYNTHETIC]);
        }
        int idxUtf8PaSGen = poolGen.addUtf8(ATTRIBUTE_NAME_PAS_GENERATED);
        ConstantPool constantPool = poolGen.getConstantPool();
        // Add attributes: optionally marked synthetic, always marked as generated
        if (markAsSynthetic) {
            // Both attributes have zero length and no data; only their names in the constant pool
            // matter.
            Synthetic synt = new Synthetic(idxUtf8Synthetic, 0, new byte[0], constantPool);
            methodGen.addAttribute(synt);
        }
        // The generated-marker attribute is added even when markAsSynthetic is false;
        // isGeneratedByPaS looks for it by name.
        Unknown PaSGen = new Unknown(idxUtf8PaSGen, 0, new byte[0], constantPool);
        methodGen.addAttribute(PaSGen);

        return methodGen;
    }

    /**
     * Creates a method gen from the method.
     * 
     * @param method the method to create a new method for.
     * @param implClassName the name of the class the method is added to.
     * @param poolGen the constant pool for the method.
     * @return the method.
     */
    public static MethodGen createMethodGen(org.apache.bcel.classfile.Method method,
            String implClassName, ConstantPoolGen poolGen) {
        return new MethodGen(method, implClassName, poolGen);
    }

    public static org.apache.bcel.classfile.Method createMethod(int accessFlags,
            String fullMethodName, String implClassName, ConstantPoolGen poolGen,
            InstructionList bodyInstructions) {
        // Methods built this way are always marked synthetic, since the five-argument form passes
        // true.
        return createMethodGen(accessFlags, fullMethodName, implClassName, poolGen,
                bodyInstructions).getMethod();
    }

    /**
     * Finds a single method of the given name in the class.
     * 
     * @param clazz the class to search.
     * @param methodName the name of the method to find.
     * @return the method found.
     */
    public static org.apache.bcel.classfile.Method findMethod(JavaClass clazz, String methodName) {
        // Find the one matching method.
        org.apache.bcel.classfile.Method[] methods = clazz.getMethods();
        org.apache.bcel.classfile.Method mInit = null;
        for (int i = 0; i < methods.length; ++i) {
            if (methods[i].getName().equals(methodName)) {
                // More than one method with the name is an error, so overloaded names cannot be
                // found by name alone.
                if (mInit != null) {
                    throw new IllegalArgumentException("Multiple methods found for "
                            + clazz.getClassName() + "." + methodName + ": " + mInit + ", "
                            + methods[i]);
                }
                mInit = methods[i];
            }
        }
        // Finding nothing throws as well, so a non-null result is always returned.
        if (mInit == null) {
            throw new IllegalArgumentException("Method '" + methodName + "' not found in "
                    + clazz.getClassName());
        }
        return mInit;
    }

    /**
     * Finds a single method of the given name and signature in the class.
     * 
     * @param clazz the class to search.
     * @param methodName the name of the method to find.
     * @param methodSignature the formal method signature of the method to find.
     * @return the method found.
     */
    public static org.apache.bcel.classfile.Method findMethod(JavaClass clazz, String methodName,
            String methodSignature) {
        // Find the one matching method.
        org.apache.bcel.classfile.Method[] methods = clazz.getMethods();
        // The first method whose name and descriptor both match is returned.
        for (int i = 0; i < methods.length; ++i) {
            if (methods[i].getName().equals(methodName)
                    && methods[i].getSignature().equals(methodSignature)) {
                return methods[i];
            }
        }
        throw new IllegalArgumentException("Method '" + methodName + methodSignature + "' not found in "
                + clazz.getClassName());
    }

    /**
     * Finds a single field of the given name in the class.
     * 
     * @param clazz the class to search.
     * @param fieldName the name of the field to find.
     * @return the field found.
     */
    public static Field findField(JavaClass clazz, String fieldName) {
        // Find the one matching field.
        Field[] fields = clazz.getFields();
        // The first field with that name is returned; the field's type is not checked.
        for (int i = 0; i < fields.length; ++i) {
            if (fields[i].getName().equals(fieldName)) {
                return fields[i];
            }
        }
        throw new IllegalArgumentException("Field '" + fieldName + "' not found in "
                + clazz.getClassName());
    }

    /**
     * Assert that instruction list contains the given series of instructions in the given order.
     * 
     * @param ih the beginning of the list to scan.
     * @param requiredTypes array of instruction classes.
     * @return the instruction following the required instructions, or null.
     */
    public static InstructionHandle checkInstructionSequence(InstructionHandle ih,
            Class[] requiredTypes) {
        assert ih != null : "ih is null";
        assert requiredTypes != null : "requiredTypes is null";

        // Each handle must be an instance of the class at the same index; a subclass is accepted.
        for (int i = 0; i < requiredTypes.length; i++) {
            // The list may end before all required types are matched; that throws, while a list
            // ending right after them returns null.
            if (ih == null) {
                throw new IllegalStateException("Unexpected end of list.");
            }

            if (!requiredTypes[i].isInstance(ih.getInstruction())) {
                throw new IllegalStateException("Unexpected instruction at " + " position: "
                        + ih.getPosition() + " type index: " + i);
            }
            ih = ih.getNext();
        }

        return ih; // null or the instruction after the required instructions.
    }

    /**
     * Gets the BCEL representation of a class.
     * 
     * @param classLoader the class loader that can load the class.
     * @param className the name of the class to load.
     * @return the BCEL parsed class file representation.
     * @throws IOException if there is a problem reading the class file.
     */
    public static JavaClass getBcelClassRep(ClassLoader classLoader, String className)
            throws IOException {
        String fileName = ClassFileUtils.getClassFileName(className);

        // Parse the resource
        assert fileName != null;
        // The class file is read as a resource of the loader, so a class made at runtime without a
        // class file cannot be found.
        InputStream in = classLoader.getResourceAsStream(fileName);
        if (in == null) {
            throw new IOException("Resource stream could not be loaded: " + fileName);
        }
        // ClassParser reads the stream to the end.
        return new ClassParser(in, fileName).parse();
    }

    /**
     * Gets the BCEL representation of a class.
     * 
     * @param url the url of the class to load.
     * @param source the name of the source to be used in error messages.
     * @return the BCEL parsed class file representation.
     * @throws IOException if there is a problem reading the class file.
     */
    public static JavaClass getBcelClassRep(URL url, String source) throws IOException {
        InputStream in = url.openStream();
        // The source name is used only for messages from the parser.
        return new ClassParser(in, source).parse();
    }

    /**
     * Gets the BCEL representation of a class.
     * 
     * @param clazz the class to represent.
     * @return the BCEL parsed class file representation.
     * @throws IOException if there is a problem reading the class file.
     */
    public static JavaClass getBcelClassRep(Class clazz) throws IOException {
        return getBcelClassRep(ClassFileUtils.getClassFileLoader(clazz), clazz.getName());
    }

    /**
     * Determines whether a method has the PaS Generated attribute.
     * 
     * @param m the method to check.
     * @return true if the PaS generated attribute is found in the method.
     */
    public static boolean isGeneratedByPaS(org.apache.bcel.classfile.Method m) {
        ConstantPool cp = m.getConstantPool();
        Attribute[] attrs = m.getAttributes();
        for (int i = 0; i < attrs.length; i++) {
            Attribute attr = attrs[i];

            // The name index of an attribute always refers to a Utf8 constant in the pool of the
            // method, so the cast holds for a valid class file.
            String attrName = ((ConstantUtf8) cp.getConstant(attr.getNameIndex())).getBytes();

            if (ATTRIBUTE_NAME_PAS_GENERATED.equals(attrName)) {
                return true;
            }
        }

        return false;
    }

    private static void validateMethodOrFieldName(String name, String className) {
        // Don't perform this task unless the debug level is turned up.
        if (CAT.getDebugLevel() < 2) {
            return;
        }

        // Filter out excluded names.
        for (int i = 0; i < validationExclusions.length; i++) {
            if (name.indexOf(validationExclusions[i]) >= 0) {
                return;
            }
        }

        // The prefix may appear anywhere in the name, not only at the start.
        if (name.indexOf(FIELD_OR_METHOD_NAME_PREFIX) < 0) {
            CAT.errorUnexpected(
                    "\"" + className + "." + name + "\""
                            + " is invalid.  Inserted fields and methods should be prefixed with "
                            + "\"" + FIELD_OR_METHOD_NAME_PREFIX + "\"", new Throwable(
                            "-stack-trace-"));
        }
    }

    public static String disassembleToString(MethodGen mg) {
        return disassembleToString(new StringBuffer(), mg).toString();
    }

    public static StringBuffer disassembleToString(StringBuffer sb, MethodGen mg) {
        sb.append(mg.getClassName()).append('.');
        sb.append(mg.getName()).append(mg.getSignature()).append('\n');

        ConstantPool cp = mg.getConstantPool().getConstantPool();
        InstructionList il = mg.getInstructionList();

        // Positions are set first so each printed offset matches the current order of the
        // instructions after any rewriting.
        il.setPositions();
        for (InstructionHandle ih = il.getStart(); ih != null; ih = ih.getNext()) {
            sb.append(ih.toString(false));
            Instruction i = ih.getInstruction();
            // Only instructions with a constant pool operand get the resolved constant shown after
            // the offset.
            if (i instanceof CPInstruction) {
                int index = ((CPInstruction) i).getIndex();
                Constant c = cp.getConstant(index);
                sb.append(" // ").append(cp.constantToString(c));
            }
            sb.append('\n');
        }
        return sb;
    }
}
