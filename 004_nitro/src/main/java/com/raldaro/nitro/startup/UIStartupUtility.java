/*
 * Keeps a live HTML status page for server startup: callers report messages, service start and
 * stop events and cartridge enable and disable events, and each report updates shared sets that
 * track which services are starting or started. Every report ends in the synchronized
 * four-argument addMsg, which snapshots those sets, renders a whole page into a backup file and
 * renames it over the status file, so a browser that reloads the page gets a complete document.
 * Writes closer together than the configured minimum period are deferred: the newest message is
 * kept and a Timer task replays it once the period has passed. After the startup-complete message
 * is rendered, isDone stops further writes until forceGenerateFile or serverStopped clears it.
 */
package com.raldaro.nitro.startup;

import com.raldaro.common.log.LogCategory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeSet;

/**
 * All state is static, so the class serves one process-wide page; a missing bundle, missing key or
 * bad number in the static setup fails class initialization, and every method then fails.
 */
public class UIStartupUtility{
	
	private static final LogCategory CAT = LogCategory.getInstance(UIStartupUtility.class);
	/**
	 * Holds both the status page and the backup file; it is fixed once in the static block.
	 */
	private static final File STARTUPHTMLDIR;
	private static final String htmlDirName = "state";
	private static final String htmlSubDirName = "splash";
	private static final String imgDirName = "img";
	private static ResourceBundle configProp = ResourceBundle.getBundle("com.raldaro.nitro.startup.config");
	private static ResourceBundle serverMsgs = ResourceBundle.getBundle("com.raldaro.nitro.startup.LogResources");
	/**
	 * The status and backup file names come from the config bundle; a missing key throws
	 * MissingResourceException during class initialization.
	 */
	private static String STARTUPFILENAME = configProp.getString("startup_contentfilename");
	private static String STARTUPBACKUPFILENAME = configProp.getString("startup_backupfilename");
	/**
	 * Names parsed from known_servers; membership decides which column a service is listed in and
	 * whether completion is reported as full or with missing services.
	 */
	private static final Set<String> mainServices;	
	
	private static File STARTUPFILE = null;
	private static File BACKUPFILE = null;
	/**
	 * Once true, addMsg returns before rendering, so the last page written stays on disk
	 * unchanged.
	 */
	private static boolean isDone = false;
	/**
	 * Minimum milliseconds between two page writes while startup is in progress.
	 */
	private static final long fileUpdateMinimumPeriod;
	/**
	 * The one deferred message waiting for timer replay; a newer deferred message overwrites it,
	 * so only the latest is kept.
	 */
	private static String lastMessage = null;
	private static boolean lastIsError = false;
	/**
	 * Deferred writes run on this Timer's single background thread, not on the caller's thread.
	 */
	private static Timer timer = new Timer("LastStatusUpdateTimer");
	private static FileUpdateTimerTask lastTask = null;

	/**
	 * Each set is guarded by its own monitor; TreeSet keeps names sorted, so rows on the page come
	 * out in alphabetical order.
	 */
	private static Set<String> startingMainServices = new TreeSet<String>();
	private static Set<String> startingOtherServices = new TreeSet<String>();
	private static Set<String> startedMainServices = new TreeSet<String>();
	private static Set<String> startedOtherServices = new TreeSet<String>();
	/**
	 * Maps an other-service name to the time it started, so that service is shown in bold for a
	 * short while.
	 */
	private static Hashtable<String, Long> recentlyStartedOtherServices = new Hashtable<String, Long>(4);
	
	private static Set<String> enabledCartridges = new TreeSet<String>();
	
