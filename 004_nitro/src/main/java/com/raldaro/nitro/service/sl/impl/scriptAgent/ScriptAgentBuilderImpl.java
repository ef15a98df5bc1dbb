/*
 * Builds a cartridge for a scriptable agent from an agent description and installs it through the
 * injected cartridge service. build copies the description into instance fields and lays out a
 * working tree under the system temp directory. It then fills XML templates from class resources
 * with the agent type, version and script name, and packs the agent files into a spar zip. Finally
 * it wraps the spar, an installer descriptor and the cartridge config files into a cartridge and
 * installs it. The private helpers read only those fields, so they work only inside a build call,
 * in the order build uses.
 */
package com.raldaro.nitro.service.sl.impl.scriptAgent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.CartridgeServiceMBean;
import com.raldaro.nitro.service.cartridge.api.CartFile;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeBuilder;
import com.raldaro.nitro.service.cartridge.api.CartridgeException;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.AspField;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgPackage;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgPlugin;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.BasePkgProperty;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ConfigPackage;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.FoglightConfig;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installer;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Installers;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.LogPackage;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestConnection;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestPackage;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ManifestProperty;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.Pcm;
import com.raldaro.nitro.service.sl.impl.scriptAgent.binding.ProcedurePackage;
import com.raldaro.nitro.service.sl.interfaces.ServiceLayerException;
import com.raldaro.nitro.service.sl.interfaces.scriptAgent.ScriptAgentBuilder;
import com.raldaro.nitro.service.sl.interfaces.scriptAgent.ScriptAgentInfo;
import com.raldaro.nitro.util.JibxHelper;
import com.raldaro.nitro.util.ZipUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.UUID;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.IOUtils;

public class ScriptAgentBuilderImpl implements ScriptAgentBuilder 
{	
	private static final LogCategory CAT = LogCategory.getInstance(ScriptAgentBuilderImpl.class);
	private static final int  BUFFER = 2048;

	/**
	 * Must be set through the setter before build; build passes it the path of the finished
	 * cartridge file to install.
	 */
	protected CartridgeServiceMBean cartridgeService;
	
	/**
	 * Copied from ScriptAgentInfo at the start of each build and read by every generator;
	 * agentType and version also form file names and zip entry paths.
	 */
	private String agentType;
	private String version;
	private String cartName;
	private String spidVersion;
	private String pathToScript;
	private String scriptFileName;
	private String mainScriptName;

	/**
	 * Working tree for one build: buildDir holds agent (spar and installers.xml), agentConfig with
	 * its deploy subfolder (spar contents), cart (builder output) and cartConfig (cartridge
	 * component files).
	 */
	private File buildDir;
	private File agentDir;
	private File cartDir;
	private File agentConfigDir;
	private File agentDeployDir;
	private File cartConfigDir;
	
	/**
	 * Relative resource prefixes, so getResourceAsStream resolves them inside this class's own
	 * package.
	 */
	private static final String XML_TEMPLATE = "xml-data/";
	private static final String MISC = "misc/";	
	
	/**
	 * Each occurrence in a filtered template is replaced by the agent type; see
	 * writeFilteredResource.
	 */
	private static final String TOKEN_AGENT_TYPE = "@@@AgentType@@@";
	
	public CartridgeServiceMBean getCartridgeService()
    {
    	return cartridgeService;
    }

	public void setCartridgeService(CartridgeServiceMBean cartridgeService)
    {
    	this.cartridgeService = cartridgeService;
    }
	
