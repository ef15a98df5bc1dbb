/*
 * Reads Foglight 4 configuration from its MySQL or Oracle database and writes it out as one XML
 * document, optionally with a diff against baseline DCM files and an XSLT-generated report. main
 * parses the command line and resolves connection settings, taking command-line values first, then
 * a DBVARS file, then the file-based config. It builds a Foglight4Dumper and turns each option
 * into flags through the setters. initTransformers then opens the connection kept in mConn and
 * mF4Info and registers transformers chosen by those flags, so every flag must be set before it
 * runs, and dump must follow it. dump selects and filters agents, DCMs and hosts, runs the
 * transformer lists over them into a DOM, prints the XML and closes the connection.
 */
package com.raldaro.nitro.migration.dumper;

import com.raldaro.common.config.Config;
import com.raldaro.common.config.InvalidConfigException;
import com.raldaro.common.log.LogCategory;
import com.raldaro.common.log.LogManager;
import com.raldaro.common.util.QuestHome;
import com.raldaro.nitro.migration.DbVarsBasedConfig;
import com.raldaro.nitro.migration.MigrationDcmControlConfig;
import com.raldaro.nitro.migration.MigrationToolConfig;
import com.raldaro.nitro.migration.MigrationToolFileBaseConfig;
import com.raldaro.nitro.migration.common.AgentInstance;
import com.raldaro.nitro.migration.common.DcmInfo;
import com.raldaro.nitro.migration.common.Fgl4SysInfo;
import com.raldaro.nitro.migration.common.HostInfo;
import com.raldaro.nitro.migration.data.MetricSpaceUsageEstimator;
import com.raldaro.nitro.migration.diff.IXmlDiffer;
import com.raldaro.nitro.migration.diff.XmlDiffHelper;
import com.raldaro.nitro.migration.util.MigUtils;
import com.raldaro.nitro.migration.util.MigUtils.Fgl4DbType;
import com.raldaro.nitro.service.util.JDBCHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeSet;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;
import org.apache.commons.cli.PosixParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * The main entry point to Foglight 4 configuration dumper.
 * 
 * @see GlobalTransformer, DcmTransformer, AgentTransformer, HostTransformer
 */
public class Foglight4Dumper
{
	private static final LogCategory CAT = LogCategory.getInstance(Foglight4Dumper.class);
	private static final String BUILD;

	/**
	 * Runs once at class load, before initLog has configured logging. If reading the package
	 * version throws, BUILD becomes "(unknown)". A jar without an Implementation-Version manifest
	 * entry makes getImplementationVersion return null, and BUILD then holds null.
	 */
	static
	{
		String impVersion;
		try
		{
			impVersion = Foglight4Dumper.class.getPackage().getImplementationVersion();
			CAT.log("toolVersion", impVersion);
		} catch (Throwable t)
		{
			CAT.log("cannotReadToolVerion", t);
			impVersion = "(unknown)";
		}
		BUILD = impVersion;
	}

	// Collections of transformers
	List<GlobalTransformer> mGlobalTransformers = new ArrayList<GlobalTransformer>();
	/**
	 * Each list is filled by addTransformer, and the order of registration in initTransformers is
	 * the order in which the transformers run in dump.
	 */
	List<DcmTransformer> mDcmTransformers = new ArrayList<DcmTransformer>();
	List<AgentTransformer> mAgentTransformers = new ArrayList<AgentTransformer>();
	List<HostTransformer> mHostTransformers = new ArrayList<HostTransformer>();

	// Database connection info for foglight4
	private String mDbHost;
	private int mDbPort;
	private String mDbName;
	private String mDbUserName;
	private String mDbPassword;
	private Fgl4DbType mDbType;
	/**
	 * Opened by initTransformers through getConnection and shared with mF4Info and the
	 * transformers built on it; dump closes it in its finally block, so a dumper can run dump only
	 * once.
	 */
	private Connection mConn;
	private boolean mOraStats = false;

	// Global options
	private boolean mVerbose = false;
	/**
	 * Starts true, meaning everything is dumped; any of the scope setters except setDumpMetric,
	 * setDumpDiff and the non-scope flags clears it, which narrows the dump to the chosen parts.
	 */
	private boolean mDumpAll = true;
	/**
	 * Decides whether collectAgentInfo selects any agents at all and whether the agent and DCM
	 * info transformers are registered.
	 */
	private boolean mDumpBasicAgentInfo = true;
	private boolean mDumpAsp = false;
	private boolean mDumpSchema = false;
	private boolean mDumpRule = false;
	private boolean mDumpRegistry = false;
	private boolean mDumpView = false;
	private boolean mDumpReport = false;
	private boolean mDumpMetric = false;
	private boolean mDumpHosts = false;
	private boolean mDumpDcms = false;
	private boolean mDumpDiff = false;
	private boolean mOverrideDcmWhitelist = false;

	// Default config file paths
	private static final String LOG_FILE_NAME_PREFIX = "Fog4Migration";
	private static final String LOG_CONFIG_NAME = "log.config";
	/**
	 * Resolved once at class load: a log.config in the working directory wins, otherwise the one
	 * under the QuestHome config directory is used. For example, with ./log.config present that
	 * file is read and the config directory is never consulted.
	 */
	public static final File LOG_CONFIG_FILE = (new File(LOG_CONFIG_NAME)).isFile() ? new File(LOG_CONFIG_NAME)
			: new File(QuestHome.getFile("config"), LOG_CONFIG_NAME);

	private static final String MIG_REPORT_XSL_NAME = "mig-report-gen.xsl";
	/**
	 * Same lookup as LOG_CONFIG_FILE; genReport uses it only when no -x stylesheet was given.
	 */
	private static final File MIG_REPORT_XSL_FILE = (new File(MIG_REPORT_XSL_NAME)).isFile() ? new File(
			MIG_REPORT_XSL_NAME) : new File(QuestHome.getFile("config"), MIG_REPORT_XSL_NAME);