    static
	{
		// Example: a base dir of "/opt/app/server/default" is cut before its last "server" to
		// "/opt/app/", then becomes "/opt/app/state/splash"; with no property set, the path
		// becomes the root separator plus "state/splash".
		String htmlDir = System.getProperty("jboss.server.base.dir");
		if(htmlDir == null)
			htmlDir = File.separator;
		else
		{
			int indexServer = htmlDir.lastIndexOf("server");
			if(indexServer != -1)
				htmlDir = htmlDir.substring(0, indexServer);
		}
		htmlDir += UIStartupUtility.htmlDirName + File.separator + htmlSubDirName;
		STARTUPHTMLDIR = new File(htmlDir);
		if(!STARTUPHTMLDIR.exists())
			STARTUPHTMLDIR.mkdir();
		
		mainServices = new TreeSet<String>();
		// known_servers is comma separated and each token is trimmed, so "db, web" yields
		// {"db","web"}; repeated names collapse into one entry.
		StringTokenizer tokenizer = new StringTokenizer(configProp.getString("known_servers"), ",");
		while(tokenizer.hasMoreTokens())
			mainServices.add(tokenizer.nextToken().trim());	
		
		// Long.parseLong throws NumberFormatException on a non-numeric value, which aborts class
		// initialization.
		fileUpdateMinimumPeriod = Long.parseLong(configProp.getString("startup_file_update_minimum_period"));
	}	
	
	/**
	 * Only clears the flag; nothing is written until the next message arrives.
	 */
	public static void forceGenerateFile() {
		isDone = false;
	}
	
	public static void cartridgeEnabled(String name)
	{
		// The set is updated before addMsg runs, so the rendered cartridge count already includes
		// this name.
		synchronized(enabledCartridges) {
			enabledCartridges.add(name);
		}
		addMsg(configProp.getString("startup_cartridgeenabled") + " " + name);
	}
	
	public static void cartridgeDisabled(String name)
	{
		synchronized(enabledCartridges) {
			enabledCartridges.remove(name);
		}
		addMsg(configProp.getString("startup_cartridgedisabled") + " " + name);
	}

	public static void addServerMsg(String msgString)
	{
		addServerMsg(msgString, false);
	}
	
	/**
	 * msgString is a key suffix joined to a fixed prefix; ResourceBundle.getString throws
	 * MissingResourceException for an unknown key, and that exception reaches the caller.
	 */
	public static void addServerMsg(String msgString, boolean isError)
	{
		addMsg(serverMsgs.getString("FoglightServer." + msgString), isError, null);
	}
	
	public static void serviceStarting(String msgString, String serviceName)
	{
		// A null name skips the bookkeeping; formatting then hits null.toString(), and
		// addMsgWithTag falls back to the raw message.
		if(serviceName != null)
		{
			// Names are trimmed before classification, so " db " and "db" count as the same
			// service.
			String trimmedServiceName = serviceName.trim();
			if(mainServices.contains(trimmedServiceName))
			{
				synchronized(startingMainServices)
				{
					startingMainServices.add(trimmedServiceName);
				}
			}
			else
			{
				synchronized(startingOtherServices)
				{
					startingOtherServices.add(trimmedServiceName);
				}
			}
		}
		addMsgWithTag(msgString, new Object[]{serviceName}, false);
	}
	
	/**
	 * Moves the service from starting to started within its group; other services also get a start
	 * time so they are shown in bold for a while.
	 */
	public static void serviceStarted(String msgString, String serviceName)
	{
		if(serviceName != null)
		{
			String trimmedServiceName = serviceName.trim();
			if(mainServices.contains(trimmedServiceName))
			{
				synchronized(startingMainServices) {
					startingMainServices.remove(trimmedServiceName);
				}
				synchronized(startedMainServices) {
					startedMainServices.add(trimmedServiceName);
				}		
			}
			else
			{
				synchronized(startingOtherServices) {
					startingOtherServices.remove(trimmedServiceName);
				}
				synchronized(startedOtherServices) {
					startedOtherServices.add(trimmedServiceName);
				}
				recentlyAddedOtherService(trimmedServiceName);
			}
		}
		addMsgWithTag(msgString, new Object[]{serviceName}, false);
	}
	
