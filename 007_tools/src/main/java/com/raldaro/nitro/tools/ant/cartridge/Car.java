/*
 * Ant task that packs the declared cartridges, with their components and items, plus the entries
 * of other .car files named by nested filesets and filelists, into one cartridge archive, and
 * optionally a second localization archive. Each archive is written through a
 * CartridgeOutputStream into a temp file in the target directory. CartridgeUtil.reorderCarManifest
 * then writes the final file from that temp file and the stream's manifest. loadCarFile copies
 * entries of existing archives into the stream. In dev mode cartridges become non-final and the
 * localization archive is skipped; after building, the task drives a command line tool to set a
 * server property, optionally uninstall matching cartridges, and install the new archive.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.common.log.ConsoleLogTarget;
import com.raldaro.common.log.LogManager;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeException;
import com.raldaro.nitro.service.cartridge.api.CartridgeOutputStream;
import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.Item;
import com.raldaro.nitro.service.cartridge.api.ItemPath;
import com.raldaro.nitro.service.cartridge.api.Manifest;
import com.raldaro.nitro.tools.cmdline.CommandLineTool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.lang.ArrayUtils;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.FileList;
import org.apache.tools.ant.types.FileSet;

/**
 * Ant fills this configuration through the setters and add methods before it calls execute, and
 * both archive builds read the same fields.
 */
public class Car extends Task 
{
	
	/**
	 * Name of the output archive inside destDir. When null or empty, execute derives it from the
	 * first nested cartridge or, if there is none, from the first listed .car file.
	 */
	private String filename;
	
	/**
	 * Required: execute throws BuildException when it is still null.
	 */
	protected String destDir;
	/**
	 * Target directory of the localization archive. Null or empty falls back to destDir; a missing
	 * directory is created with mkdirs.
	 */
	private String localizationDir = null;
	
	/**
	 * Only read to log a message per cartridge; it does not change the archive.
	 */
	protected String hashcodeAlgorithm = null;
	/**
	 * Final flag given to each cartridge that did not set its own.
	 */
	protected boolean finalFlag = true;
	/**
	 * Type given to each cartridge that has no type of its own.
	 */
	protected String type = null;

	/**
	 * When true and the target file already exists, its entries are copied into the new archive
	 * before any declared cartridge.
	 */
	protected boolean append = false;
	/**
	 * Defaults to true; execute forces it to false in dev mode.
	 */
	private boolean buildLocalizeCar = true;
	
	/**
	 * Expanded by listCarFiles. The listed archives are merged after the declared cartridges, in
	 * both builds.
	 */
	protected Vector<FileSet> filesets = new Vector<FileSet>();
	protected Vector<FileList> filelists = new Vector<FileList>();
	protected Vector<CartridgeAnt> cartridgeList = new Vector<CartridgeAnt>();
	
	/**
	 * Set by execute to the main archive, then overwritten by buildDefaultLocalizationCartridge
	 * with the localization archive's path.
	 */
	private File destFile;
	
	/**
	 * Used by installCartridge. In dev mode the localization build is skipped, so this still names
	 * the main archive.
	 */
	protected File getDestFile() {
		return destFile;
	}
	
	// Dev Mode: non-final cartridges, no localization cartridge, deployment to the server
	private boolean devMode = false;
	
	public boolean isDevMode() {
		return devMode;
	}
	public void setDevMode(boolean devMode) {
		this.devMode = devMode;
	}
	
