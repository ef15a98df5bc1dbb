/*
 * Deploys WCF task jars from cartridge components. For cartridges that need pre-5.5 class loading,
 * it writes a JBoss service descriptor into a temporary directory and passes it to the JBoss main
 * deployer; otherwise it defers to the jar handler base. startService builds a main deployer proxy
 * from the injected object name, prepares a temp directory under the server directory, and
 * publishes this service's name statically; stopService deletes that directory. The DeploymentInfo
 * returned by the main deployer becomes the handler data, and undeploy uses it to choose between
 * the main deployer path and the base path.
 */
package com.raldaro.nitro.service.cartridge.deployment;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.CartridgeDeploymentException;
import com.raldaro.nitro.service.cartridge.api.CartridgeException;
import com.raldaro.nitro.service.cartridge.api.CartridgeUtil;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.Deployment;
import com.raldaro.nitro.util.ServerHome;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.text.MessageFormat;
import java.util.concurrent.atomic.AtomicLong;

import javax.management.ObjectName;

import org.jboss.deployment.DeploymentException;
import org.jboss.deployment.DeploymentInfo;
import org.jboss.deployment.MainDeployerMBean;
import org.jboss.mx.util.MBeanProxyExt;

public class WcfTaskDeploymentHandler extends JarDeploymentHandler implements WcfTaskDeploymentHandlerMBean {
	private static final LogCategory CAT = LogCategory.getInstance( WcfTaskDeploymentHandler.class );
	
	private AtomicLong mNotificationSeq = new AtomicLong(0);
	
	/**
	 * Assigned on every start, so with several started instances the last one wins.
	 */
	private static ObjectName sSingletonObjectName;
	public static ObjectName getSingletonObjectName() {
		return sSingletonObjectName;
	}

	protected MainDeployerMBean mMainDeployer;
	private ObjectName mMainDeployerName;
	
	private File mTempDir;
	
	private static final String TMP_DIR_NAME = "tmp/wcftasks";
	
	@Override
	public String getType() {
		return( "WCF Task Jar" );
	}

	@Override
	protected void startService() throws Exception {
		
		try {
			// A failure here is only logged and leaves mMainDeployer null. Deploy then logs and
			// returns null without deploying, and undeploy skips the main deployer.
			mMainDeployer = (MainDeployerMBean) MBeanProxyExt.create( MainDeployerMBean.class,mMainDeployerName );
		} catch( Exception e ){
			// log only if not available
			CAT.log( "jbossMainDeployerNotReady", e );
		}
		
		mTempDir = new File( ServerHome.getServerDir(), TMP_DIR_NAME );
		if( !mTempDir.exists() ) {
			mTempDir.mkdirs();
		}
		// The result of mkdirs is not checked. This test catches both a failed creation and an
		// existing plain file, but it only logs.
		if( !mTempDir.isDirectory() ) {
			CAT.log( "cannotCreateTempDir", mTempDir.getAbsolutePath() );
		}
		super.startService();
		// Set only after super.startService returns normally, so a failed start leaves the
		// previous value.
		sSingletonObjectName = getServiceName();
	}

	@Override
	protected void stopService() throws Exception {
		CartridgeUtil.deleteDirectory( mTempDir );
		super.stopService();
	}

	@Override
	protected Object deploy( Cartridge cartridge, Component component, File componentDir, Deployment deployment ) throws CartridgeDeploymentException {
		// Cartridges needing pre-5.5 classloading are deployed through the JBoss main deployer
		if( getCartridgeHandler().classloadingPre55Compatible( cartridge ) ) {
			try {
				if( mMainDeployer != null ) {
					URL url = component.getDeployFileURL(componentDir);
					// The descriptor's codebase is the directory of the deploy file and its
					// archive is the file name, so the jar is loaded into the loader repository
					// named in the template.
					mMainDeployer.deploy( createDeployDescriptor( cartridge, component, new File( url.getFile() )).toURL() );
					File deployDescriptor = getDeployerDescriptorFile( cartridge, component );
					// Looked up by the same descriptor URL that was just deployed, and returned as
					// handler data so undeploy can recognise this path.
					return( mMainDeployer.getDeployment( deployDescriptor.toURL() ) );
				}
				else {
					CAT.log( "cannotDeployMainDeployerNotReady", new Object[]{ cartridge, component } );
					// A null result later sends undeploy to super.undeploy with null handler data.
					return( null );
				}
			}
			catch( DeploymentException de ){
				throw new CartridgeDeploymentException( de.toString(), de );
			}
			catch( IOException ioe ) {
				throw new CartridgeDeploymentException( ioe.toString(), ioe );
			}
			catch( CartridgeException ce ) {
				throw new CartridgeDeploymentException( ce.toString(), ce );
			}
		}
		return( super.deploy( cartridge, component, componentDir, deployment ) );
	}
	