	/**
	 * Drops the service from both of its group's sets, so a main service then renders as not
	 * running; the message is shown in red because isError is true.
	 */
	public static void serviceStop(String msgString, String serviceName)
	{
		if(serviceName != null)
		{
			String trimmedServiceName = serviceName.trim();
			if(mainServices.contains(trimmedServiceName))
			{
				synchronized(startingMainServices) {
					startingMainServices.remove(trimmedServiceName);
				}
				synchronized(startedMainServices) {
					startedMainServices.remove(trimmedServiceName);
				}		
			}
			else
			{
				synchronized(startingOtherServices) {
					startingOtherServices.remove(trimmedServiceName);
				}
				synchronized(startedOtherServices) {
					startedOtherServices.remove(trimmedServiceName);
				}
				removeFromRecentlyAddedOtherService(trimmedServiceName);
			}
		}
		addMsgWithTag(msgString, new Object[]{serviceName}, true);
	}
	
	private static void removeFromRecentlyAddedOtherService(String serviceName) {
		// Takes the same lock that getRecentlyAddedOtherServices holds while it prunes the table.
		synchronized(recentlyStartedOtherServices)
		{
			if(recentlyStartedOtherServices.containsKey(serviceName))
				recentlyStartedOtherServices.remove(serviceName);
		}
	}
	
	private static void recentlyAddedOtherService(String serviceName) {
		recentlyStartedOtherServices.put(serviceName, System.currentTimeMillis());
	}
	
	/**
	 * Prunes entries older than 20 seconds and returns the surviving names; the returned key set
	 * is backed by the table, not a copy.
	 */
	private static Set getRecentlyAddedOtherServices() {
		synchronized(recentlyStartedOtherServices)
		{
			if(recentlyStartedOtherServices.size() == 0)
				return Collections.EMPTY_SET;
			// 1000 * 5 * 4 = 20000 ms.
			long maxHold = 1000 * 5 * 4; //20 sec hold in the memory
			long current = System.currentTimeMillis();
			// Expired keys are gathered first and removed after the loop, because removing entries
			// while iterating entrySet would break the iteration.
			Set<String> removeCandidate = new HashSet<String>(4);
			for(Map.Entry<String, Long> mySet : recentlyStartedOtherServices.entrySet())
			{
				if(current - mySet.getValue() > maxHold)
					removeCandidate.add(mySet.getKey());
			}
			for(String removeKey : removeCandidate)
				recentlyStartedOtherServices.remove(removeKey);
			return recentlyStartedOtherServices.keySet();
		}
	}
	
	/**
	 * Replaces the first "{i}" in the message with params[i], in index order; for example "Service
	 * {0} started" with {"db"} gives "Service db started".
	 */
	private static void addMsgWithTag(String msgString, Object[] params, boolean isError) {
		try
		{
			String realMsg = msgString;
			if(params != null && params.length > 0)
			{
				for(int i = 0; i < params.length; i++)
				{
					String replacingString = "{" + String.valueOf(i) + "}";
					// If a placeholder is absent, indexOf gives -1 and substring throws; the catch
					// below then writes the unformatted message.
					int numIndex = realMsg.indexOf(replacingString);
					realMsg = realMsg.substring(0, numIndex) + params[i].toString() + realMsg.substring(numIndex + replacingString.length());
				}
			}
			addMsg(realMsg, isError, null);
		}
		catch(Exception e)
		{
			CAT.debug("Exception trying to get a resource bundle and message", e);
			addMsg(msgString, isError, null);
		}
	}

	/**
	 * The bundle's started text triggers the completion branch in addMsg, and url becomes the
	 * login link on the final page.
	 */
	public static void serverStarted(String url)
	{
		addMsg(serverMsgs.getString("FoglightServer.started"), false, url);
	}
	
	public static void serverStopped(String msg)
	{
		// Clears isDone so the stop message is written in red even after startup completed.
		isDone = false;
		addMsg(msg, true, null);
	}
	
	public static void addMsg(String msg)
	{
		addMsg(msg, false, null);
	}

	public static void addMsg(String msg, boolean isError)
	{
		addMsg(msg, isError, null);
	}
	
	private static void addMsg(String msg, boolean isError, String url)
	{
		addMsg(msg, isError, url, false);
	}
	