	/* (non-Javadoc)
	 * @see org.apache.tools.ant.Task#execute()
	 */
	public void execute() 
	{
		// These overrides run first, so the build loop below already sees non-final cartridges and
		// the localization build is never reached.
		if (devMode)
		{
			// in Dev Mode, no need for localization cartridge
			buildLocalizeCar = false;
			
			// in Dev Mode, marking cartridge/components as Dynamic
			for (CartridgeAnt car : cartridgeList) {
				car.setFinal(false);
			}
		}

		// restart the console log target
		LogManager logManager = LogManager.getInstance();
		// Looks up the target registered as CONSOLE and reopens it. An IOException aborts with
		// IllegalStateException before any file is written.
		ConsoleLogTarget consoleLT = (ConsoleLogTarget)logManager.getLogTarget("CONSOLE");
		try {
			consoleLT.close();
			consoleLT.open();
		} catch (IOException e) {
			log("Unable to properly shutdown Catalyst logging.", Project.MSG_ERR);
			throw new IllegalStateException(e);
		}

		// Checked before any path is built, because every output location below is resolved
		// against destDir.
		if(destDir == null)
		{
			log("destdir not defined for <car>.", Project.MSG_ERR);
			throw new BuildException("No destdir defined for <car>.");
		}

		// construct a list of the file list and the file sets.
		final List<File> carFileList = listCarFiles();
		
		try 
		{
			File dest = new File(destDir);
			// Naming precedence is the explicit file attribute, then the first nested cartridge,
			// then the first listed archive. For example, with no file set and one nested
			// cartridge, the name comes from that cartridge's name and version.
			if((this.filename == null) || (this.filename.equals("")))
			{
				if(cartridgeList.size() > 0)
				{
					log("car filename defined by first declared cartridge.", Project.MSG_DEBUG);
					CartridgeAnt rootCartridgeAnt = cartridgeList.get(0);
					// This Cartridge is built from name and version only, just to ask
					// getProperFilename for the archive name; it is not written.
					final Cartridge rootCartridge = new Cartridge(new Identity(rootCartridgeAnt.getName(), rootCartridgeAnt.getVersion()));
					
					destFile = new File(dest, rootCartridge.getProperFilename());
				}
				else if(carFileList.size() > 0)
				{
					log("car filename defined by first cartridge in first .car file listed.", Project.MSG_DEBUG);
					File carFile = carFileList.get(0);
					Manifest manifest = Manifest.loadManifestFromCar(carFile);
					// Reads the manifest of that archive without copying anything yet; the name
					// comes from its cartridge list.
					destFile = new File(dest, manifest.getCartridgeList().getProperFilename());
				}
				else
				{
					log("No cartridges declared to build or append.", Project.MSG_ERR);
					throw new BuildException("No cartridges declared to build or append.");
				}
			}
			else
			{
				destFile = new File(dest, this.filename);
			}
			
			File tempDestFile = null;
			try {
				// The temp file sits in the same directory as the target, named from the target
				// name with a .tmp suffix.
				tempDestFile = File.createTempFile(destFile.getName(), ".tmp", dest);
			} catch(IOException e) {
				final String msg = String.format("Error creating temp file: prefix = [%s], suffix = [%s], in [%s]", destFile.getName(), ".tmp", dest.getPath());
				throw new CartridgeException(msg, e);
			}
			
			log("creating cartridge archive: " + destFile.getAbsolutePath() + " temp file: " + tempDestFile.getAbsolutePath(), Project.MSG_INFO);

			FileOutputStream fos = null;

			fos = new FileOutputStream(tempDestFile);

			// Every entry is written through cos, which also builds the manifest later read back
			// by getManifest.
			CartridgeOutputStream cos = new CartridgeOutputStream(fos);

			// add files specified in cartridge tags
			
			if(destFile.exists() && append)
			{
				// Existing contents go in before the declared cartridges and the listed archives.
				log("appending existing cartridge: " + destFile.getAbsolutePath());
				loadCarFile(destFile, cos);
			}

			for (CartridgeAnt cartridgeAnt : cartridgeList)
			{
				Cartridge cartridge = cartridgeAnt.createCartridge();
				
				log("adding Cartridge: " + cartridge.getIdentity().getIdentfingName(), Project.MSG_INFO);
				
				if (hashcodeAlgorithm != null)
				{
					log("Hashcodes fore cartridges are not supported (" + hashcodeAlgorithm + ")", Project.MSG_INFO);
				}
				
				// The task-level type fills in only where the nested cartridge has none. Type set
				// on the task and none on the cartridge gives the task's type; a cartridge's own
				// type is kept.
				if ((type != null) && (cartridgeAnt.getType() == null))
				{
					log("setting type: " + type + " on cartridge", Project.MSG_INFO);
					cartridge.setType(type);
				}
				// The task's final flag applies only when the cartridge element did not set one
				// itself.
				if(!cartridgeAnt.isFinalFlagSet())
				{
					log("setting final flag: " + this.finalFlag + " on cartridge.", Project.MSG_INFO);
					cartridge.setFinalFlag(finalFlag);
				}

				// The stream returns the cartridge to use from here on, and components are bound
				// to that returned instance.
				cartridge = cos.addCartridge(cartridge);
				for (ComponentAnt componentAnt : cartridgeAnt.listComponents())
				{
					componentAnt.setCartridge(cartridge);
					Component component = componentAnt.createComponent();
					
					log("adding Component: " + component.getIdentity().getIdentfingName(), Project.MSG_INFO);
					
					for (Item item : componentAnt.listItems())
					{
						// Items inherit the cartridge's final flag, so in dev mode every item is
						// written as non-final.
						item.setFinalFlag(cartridge.isFinalFlag());
						
						log("adding Item: " + item.getName(), Project.MSG_INFO);
						log(" item class: " + item.getClass().getName(), Project.MSG_DEBUG);
						log("     source: " + item.getSource(), Project.MSG_DEBUG);
						log("       hash: " + item.getHash(), Project.MSG_DEBUG);
						log("       size: " + item.getSize(), Project.MSG_DEBUG);
						
						// Data is copied only when the stream accepted the entry. A directory gets
						// an entry with no data, and closeEntry runs in both cases.
						boolean zipEntryAdded = cos.putNextEntry(cartridge, component, item);
						if(zipEntryAdded)
						{
							if (!item.isDirectory())
							{
								InputStream is = item.inputStreamSource();
								try {
									CartridgeUtil.saveStream(is, cos);
								}
								finally {
									// The source stream is closed even when the copy throws.
									is.close();
								}
							}
							cos.closeEntry();
						}
							
					}
				}
			}
			
			// Listed archives are merged only after all declared cartridges.
			for (File carFile : carFileList)
			{
				log("appending: " + carFile.getAbsolutePath());
				loadCarFile(carFile, cos);
			}
			
			// The stream is closed before its manifest is read and before the temp file is
			// reordered.
			cos.close();
			
			Manifest manifest = cos.getManifest();
			
			// The old target is removed before reordering writes a new one; a failed delete aborts
			// the build.
			if(destFile.exists() && !destFile.delete())
			{
				log("Cannot remove " + destFile + " to create new car file", Project.MSG_ERR);
				throw new BuildException("Cannot remove " + destFile + " to create new car file.");
			}

			// Writes destFile from the temp archive and the manifest. After that the temp file is
			// only leftover, so failing to delete it is logged, not fatal.
			CartridgeUtil.reorderCarManifest(manifest, tempDestFile, destFile);
			if(!tempDestFile.delete())
			{
				log("Cannot remove temporary file " + tempDestFile, Project.MSG_INFO);
			}

		} 
		catch (CartridgeException ce) 
		{
			log("Error constructing Cartridge: " + ce.getMessage(), Project.MSG_ERR);
			// Each checked failure is logged and rethrown as BuildException, so Ant stops the
			// build and the localization and deploy steps never run.
			throw new BuildException("Error constructing Cartridge: " + ce.getMessage(), ce);
		}
		catch (FileNotFoundException fnfe)
		{
			log("File Not Found constructing Cartridge: " + fnfe.getMessage(), Project.MSG_ERR);
			throw new BuildException("File Not Found constructing Cartridge: " + fnfe.getMessage(), fnfe);
		}
		catch (IOException ioe)
		{
			log("IO Exception constructing Cartridge: " + ioe.getMessage(), Project.MSG_ERR);
			throw new BuildException("IO Exception constructing Cartridge: " + ioe.getMessage(), ioe);
		}
		
		log("Cartridge Archive Creation Successful", Project.MSG_INFO);
		
		// Build the localization cartridge from the available resources.
		if(buildLocalizeCar)
			buildDefaultLocalizationCartridge();
		
		// Deployment runs only after both archives are built, and the server property is set
		// before the install.
		if (isDevMode())
		{
			enableServerDevMode();
			install();
		}
		
	}