	/**
	 * Steps run in a fixed order: set up directories, write the spar inputs, write the cartridge
	 * inputs, zip the spar, build the cartridge (which points at the spar), install it, then
	 * delete the working tree.
	 */
	public void build(ScriptAgentInfo agentInfo) throws ServiceLayerException
	{
		CAT.debug("Start building cartridge for scriptable agent : " + agentInfo.getAgentType());
		agentType = agentInfo.getAgentType();
		cartName = agentInfo.getCartName();
		version = agentInfo.getVersion();
		spidVersion = agentInfo.getSpidVersion();
		pathToScript = agentInfo.getPathToScript();
		scriptFileName = agentInfo.getScriptFileName();
		mainScriptName = agentInfo.getMainScriptName();
				
		// create temporary directory for the following operations
		// each directory has one purpose, which derives its name
		String tmpDir = System.getProperty("java.io.tmpdir");
		// The build id gives each build its own folder; for example, id 42 gives <tmp>/build-42.
		buildDir = new File(tmpDir, "build-" + agentInfo.getBuildId());
		
		try
		{
			// The build id comes from the caller, so a value containing path steps such as ".." is
			// rejected before anything is deleted or created.
			checkInside(new File(tmpDir), buildDir);
		}
		catch(IOException e)
		{
			CAT.errorUnexpected("Invalid build directory: " + buildDir.getPath(), e);
			throw new ServiceLayerException(e);
		}
		
		// A folder left by an earlier run with the same id is removed so stale files cannot end up
		// in the spar or cartridge.
		if(buildDir.exists())
		{
			try 
			{
				FileUtils.forceDelete(buildDir);
			} 
			catch(IOException e) 
			{
		        CAT.errorUnexpected("Unable to delete directory: " + buildDir.getAbsolutePath(), e);
				throw new ServiceLayerException(e);
			}
		}
        buildDir.mkdir();
		
		agentDir = new File(buildDir, "agent");
		agentDir.mkdir();

		agentConfigDir = new File(buildDir, "agentConfig");
		agentConfigDir.mkdir();
		
		// deploy lives inside agentConfig, so agentConfigDir must be created first.
		agentDeployDir = new File(agentConfigDir, "deploy");
		agentDeployDir.mkdir();

		cartDir = new File(buildDir, "cart");
		
		cartConfigDir = new File(buildDir, "cartConfig");
		cartConfigDir.mkdir();
		
		try 
		{
			// agentType and version become file names below, so both are checked to stay inside
			// their parent folders; for example, an agent type of "../x" resolves outside
			// agentConfig and throws.
			checkInside(agentConfigDir, new File(agentConfigDir, agentType));
			checkInside(agentDir, new File(agentDir, agentType + "_" + version + ".spar"));
			
			// spar files
			generateBasePkg();
			generateConfigDefs();
			generateLogDefs();
			generateManifest();
			generateProcedureDefs();
			
			// cartridge component files
			generateMonitoringPolicy();
			generateTopologyTypes();
			generateCDT();
			generateInstaller();
			
			// building
			buildSpar();
			buildCart();
			
			// The builder writes its output into cartDir, and the first listed entry is taken as
			// the cartridge to install.
			String [] cartFiles = cartDir.list();
			if(cartFiles.length <= 0)
			{
				CAT.log("cartFileUnavailable");
			}
			File cartFile = new File(cartDir, cartFiles[0]);
			
			// deploy the agent
			CAT.debug("Start installing cartridge from : " + cartFile.getAbsolutePath());
			cartridgeService.forceInstallDeployCartridge(cartFile.getAbsolutePath());
		}
		catch (Exception e)
		{
			CAT.errorUnexpected("Error occured in building cartridge", e);
			throw new ServiceLayerException(e);
		}
		
		CAT.debug("Start removing the temporary directory before exit.");
		// finally clean up
		try 
		{
			// Reached only after a successful install; a failed delete is also reported as
			// ServiceLayerException even though the cartridge is already installed.
			FileUtils.forceDelete(buildDir);
		} 
		catch(IOException e) 
		{
	        CAT.errorUnexpected("Unable to delete directory: " + buildDir.getAbsolutePath(), e);
			throw new ServiceLayerException(e);
		}
		
		CAT.debug("Finish building and deploying cartridge for scriptable agent : " + agentInfo.getAgentType());
	}
	