	private static final String BASELINE_DIR_NAME = "baseline";
	/**
	 * Same lookup, but for a directory; main uses it as the baseline directory unless -B names
	 * another one.
	 */
	private static final File BASELINE_DIR = (new File(BASELINE_DIR_NAME)).isDirectory() ? new File(BASELINE_DIR_NAME)
			: new File(QuestHome.getFile("config"), BASELINE_DIR_NAME);

	// Foglight 4 system information
	private Fgl4SysInfo mF4Info;

	// Arguments passed into the tool
	private String mArguments;

	/**
	 * Only stores the settings; no connection is opened until initTransformers calls
	 * getConnection.
	 */
	public Foglight4Dumper(Fgl4DbType dbType, String dbHost, int dbPort, String dbName, String dbUserName,
			String dbPassword)
	{
		mDbHost = dbHost;
		mDbName = dbName;
		mDbPassword = dbPassword;
		mDbPort = dbPort;
		mDbType = dbType;
		mDbUserName = dbUserName;
	}

	/**
	 * Must run after construction; messages logged earlier, from the static block or a parse
	 * error, go out before this configuration is applied.
	 */
	private void initLog() throws InvalidConfigException, FileNotFoundException
	{
		Config config = new Config(LOG_FILE_NAME_PREFIX, LOG_CONFIG_FILE);
		LogManager.getInstance().configure(LOG_FILE_NAME_PREFIX, config);
	}

	private static Options sOptions = null;

	/**
	 * Builds the option table on first call and returns the same instance after that, so
	 * parseCmdLineCli and usage see identical definitions. Options created with true as the third
	 * argument take a value, which parseCmdLineCli stores in the map.
	 */
	private static Options getOptions()
	{
		if (sOptions == null)
		{
			Options options = new Options();
			options.addOption("a", "asp", false, "dump asp");
			options.addOption("b", "basic", false, "dump basic agent info");
			options.addOption("t", "host", false, "dump all host info");
			options.addOption("c", "dcm", false, "dump all dcm info");
			options.addOption("s", "schema", false, "dump schema");
			options.addOption("F", "force", false, "force overriding the dcm whitelist");
			options.addOption("r", "rule", false, "dump rule");
			options.addOption("g", "registry", false, "dump registry");
			options.addOption("v", "view", false, "dump view");
			options.addOption("p", "report", false, "dump report");
			options.addOption("m", "metric", false, "dump metric space usage");
			options.addOption("h", "help", false, "print help");
			options.addOption("V", "verbose", false, "verbose progress information");
			options.addOption("O", "orastats", false, "analyze oracle tables");
			options.addOption("o", "output", true, "specify dump output file");
			options.addOption("B", "basedir", true, "specify baseline dcm directory for diff");
			options.addOption("x", "xslt", true, "specify xslt stylesheet file for generating report");
			options.addOption(
					"X",
					"exclude",
					true,
					"excluding DCMs, Hosts, or agents from the report, delimit multiple exclusion items with \";\"");
			options.addOption("e", "assessment", true, "generate assessment report file");
			options.addOption("d", "dbvars", true,
					"specify path to Foglight 4 DBVARS file so that database configuration can be set automatically");
			options.addOption("T", "dbtype", true, "specify the database type (mysql or oralce, override DBVARS or config file setting");
			options.addOption("H", "dbhost", true, "specify the database host (override DBVARS or config file setting");
			options.addOption("P", "dbport", true, "specify the database port (override DBVARS or config file setting");
			options.addOption("N", "dbname", true, "specify the database name (override DBVARS or config file setting");
			options.addOption("U", "dbuser", true, "specify the database user (override DBVARS or config file setting");
			options.addOption("W", "dbpassword", true,
					"specify the database password (clear text or encrypted form override DBVARS or config file setting");
			sOptions = options;
		}

		return sOptions;
	}

	private static void usage()
	{
		Options options = getOptions();
		HelpFormatter formatter = new HelpFormatter();
		formatter.printHelp(
				"java -jar foglight4-migration-tool.jar [agent_name (or dcm:DCM_name or host:Host_name or agent:agent_name)...]",
				options);
	}

	/**
	 * Fills optArgMap with short option name to value (null for plain flags) and restParams with
	 * the remaining arguments. If parsing fails, the exception is only logged and both collections
	 * stay as they were, so main goes on with default settings.
	 */
	@SuppressWarnings("unchecked")
	public static void parseCmdLineCli(String[] argv, Map<String, String> optArgMap, List<String> restParams)
	{
		CommandLineParser parser = new PosixParser();

		Options options = getOptions();

		try
		{
			CommandLine line = parser.parse(options, argv);
			final Option[] opts = line.getOptions();
			for (final Option opt : opts)
			{
				// A repeated option overwrites its earlier value; with a LinkedHashMap the key
				// keeps the position of its first occurrence, so a second -X replaces the first
				// exclusion list.
				optArgMap.put(opt.getOpt(), opt.getValue());
			}

			final String[] others = line.getArgs();
			for (final String s : others)
			{
				restParams.add(s);
			}
		} catch (ParseException exp)
		{
			CAT.log("cmdlineParseError", exp);
		}
	}