	/**
	 * Same flow as execute, with these differences: the localizationDir target, names from
	 * getLocalizationFilename(null), only components that have localization, and the result is
	 * kept only if at least one such component was added.
	 */
	private void buildDefaultLocalizationCartridge()
	{

		// construct a list of the file list and the file sets.
		final List<File> carFileList = listCarFiles();
		
		try 
		{
			File dest;
			// Null or empty falls back to destDir, which execute has already checked for null.
			if((this.localizationDir == null) || (this.localizationDir.equals("")))
			{
				dest = new File(destDir);
			}
			else
			{
				dest = new File(localizationDir);
				if(!dest.exists())
				{
					if(!dest.mkdirs())
					{
						// The CartridgeException is caught below and turned into a BuildException.
						throw new CartridgeException(String.format("Error creating path to localizatoin dir:" + dest.getAbsolutePath()));
					}
				}
			}
			
			if(cartridgeList.size() > 0)
			{
				log("car filename defined by first declared cartridge.", Project.MSG_DEBUG);
				CartridgeAnt rootCartridgeAnt = cartridgeList.get(0);
				final Cartridge rootCartridge = new Cartridge(new Identity(rootCartridgeAnt.getName(), rootCartridgeAnt.getVersion()));
				
				// This overwrites the destFile field, so getDestFile now names the localization
				// archive.
				destFile = new File(dest, rootCartridge.getLocalizationFilename(null));
			}
			else if(carFileList.size() > 0)
			{
				log("car filename defined by first cartridge in first .car file listed.", Project.MSG_DEBUG);
				File carFile = carFileList.get(0);
				Manifest manifest = Manifest.loadManifestFromCar(carFile);
				destFile = new File(dest, manifest.getCartridgeList().getLocalizationFilename(null));
			}
			else
			{
				log("No cartridges declared to build or append.", Project.MSG_ERR);
				throw new BuildException("No cartridges declared to build or append.");
			}
			
			File tempDestFile = null;
			try {
				tempDestFile = File.createTempFile(destFile.getName(), ".tmp", dest);
			} catch(IOException e) {
				final String msg = String.format("Error creating temp file: prefix = [%s], suffix = [%s], in [%s]", destFile.getName(), ".tmp", dest.getPath());
				throw new CartridgeException(msg, e);
			}
			
			log("creating localization cartridge archive: " + destFile.getAbsolutePath() + " temp file: " + tempDestFile.getAbsolutePath(), Project.MSG_INFO);

			FileOutputStream fos = null;

			fos = new FileOutputStream(tempDestFile);

			CartridgeOutputStream cos = new CartridgeOutputStream(fos);

			// add files specified in cartridge tags
			
			if(destFile.exists() && append)
			{
				// With append, the existing localization archive's entries are copied first.
				log("appending existing cartridge: " + destFile.getAbsolutePath());
				loadCarFile(destFile, cos);
			}

			// Decides at the end whether the temp archive becomes the target or is deleted.
			boolean localizationComponentsAdded = false;
			for (CartridgeAnt cartridgeAnt : cartridgeList)
			{
				Cartridge cartridge = cartridgeAnt.createLocalizationCartidge(null);
				
				log("adding Localization Cartridge: " + cartridge.getIdentity().getIdentfingName(), Project.MSG_INFO);

				if ((type != null) && (cartridgeAnt.getType() == null))
				{
					log("setting type: " + type + " on cartridge", Project.MSG_INFO);
					cartridge.setType(type);
				}
				if(!cartridgeAnt.isFinalFlagSet())
				{
					log("setting final flag: " + this.finalFlag + " on cartridge.", Project.MSG_INFO);
					cartridge.setFinalFlag(finalFlag);
				}

				// A localization cartridge is added for every declared cartridge, even one with no
				// localized component; the flag below still decides whether the archive is kept.
				cartridge = cos.addCartridge(cartridge);
				for (ComponentAnt componentAnt : cartridgeAnt.listComponents())
				{
					// Components without localization add nothing to this archive.
					if(!componentAnt.hasLocalization()) continue;
					
					// There exists at least one component with localization.
					localizationComponentsAdded = true;
						
					Component component = componentAnt.createLocalizationComponent(null);
					
					log("adding Localization Component: " + component.getIdentity().getIdentfingName(), Project.MSG_INFO);
					
					// Items come from the created localization component, not from
					// componentAnt.listItems as in execute.
					for (Item item : component.getItems())
					{
						item.setFinalFlag(cartridge.isFinalFlag());
						
						log("adding Item: " + item.getName(), Project.MSG_INFO);
						log(" item class: " + item.getClass().getName(), Project.MSG_DEBUG);
						log("     source: " + item.getSource(), Project.MSG_DEBUG);
						log("       hash: " + item.getHash(), Project.MSG_DEBUG);
						log("       size: " + item.getSize(), Project.MSG_DEBUG);
						
						boolean zipEntryAdded = cos.putNextEntry(cartridge, component, item);
						if(zipEntryAdded)
						{
							if (!item.isDirectory())
							{
								InputStream is = item.inputStreamSource();
								try {
									CartridgeUtil.saveStream(is, cos);
								}
								finally {
									is.close();
								}
							}
							cos.closeEntry();
						}
							
					}
					// Runs only after every item of this component has been copied into the
					// stream.
					componentAnt.cleanUpTemperaryFiles();
				}
			}
			
			cos.close();
			
			// With no localized component anywhere, no target is written and any existing target
			// file is left untouched.
			if (localizationComponentsAdded)
			{
				Manifest manifest = cos.getManifest();
				
				if(destFile.exists() && !destFile.delete())
				{
					log("Cannot remove " + destFile + " to create new car file", Project.MSG_ERR);
					throw new BuildException("Cannot remove " + destFile + " to create new car file.");
				}
	
				CartridgeUtil.reorderCarManifest(manifest, tempDestFile, destFile);
				if(!tempDestFile.delete())
				{
					log("Cannot remove temporary file " + tempDestFile, Project.MSG_INFO);
				}
				
				log("Localization Cartridge Archive Creation Successful", Project.MSG_INFO);
			}
			else {
				
				log("No localization components were added to the Cartridge. No localization cartridge has been created.", Project.MSG_INFO);
				// The temp archive is discarded; a failed delete only produces a warning.
				if(!tempDestFile.delete())
				{
					log("Unable to delete temporary localization cartridge: " + tempDestFile.getAbsolutePath(), Project.MSG_WARN);
				}
			}
		} 
		catch (CartridgeException ce) 
		{
			log("Error constructing Localization Cartridge: " + ce.getMessage(), Project.MSG_ERR);
			throw new BuildException("Error constructing Localization Cartridge: " + ce.getMessage(), ce);
		}
		catch (FileNotFoundException fnfe)
		{
			log("File Not Found constructing Localization Cartridge: " + fnfe.getMessage(), Project.MSG_ERR);
			throw new BuildException("File Not Found constructing Localization Cartridge: " + fnfe.getMessage(), fnfe);
		}
		catch (IOException ioe)
		{
			log("IO Exception constructing Localization Cartridge: " + ioe.getMessage(), Project.MSG_ERR);
			throw new BuildException("IO Exception constructing Localization Cartridge: " + ioe.getMessage(), ioe);
		}
		
	}
	