	/**
	 * Writes agentDir/<agentType>_<version>.spar; for example, type Foo, version 1.0 and spid
	 * version 2.0 give entries under spid/2.0/deploy, Foo/1.0/config/Foo, Foo/1.0/bin and
	 * Foo/1.0/script.
	 */
	private void buildSpar() throws IOException
	{
		CAT.debug("Start building spar file");
		ZipOutputStream sparOut = null;
		File file = null;
		try 
		{
			String sparPath = agentDir.getAbsolutePath()  + "/" + agentType + "_" + version + ".spar";
			sparOut = new ZipOutputStream(new BufferedOutputStream(new FileOutputStream(sparPath)));

	        // put spid deploy files
			String zipEntryDir = "spid" + "/" +  spidVersion + "/" + "deploy";
			ZipUtil.addDirToZip(agentDeployDir.getAbsolutePath(), sparOut,  zipEntryDir, false);
			
			// put agent config files
			zipEntryDir =  agentType + "/" + version + "/" + "config" + "/" + agentType;
			ZipUtil.addDirToZip(agentConfigDir.getAbsolutePath(), sparOut,  zipEntryDir, false);

			// put rapssleep.exe
			zipEntryDir =  agentType + "/" + version + "/" + "bin" + "/" + "rapssleep.exe";
			// The executable is read from the misc resources and stored under the agent's bin
			// folder.
			InputStream sleepIn = getClass().getResourceAsStream(MISC + "rapssleep.exe");
			ZipUtil.addFileToZip(sleepIn, sparOut,  zipEntryDir);
			sleepIn.close();
			
			// put script files
			zipEntryDir =  agentType + "/" + version + "/" + "script";
			// The uploaded script is copied into agentDir under its given name, checked first so a
			// name with path steps cannot escape agentDir.
			File tempFile = new File(pathToScript);
			file = new File(agentDir, scriptFileName);
			checkInside(agentDir, file);
			FileUtils.copyFile(tempFile, file);
			// A .zip upload is unpacked into agentDir and each extracted file is added to the
			// script folder; any other file is added as it is.
			if(scriptFileName.endsWith(".zip"))
			{
				File[] extractedFiles = ZipUtil.unzipFile(file, agentDir);
				for(File f : extractedFiles)
				{
					ZipUtil.addFileToZip(f, sparOut, zipEntryDir);
				}
			}
			else
			{
				ZipUtil.addFileToZip(file, sparOut, zipEntryDir);
			}
			
			// for empty folders, add place holder
			createEmptyFolders(sparOut);
		} 
		finally
		{
			// The zip stream is closed even on failure so the spar file handle is released before
			// the build folder is deleted.
			if(sparOut != null)
			{
				sparOut.close();
			}
		}
		CAT.debug("Finish building spar.");
	}
	
	/**
	 * Throws IOException unless file's canonical path lies strictly below base; canonical paths
	 * resolve ".." and symbolic links before the comparison.
	 */
	private static void checkInside(File base, File file) throws IOException
	{
		// The trailing separator stops a sibling that shares a prefix from passing; for example,
		// /tmp/build-1x does not start with "/tmp/build-1/".
		String basePath = base.getCanonicalPath() + File.separator;
		if(!file.getCanonicalPath().startsWith(basePath))
		{
			throw new IOException("Path is outside of " + base.getPath() + ": " + file.getPath());
		}
	}
	
	/**
	 * Adds a place.holder entry to each of six agent folders (export, logs, messages, mof, World,
	 * lib) so those folders exist in the spar even when they are empty.
	 */
	private void createEmptyFolders(ZipOutputStream agentZipFile) throws IOException
	{
		String zipEntryDir = null;
		
		// get place holder 
		InputStream placeHolder = getClass().getResourceAsStream(MISC + "place.holder");
		
		// folders: export, logs, messages, mof, World, lib
		String path = agentType + "/" + version + "/";
		zipEntryDir = path + "export" + "/" + "place.holder";
		ZipUtil.addFileToZip(placeHolder, agentZipFile, zipEntryDir);
	
		zipEntryDir = path + "logs" + "/" + "place.holder";
		ZipUtil.addFileToZip(placeHolder, agentZipFile, zipEntryDir);
		
		zipEntryDir = path + "messages" + "/" + "place.holder";
		ZipUtil.addFileToZip(placeHolder, agentZipFile, zipEntryDir);
		
		zipEntryDir = path + "mof" + "/" + "place.holder";
		ZipUtil.addFileToZip(placeHolder, agentZipFile, zipEntryDir);
		
		zipEntryDir = path + "World" + "/" + "place.holder";
		ZipUtil.addFileToZip(placeHolder, agentZipFile, zipEntryDir);
		
		zipEntryDir = path + "lib" + "/" + "place.holder";
		ZipUtil.addFileToZip(placeHolder, agentZipFile, zipEntryDir);
		
		placeHolder.close();
	}