	public static void main(String[] args) throws Exception
	{
		List<String> agentNames = new ArrayList<String>();
		// The joined arguments, each followed by a space, end up in the command-line attribute of
		// the root element.
		StringBuffer fullArgs = new StringBuffer();
		for (String arg : args)
		{
			fullArgs.append(arg).append(' ');
		}

		// A LinkedHashMap keeps options in the order parsed, so the flag loop below applies
		// setters in that order; this matters because some setters only clear mDumpBasicAgentInfo
		// while mDumpAll is still true.
		Map<String, String> optArgMap = new LinkedHashMap<String, String>(4);
		parseCmdLineCli(args, optArgMap, agentNames);
		
		
		Fgl4DbType dbType = null;
		String dbHost = null;
		String dbName = null;
		String dbUser = null;
		String dbPassword = null;
		Integer dbPort = null;
		
		
		// -h Print Help --------------------------------------------------------
		if (optArgMap.containsKey("h"))
		{
			usage();
			return;
		}

		if (optArgMap.containsKey("T")) dbType = MigUtils.getDatabaseType( optArgMap.get("T") );
		if (optArgMap.containsKey("H")) dbHost = optArgMap.get("H");
		// A non-numeric -P value makes Integer.valueOf throw NumberFormatException, which leaves
		// main uncaught.
		if (optArgMap.containsKey("P")) dbPort = Integer.valueOf( optArgMap.get("P") );
		if (optArgMap.containsKey("N")) dbName = optArgMap.get("N");
		if (optArgMap.containsKey("U")) dbUser = optArgMap.get("U");
		if (optArgMap.containsKey("W")) dbPassword = optArgMap.get("W");

		MigrationToolConfig config = null;
		File dbvarFile = null;

		if (optArgMap.containsKey("d")) dbvarFile = new File( optArgMap.get("d") );
		else 
		{
			 // Without -d, a DBVARS file in the working directory is used only if it exists.
			 dbvarFile	= new File("DBVARS");
			 if (!dbvarFile.exists()) dbvarFile = null;
		}
		
		if ( dbvarFile != null )
		{
			try
			{
				config = DbVarsBasedConfig.loadConfig( dbvarFile );
			} catch (FileNotFoundException e)
			{
				CAT.log("failToLoadDbVars", dbvarFile.getAbsolutePath(), e);
			}
		}

		// Reached when no DBVARS file was found or loading it threw FileNotFoundException.
		if ( config == null ) config = MigrationToolFileBaseConfig.loadConfig();
		
		// Each setting taken from the command line wins over the loaded config; the chosen
		// password, from either source, goes through decryptFog4Base64PwdStr before it is stored.
		Foglight4Dumper dumper = new Foglight4Dumper(
				dbType != null ? dbType : config.getDbType(),
				dbHost != null ? dbHost : config.getDbHost(),
				dbPort != null ? dbPort.intValue() : config.getDbPort(),
				dbName != null ? dbName : config.getDbName(),
				dbUser != null ? dbUser : config.getDbUserName(),
				MigUtils.decryptFog4Base64PwdStr( dbPassword != null ? dbPassword : config.getDbPassword() )
		);
		
		dumper.setArguments(fullArgs.toString());

		dumper.initLog();
		CAT.debug("Starting dump foglight4 info");

		// Without -o the XML goes to standard output.
		PrintWriter output = new PrintWriter(System.out);
		PrintWriter reportFile = null;
		File baseDir = BASELINE_DIR;
		String xsltFileName = null;
		List<String> excludes = new ArrayList<String>();

		// Setter order matters. With -g alone, mDumpAll and mDumpBasicAgentInfo both become false,
		// so only host info and registry transformers run. With -g -r, setDumpRegistry clears
		// basic info and setDumpRule sets it back to true. With -r -g, the registry setter sees
		// mDumpAll already false and leaves it true, so both orders end the same.
		for (String arg : optArgMap.keySet())
		{
			if (arg.equals("a"))
			{
				dumper.setDumpAsp(true);
			} else if (arg.equals("b"))
			{
				dumper.setDumpBasicAgentInfo(true);
			} else if (arg.equals("c"))
			{
				dumper.setDumpDcms(true);
			} else if (arg.equals("t"))
			{
				dumper.setDumpHosts(true);
			} else if (arg.equals("s"))
			{
				dumper.setDumpSchema(true);
			} else if (arg.equals("r"))
			{
				dumper.setDumpRule(true);
			} else if (arg.equals("g"))
			{
				dumper.setDumpRegistry(true);
			} else if (arg.equals("v"))
			{
				dumper.setDumpView(true);
			} else if (arg.equals("p"))
			{
				dumper.setDumpReport(true);
			} else if (arg.equals("m"))
			{
				dumper.setDumpMetric(true);
			} else if (arg.equals("V"))
			{
				dumper.setVerbose(true);
			} else if (arg.equals("O"))
			{
				dumper.setOraStats(true);
			} else if (arg.equals("o"))
			{
				// A file that cannot be opened throws FileNotFoundException out of main before any
				// database work.
				output = new PrintWriter(new FileOutputStream(optArgMap.get(arg)));
			} else if (arg.equals("B"))
			{
				baseDir = new File(optArgMap.get(arg));
			} else if (arg.equals("e"))
			{
				// setDumpDiff also turns on basic agent info but leaves mDumpAll unchanged, so -e
				// alone still dumps everything and adds the diff and report.
				dumper.setDumpDiff(true);
				reportFile = new PrintWriter(new FileWriter(optArgMap.get(arg)));
			} else if (arg.equals("x"))
			{
				xsltFileName = optArgMap.get(arg);
			} else if (arg.equals("X"))
			{
				String excludesArg = optArgMap.get(arg);
				// StringTokenizer skips empty tokens, so "dcm:A;;host:h" yields the two items
				// "dcm:A" and "host:h".
				StringTokenizer tokenizer = new StringTokenizer(excludesArg, ";");
				while (tokenizer.hasMoreTokens())
				{
					excludes.add(tokenizer.nextToken());
				}
			} else if (arg.equals("F") )
			{
				dumper.setOverrideDcmWhitelist(true);
			}
		}

		// Naming agents together with any scope option still forces agent selection. For example,
		// "-g myagent" would otherwise have cleared basic info and ignored myagent.
		if (agentNames.size() > 0 && dumper.mDumpAll == false)
		{
			dumper.setDumpBasicAgentInfo(true);
		}

		try
		{
			// Also builds mF4Info from the new connection. A SQLException here, including the
			// unknown database type from getConnection, ends main without writing output.
			dumper.initTransformers();
		} catch (SQLException e)
		{
			CAT.log("cannotConnectToDB", e);
			return;
		}

		dumper.dump(agentNames, excludes, output, baseDir, reportFile, xsltFileName);
	}