	/**
	 * Reads the source manifest first, then walks the zip entries in order. Each entry whose path
	 * the manifest maps to an item is re-added under that cartridge, component and item; entries
	 * the manifest does not map are not copied.
	 */
	private void loadCarFile(File sourceFile, CartridgeOutputStream cos)
			throws IOException, CartridgeException
	{
		Manifest manifest = Manifest.loadManifestFromCar(sourceFile);
		
		FileInputStream fis = new FileInputStream(sourceFile);
		ZipInputStream zis = new ZipInputStream(fis);
		
		for (ZipEntry zipEntry = zis.getNextEntry(); zipEntry != null; zipEntry = zis.getNextEntry())
		{
			String entryName = zipEntry.getName();
			// The entry name is wrapped in a File only so it can be matched against the manifest.
			File entryFile = new File(entryName);
			
			ItemPath itemPath = manifest.findItemFromPath(entryFile);
			if(itemPath != null)
			{
				boolean entryAdded = cos
						.putNextEntry(itemPath.getCartridge(),
								itemPath.getComponent(),
								itemPath.getItem());
				if(entryAdded)
				{
					// zis is positioned at the current entry's data, so this copies just that
					// entry.
					CartridgeUtil.saveStream(zis, cos);
					log("appended cartridge: " + itemPath.getCartridge().getIdentity().getIdentfingName() + 
								" component: " + itemPath.getComponent().getIdentity().getIdentfingName() + 
								" item: " + itemPath.getItem().getName(), Project.MSG_DEBUG);
				}
				else
				{
					// A false return from putNextEntry is reported as a duplicate and the entry's
					// data is not copied.
					log("skipped duplicate cartridge: " + itemPath.getCartridge().getIdentity().getIdentfingName() + 
								" component: " + itemPath.getComponent().getIdentity().getIdentfingName() + 
								" item: " + itemPath.getItem().getName(), Project.MSG_DEBUG);
				}
			}			
		}
		// Closing the zip stream also closes the underlying FileInputStream.
		zis.close();
	}