	/**
	 * Fills the plugin entry of the BasePkg template and writes <agentType>BasePkg.xml into the
	 * deploy folder, which buildSpar stores under spid/<spidVersion>/deploy.
	 */
	private void generateBasePkg() throws Exception
	{
		CAT.debug("Start generating agent basePkg xml");
		InputStream basePkgTemplate = null;
		try 
		{
			basePkgTemplate = getClass().getResourceAsStream(XML_TEMPLATE + "BasePkg.xml");
			BasePkgPackage pkg = (BasePkgPackage) JibxHelper.unmarshal(basePkgTemplate, BasePkgPackage.class);
	
			BasePkgPlugin plugin = pkg.getPlugin();
			plugin.setName(agentType);
			plugin.setPluginName(agentType);
			for(BasePkgProperty property : plugin.getProperties())
			{
				if("Home".equalsIgnoreCase(property.getName()))
				{				
					// Home points two levels up from the deploy folder to the agent folder; for
					// example, type Foo, version 1.0 gives ../../Foo/1.0.
					property.setValue("../../" + agentType + "/" + version);
				}
				else if("XMLfileName".equalsIgnoreCase(property.getName()))
				{
					// Must match the manifest name that generateManifest writes,
					// <agentType>Manifest.xml.
					property.setValue("config/" + agentType + "/" + agentType + "Manifest.xml");
				}
				else if("frequencyProperty".equalsIgnoreCase(property.getName()))
				{
					property.setValue(agentType + "/" + "sample_freq?row=5");
				}
			}
			JibxHelper.marshal(BasePkgPackage.class, pkg, new File(agentDeployDir, agentType + "BasePkg.xml"));
		} 
		finally 
		{
			if(basePkgTemplate != null)
				basePkgTemplate.close();
		}
		CAT.debug("Finish generating agent basePkg xml");
	}
	
	/**
	 * Writes <agentType>ConfigDefs.xml; the template must hold at least one property, since the
	 * first is renamed to the agent type.
	 */
	private void generateConfigDefs() throws Exception
	{
		CAT.debug("Start generating agent configDef xml");
		InputStream configPkgTemplate = null;
		try 
		{
			configPkgTemplate = getClass().getResourceAsStream(XML_TEMPLATE + "ConfigDefs.xml");
			ConfigPackage pkg = (ConfigPackage) JibxHelper.unmarshal(configPkgTemplate, ConfigPackage.class);
			pkg.setFileName(agentType + "ConfigDefs.xml");
			pkg.getProperty(0).setName(agentType);
			JibxHelper.marshal(ConfigPackage.class, pkg, new File(agentConfigDir, agentType + "ConfigDefs.xml"));
			configPkgTemplate.close();
		} 
		finally 
		{
			if(configPkgTemplate != null)
				configPkgTemplate.close();
		}
		CAT.debug("Finish generating agent configDef xml");
	}

	private void generateLogDefs() throws Exception
	{
		CAT.debug("Start generating agent logDefs xml");
		InputStream logPkgTemplate = null;
		try 
		{
			logPkgTemplate = getClass().getResourceAsStream(XML_TEMPLATE + "LogDefs.xml");
			LogPackage pkg = (LogPackage) JibxHelper.unmarshal(logPkgTemplate, LogPackage.class);
			pkg.setFileName(agentType + "LogDefs.xml");
			JibxHelper.marshal(LogPackage.class, pkg, new File(agentConfigDir, agentType + "LogDefs.xml"));
		} 
		finally 
		{
			if(logPkgTemplate != null)
				logPkgTemplate.close();
		}
		CAT.debug("Finish generating agent logDefs xml");
	}

	private void generateManifest() throws Exception
	{
		CAT.debug("Start generating agent Manifest xml");
		InputStream manifestTemplate = null;
		try 
		{
			manifestTemplate = getClass().getResourceAsStream(XML_TEMPLATE + "Manifest.xml");
			ManifestPackage pkg = (ManifestPackage) JibxHelper.unmarshal(manifestTemplate, ManifestPackage.class);
			// The template's file name is kept as a suffix; for example, a template name
			// "Manifest.xml" with type Foo becomes FooManifest.xml.
			pkg.setFilename(agentType + pkg.getFilename());
			
			for(ManifestConnection connection : pkg.getConnections())
			{
				ManifestProperty property = connection.getProperty();
				// MessageFormat replaces any {0} placeholder in each connection property value
				// with the agent type.
				property.setValue(MessageFormat.format(property.getValue(), agentType));
			}
			JibxHelper.marshal(ManifestPackage.class, pkg, new File(agentConfigDir, agentType + "Manifest.xml"));
		} 
		finally 
		{
			if(manifestTemplate != null)
				manifestTemplate.close();
		}
		CAT.debug("Finish generating agent Manifest xml");
	}
	