	private void setDumpDiff(boolean dumpDiff)
	{
		// Diffs are computed per agent and per DCM, so agent selection is needed even when the
		// scope is otherwise unchanged.
		mDumpDiff = dumpDiff;
		mDumpBasicAgentInfo = true;
	}

	private void setArguments(String args)
	{
		mArguments = args;
	}

	private void initTransformers() throws SQLException
	{
		// All transformers below are built from this connection or from mF4Info wrapping it.
		mConn = getConnection();

		CAT.log("progressInitSysInfo");
		mF4Info = new Fgl4SysInfo(mConn);

		CAT.log("progressInitHostTransformer");
		// Registered unconditionally, so host elements always get host info.
		addTransformer(new HostInfoTransformer(mF4Info));

		// DcmTransformers
		if (mDumpAll || mDumpDcms || mDumpBasicAgentInfo || mDumpAsp)
		{
			CAT.log("progressInitDcmTransformer");
			addTransformer(new DcmInfoTransformer(mF4Info));
		}

		// AgentTransformers
		if (mDumpAll || mDumpBasicAgentInfo)
		{
			CAT.log("progressInitAgentTransformer");
			addTransformer(new AgentInfoTransformer(mF4Info));
		}
		if (mDumpAll || mDumpAsp)
		{
			CAT.log("progressInitAspTransformer");
			addTransformer(new AspTransformer(mConn, true));
		}
		if (mDumpAll || mDumpSchema)
		{
			CAT.log("progressInitSchemaTransformer");
			addTransformer(new SchemaTransformer(mF4Info));
		}
		if (mDumpAll || mDumpRule)
		{
			CAT.log("progressInitRuleTransformer");
			RuleTransformer ruleTransformer = new RuleTransformer(mConn);
			ruleTransformer.setFog4HostUrl(mDbHost);
			addTransformer(ruleTransformer);
		}
		if (mDumpAll || mDumpRegistry)
		{
			CAT.log("progressInitRegistryTransformer");
			try
			{
				//make sure dumping registry never fail... let it skips
				addTransformer(new RegistryTransformer(mF4Info));
			} catch (Throwable t)
			{
				CAT.log("cannotDumpRegistry", t);
			}
		}
		if (mDumpAll || mDumpView)
		{
			CAT.log("progressInitViewTransformer");
			addTransformer(new ViewTransformer(mConn));
		}
		if (mDumpAll || mDumpReport)
		{
			CAT.log("progressInitReportTransformer");
			addTransformer(new ReportTransformer(mF4Info));
		}

		// Metric estimation only runs when explicitly requested
		if (mDumpMetric)
		{
			CAT.log("progressInitMetricEstimator");
			try
			{
				MetricSpaceUsageEstimator metricDumper = new MetricSpaceUsageEstimator(mF4Info, mDbType, mDbUserName,
						mOraStats);
				// Runs before registration, so an estimator whose preload throws is never added
				// and the rest of the dump is unaffected.
				metricDumper.preloadDbAuxInfo();
				addTransformer(metricDumper);
			} catch (Throwable t)
			{
				CAT.log("cannotEstimateMetricSpace", t);
			}
		}
	}

	/**
	 * An object that implements several transformer interfaces is added to each matching list and
	 * so runs in each phase; an object matching none is ignored without notice.
	 */
	private void addTransformer(Object transformer)
	{
		if (transformer instanceof GlobalTransformer)
		{
			mGlobalTransformers.add((GlobalTransformer) transformer);
		}
		if (transformer instanceof DcmTransformer)
		{
			mDcmTransformers.add((DcmTransformer) transformer);
		}
		if (transformer instanceof AgentTransformer)
		{
			mAgentTransformers.add((AgentTransformer) transformer);
		}
		if (transformer instanceof HostTransformer)
		{
			mHostTransformers.add((HostTransformer) transformer);
		}
	}

	/**
	 * Like setDumpRule, setDumpSchema and setDumpView, this always forces basic agent info on,
	 * because these parts are gathered per agent.
	 */
	private void setDumpAsp(boolean dumpAsp)
	{
		mDumpAll = false;
		mDumpBasicAgentInfo = true;
		mDumpAsp = dumpAsp;
	}

	private void setVerbose(boolean verbose)
	{
		mVerbose = verbose;
	}

	private void setOraStats(boolean doOraStats)
	{
		mOraStats = doOraStats;
	}

	public void setDumpBasicAgentInfo(boolean dumpBasicAgentInfo)
	{
		mDumpAll = false;
		mDumpBasicAgentInfo = dumpBasicAgentInfo;
	}

	/**
	 * Like setDumpHosts, setDumpRegistry and setDumpReport, this clears basic agent info only
	 * while mDumpAll is still true, so it drops agents only when it is the first scope setter
	 * applied.
	 */
	private void setDumpDcms(boolean b)
	{
		if (mDumpAll)
		{
			mDumpAll = false;
			mDumpBasicAgentInfo = false;
		}
		mDumpDcms = b;
	}

	private void setDumpHosts(boolean b)
	{
		if (mDumpAll)
		{
			mDumpAll = false;
			mDumpBasicAgentInfo = false;
		}
		mDumpHosts = b;
	}

	public void setDumpRegistry(boolean dumpRegistry)
	{
		if (mDumpAll)
		{
			mDumpAll = false;
			mDumpBasicAgentInfo = false;
		}
		mDumpRegistry = dumpRegistry;
	}