	/**
	 * Ant calls these add methods once per nested element, in declaration order. That order
	 * decides which cartridge or archive names the output.
	 */
	public void addFileset(FileSet fileset)
	{
		filesets.add(fileset);
	}
	
	public void addFileList(FileList filelist)
	{
		filelists.add(filelist);
	}
	
	public void addCartridge(CartridgeAnt cartridge)
	{
		cartridgeList.add(cartridge);
	}

	public void setDestDir(String destDir) 
	{
		this.destDir = destDir;
	}
	public String getDestDir()
	{
		return this.destDir;
	}
	
	public void setFile(String file) 
	{
		this.filename = file;
	}
	public String getFile() 
	{
		return this.filename;
	}
		
	
	public void setLocalizationDir(String dir) 
	{
		this.localizationDir = dir;
	}
	public String getLocalizationDir() 
	{
		return this.localizationDir;
	}
	
	@Deprecated
	public void setHashcodeAlgorithm(String hashcodealgorithm)
	{
		this.hashcodeAlgorithm = null;
	}
	@Deprecated
	public String getHashcodeAlgorithm()
	{
		return this.hashcodeAlgorithm;
	}
	
	
	/**
	 * Default is true; dev mode later clears the flag on each nested cartridge.
	 */
	public void setFinal(boolean finalFlag)
	{
		this.finalFlag = finalFlag;
	}
	public boolean isFinal()
	{
		return this.finalFlag;
	}
	
	
	public String getType()
	{
		return type;
	}
	public void setType(String type)
	{
		this.type = type;
	}
	
	
	public void setAppend(boolean append)
	{
		this.append = append;
	}
	public boolean isAppend()
	{
		return append;
	}
	
	
	/**
	 * Dev mode overrides this to false regardless of the value set here.
	 */
	public void setBuildLocalizableCar(boolean buildLocalizeCar)
	{
		this.buildLocalizeCar = buildLocalizeCar;
	}
	public boolean isBuildLocalizableCar()
	{
		return this.buildLocalizeCar;
	}