	/**
	 * Being static synchronized, it shares the class monitor with updateLastMessage, so renders
	 * never overlap; the timer thread enters here through reRunAddMessage.
	 */
	private static synchronized void addMsg(String msg, boolean isError, String url, boolean isRetry)
	{
		try
		{
			// File paths are built lazily on the first call; a directory sitting at either path is
			// deleted so the file can be created.
			if(STARTUPFILE == null)
			{
				STARTUPFILE = new File(STARTUPHTMLDIR.getAbsolutePath() + File.separator + STARTUPFILENAME);
				if(STARTUPFILE.exists() && STARTUPFILE.isDirectory())
					STARTUPFILE.delete();
			}
			if(BACKUPFILE == null)
			{
				BACKUPFILE = new File(STARTUPHTMLDIR.getAbsolutePath() + File.separator + STARTUPBACKUPFILENAME);			
				if(BACKUPFILE.exists() && BACKUPFILE.isDirectory())
					BACKUPFILE.delete();
			}
			// The backup file is created before any content exists; an IOException here ends the
			// call with nothing written.
			if(!BACKUPFILE.exists())
				BACKUPFILE.createNewFile();
			BACKUPFILE.setWritable(true);
			BACKUPFILE.setWritable(true);
			BACKUPFILE.setExecutable(true);
		}
		catch(IOException e)
		{
			CAT.debug("Exception trying to create a file", e);
			return;
		}
		
		// The file setup above still runs for a null message, but nothing is rendered.
		if(msg == null)
			return;
		String fontColor = (isError)?"#FF0000":"#000000";			

		if(isDone)
			return;
		// Config values are read again on every render; parseInt trims the value first.
		int maxprogress_perline = Integer.parseInt(configProp.getString("maxprogress_perline").trim());
		String title = configProp.getString("startup_title");
		String refreshInterval = configProp.getString("startup_reload_interval");
		String redirectInterval = configProp.getString("startup_redirect_interval");
		String currentStatus = configProp.getString("startup_status");
		String startupCompletedString = serverMsgs.getString("FoglightServer.started");
		String msgContent = msg;
		// Each shared set is copied under its own lock, so the HTML is built from stable data
		// without holding those locks for the whole render.
		Set<String> startedMainServicesCopy = new TreeSet<String>();
		Set<String> startedOtherServicesCopy = new TreeSet<String>();
		Set<String> enabledCartridgesCopy = new TreeSet<String>();
		Set<String> startingOtherServicesCopy = new TreeSet<String>();
		Set<String> startingMainServicesCopy = new TreeSet<String>();
		Set<String> recentlyAddedCopy = new TreeSet<String>();
		synchronized(startingOtherServices) {
			startingOtherServicesCopy.addAll(startingOtherServices);
		}
		synchronized(startedMainServices) {
			startedMainServicesCopy.addAll(startedMainServices);
		}
		synchronized(startedOtherServices) {
			startedOtherServicesCopy.addAll(startedOtherServices);
		}
		synchronized(enabledCartridges) {
			enabledCartridgesCopy.addAll(enabledCartridges);
		}
		synchronized(startingMainServices) {
			startingMainServicesCopy.addAll(startingMainServices);
		}
		recentlyAddedCopy = getRecentlyAddedOtherServices();
		// Completion is detected by substring, so any message containing the started text ends the
		// page: green when every known main service has started, amber otherwise. For example, 3
		// known and 2 started gives the missing-service text.
		if(msg.contains(startupCompletedString))
		{
			// isDone is set before the throttle check below, so the completion page is never
			// deferred.
			isDone = true;
			if(mainServices.size() == startedMainServicesCopy.size())
			{
				msgContent = configProp.getString("startup_done");
				fontColor = "#4AA02C";
			}
			else
			{
				msgContent = configProp.getString("startup_done_with_missingservice");
				fontColor = "#EAC117";
			}
		}

		// Throttle example: with a 2000 ms period and a write 500 ms ago, the message is stored
		// for the timer; a retry does not store it again.
		if(!isDone && STARTUPFILE.exists() && System.currentTimeMillis() - STARTUPFILE.lastModified() <  fileUpdateMinimumPeriod)
		{
			//the file was written too recently: keep the message and let a timer retry it later
			if(!isRetry)
				updateLastMessage(msg, isError);
			return;
		}
		// The page is being written now, so any pending message and its task are cleared.
		updateLastMessage(null, false);
		
		// Started services count both groups; numOtherServices counts starting plus started other
		// services, which is the row count of the right-hand column.
		int numServicesStarted = startedMainServicesCopy.size() + startedOtherServicesCopy.size();
		int numOtherServices = startedOtherServicesCopy.size() + startingOtherServicesCopy.size();
		//the separating border goes on the taller of the two columns
		boolean isBorderMain = true;
		// The dividing border is drawn on the side of the column with more entries.
		if(mainServices.size() < numOtherServices)
			isBorderMain = false;
		StringBuilder builder = new StringBuilder();
		builder.append("<html><head>");
		// The refresh tag is left out once done, so the final page stops reloading.
		if(!isDone)
			builder.append("<META HTTP-EQUIV=\"Refresh\" CONTENT=\"" + refreshInterval + "\" />");
		builder.append("<META HTTP-EQUIV=\"Pragma\" CONTENT=\"no-cache\" />");
		builder.append("<META HTTP-EQUIV=\"Expires\" CONTENT=\"-1\" />");
		builder.append("<title>" + title + "</title>");
		builder.append("<link rel=\"stylesheet\" type=\"text/css\" href=\"foglightStartup.css\"/>");
		builder.append("</head><body>");
		
		builder.append("<table border=\"0\" style=\"padding: 0px; margin: 0px; border-collapse: collapse; width: 1024px;\">");
		builder.append("<tr>");
		
		//status here
		builder.append("	<td colspan=\"2\">");
		builder.append("	<div id=\"header\">");
		builder.append("	<table border=\"0\" style=\"width: 100%;\">");
		builder.append("	<tr>");
		builder.append("	<td class=\"headerTitle1\" style=\"width: 190px;\"><img src=\"img/startup_title.jpg\"/></td>");
		builder.append("	<td class=\"headerTitle2\">");
		builder.append("	<table style=\"border:0; width: 100%;\">");
		builder.append("	<tr>");
		builder.append("		<td>");
		builder.append("	<div id=\"statusDiv\" style=\"text-align: left;\">");
		builder.append("		<table style=\"border: 0px; padding: 0px; margin: 0px; width: 100%;\">");
		builder.append("		<tr><td class=\"headerTitle2\" >" + currentStatus);
		
		// msgContent is inserted into the page as HTML without escaping.
		builder.append("		 <font color=\"" + fontColor + "\">" + msgContent + "</font></td>");
		builder.append("		</tr>");
		
		// The animated bar appears only mid-startup, after at least one service has started.
		if(!isDone && numServicesStarted > 0)
		{
			int currentIndex = (numServicesStarted + enabledCartridgesCopy.size()) * 2;
			if(currentIndex > 396)
			   currentIndex = 396;
			builder.append("		<tr><td class=\"headerTitle2\" >");
			builder.append("		 <div style=\"border: solid 1px #000000; height: 15px; width: 400px; overflow: hidden;\">");
			builder.append("		 <img id=\"movinggif\" src=\"img/moving_anim.gif\" style=\"position: relative; border: none; padding: 0px; margin: 0px; top: 0px; left: 0px; height: 15px; width: 400px;\"/>");
			builder.append("		 </div>");
			builder.append("		</td></tr>");
		}
		
		
		builder.append("		</table>");
		builder.append("	</div>");
		builder.append("		</td>");
		builder.append("		<td>");
		builder.append("	<div id=\"progressDiv\">");
		builder.append("		<table border=\"0\">");
		builder.append("		 <tr><td class=\"headerTitle2\" width=\"150px\">" + configProp.getString("startup_servicestarted"));
		builder.append("			</td><td class=\"headerTitle2\"><b>" + String.valueOf(numServicesStarted) + "</b></td>");
		builder.append("		 </tr>");
		builder.append("		 <tr><td class=\"headerTitle2\">" + configProp.getString("startup_cartridgeenabled"));
		builder.append("			</td><td class=\"headerTitle2\"><b>" + String.valueOf(enabledCartridgesCopy.size()) + "</b></td></tr>");
		builder.append("		</table>");
		builder.append("	</div>");
		builder.append("		</td>");		
		builder.append("	</tr>");	
		// The login link appears only on the completion page reached through serverStarted, the
		// one path that passes a url.
		if(isDone && url != null)
		{
			builder.append("	<tr>");
			builder.append("		<td colspan=\"2\">");
			builder.append("	<div id=\"finalStatusDiv\" class=\"headerTitle2\">");
			builder.append(configProp.getString("startup_loginlocation") + " ");
			builder.append("<a href=\"" + url + "\" target=\"_parent\">" + url + "</a>");
			builder.append("	</div>");
			builder.append("		</td>");
			builder.append("	</tr>");
		}
		
		builder.append("	</table>");		
		builder.append("</td>");
		builder.append("</tr>");
		builder.append("</table>");
		builder.append("</div>");
		builder.append("</td>");
		builder.append("</tr>");

		builder.append("<tr>");
		builder.append("	<td colspan=\"2\" style=\"padding: 0px; margin: 0px;\">");
		builder.append("		<img src=\"img/border1.jpg\" style=\"width:100%; height:10px; padding: 0px; margin: 0px; \"/>");
		builder.append("	</td>");
		builder.append("</tr>");
		
		builder.append("");
		builder.append("<tr>");
		builder.append("	<td style=\"padding: 0px; margin: 0px; vertical-align: top;\">");
		builder.append("	<div id=\"mainServices\" style=\"padding: 0px; margin: 0px; top: 0px; " + 
				(isBorderMain?"border-right: solid #717D7D 1px;":"") + "  vertical-align: top; \">");
		builder.append("	<table style=\"border:0; vertical-align:top;\">");
		builder.append("	<tr>");
		builder.append("	 <td>");
		builder.append("	 <span class=\"serviceHeader\">" + configProp.getString("startup_label_main") + "</span>");
		builder.append("	 </td>");
		builder.append("	</tr>");
		builder.append("	<tr>");
		builder.append("	 <td><hr/></td>");
		builder.append("	</tr>");
		
		// part is n/2 rounded up; for 5 services, remainder 1 gives part 2 + 1 = 3, so three rows
		// go to firstPart and two to secondPart.
		int remainder = mainServices.size() % 2;
		int part = (mainServices.size() - remainder) / 2;		
		part += remainder;
		StringBuilder firstPart = new StringBuilder();
		StringBuilder secondPart = new StringBuilder();
		int counter = 0;
		// Each main service is shown as started, starting or not running, tested in that order.
		for(String mainService : mainServices)
		{
			StringBuilder currentBuilder = null;
			if(counter < part)
			   currentBuilder = firstPart;
			else
			   currentBuilder = secondPart;
			currentBuilder.append("<tr>");
			if(startedMainServicesCopy.contains(mainService))
			{
				currentBuilder.append(getStartedStatusCell()); 
				currentBuilder.append("<td>" + mainService + "</td></tr>");
			}
		    else if(startingMainServicesCopy.contains(mainService))
			{
				currentBuilder.append(getStartingStatusCell());
				currentBuilder.append("<td>" + mainService + "</td></tr>");
			}
		    else
		    {
		    	currentBuilder.append(getNotRunningStatusCell());
		    	currentBuilder.append("<td class=\"noService\">" + mainService + "</td></tr>");
		    }
			counter++;
		}
		// Both halves are appended to one table, so main services still form a single column.
		builder.append("<tr><td valign=\"top\">");
		builder.append(getFirstPartOfTheStatusTable("width: 280px;"));
		builder.append(firstPart.toString());
		builder.append(secondPart.toString());
		builder.append("</table></td>");
		builder.append("</tr>");
		
		builder.append("</table>");
		builder.append("</div>");
		builder.append("</td>");
		
		// Same rounded-up split for other services, with starting services placed before started
		// ones and the counter running on across both loops; 2 starting and 3 started gives part
		// 3, so the two starting and the first started go left and the rest go right.
		remainder = numOtherServices % 2;
		part = (numOtherServices - remainder) / 2;		
		part += remainder;
		firstPart = new StringBuilder();
		secondPart = new StringBuilder();
		counter = 0;
		for(String otherService : startingOtherServicesCopy)
		{
			StringBuilder currentBuilder = null;
			if(counter < part)
			   currentBuilder = firstPart;
			else
			   currentBuilder = secondPart;
			currentBuilder.append("<tr>");
			currentBuilder.append(getStartingStatusCell());
			currentBuilder.append("<td>" + otherService + "</td>");
			currentBuilder.append("</tr>");
			counter++;
		}
		for(String otherService : startedOtherServicesCopy)
		{
			StringBuilder currentBuilder = null;
			if(counter < part)
			   currentBuilder = firstPart;
			else
			   currentBuilder = secondPart;
			currentBuilder.append("<tr>");
			currentBuilder.append(getStartedStatusCell());
			// Recently started services are bold only until startup is done.
			boolean isRecent = isDone?false:recentlyAddedCopy.contains(otherService);
			currentBuilder.append("<td>" + ((isRecent)?"<b>":"") + otherService + ((isRecent)?"</b>":"") + "</td>");
			currentBuilder.append("</tr>");
			counter++;
		}
		
		builder.append("<td style=\"padding: 0px; margin: 0px; vertical-align: top; background-color: #FAFAFA;\">");
		builder.append("<div id=\"otherServices\" style=\"background-color: #FAFAFA; padding: 0px; margin: 0px; top: 0px; " + 
				(isBorderMain?"":"border-left: solid #717D7D 1px;") + " vertical-align: top; \">");
		builder.append("<table>");
		builder.append("	<tr>");
		builder.append("	 <td colspan=\"2\">");
		builder.append("		<span class=\"serviceHeader\">" + configProp.getString("startup_label_other") + "</span>");
		builder.append("	 </td>");
		builder.append("	<tr>");
		builder.append("	 <td colspan=\"2\">");
		builder.append("		<hr/>");
		builder.append("	</td>");
		builder.append("	</tr>");
		builder.append("<tr><td valign=\"top\">");
		builder.append(getFirstPartOfTheStatusTable("width: 300px"));
		builder.append(firstPart.toString());
		builder.append("</table></td>");
		builder.append("<td valign=\"top\">");
		builder.append(getFirstPartOfTheStatusTable("width: 300px"));
		builder.append(secondPart.toString());
		builder.append("</table></td>");
		builder.append("</tr>");
		
		builder.append("</table>");
		builder.append("</div>");
		builder.append("</td>");
		builder.append("</tr>");
		builder.append("</table>");
		builder.append("</body></html>");
		// The page is written to the backup file and then renamed, so a reader never sees a
		// half-written status file.
		FileWriter out = null;
		try {			
			out = new FileWriter(BACKUPFILE);
			out.write(builder.toString());
			out.flush();
		}catch (Exception e){
			CAT.debug("Exception in startup utility. Missed message: " + msg, e);
		}
		finally
		{
			if(out != null)
				try {
					out.close();
				} catch (IOException e) {
					CAT.debug("Exception trying to close the file", e);
				}
		}
		
		// renameTo can fail when the target exists on some platforms, so the old page is deleted
		// and the rename tried once more; a second failure is only logged.
		if(!BACKUPFILE.renameTo(STARTUPFILE))
		{
			if(STARTUPFILE.exists())
				STARTUPFILE.delete();
			if(!BACKUPFILE.renameTo(STARTUPFILE))
				CAT.debug("Could not rename the backup file to the status page");
		}
	}
	