	private void generateProcedureDefs() throws Exception
	{
		CAT.debug("Start generating cartridge procedureDefs xml");
		InputStream procedPkgTemplate = null;
		try 
		{
			procedPkgTemplate = getClass().getResourceAsStream(XML_TEMPLATE + "ProcedureDefs.xml");
			ProcedurePackage pkg = (ProcedurePackage) JibxHelper.unmarshal(procedPkgTemplate, ProcedurePackage.class);
			pkg.setFileName(agentType + "ProcedureDefs.xml");
			JibxHelper.marshal(ProcedurePackage.class, pkg, new File(agentConfigDir, agentType + "ProcedureDefs.xml"));
		} 
		finally
		{
			if(procedPkgTemplate != null)
				procedPkgTemplate.close();
		}
		CAT.debug("Finish generating cartridge procedureDefs xml");
	}
	
	private void generateMonitoringPolicy() throws Exception
	{
		CAT.debug("Start generating cartridge monitoring policy xml");
		InputStream monitoringPolicyTemplate = null;
		try 
		{
			monitoringPolicyTemplate = getClass().getResourceAsStream(
					XML_TEMPLATE + "monitoring-policy.xml");
			FoglightConfig config = 
				(FoglightConfig) JibxHelper.unmarshal(monitoringPolicyTemplate, FoglightConfig.class);

			// The export timestamp uses local time with millisecond precision and no zone.
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS");
			config.setExportedOn(df.format(new Date()));
			
			Pcm pcm = config.getPcm(0);
			pcm.setAgentType(agentType);
			// Fresh random ids are generated on every build, so two builds of the same agent
			// produce different config and type ids.
			pcm.setConfigId(UUID.randomUUID().toString());
			pcm.setTypeId(UUID.randomUUID().toString());
			// Every field gets the page title "<agentType> Properties"; only fields named cmdLine
			// (any case) also get the main script name.
			for(AspField field : pcm.getAsp().getAspFieldList())
			{
				if("cmdLine".equalsIgnoreCase(field.getName()))
				{
					field.setParamdata(mainScriptName);
				}
				field.getAttributes().setPageTitle(agentType + " Properties");
			}
			JibxHelper.marshal(FoglightConfig.class, config, new File(cartConfigDir, "monitoring-policy.xml"));
		} 
		finally
		{
			if(monitoringPolicyTemplate != null)
				monitoringPolicyTemplate.close();
		}
		CAT.debug("Finish generating cartridge monitoring policy xml");
	}

	/**
	 * Describes the spar as a single installer whose file name and name match what buildSpar and
	 * createInstallerComponent use.
	 */
	private void generateInstaller() throws Exception
	{
		CAT.debug("Start generating agent installer xml");
		Installer installer = new Installer();
		installer.setFilename(agentType + "_" + version + ".spar");
		installer.setName(agentType + "_" + version);
		installer.setType("spid-client-pkg");
		installer.setVersion(spidVersion);
		
		Installers installers = new Installers();
		installers.addInstaller(installer);
		JibxHelper.marshal(Installers.class, installers, new File(agentDir, "installers.xml"));
		CAT.debug("Finish generating agent installer xml");
	}
	
	private void generateTopologyTypes() throws Exception
	{
		CAT.debug("Start generating cartridge topologyTypes xml");

		String resource = XML_TEMPLATE + "topology-types.xml";
		String fileName = cartConfigDir.getAbsolutePath() + "/" + "topology-types.xml";
		writeFilteredResource(resource, fileName);
	}
	
	/**
	 * Copies a class resource line by line into fileName, replacing the agent type token; reading
	 * and writing use the platform default charset and every line ends with the platform line
	 * separator.
	 */
	private void writeFilteredResource(String resource, String fileName) throws Exception
	{
		LineNumberReader reader = null;
		PrintWriter writer = null;
		
		try {
			InputStream typesStream = getClass().getResourceAsStream(resource);

			reader = new LineNumberReader(new InputStreamReader(typesStream));
			writer = new PrintWriter(fileName);
			String line;
			while ((line = reader.readLine()) != null) {
				// replaceAll treats the token as a regular expression, and the @ characters in it
				// carry no special meaning.
				line = line.replaceAll(TOKEN_AGENT_TYPE, agentType);
				writer.println(line);
			}
			writer.flush();
		}
		finally {
			IOUtils.closeQuietly(reader);
			IOUtils.closeQuietly(writer);	
		}
	}
		