	/**
	 * Methord retreives the list of all car files declared using as a list of {@link FileList}'s or {@link FileSet}'s 
	 * @return a {@link List} of all car files.
	 */
	public List<File> listCarFiles()
	{
		// Fileset matches come first, then filelist entries. Each name is resolved against its
		// base directory, duplicates are kept, and both builds call this separately.
		Vector<File> files = new Vector<File>();
		for (FileSet fileset : filesets)
		{
			// The scanner returns only existing files that match the fileset's patterns, while a
			// filelist's names are taken as given.
			String[] fileArray = fileset.getDirectoryScanner(getProject()).getIncludedFiles();
			
			File baseDir = fileset.getDir(getProject());
			
			for (String fileString : fileArray)
			{
				File file = new File(baseDir, fileString);
				files.add(file);
			}
		}
		
		for (FileList filelist : filelists)
		{
			String[] fileArray = filelist.getFiles(getProject());
			
			File baseDir = filelist.getDir(getProject());
			
			for (String fileString : fileArray)
			{
				File file = new File(baseDir, fileString);
				files.add(file);
			}
		}
		return files;
	}

	/***
	 * Support for automated deployment to a remote host
	 ***/
	private String fmsHost;
	/**
	 * May be set to null; fglcmd then substitutes the same default port the constructor uses.
	 */
	private Integer fmsPort;
	private String fmsUser;
	private String fmsPassword;
	private boolean forceRedeploy;

