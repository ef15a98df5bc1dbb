/*
 * Keeps command-line commands in step with the named scripts of the scripting service. The setters
 * must run before init, which registers file-backed stream editors in a type converter, subscribes
 * to the scripting service's notifications and deploys one command for each existing script. After
 * that, notifications carrying a NamedScript redeploy it on modification and remove its command on
 * deletion. The map of script id to deployed command name lets a renamed script's old command be
 * removed before the new one is deployed.
 */
package com.raldaro.nitro.service.sl.impl.cmdline;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.scripting.ScriptingService;
import com.raldaro.nitro.service.security.core.NitroSecurityService;
import com.raldaro.nitro.service.sl.impl.cmdline.command.Command;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandLineServiceException;
import com.raldaro.nitro.service.sl.interfaces.scripting.named.NamedScript;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

import javax.management.Notification;
import javax.management.NotificationListener;

import org.springframework.beans.SimpleTypeConverter;
import org.springframework.beans.propertyeditors.FileEditor;
import org.springframework.util.StringUtils;

/**
 * Exports the named scripts as CML extensions
 */
public class NamedScriptCommandLineExporter implements NotificationListener {
	private static final LogCategory CAT = LogCategory.getInstance(NamedScriptCommandLineExporter.class);
	private ScriptingService mScriptingService;
	private NitroSecurityService mSecurityService;
	private CommandLineServiceBean mCmdLineService;
	/**
	 * Script id to the command name it is deployed under; an entry is added only after a deploy
	 * succeeds and removed on every undeploy or redeploy.
	 */
	private Map<String, String> mDeployedScriptCommand = new HashMap<String, String>(4);
	/**
	 * Null until init runs; it is handed out through getTypeConverter.
	 */
	private SimpleTypeConverter mTypeConverter;

	/**
	 * Turns path text into an open FileInputStream: the FileEditor superclass resolves the text to
	 * a File, then the value is replaced by the stream, which the caller must close. A stream has
	 * no text form, so getAsText returns null.
	 */
	class InputStreamEditor extends FileEditor {
		@Override
		public String getAsText() {
			return null;
		}

		@Override
		public void setAsText(String text) throws IllegalArgumentException {
			super.setAsText(text);
			File f = (File) super.getValue();

			try {
				InputStream is = new FileInputStream(f);
				setValue(is);
			} catch (FileNotFoundException e) {
				throw new IllegalArgumentException("Could not open input file:" + f, e);
			}
		}
	}

	class ReaderEditor extends FileEditor {
		@Override
		public String getAsText() {
			return null;
		}

		@Override
		public void setAsText(String text) throws IllegalArgumentException {
			super.setAsText(text);
			File f = (File) super.getValue();

			try {
				Reader r = new FileReader(f);
				setValue(r);
			} catch (FileNotFoundException e) {
				throw new IllegalArgumentException("Could not open input file:" + f, e);
			}
		}
	}

	class OutputStreamEditor extends FileEditor {
		@Override
		public String getAsText() {
			return null;
		}

		@Override
		public void setAsText(String text) throws IllegalArgumentException {
			super.setAsText(text);
			File f = (File) super.getValue();

			try {
				OutputStream os = new FileOutputStream(f);
				setValue(os);
			} catch (FileNotFoundException e) {
				throw new IllegalArgumentException("Could not open output file:" + f, e);
			}
		}
	}

	/**
	 * Catches IOException rather than FileNotFoundException because the FileWriter constructor
	 * declares the broader exception.
	 */
	class WriterEditor extends FileEditor {
		@Override
		public String getAsText() {
			return null;
		}

		@Override
		public void setAsText(String text) throws IllegalArgumentException {
			super.setAsText(text);
			File f = (File) super.getValue();

			try {
				Writer w = new FileWriter(f);
				setValue(w);
			} catch (IOException e) {
				throw new IllegalArgumentException("Could not open output file:" + f, e);
			}
		}
	}

	public void init() {
		mTypeConverter = new SimpleTypeConverter();
		mTypeConverter.registerCustomEditor(InputStream.class, new InputStreamEditor());
		mTypeConverter.registerCustomEditor(Reader.class, new ReaderEditor());
		mTypeConverter.registerCustomEditor(OutputStream.class, new OutputStreamEditor());
		mTypeConverter.registerCustomEditor(Writer.class, new WriterEditor());

		// Null filter and handback mean every notification arrives here, so all filtering is done
		// in handleNotification.
		mScriptingService.addNotificationListener(this, null, null);
		// Export all the scripts
		Iterable<NamedScript> scripts = mScriptingService.getAllNamedScripts();
		for (NamedScript script : scripts) {
			deployCommand(script);
		}
	}

	public void destroy() {

	}

	@Override
	public void handleNotification(Notification notification, Object handback) {
		Object object = notification.getUserData();
		// Notifications whose user data is missing or is not a NamedScript are ignored, as are
		// types other than modified and deleted.
		if (null == object || !(object instanceof NamedScript)) {
			return;
		}
		NamedScript script = (NamedScript) object;

		if ("config.object.modified".equals(notification.getType())) {
			deployCommand(script);
		} else if ("config.object.deleted".equals(notification.getType())) {
			undeployCommand(script);
		}
	}

	private void undeployCommand(NamedScript script) {
		// The entry is removed even when it holds no text; the command line service is called only
		// when a name was recorded.
		String cmdName = mDeployedScriptCommand.remove(script.getId());
		if (StringUtils.hasText(cmdName)) {
			mCmdLineService.undeployCommand(cmdName);
		}
	}

	private void deployCommand(NamedScript script) {
		// A script with no command name is not exported at all.
		String cmdName = NamedScriptCommandBean.getCommandName(script);

		if (StringUtils.hasText(cmdName)) {
			try {
				Command cmd = createCommandBean(script);
				// Example: script s1 deployed as "a" is renamed "b"; "a" is removed from the map
				// and undeployed, "b" is deployed, and the map then holds s1 to "b". If deploying
				// "b" fails, "a" is already gone and s1 has no entry; the error is only logged.
				String oldCmdName = mDeployedScriptCommand.remove(script.getId());
				if (StringUtils.hasText(oldCmdName)) {
					mCmdLineService.undeployCommand(oldCmdName);
				}

				mCmdLineService.deployCommand(null, cmdName, cmd);
				// Recorded only after deployCommand returns, so a failed deploy leaves no stale
				// name to undeploy later.
				mDeployedScriptCommand.put(script.getId(), cmdName);
			} catch (CommandLineServiceException e) {
				CAT.errorUnexpected("Could not deploy script [" + script.getName() + "] as command line", e);
			}
		}
	}

	private Command createCommandBean(NamedScript script) {
		return new NamedScriptCommandBean(script, this);
	}

	public SimpleTypeConverter getTypeConverter() {
		return mTypeConverter;
	}

	public ScriptingService getScriptingService() {
		return mScriptingService;
	}

	public void setScriptingService(ScriptingService scriptingService) {
		mScriptingService = scriptingService;
	}

	public CommandLineServiceBean getCmdLineService() {
		return mCmdLineService;
	}

	public void setCmdLineService(CommandLineServiceBean cmdLineService) {
		mCmdLineService = cmdLineService;
	}

	public NitroSecurityService getSecurityService() {
		return mSecurityService;
	}

	public void setSecurityService(NitroSecurityService securityService) {
		mSecurityService = securityService;
	}
}