	public void setDumpReport(boolean dumpReport)
	{
		if (mDumpAll)
		{
			mDumpAll = false;
			mDumpBasicAgentInfo = false;
		}
		mDumpReport = dumpReport;
	}

	public void setDumpRule(boolean dumpRule)
	{
		mDumpAll = false;
		mDumpBasicAgentInfo = true;
		mDumpRule = dumpRule;
	}

	public void setDumpSchema(boolean dumpSchema)
	{
		mDumpAll = false;
		mDumpBasicAgentInfo = true;
		mDumpSchema = dumpSchema;
	}

	public void setDumpView(boolean dumpView)
	{
		mDumpAll = false;
		mDumpBasicAgentInfo = true;
		mDumpView = dumpView;
	}

	/**
	 * Does not clear mDumpAll, so -m alone keeps the full dump and adds the estimator.
	 */
	public void setDumpMetric(boolean dumpMetric)
	{
		mDumpMetric = dumpMetric;
	}

	public void setOverrideDcmWhitelist(boolean overrideDcmWhitelist)
	{
		mOverrideDcmWhitelist = overrideDcmWhitelist;
	}

	/**
	 * Returns the start time even when not verbose, so callers can always pass it to
	 * showElapsedTime.
	 */
	private long showProgressInfo(String info)
	{
		if (mVerbose)
		{
			System.out.println(info);
		}
		return System.currentTimeMillis();
	}

	private void showElapsedTime(long startTime)
	{
		if (mVerbose)
		{
			System.out.println("Elapsed time: " + (System.currentTimeMillis() - startTime) + "ms");
		}
	}

	/**
	 * Collects all the information of agents and Dcms for given scope, run all defined transformers. The results (XML,
	 * diff, and report) will be written to the corresponding sources.
	 * 
	 * @param agentNames
	 * @param output
	 * @param baseDir
	 * @param reportFile
	 * @param xsltFileName
	 * @throws ParserConfigurationException
	 * @throws IOException
	 * @throws SQLException
	 * @throws SAXException
	 * @throws TransformerException
	 * @throws InvalidConfigException 
	 */
	private void dump(List<String> agentNames, List<String> excludes, PrintWriter output, File baseDir,
			PrintWriter reportFile, String xsltFileName) throws ParserConfigurationException, IOException, SQLException,
			SAXException, TransformerException, InvalidConfigException {
		// The same Document owns the root, the diff element and every element the transformers
		// create.
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.newDocument();

		Element root = null;
		Element diffElem = doc.createElement("mig-diff");

		try {
			CAT.log("progressCollectAgentInfo");
			StringBuffer scope = new StringBuffer();
			Set<AgentInstance> agents = new HashSet<AgentInstance>(4);
			// The returned root is not attached to doc yet; agents receives the filtered selection
			// and scope its description.
			root = collectAgentInfo(agentNames, excludes, doc, scope, agents);
			root.setAttribute("scope", scope.toString());
			// Produces for example "0.9-(unknown)" when the version could not be read in the
			// static block.
			root.setAttribute("tool-version", "0.9-" + BUILD);
			root.setAttribute("command-line", mArguments);

			MigrationDcmControlConfig dcmCtrlCfg = MigrationDcmControlConfig.loadConfig();
			// Copies of both lists are used only for membership tests against root DCM names in
			// excludeDcm.
			TreeSet<String> dcmBlacklist = new TreeSet<String>(dcmCtrlCfg.getDcmBlacklist());
			TreeSet<String> dcmWhitelist = new TreeSet<String>(dcmCtrlCfg.getDcmWhitelist());
			Set<String> dcms = new HashSet<String>(4);
			
			CAT.log("progressCollectDcmInfo");
			// Collecting DCMs comes after agent selection because, in narrowed mode, DCMs are
			// taken from the selected agents.
			collectDcmInfo(agents, dcms);
			excludeDcm(excludes, dcms, dcmBlacklist, dcmWhitelist);
			// Agents are kept only when their DCM name is among the collected names. An agent whose
			// DCM remained is kept even when the DCM name differs from its root.
			excludeAgentByDcm(agents, dcms);
			
			Set<Integer> hostIds = new HashSet<Integer>(4);
			CAT.log("progressCollectHostInfo");
			// Hosts are gathered after agents lost to DCM filtering were removed, so in narrowed
			// mode their hosts are no longer dumped.
			collectHostInfo(agents, hostIds);
			excludeHost(excludes, hostIds);
			
			// The order of these three calls is the order of Dcm, host and Agent elements under
			// the root.
			dumpDcm(baseDir, doc, root, diffElem, dcms);
			dumpHost(doc, root, hostIds);
			dumpAgent(baseDir, doc, root, diffElem, agents);

			// Attached only after all child elements are in place and before the global
			// transformers, which therefore see the complete tree.
			doc.appendChild(root);

			for (GlobalTransformer transformer : mGlobalTransformers) {
				try {
					CAT.log("progressTransformRoot", transformer.toString());
					transformer.transformRoot(root);
				} catch (Throwable t) {
					CAT.log("failToTransformRoot", transformer.toString(), t);
				}
			}

			// The diff element is attached after the global transformers ran, so they never see
			// it, and only when some diff was recorded.
			if (XmlDiffHelper.hasChildren(diffElem)) {
				root.appendChild(diffElem);
			}

			CAT.log("progressGenerateXML");
			MigUtils.printDoc(doc, output);

			if (reportFile != null) {
				CAT.log("progressGenerateReport");
				// Runs after the XML was printed, so a stylesheet error still leaves the XML
				// output written.
				genReport(doc, reportFile, xsltFileName);
			}

		} finally {
			// Runs on success and on any exception, closing the connection shared by mF4Info and
			// the transformers.
			JDBCHelper.cleanUp(mConn);
		}
	}