	/**
	 * Connection defaults for deployment; fglcmd applies the same defaults when a setter stores
	 * null.
	 */
	public Car() {
		fmsHost = "localhost";
		fmsPort = 8080;
		fmsUser = "foglight";
		fmsPassword = "foglight";
		forceRedeploy = true;
	}
	
	public void setFmsHost(final String fmsHost) { this.fmsHost = fmsHost; }
	public void setFmsPort(final Integer fmsPort) { this.fmsPort = fmsPort; }
	public void setFmsUser(final String fmsUser) { this.fmsUser = fmsUser; }
	public void setFmsPassword(final String fmsPassword) { this.fmsPassword = fmsPassword; }
	public void setForceRedeploy(final boolean force) { this.forceRedeploy = force; }

	/**
	 * With forceRedeploy, each declared cartridge is uninstalled first, matched by name and
	 * version, and the new archive is installed afterwards.
	 */
	private void install() {
		if (forceRedeploy) {
			uninstallCartridge();
		}
		installCartridge();
	}
	
	/**
	 * Runs a script on the server that sets a system property. An error message is passed, so a
	 * failure aborts the build.
	 */
	private void enableServerDevMode() {
		final String [] cmd = new String [] {"-cmd", "script:run", "-e",
				"System.setProperty('foglight.devmode.enabled','true');"
		};
		fglcmd(cmd, "Foglight server is set to cartridge development mode (-Dfoglight.devmode.enabled=true)", "failed to set server dev mode");
	}
	
	private void installCartridge() {
		try {
			// Resolved through getDestFile, which in dev mode still holds the main archive because
			// the localization build is skipped.
			final String carfile = getDestFile().getCanonicalPath();
			// The canonical path is passed as a single argument, so a path containing a space
			// stays whole.
			final String[] cmd = new String[] {"-cmd", "cartridge:install", "-f", carfile};
			fglcmd(cmd, "Cartridge content is successfully deployed", "can not deploy cartridge");
		} catch (IOException e) {
			log("failed to build cartridge: " + e.toString(), Project.MSG_ERR);
			throw new BuildException("failed to build cartridge: " + e.toString(), e);
		}
	}
	
