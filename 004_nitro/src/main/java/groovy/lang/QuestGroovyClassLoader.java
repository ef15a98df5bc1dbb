package groovy.lang;

import java.util.List;

import org.codehaus.groovy.ast.CodeVisitorSupport;
import org.codehaus.groovy.ast.DynamicVariable;
import org.codehaus.groovy.ast.ModuleNode;
import org.codehaus.groovy.ast.expr.VariableExpression;
import org.codehaus.groovy.ast.stmt.Statement;
import org.codehaus.groovy.control.CompilationFailedException;
import org.codehaus.groovy.control.CompilationUnit;
import org.codehaus.groovy.control.CompilerConfiguration;
import org.codehaus.groovy.control.ErrorCollector;
import org.codehaus.groovy.control.Phases;
import org.codehaus.groovy.control.SourceUnit;

/**
 * Class loader of the product's Groovy scripts. It compiles scripts on a base class that reports
 * runtime counters ({@link GroovyObjectRuntimeMetrics}), collects the variables and top-level
 * statements of each script while parsing it, and keeps per thread the context of the script
 * that runs on it (script loader, framework callback and script context). Part of the scripting
 * support that the product adds to the groovy.lang package; it is not a class of the Groovy
 * distribution.
 */
public class QuestGroovyClassLoader extends GroovyClassLoader
{
	/**
	 * What a running script sees of its caller; registered for the thread while the script runs.
	 */
	public static final class ThreadContext
	{
		private final FoglightScriptLoader mScriptLoader;

		private final FoglightFrameworkCallback mFrameworkCallback;

		private final Object mFrameworkCallbackContext;

		private final Object[] mContext;

		ThreadContext(FoglightScriptLoader scriptLoader, FoglightFrameworkCallback frameworkCallback,
				Object frameworkCallbackContext, Object[] context)
		{
			mScriptLoader = scriptLoader;
			mFrameworkCallback = frameworkCallback;
			mFrameworkCallbackContext = frameworkCallbackContext;
			mContext = context;
		}

		public FoglightScriptLoader getScriptLoader()
		{
			return mScriptLoader;
		}

		public FoglightFrameworkCallback getFrameworkCallback()
		{
			return mFrameworkCallback;
		}

		public Object getFrameworkCallbackContext()
		{
			return mFrameworkCallbackContext;
		}

		public Object[] getContext()
		{
			return mContext;
		}
	}

	/**
	 * Base class of the compiled scripts: holds the counters the script runtime reads.
	 */
	public abstract static class MeteredScript extends Script implements GroovyObjectRuntimeMetrics
	{
		private final long[] mMetrics = new long[2];

		protected MeteredScript()
		{
		}

		protected MeteredScript(Binding binding)
		{
			super(binding);
		}

		public long[] getGroovyObjectRuntimeMetrics()
		{
			return mMetrics;
		}
	}

	private static final ThreadLocal<ThreadContext> sThreadContext = new ThreadLocal<ThreadContext>();

	public QuestGroovyClassLoader(ClassLoader parent)
	{
		super(parent, createConfiguration());
	}

	private static CompilerConfiguration createConfiguration()
	{
		CompilerConfiguration config = new CompilerConfiguration();
		config.setScriptBaseClass(MeteredScript.class.getName());
		return config;
	}

	/**
	 * Registers the context of the script about to run on this thread; it must be unregistered
	 * when the script ends.
	 */
	public static void registerCurrentThreadContext(FoglightScriptLoader scriptLoader,
			FoglightFrameworkCallback frameworkCallback, Object frameworkCallbackContext, Object[] context)
	{
		sThreadContext.set(new ThreadContext(scriptLoader, frameworkCallback, frameworkCallbackContext, context));
	}

	public static void unregisterCurrentThreadContext()
	{
		sThreadContext.remove();
	}

	/**
	 * The context of the script running on this thread.
	 *
	 * @throws IllegalStateException when no script runs on this thread
	 */
	public static ThreadContext getCurrentThreadContext()
	{
		ThreadContext context = sThreadContext.get();
		if (context == null)
		{
			throw new IllegalStateException("No script context is registered for this thread");
		}
		return context;
	}

	/**
	 * Compiles a script. The variables the script takes from its binding and its top-level
	 * statements are handed to the collector first.
	 *
	 * @param source script text
	 * @param className name of the script class, or null for a generated one
	 * @param scriptLoader loader for the scripts this script calls
	 * @param collector receives the variables and statements of the script
	 * @return the script class
	 * @throws CompilationFailedException when the script does not compile
	 */
	public Class sandboxParseClass(String source, String className, FoglightScriptLoader scriptLoader,
			GroovyVariableCollector collector) throws CompilationFailedException
	{
		String name = (className != null) ? className : generateScriptName();
		collect(source, name, collector);
		return parseClass(source, name);
	}

	private void collect(String source, String name, final GroovyVariableCollector collector)
			throws CompilationFailedException
	{
		CompilerConfiguration config = createConfiguration();
		CompilationUnit unit = new CompilationUnit(config, null, this);
		SourceUnit sourceUnit = new SourceUnit(name, source, config, this, new ErrorCollector(config));
		unit.addSource(sourceUnit);
		unit.compile(Phases.SEMANTIC_ANALYSIS);
		ModuleNode module = sourceUnit.getAST();
		String[] lines = source.split("\r\n|\r|\n", -1);
		List statements = module.getStatementBlock().getStatements();
		for (Object statement : statements)
		{
			collector.addStmt(textOf((Statement) statement, lines));
		}
		CodeVisitorSupport variableVisitor = new CodeVisitorSupport()
		{
			@Override
			public void visitVariableExpression(VariableExpression expression)
			{
				if (expression.getAccessedVariable() instanceof DynamicVariable)
				{
					collector.addVariable(expression.getName());
				}
				super.visitVariableExpression(expression);
			}
		};
		module.getStatementBlock().visit(variableVisitor);
	}

	/**
	 * The source text of a statement, from its first to its last position.
	 */
	private static String textOf(Statement statement, String[] lines)
	{
		int firstLine = statement.getLineNumber();
		int lastLine = statement.getLastLineNumber();
		if (firstLine < 1 || lastLine < firstLine || lastLine > lines.length)
		{
			return statement.getText();
		}
		StringBuilder text = new StringBuilder();
		for (int line = firstLine; line <= lastLine; line++)
		{
			String content = lines[line - 1];
			int begin = (line == firstLine) ? Math.max(0, statement.getColumnNumber() - 1) : 0;
			int end = (line == lastLine) ? Math.min(content.length(), statement.getLastColumnNumber() - 1)
					: content.length();
			if (begin < end)
			{
				text.append(content, begin, end);
			}
			if (line < lastLine)
			{
				text.append('\n');
			}
		}
		return text.toString();
	}
}