	private void collectHostInfo(Set<AgentInstance> agents, Set<Integer> hostIds) throws SQLException
	{
		// In full or -t mode every host in the database is included regardless of agent selection;
		// otherwise only hosts of the selected agents. The set removes duplicate host ids.
		if (mDumpHosts || mDumpAll)
		{
			Collection<HostInfo> hostInfos = mF4Info.getAllHostInfo();
			for (HostInfo hostInfo : hostInfos)
			{
				hostIds.add(hostInfo.getHostId());
			}
		} else
		{
			for (AgentInstance agent : agents)
			{
				hostIds.add(agent.getHostId());
			}
		}
	}

	private void collectDcmInfo(Set<AgentInstance> agents, Set<String> dcms) throws SQLException
	{
		// Same split as collectHostInfo: every DCM in the database in full or -c mode, otherwise
		// the DCM names of the selected agents.
		if (mDumpDcms || mDumpAll)
		{
			Collection<DcmInfo> dcmInfos = mF4Info.getAllDcmInfo();
			for (DcmInfo dcmInfo : dcmInfos)
			{
				dcms.add(dcmInfo.getName());
			}
		} else
		{
			for (AgentInstance agent : agents)
			{
				dcms.add(agent.getDcmName());
			}
		}
	}

	private Element collectAgentInfo(List<String> agentNames, List<String> excludes, Document doc,
			StringBuffer scope, Set<AgentInstance> agents) throws SQLException
	{
		Element root = doc.createElement("Foglight4");

		// When basic info is off, agents stays empty and the scope reads "no agent", so
		// excludeAgentByDcm and the agent phase have nothing to do.
		if (mDumpBasicAgentInfo)
		{
			if (agentNames.size() == 0)
			{
				agents.addAll(mF4Info.getAgentInstances());
				scope.append("all agents");
			} else
			{
				// For arguments "host:h1" and "a2" with exclusion "dcm:X", the scope becomes
				// "host:h1 a2 Excluding: dcm:X ".
				for (String agentName : agentNames)
				{
					scope.append(agentName).append(' ');
					if (agentName.startsWith(HOST_PREFIX))
					{
						String hostName = agentName.substring(HOST_PREFIX.length());
						// A host name can match several hosts; agents on each of them are added.
						Collection<HostInfo> hosts = mF4Info.getHost(hostName);
						for (HostInfo host : hosts)
						{
							agents.addAll(mF4Info.getAgentInstanceByHost(host.getHostId()));
						}

						if (hosts.size() == 0)
						{
							CAT.log("hostNotExist", hostName);
						}
					} else if (agentName.startsWith(DCM_PREFIX))
					{
						String dcmType = agentName.substring(DCM_PREFIX.length());
						Collection<AgentInstance> dcmAgents = mF4Info.getAgentInstanceByDcm(dcmType);
						if (dcmAgents.size() > 0)
						{
							agents.addAll(dcmAgents);
						} else
						{
							// A DCM with no agents is reported only when it is not defined at all;
							// a defined but empty DCM adds nothing silently.
							if (mF4Info.getDcmInfo(dcmType) == null)
							{
								CAT.log("dcmUndefined", dcmType);
							}
						}
					} else
					{
						if (agentName.startsWith(AGENT_PREFIX))
							agentName = agentName.substring(AGENT_PREFIX.length());

						AgentInstance agent = mF4Info.getAgentInstance(agentName);
						if (agent == null)
						{
							CAT.log("agentNotExist", agentName);
						} else
						{
							agents.add(agent);
						}
					}
				}
			}
			// Exclusion iterates this copy so that removing from agents inside the loop does not
			// disturb the iteration.
			List<AgentInstance> agentsCopy = new ArrayList<AgentInstance>(agents);
			if (excludes.size() > 0)
			{
				scope.append("Excluding: ");
			}
			for (String exclude : excludes)
			{
				scope.append(exclude).append(' ');
				for (AgentInstance agent : agentsCopy)
				{
					if (exclude.startsWith(HOST_PREFIX))
					{
						String hostName = exclude.substring(HOST_PREFIX.length());
						Collection<HostInfo> hosts = mF4Info.getHost(hostName);
						for (HostInfo host : hosts)
						{
							if (agent.getHostId() == host.getHostId())
							{
								agents.remove(agent);
								// One matching host is enough; the remaining hosts with the same
								// name are not checked for this agent.
								break;
							}
						}
					} else if (exclude.startsWith(DCM_PREFIX))
					{
						String dcmType = exclude.substring(DCM_PREFIX.length());
						if (agent.getDcmName().equals(dcmType))
						{
							agents.remove(agent);
						}
					} else
					{
						// Without a prefix, the exclusion item is compared as an exact agent
						// instance name.
						if (exclude.startsWith(AGENT_PREFIX))
							exclude = exclude.substring(AGENT_PREFIX.length());
						if (agent.getAgentInstanceName().equals(exclude))
						{
							agents.remove(agent);
						}
					}
				}
			}
		} else
		{
			scope.append("no agent");
		}
		return root;
	}