	/**
	 * Parses the text output of cartridge:list. For example, with name Foo, version 1.0 and output
	 * containing "Name: Foo\nVersion: 1.0", the substring starts right after "Name: Foo" (6 + 3
	 * characters in), "Version: 1.0" is found at index 1, and the cartridge is disabled and then
	 * uninstalled.
	 */
	private void uninstallCartridge(String name, String ver) {
		String[] cmd = "-cmd cartridge:list".split(" ");
		String result = fglcmd(cmd, "", null);
		int nIdx = result.indexOf("Name: " + name);
		// 6 is the length of "Name: ", so the substring below starts right after the matched name.
		if (nIdx > 0) {
			result = result.substring(nIdx + name.length() + 6);
			int vIdx = result.indexOf("Version: " + ver);
			// The version must start within the first few characters after the name, so it belongs
			// to the same listing entry rather than to a later cartridge.
			if ((vIdx > 0) && (vIdx < 6)) {
				// The cartridge is disabled before it is uninstalled. Both calls pass a null error
				// message, so their failures do not stop the build.
				cmd = ("-cmd cartridge:disable -n " + name + " -v " + ver).split(" ");
				fglcmd(cmd, "Previous version of " + name + " cartridge is disabled", null);
				cmd = ("-cmd cartridge:uninstall -n " + name + " -v " + ver).split(" ");
				fglcmd(cmd, "Cartridge " + name + " is uninstalled", null);
			}
		}
	}
	
	/**
	 * Covers declared cartridges only; archives merged from filesets or filelists are not
	 * uninstalled.
	 */
	private void uninstallCartridge() {
		for (CartridgeAnt car : cartridgeList) {
			uninstallCartridge(car.getName(), car.getVersion().toString());
		}
	}
	
	/**
	 * Prefixes the connection arguments, runs CommandLineTool with its output captured in a
	 * buffer, and returns that output. With a null errMsg, both an exception and a non-zero result
	 * are ignored.
	 */
	private String fglcmd(String[] cmd, String successMsg, String errMsg) {
		final String[] boilerplate = new String[] {
            "-srv", (null != fmsHost  ? fmsHost  : "localhost"),
            "-port",(null != fmsPort  ? fmsPort.toString()  : "8080"),
			"-usr", (null != fmsUser  ? fmsUser  : "foglight"),
			"-pwd", (null != fmsPassword ? fmsPassword : "foglight")
		};
		// The connection arguments come first, which puts the password value at index 7.
		cmd = (String[]) ArrayUtils.addAll(boilerplate, cmd);
		final ByteArrayOutputStream buf = new ByteArrayOutputStream();
		final CommandLineTool fglcmd = new CommandLineTool(new PrintStream(buf));
		int r = 0;
		try {
			// keep the password out of the log
			final String[] logCmd = cmd.clone();
			// Index 7 follows "-srv", host, "-port", port, "-usr", user and "-pwd" in the
			// boilerplate, so only the logged copy is masked.
			logCmd[7] = "****";
			log("command: " + Arrays.asList(logCmd), Project.MSG_VERBOSE);
			r = fglcmd.invoke(cmd);
		} catch (Exception e) {
			if (null != errMsg) {
				log(errMsg + ": " + e.toString(), Project.MSG_ERR);
				throw new BuildException(errMsg + ": " + e.toString(), e);
			}
		}
		// r stays 0 when invoke threw and errMsg was null, so that case also logs the success
		// message.
		if (0 == r) {
			log(buf.toString(), Project.MSG_VERBOSE);
			log(successMsg, Project.MSG_INFO);
		} else if (null != errMsg) {
			log(buf.toString(), Project.MSG_ERR);
			log(errMsg, Project.MSG_ERR);
			throw new BuildException(errMsg);
		}
		// uninstallCartridge parses this returned text; the other callers ignore it.
		return buf.toString();
	}
}