	/**
	 * cdt-binding.xml is filtered for the agent type, while topology-adapter.xml is copied byte
	 * for byte from the resources.
	 */
	private void generateCDT() throws Exception
	{
		CAT.debug("Start generating cartridge CDT...");
		
		// create cdt-binding.xml by filtering the template
		
		String resource = XML_TEMPLATE + "cdt-binding.xml";
		String bindingFileName = cartConfigDir.getAbsolutePath() + "/" + "cdt-binding.xml";
		writeFilteredResource(resource, bindingFileName);
		
		// just copy topology-adapter.xml as-is from the template
		
		URL cdtUrl = getClass().getResource(XML_TEMPLATE + "topology-adapter.xml");
		String cdtFileName = cartConfigDir.getAbsolutePath() + "/" + "topology-adapter.xml";
		FileUtils.copyURLToFile(cdtUrl, new File(cdtFileName)); // throws IOException
		
		CAT.debug("Finish generating cartridge CDT.");
	}
	
	/**
	 * Builds the cartridge into cartDir from the files generated earlier; createCartridge must
	 * find all of them in place.
	 */
	private void buildCart() throws IOException, CartridgeException
	{
		CAT.debug("Start building cartridge");
		CartridgeBuilder builder = new CartridgeBuilder(cartDir);
		Cartridge cartridge = createCartridge();
		
		if(cartridge != null)
		{
			// The cartridge is marked final before it is added to the builder.
			cartridge.setFinalFlag(true);
			builder.addCartridge(cartridge);
		}
		
		builder.build();
		CAT.debug("Finish building cartridge");
	}
	
	/**
	 * The cartridge takes cartName and version as its identity and holds four components in a
	 * fixed order: topology types, CDT, monitoring policy, installers.
	 */
	private Cartridge createCartridge()
	{
		Cartridge cartridge = new Cartridge(new Identity(cartName, version, "FMS"));
		
		Component component = createTopologyComponent();
		cartridge.getComponentList().add(component);
		
		component = createCDTComponent();
		cartridge.getComponentList().add(component);
		
		component = createMPComponent();
		cartridge.getComponentList().add(component);
		
		component = createInstallerComponent();
		cartridge.getComponentList().add(component);

		return cartridge;
	}

	/**
	 * installers.xml is the deployment item; the spar is added only as a further item, and both
	 * paths point into agentDir.
	 */
	private Component createInstallerComponent()
	{
		Component component = new Component(new Identity("Installers", version, "FMS"), "Installers");
		CartFile cartFile = new CartFile("installers.xml", 
				agentDir.getAbsolutePath() + "/" + "installers.xml");
		component.getItems().add(cartFile);
		component.setDeploymentItem(cartFile);
		
		String sparFileName = agentType + "_" + version + ".spar";
		cartFile = new CartFile(sparFileName, 
				agentDir.getAbsolutePath() + "/" + sparFileName);
		component.getItems().add(cartFile);
		
		return component;
	}
	
	/**
	 * cdt-binding.xml is the deployment item and topology-adapter.xml is carried alongside it.
	 */
	private Component createCDTComponent()
	{
		Component component = new Component(new Identity("CDT", version, "FMS"), "CDT");
		CartFile cartFile = new CartFile("cdt-binding.xml", 
				cartConfigDir.getAbsolutePath() + "/" + "cdt-binding.xml");
		
		component.getItems().add(cartFile);
		component.setDeploymentItem(cartFile);

		CartFile cdtFile = new CartFile("topology-adapter.xml", 
				cartConfigDir.getAbsolutePath() + "/" + "topology-adapter.xml");
		component.getItems().add(cdtFile);
		return component;
	}

	/**
	 * Uses the filtered topology-types.xml that generateTopologyTypes wrote into cartConfigDir.
	 */
	private Component createTopologyComponent()
	{
		Component component = new Component(new Identity("TopologyTypes", version, "FMS"), "Topology Types");
		CartFile cartFile = new CartFile("topology-types.xml", 
				cartConfigDir.getAbsolutePath() + "/" + "topology-types.xml");

		component.getItems().add(cartFile);		
		component.setDeploymentItem(cartFile);

		return component;
	}

	/**
	 * Uses the monitoring-policy.xml that generateMonitoringPolicy wrote into cartConfigDir.
	 */
	private Component createMPComponent()
	{
		Component component = new Component(new Identity("MonitoringPolicy", version, "FMS"), "Monitoring Policy");
		CartFile cartFile = new CartFile("monitoring-policy.xml", 
				cartConfigDir.getAbsolutePath() + "/" + "monitoring-policy.xml");
		component.getItems().add(cartFile);		
		component.setDeploymentItem(cartFile);

		return component;
	}
}