	/**
	 * MessageFormat template: {0} is filled with the codebase URL and {1} with the archive file
	 * name.
	 */
	private static final String DESCRIPTOR_CONTENT = 
"<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n\n" +
"<!DOCTYPE server PUBLIC\n" +
"   \"-//JBoss//DTD MBean Service 3.2//EN\"\n" +
"   \"http://www.jboss.org/j2ee/dtd/jboss-service_3_2.dtd\"\n>\n\n" +
"<server>\n" +
"\t<classpath codebase=\"{0}\" archives=\"{1}\"/>\n" +
"\t<loader-repository>com.raldaro.nitro:loader=web-console</loader-repository>\n" +
"</server>";

	
	/**
	 * For a deploy item such as /x/lib/tasks.jar, the descriptor gets the URL of /x/lib as its
	 * codebase and tasks.jar as its archive. The parent directory is created if missing, and an
	 * IOException is thrown if it still is not a directory.
	 */
	private File createDeployDescriptor( Cartridge cartridge, Component component, File deployItem ) throws IOException, CartridgeException {
		File jbossDeployDescriptor = getDeployerDescriptorFile( cartridge, component );
		File parentFile = jbossDeployDescriptor.getParentFile();
		if(!parentFile.exists() ) {
			parentFile.mkdirs();
		}
		if( !parentFile.isDirectory() ) { 
			throw new IOException( "Cannot create directory: " + parentFile.getAbsolutePath() );
		}
		FileOutputStream os = new FileOutputStream( jbossDeployDescriptor );
		try {
			// Closing the writer also closes os; the finally block closes os again so it is
			// released when format or print throws.
			PrintWriter writer = new PrintWriter( os, true );
			writer.print(
				MessageFormat.format( DESCRIPTOR_CONTENT,
					deployItem.getParentFile().toURL().toString(),
					deployItem.getName() ) );
			writer.close();
		}
		finally {
			os.close();
		}
		return( jbossDeployDescriptor );
	}
	
	private File getDeployerDescriptorFile( Cartridge cartridge, Component component ) throws CartridgeException {
		File tempDir = getTemporaryCopy( cartridge, component, null );
		if( tempDir != null ) {
			// One descriptor per cartridge and component, for example cart_comp-service.xml,
			// inside the directory returned by getTemporaryCopy; if no directory is returned, a
			// CartridgeException is thrown.
			return( new File( tempDir, cartridge.getProperDirName() + "_" + component.getProperDirName() + "-service.xml" ) );
		}
		throw new CartridgeException(
				"Cannot determine the temporary directory to create deployment descriptor" );
	}
	
	@Override
	protected void undeploy( Cartridge cartridge, Component component, File componentDir, Deployment deployment, Object handlerData ) throws CartridgeDeploymentException {
		// Only DeploymentInfo handler data marks a component deployed through the main deployer.
		if( handlerData != null && handlerData instanceof DeploymentInfo ) {
			File deployDescriptor = null;
			try {
				if( mMainDeployer != null ) {
					deployDescriptor = getDeployerDescriptorFile( cartridge, component );
					mMainDeployer.undeploy( deployDescriptor.toURL() );
				}
			}
			catch( DeploymentException de ){
				throw new CartridgeDeploymentException( de.toString(), de );
			}
			catch( IOException ioe ) {
				throw new CartridgeDeploymentException( ioe.toString(), ioe );
			}
			catch( CartridgeException ce ) {
				throw new CartridgeDeploymentException( ce.toString(), ce );
			}
			finally {
				if( deployDescriptor != null ) {
					// The descriptor file is deleted whether or not the main deployer undeploy
					// succeeded.
					CartridgeUtil.deleteDirectory( deployDescriptor );
				}
			}
		}
		else {
			// Components deployed as plain jars, or whose deploy returned null, are undeployed by
			// the base handler.
			super.undeploy( cartridge, component, componentDir, deployment, handlerData );
		}
	}

	public ObjectName getMainDeployerName() {
		return mMainDeployerName;
	}

	public void setMainDeployerName(ObjectName mainDeployerName) {
		mMainDeployerName = mainDeployerName;
	}
}