	/**
	 * Transforms the agents and write to corresponding XML elements.
	 * @param baseDir 
	 * @param doc
	 * @param root
	 * @param diffElem 
	 * @param agents 
	 * @throws SQLException
	 * @throws ParserConfigurationException
	 * @throws SAXException
	 */
	private void dumpAgent(File baseDir, Document doc, Element root, Element diffElem,
			Set<AgentInstance> agents) throws SQLException, ParserConfigurationException, SAXException {
		// Each agent gets its own Agent element, attached to root only after every transformer has
		// run on it.
		for (AgentInstance agent : agents) {
			Element agentElement = doc.createElement("Agent");
			
			long t1 = showProgressInfo("Transforming Agent: " + agent.getAgentInstanceName());
			for (AgentTransformer transformer : mAgentTransformers) {
				try {
					CAT.log("progressTransformAgent", new Object[] { agent.getAgentInstanceName(), transformer });
					
					// The returned element replaces the current one, so a transformer can
					// substitute the element; if it throws, the previous element is kept and the
					// next transformer still runs.
					agentElement = transformer.transformAgent(agent, agentElement);
				} catch (Throwable t) {
					CAT.log("failToTransformAgent", new Object[] { agent.getAgentInstanceName(), transformer }, t);
				}
			}
			showElapsedTime(t1);
			
			String dcmFileName = "dcm.xml";
			
			// With no baseline directory every agent is marked non-custom.
			if (baseDir != null && baseDir.exists()) {
				// determine if the agent is a custom one
				String rootDcm = mF4Info.getRootDcm(agent.getDcmName());
				
				// When a baseline directory exists, an agent counts as custom only if its root DCM
				// has no baseline dcm.xml and is not "UEM". As in dumpDcm, a null rootDcm is
				// checked before comparing.
				if (XmlDiffHelper.baselineDocExists(baseDir, rootDcm, dcmFileName) || (rootDcm != null && rootDcm.equals("UEM"))) {
					agentElement.setAttribute("isCustom", "false");
				} else {
					agentElement.setAttribute("isCustom", "true");
				}
			} else {
				agentElement.setAttribute("isCustom", "false");
			}
			
			root.appendChild(agentElement);

			if (mDumpDiff) {
				Document baselineDoc = null;
				try {
					String rootDcm = mF4Info.getRootDcm(agent.getDcmName()); 
					// An IOException here, such as a missing baseline file, is caught below and
					// skips the diff for this agent only.
					baselineDoc = XmlDiffHelper.getBaselineDoc(baseDir, rootDcm, dcmFileName);
					t1 = showProgressInfo("Calculating diff for Agent: " + agent.getAgentInstanceName());
					for (AgentTransformer transformer : mAgentTransformers) {
						// Only transformers that also implement IXmlDiffer take part. Unlike the
						// transform loop, an exception other than IOException here is not caught
						// per transformer and leaves dump.
						if (transformer instanceof IXmlDiffer) {
							CAT.log("progressDiffAgent", new Object[] { agent.getAgentInstanceName(), transformer });
							IXmlDiffer differ = (IXmlDiffer) transformer;
							Element de = differ.diff(agentElement, baselineDoc);
							if (de != null && XmlDiffHelper.hasChildren(de)) {
								diffElem.appendChild(de);
							}
						}
					}
					showElapsedTime(t1);
				} catch (IOException e) {
					CAT.debug("baseDoc does not exists", e);
				}
			}
		}
	}

	private void excludeDcm(List<String> excludes, Set<String> dcms, Set<String> dcmBlacklist,
			Set<String> dcmWhitelist) throws SQLException {
		CAT.log("dcmBlacklist", dcmBlacklist.toString());
		// exclude DCMs in blacklist
		for (Iterator<String> iter = dcms.iterator(); iter.hasNext();) {
			String dcm = iter.next();
			if (dcmBlacklist.contains(mF4Info.getRootDcm(dcm))) {
				CAT.log("excludingDcm", dcm);
				iter.remove();
			}
		}
		
		// exclude DCMs not in whitelist
		CAT.log("dcmWhitelist", dcmWhitelist.toString());
		
		// With -F the whitelist step is skipped, so DCMs outside it are kept unless blacklisted or
		// excluded.
		if (!mOverrideDcmWhitelist) {
			for (Iterator<String> iter = dcms.iterator(); iter.hasNext();) {
				String dcm = iter.next();
				if (!dcmWhitelist.contains(mF4Info.getRootDcm(dcm))) {
					CAT.log("excludingDcm", dcm);
					iter.remove();
				}
			}
		}
		
		// Excluding dcm specified in the options
		for (String exclude : excludes) {
			if (exclude.startsWith(DCM_PREFIX)) {
				dcms.remove(exclude.substring(DCM_PREFIX.length()));
			}
		}
	}
	
	/**
	 * Runs after excludeDcm, so agents whose DCM was blacklisted, outside the whitelist or
	 * explicitly excluded are dropped too.
	 */
	private void excludeAgentByDcm(Set<AgentInstance> agents, Set<String> dcms) throws SQLException
	{
		// exclude agents belonging to excluded DCMs
			for (Iterator<AgentInstance> iter = agents.iterator(); iter.hasNext();)
			{
				AgentInstance agentInst = iter.next();
				if (!dcms.contains(agentInst.getDcmName()))
				{
					CAT.log("excludingAgent", agentInst.getAgentInstanceName());
					iter.remove();
				}
			}
	}

	/**
	 * Removes the ids of every host matching the name; a name with no match changes nothing.
	 */
	private void excludeHost(List<String> excludes, Set<Integer> hostIds) throws SQLException
	{
		// Excluding host specified in the options
		for (String exclude : excludes)
		{
			if (exclude.startsWith(HOST_PREFIX))
			{
				String hostName = exclude.substring(HOST_PREFIX.length());
				Collection<HostInfo> hosts = mF4Info.getHost(hostName);
				for (HostInfo host : hosts)
				{
					hostIds.remove(host.getHostId());
				}
			}
		}
	}