	/**
	 * Returns only the opening table tag; the caller appends the rows and the closing tag.
	 */
	private static String getFirstPartOfTheStatusTable(String style)
	{
		StringBuilder bd = new StringBuilder();
		if(style != null && !style.trim().equals(""))
			bd.append("<table class=\"wcfTypeTable\" style=\"" + style + "\">");
		else
			bd.append("<table class=\"wcfTypeTable\">");
		return bd.toString();
	}
	
	private static String getStartedStatusCell()
	{
		StringBuilder bd = new StringBuilder();
		bd.append("<td>");
		bd.append("<img src=\"img/service_started.gif\" title=\"" + configProp.getString("startup_status_started") + "\"/>");
		bd.append("</td>");
		return bd.toString();
	}
	
	private static String getStartingStatusCell()
	{
		StringBuilder bd = new StringBuilder();
		bd.append("<td>");
		bd.append("<img src=\"img/service_starting.gif\" title=\"" + configProp.getString("startup_status_starting") + "\"/>");
		bd.append("</td>");
		return bd.toString();
	}
	
	private static String getNotRunningStatusCell()
	{
		StringBuilder bd = new StringBuilder();
		bd.append("<td>");
		bd.append("<img src=\"img/noservice.gif\" title=\"" + configProp.getString("startup_status_stop") + "\"/>");
		bd.append("</td>");
		return bd.toString();
	}
	
	/**
	 * Builds a script that loads the status file in the top window when the page is shown inside a
	 * frame.
	 */
	private static String getLastPageScript()
	{
		StringBuilder bd = new StringBuilder();
		bd.append("<script language=\"javascript\">");
		bd.append("function goOutofFrame(){");
		bd.append("if(self != top){");
		bd.append("parent.location.href = \"" + STARTUPFILENAME + "\";");
		bd.append("}");
		bd.append("}");
		bd.append("</script>");
		return bd.toString();		
	}
		
	/**
	 * Returns num copies of a 7px-wide blue cell; zero or a negative num gives an empty string.
	 */
	private static String getProgress(int num)
	{
		StringBuilder b = new StringBuilder();
		for(int i = 0; i < num; i++)
			b.append(generateOneProgress());
		return b.toString();
	}
	
	private static String generateOneProgress()
	{
		return "<td><div style=\"width:7px; height:15px; background-color:#1589FF;\"></div></td>";
	}
	
	/**
	 * A non-null message schedules one replay after the minimum period unless a replay is already
	 * pending; null cancels the pending one. A later message only replaces lastMessage, and the
	 * pending task replays whatever is newest.
	 */
	private synchronized static void updateLastMessage(String lmsg, boolean lisError)
	{		
		lastMessage = lmsg;
		lastIsError = lisError;
		boolean isScheduled = (lastTask==null)?false:lastTask.isScheduled();
		if(lmsg == null && isScheduled)
			lastTask.cancelSchedule();
		else if(lmsg != null && !isScheduled)
		{			
			lastTask = new FileUpdateTimerTask();
			timer.schedule(lastTask, fileUpdateMinimumPeriod);
		}
	}
	
	/**
	 * Replays with isRetry true so a second throttle does not store the message again, then clears
	 * the pending state.
	 */
	private static void reRunAddMessage()
	{
		if(lastMessage != null)
		{
			addMsg(lastMessage, lastIsError, null, true);
			updateLastMessage(null, false);
		}
	}
	
	/**
	 * A one-shot task; cancelling only sets a flag, so run still fires at its scheduled time but
	 * does nothing.
	 */
	static class FileUpdateTimerTask extends TimerTask
	{
		/**
		 * Starts true, so the task reports as pending as soon as it is created and scheduled.
		 */
		private boolean isScheduled = true;
		public void run()
		{
			if(isScheduled)
			{
				try
				{
					UIStartupUtility.reRunAddMessage();
				}
				catch(Exception e)
				{
					CAT.debug("Unexpected exception while reRunAddMessage is called.", e);
				}
			}
		}
		
		public void cancelSchedule()
		{
			this.isScheduled = false;
		}
		
		public boolean isScheduled()
		{
			return isScheduled;
		}
	}
}