	private void dumpHost(Document doc, Element root, Set<Integer> hostIds) throws SQLException {
		// Transform host info
		for (Iterator<Integer> iter = hostIds.iterator(); iter.hasNext();) {
			int hostId = iter.next();

			// Ids without host info are skipped and produce no host element.
			HostInfo hostInfo = mF4Info.getHostById(hostId);
			if (hostInfo == null)
				continue;
			Element hostElement = null;
			
			// The element is attached before the transformers run, and they fill it in place; any
			// return value is ignored.
			hostElement = doc.createElement("host");	
			root.appendChild(hostElement);		
			long t1 = showProgressInfo("Transforming Host: " + hostInfo.getHostName());
			for (HostTransformer transformer : mHostTransformers) {
				try {
					CAT.log("progressTransformHost", new Object[] { hostInfo.getHostName(), transformer });
					// A failing host transformer is logged and the next one still runs on the same
					// element.
					transformer.transformHost(hostInfo, hostElement);
				} catch (Throwable t) {
					CAT.log("failToTransformHost", new Object[] { hostInfo.getHostName(), transformer }, t);
				}
			}
			showElapsedTime(t1);
		}
	}

	private void dumpDcm(File baseDir, Document doc, Element root, Element diffElem, Set<String> dcms) throws SQLException,
			ParserConfigurationException, SAXException {
		// Transform dcm info
		for (String dcmName : dcms) {
			Element dcmElement = null;
			// The name attribute is set before any DCM transformer runs, so transformers and later
			// diffs can rely on it.
			dcmElement = doc.createElement("Dcm");
			dcmElement.setAttribute("name", dcmName);
			root.appendChild(dcmElement);
			long t1 = showProgressInfo("Transforming DCM: " + dcmName);
			for (DcmTransformer transformer : mDcmTransformers) {
				try {
					CAT.log("progressTransformDCM", new Object[] { dcmName, transformer });
					transformer.transformDcm(dcmName, dcmElement);
				} catch (Throwable t) {
					CAT.log("failToTransformDCM", new Object[] { dcmName, transformer }, t);
				}
			}

			String dcmFileName = "dcm.xml";
			
			if (baseDir != null && baseDir.exists()) {
				// determine if the DCM is a custom one
				String rootDcm = mF4Info.getRootDcm(dcmName);
				
				// Same custom rule as for agents: a DCM counts as custom only when a baseline
				// directory exists, its root DCM has no baseline dcm.xml there, and the root DCM
				// is not "UEM".
				if (XmlDiffHelper.baselineDocExists(baseDir, rootDcm, dcmFileName) || (rootDcm != null && rootDcm.equals("UEM"))) {
					dcmElement.setAttribute("isCustom", "false");
				} else {
					dcmElement.setAttribute("isCustom", "true");
				}
			} else {
				dcmElement.setAttribute("isCustom", "false");
			}
			
			showElapsedTime(t1);

			if (mDumpDiff) {
				Document baselineDoc = null;
				try {
					String rootDcm = mF4Info.getRootDcm(dcmName);
					
					// A missing baseline throws IOException, caught below, which skips the diff
					// for this DCM; the progress line names the root DCM rather than dcmName.
					baselineDoc = XmlDiffHelper.getBaselineDoc(baseDir, rootDcm, dcmFileName);									
					t1 = showProgressInfo("Calculating diff for DCM: " + rootDcm);					
					
					for (DcmTransformer transformer : mDcmTransformers) {
						if (transformer instanceof IXmlDiffer) {
							CAT.log("progressDiffDCM", new Object[] { dcmName, transformer });
							IXmlDiffer differ = (IXmlDiffer) transformer;
							Element de = differ.diff(dcmElement, baselineDoc);
							if (de != null && XmlDiffHelper.hasChildren(de)) {
								diffElem.appendChild(de);
							}
						}
					}
					
					showElapsedTime(t1);
					
				} catch(IOException e) {
					CAT.debug("baseDoc does not exists", e);
				}
			}
		}
	}

	private void genReport(Document doc, PrintWriter reportFile, String xsltFileName)
			throws ParserConfigurationException, TransformerException, FileNotFoundException
	{
		TransformerFactory tf = TransformerFactory.newInstance();
		// Uses the -x stylesheet when given, otherwise MIG_REPORT_XSL_FILE; a missing file throws
		// FileNotFoundException out of dump after the XML was printed.
		Source xsltSource = new StreamSource(new FileInputStream(xsltFileName != null ? xsltFileName
				: MIG_REPORT_XSL_FILE.getAbsolutePath()));
		Transformer transformer = tf.newTransformer(xsltSource);

		Source xmlSource = new DOMSource(doc);
		Result outputTarget = new StreamResult(reportFile);
		// Applies the stylesheet to the complete in-memory document, including the diff element
		// when one was attached.
		transformer.transform(xmlSource, outputTarget);
	}

	private Connection getConnection() throws SQLException
	{
		CAT.log("connectToDb");
		
		// A null type is logged as the text "null" before the branch below rejects it.
		String dbType = (mDbType != null ? mDbType.name() :  "null" );
		
		CAT.log("logDbType", dbType);
		CAT.log("logDbHost", mDbHost);
		CAT.log("logDbPort", String.valueOf(mDbPort));
		CAT.log("logDbName", mDbName);
		CAT.log("logUserName", mDbUserName);
		// The password is logged as a fixed mask, never as its value.
		CAT.log("logPassword", "xxxxxxxx");

		if (mDbType == Fgl4DbType.MYSQL)
		{
			return MigUtils.getConnection(MigUtils.getMySQLURL(mDbHost, mDbPort, mDbName), mDbUserName, mDbPassword);
		}
		else if (mDbType == Fgl4DbType.ORACLE)
		{
			return MigUtils.getConnection(MigUtils.getOracleURL(mDbHost, mDbPort, mDbName), mDbUserName, mDbPassword);
		}
		else {
			// Any type other than MySQL or Oracle, including null, ends here; main catches this
			// SQLException and stops.
			throw new SQLException( "Database type unknown");
		}
	}

	/**
	 * Prefix checks are case-sensitive startsWith tests, so "HOST:x" is treated as a plain agent
	 * name.
	 */
	private static final String HOST_PREFIX = "host:";
	private static final String DCM_PREFIX = "dcm:";
	private static final String AGENT_PREFIX = "agent:";
}
