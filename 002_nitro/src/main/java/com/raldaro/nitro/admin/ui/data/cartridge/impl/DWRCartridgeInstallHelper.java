/*
 * Backs the browser's remote (DWR) calls for the cartridge install pages, and each check returns
 * its answer as a JSON string. The check methods read the cartridge service from the session
 * attribute "CartridgeServer" of the current DWR request, so they work only inside a DWR call in a
 * session that holds that attribute. hasMultEnabled groups activated cartridges by name, reports
 * incompatibilities among the selected set or against enabled cartridges, and sorts inactive
 * labels into confirm or enable lists using compareVersions. The two dependency methods list the
 * enabled dependents of each selected id, and cancelInstallThread cancels a task-manager task by
 * id. Failures are logged at debug level and become empty or partial results instead of being
 * thrown.
 */
package com.raldaro.nitro.admin.ui.data.cartridge.impl;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.cartridge.api.CartridgeStatus;
import com.raldaro.nitro.service.sl.ServiceLocatorFactory;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerService;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskStatus;
import com.raldaro.nitro.util.CollectionFactory;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.ResourceBundle;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.directwebremoting.WebContextFactory;

public class DWRCartridgeInstallHelper {
	/**
	 * Every caught exception in this class is logged here at debug level only, so a caller sees a
	 * failure only as an empty or partial result.
	 */
	private static final LogCategory CAT = LogCategory.getInstance(DWRCartridgeInstallHelper.class);
	
	/**
	 * Cancels cartridge install thread.
	 * 
	 * @param taskId
	 */
	public void cancelInstallThread(String taskId) {
		// Any exception from the lookup or the cancel is logged and swallowed, so the caller gets
		// no sign of whether the task was cancelled.
		try{
		TaskManagerService taskManager=ServiceLocatorFactory.getLocator().getTaskmanagerService();
		TaskStatus taskStatus = taskManager.findTask(taskId);

		taskStatus.cancel(false);
		}
		catch(Exception e){
			CAT.debug("Exception caught while trying to cancel install thread", e);
		}
	}
	
	/**
	 * Maps the given inactive cartridge names to the activated cartridges of the same name
	 * and checks the selected cartridges for incompatibilities.
	 * 
	 * @param inactiveNamelist
	 * @param selectedIDs
	 * @param versionNameString
	 * @return a string version of a JSONObject containing the following: key =
	 * "confirmNames", the labels of activated cartridges whose version is higher
	 * than the version of the matching inactive name; key = "enableNames", the
	 * labels of the other activated cartridges matching an inactive name; keys =
	 * "confirmNamesSource" and "enableNamesSource", the inactive names parallel to
	 * each element of those two arrays; key = "incompatibleNames", a list of
	 * JSONObjects, each containing key = "enabledIncompatible" with the names of
	 * enabled cartridges that are incompatible with the cartridge whose name is
	 * given by key = "srcName"; key = "supersedeNames", a list of JSONObjects,
	 * each containing key = "enabledSupersede" with the names of enabled
	 * cartridges that are superseded by the cartridge whose name is given by
	 * key = "srcName"; key = "unenalableNames", messages naming incompatible
	 * enabled cartridges of higher priority; key = "incompatibleAmongTheSet",
	 * the selected cartridges that are incompatible with each other. An
	 * exception leads to empty arrays.
	 */
	public String hasMultEnabled(String inactiveNamelist[], String[] selectedIDs, String versionNameString){
		// getBundle without a locale uses the JVM default locale, so the
		// "cartridge_incompatible_with" text follows the server's locale, not the user's.
		ResourceBundle msgBundle = ResourceBundle.getBundle("com.raldaro.nitro.admin.ui.messages.cartridge.CartridgeMessages");
    	JSONObject returnObject = new JSONObject();
		// These key strings, including the spelling "unenalableNames", form the returned JSON, so
		// renaming one changes what the caller receives.
		String confirmNameKey = "confirmNames";
		String confirmNameSourceKey = "confirmNamesSource";
		String enableNameKey = "enableNames";
		String enableNameSourceKey = "enableNamesSource";
		String incompatibleNameKey = "incompatibleNames";
		String unenalableNameKey = "unenalableNames";
		String enabledIncompatibleKey = "enabledIncompatible";
		String supersedeNameKey = "supersedeNames";
		String enabledSupersedeKey = "enabledSupersede";
		String srcNameKey = "srcName";
		String incompatibleAmongTheSetKey = "incompatibleAmongTheSet";

		// Null or empty input returns before the session is touched, with all eight keys mapped to
		// empty arrays.
		if(inactiveNamelist == null || inactiveNamelist.length == 0){
			returnObject.put(confirmNameKey,new JSONArray());
			returnObject.put(enableNameKey,new JSONArray());
			returnObject.put(confirmNameSourceKey,new JSONArray());
			returnObject.put(enableNameSourceKey,new JSONArray());
			returnObject.put(incompatibleNameKey,new JSONArray());
			returnObject.put(supersedeNameKey,new JSONArray());
			returnObject.put(unenalableNameKey,new JSONArray());
			returnObject.put(incompatibleAmongTheSetKey,new JSONArray());
			return returnObject.toString();
		}
		try{
			HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();

			// If the attribute is missing, cartridgeService is null and the next call throws a
			// NullPointerException, which the catch block turns into empty arrays.
			CartridgeServiceSL cartridgeService = (CartridgeServiceSL) req.getSession().getAttribute("CartridgeServer");

			List<CartridgeInfoSL> cList=cartridgeService.listCartridges(); 
			
			// Maps each name to the set of its ACTIVATED cartridges, e.g. activated "foo" 1.0 and
			// "foo" 2.0 give "foo" -> {both}; other statuses are left out.
			HashMap hm = new HashMap(4); 
			for (CartridgeInfoSL cInfo : cList){
				if (cInfo.getCartridgeStatus() == CartridgeStatus.ACTIVATED){
					Set<CartridgeInfoSL> vSet = (Set<CartridgeInfoSL>) hm.get(cInfo.getName());
					if(vSet == null){
						vSet = CollectionFactory.getSet();
					}

					vSet.add(cInfo);
					hm.put(cInfo.getName(), vSet);
				}
			}

			JSONArray enableNames = new JSONArray();
			JSONArray confirmNames = new JSONArray();
			JSONArray enableNamesSource = new JSONArray();
			JSONArray confirmNamesSource = new JSONArray();
			JSONArray incompatibleList = new JSONArray();
			JSONArray unenalableList = new JSONArray();
			JSONArray supersedeList = new JSONArray();
			JSONArray incompatibleAmongTheSet = new JSONArray();

			List<CartridgeInfoSL>iList;
			ArrayList<CartridgeSL> selectedCartridges = new ArrayList<CartridgeSL>(4);
			Set <String> selectedIdSet = CollectionFactory.getSet();

			
			// selectedCartridges is filled in the order of selectedIDs, so index i later pairs
			// each id with its cartridge; selectedIdSet drops duplicate ids. A null selectedIDs
			// throws here and falls to the catch.
			for(int i=0;i<selectedIDs.length;i++){
				selectedCartridges.add(i, cartridgeService.getCartridge(selectedIDs[i]));
				selectedIdSet.add(selectedIDs[i]);				
			}
			// If any selected cartridges conflict with each other, only they are reported, as
			// "name(version)" strings, and the checks against enabled cartridges and the label
			// matching are skipped.
			List<CartridgeSL> sss = cartridgeService.getIncompatibleCartridgesInTheSet(selectedIdSet);
			if(sss.size() > 0){
				for(CartridgeSL cc : sss){
					incompatibleAmongTheSet.add(cc.getName() + "(" + cc.getVersion() + ")");
				}
				returnObject.put(confirmNameKey,new JSONArray());
				returnObject.put(enableNameKey,new JSONArray());
				returnObject.put(confirmNameSourceKey,new JSONArray());
				returnObject.put(enableNameSourceKey,new JSONArray());
				returnObject.put(incompatibleNameKey,new JSONArray());
				returnObject.put(incompatibleNameKey,new JSONArray());
				returnObject.put(supersedeNameKey,new JSONArray());				
				returnObject.put(incompatibleAmongTheSetKey,incompatibleAmongTheSet);
			}
			else{
				// Each selected cartridge's enabled incompatible cartridges are split three ways:
				// higher priority than the selected one goes to an unenalable message, superseded
				// by it goes to the supersede list, and the rest go to the incompatible list; each
				// adds an entry only when non-empty.
				for(int i=0;i<selectedIDs.length;i++){
					iList = cartridgeService.getEnabledIncompatibleCartridges(selectedIDs[i]);
					if ( (iList != null) && (iList.size() > 0) ) {
						JSONObject jObj = new JSONObject();
						JSONObject jObj_supersede = new JSONObject();
						JSONArray jArray = new JSONArray();
						JSONArray jArray_supersede = new JSONArray();
						ArrayList jArray_unenalable = new ArrayList(4);
						CartridgeInfoSL cSrc = selectedCartridges.get(i);
						
						for (CartridgeInfoSL cInfo : iList){
							// Priority is tested first, so an enabled cartridge that both outranks
							// and is superseded by the source appears only in the unenalable
							// message.
							if (cInfo.hasHigherPriority(cSrc)){
								jArray_unenalable.add(cInfo.getName() + "(" + cInfo.getVersion() + ")");
							}
							else{
								if(cSrc.isSupersede(cInfo)){
									jArray_supersede.add(cInfo.getName() + "(" + cInfo.getVersion() + ")");
								}
								else{
									jArray.add(cInfo.getName() + "(" + cInfo.getVersion() + ")");									
								}
							}
						}
						
						if (jArray_supersede.size() > 0){
							jObj_supersede.put(enabledSupersedeKey,jArray_supersede);
							jObj_supersede.put(srcNameKey,cSrc.getName() + "(" + cSrc.getVersion() + ")");	
							supersedeList.add(jObj_supersede);
						}

						if (jArray_unenalable.size() > 0){
							// Gives one sentence per source, e.g. "a(1.0)
							// <cartridge_incompatible_with text> b(2.0), c(3.0)", with ", " only
							// between items.
							StringBuffer buf = new StringBuffer();
							buf.append(cSrc.getName() + "(" + cSrc.getVersion() + ") ");
							buf.append(msgBundle.getString("cartridge_incompatible_with") + " ");
							
							for (int j = 0; j < jArray_unenalable.size(); j++){
								buf.append(jArray_unenalable.get(j));
								if (j < (jArray_unenalable.size() - 1)){
									buf.append(", ");
								}	
							}
							unenalableList.add(buf.toString());
						}	
						
						if (jArray.size() > 0){
							jObj.put(enabledIncompatibleKey,jArray);
							jObj.put(srcNameKey,cSrc.getName() + "(" + cSrc.getVersion() + ")");	
							incompatibleList.add(jObj);
						}
					}
				}

				// Worked trace with versionNameString "Version": label "foo(Version: 1.2)" has its
				// last '(' at 3, so keyName is "foo"; the ':' is at 11 and lastIndex 16 is the
				// final ')', and substring(12, 16) trimmed gives "1.2". A label with no '(' keeps
				// the whole trimmed label as name and "" as version.
				for(int i=0;i<inactiveNamelist.length;i++){
					String keyName = inactiveNamelist[i].trim();
					String myVersion = "";
					// split a label of the form "name(<versionNameString>: version)"
					int myIndex = inactiveNamelist[i].lastIndexOf((int) '(');
										
					if (myIndex != -1){
						keyName = inactiveNamelist[i].substring(0, myIndex).trim();
						// If versionNameString is absent, lastIndexOf gives -1 and the ':' search
						// below starts at the beginning of the label.
						myIndex = inactiveNamelist[i].lastIndexOf(versionNameString);
						
						myIndex = inactiveNamelist[i].indexOf((int) ':', myIndex);
						int lastIndex = inactiveNamelist[i].length() - 1;
					
						// The last character is always dropped as the closing ')'; for
						// "foo(Version:)" the ':' is at 11 and lastIndex is 12, so the test fails
						// and the version stays "".
						if ((myIndex + 1) < lastIndex){
							myVersion = inactiveNamelist[i].substring(myIndex + 1, lastIndex).trim();
						}
					}
					
					// Only names with an activated cartridge add output, and each activated
					// version adds one pair, so one inactive label can appear in both source
					// arrays; each *Source array stays index-parallel to its label array.
					Set<CartridgeInfoSL> mult = (Set<CartridgeInfoSL>) hm.get(keyName);

					if(mult!=null){
						for (CartridgeInfoSL cinfo : mult){
							String cLabel = cinfo.getName() + "(" + versionNameString + ": " + cinfo.getVersion() + ")" ;
							String myOrgVersion = cinfo.getVersion();
							
							if (myOrgVersion == null){
								myOrgVersion = "";
							}
							else{
								myOrgVersion = myOrgVersion.trim();
							}
							// Dot-separated numeric parts are compared as numbers, other parts as
							// plain strings. A missing activated version becomes "", which never
							// counts as higher.
							if (compareVersions(myOrgVersion, myVersion) > 0){
							confirmNames.add(cLabel); 
							confirmNamesSource.add(inactiveNamelist[i]);
						}
						else{
							enableNames.add(cLabel);
							enableNamesSource.add(inactiveNamelist[i]);
						}
						}
					}
				}
				returnObject.put(confirmNameKey,confirmNames); 
				returnObject.put(enableNameKey,enableNames); 
				returnObject.put(confirmNameSourceKey,confirmNamesSource); 
				returnObject.put(enableNameSourceKey,enableNamesSource); 
				returnObject.put(incompatibleNameKey,incompatibleList); 
				returnObject.put(supersedeNameKey,supersedeList); 
				returnObject.put(unenalableNameKey,unenalableList); 
				returnObject.put(incompatibleAmongTheSetKey,incompatibleAmongTheSet); 
			}
		}catch(Exception e){
			CAT.debug("error checking hasMultEnabled", e);
			returnObject.put(confirmNameKey,new JSONArray());
			returnObject.put(enableNameKey,new JSONArray());
			returnObject.put(confirmNameSourceKey,new JSONArray());
			returnObject.put(enableNameSourceKey,new JSONArray());
			returnObject.put(unenalableNameKey,new JSONArray());			
			returnObject.put(incompatibleNameKey,new JSONArray());
			returnObject.put(incompatibleAmongTheSetKey,new JSONArray());

			return returnObject.toString();
		}
		return returnObject.toString();        

	}
	
	/**
	 * For each id that is not DEACTIVATED, lists its enabled dependents that are not themselves in
	 * idlist. The result is {"result":false}, or {"result":true,"list":[{"name":...,
	 * "dependency":[{"name":..., "version":...}]}]}. An exception for one id is logged and that id
	 * is skipped, so the other ids are still checked.
	 */
	public String hasAnyDependenciesInEnabled(String[] idlist){

    	JSONObject returnObject = new JSONObject();
		String finalResult = "result";
		
		if(idlist == null || idlist.length == 0){
			returnObject.put(finalResult,false); 
			return returnObject.toString();
		}

		boolean hasDependencies = false;
		ArrayList<JSONObject> myList = new ArrayList<JSONObject>();
		for(int i=0;i<idlist.length;i++){
			try{
				// Request and service are looked up on every pass; with no "CartridgeServer"
				// attribute every pass fails and the result is false.
				HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();

				CartridgeServiceSL cartridgeService = (CartridgeServiceSL) req.getSession().getAttribute("CartridgeServer");
				List<CartridgeInfoSL>dependencies=cartridgeService.getEnabledDependentCartridges(idlist[i]);
				Set<CartridgeInfoSL> excludeListOfDependencies = CollectionFactory.getSet();
				if(dependencies!=null&&dependencies.size()>0){
					// first get the exclude list
					for(CartridgeInfoSL dd : dependencies){
						// Dependents whose id is also selected are removed, e.g. selecting A and B
						// where B depends on A means B is not reported under A.
						int ind = Arrays.asList(idlist).indexOf(dd.getId());
						if(ind > -1){
							if(idlist[ind].equals(dd.getId())){
								excludeListOfDependencies.add(dd);
							}							
						}
					}
					dependencies.removeAll(excludeListOfDependencies);
					CartridgeSL ctrg=cartridgeService.getCartridge(idlist[i]);
					// An entry is added only when some dependents remain after the exclusion.
					if (ctrg.getCartridgeStatus() != CartridgeStatus.DEACTIVATED && !dependencies.isEmpty()){
						hasDependencies = true;
						ArrayList<JSONObject> dNames=new ArrayList<JSONObject>();
						for (CartridgeInfoSL sl : dependencies){
							JSONObject dObj = new JSONObject();
							dObj.put("name",sl.getName());
							dObj.put("version",sl.getVersion());
							dNames.add(dObj);
						}
						JSONObject myListObject = new JSONObject();
						myListObject.put("name", ctrg.getName());
						myListObject.put("dependency", dNames);
						myList.add(myListObject);
					}						
				}
			}
			catch(Exception e){
				CAT.debug("exception retrieving cartridge",e);
			}
		}

		returnObject.put(finalResult,hasDependencies); 
		if(hasDependencies){
			returnObject.put("list", myList); 
		}
		return returnObject.toString();
	}

	// result is true if any of the selected cartridges have enabled dependent
	// cartridges, irrespective of the status of the selected cartridges
	public String hasAnyDependencies(String[] idlist){

    	JSONObject returnObject = new JSONObject();
		String finalResult = "result";
		
		if(idlist == null || idlist.length == 0){
			returnObject.put(finalResult,false); 
			return returnObject.toString();
		}

		boolean hasDependencies = false;
		ArrayList<JSONObject> myList = new ArrayList<JSONObject>();
		for(int i=0;i<idlist.length;i++){
			try{
				HttpServletRequest req = WebContextFactory.get().getHttpServletRequest();

				CartridgeServiceSL cartridgeService = (CartridgeServiceSL) req.getSession().getAttribute("CartridgeServer");
				// Unlike hasAnyDependenciesInEnabled, dependents that are themselves in idlist are
				// not excluded here, and getCartridge runs first, so an id it fails on adds
				// nothing.
				CartridgeSL ctrg=cartridgeService.getCartridge(idlist[i]);
				List<CartridgeInfoSL>dependencies=cartridgeService.getEnabledDependentCartridges(idlist[i]);
				if(dependencies!=null&&dependencies.size()>0){
					hasDependencies = true;
					ArrayList<JSONObject> dNames=new ArrayList<JSONObject>();
					for (CartridgeInfoSL sl : dependencies){
						JSONObject dObj = new JSONObject();
						dObj.put("name",sl.getName());
						dObj.put("version",sl.getVersion());
						dNames.add(dObj);
					}
					JSONObject myListObject = new JSONObject();
					myListObject.put("name", ctrg.getName());
					myListObject.put("dependency", dNames);
					myList.add(myListObject);
				}
			}
			catch(Exception e){
				CAT.debug("exception retrieving cartridge",e);
			}
		}



		returnObject.put(finalResult,hasDependencies); 
		if(hasDependencies){
			returnObject.put("list", myList); 
		}
		return returnObject.toString();

	}

	/**
	 * Traces: "1.10" vs "1.9" compares 10 with 9 as numbers and is positive; "1.a" vs "1.b"
	 * compares as strings; "1.0" vs "1.0.1" has equal common parts and returns 2 - 3 = -1. If
	 * either side is empty, plain String.compareTo decides, so a non-empty activated version
	 * against an inactive version of "" is always higher and goes to confirmNames.
	 */
	private static int compareVersions(String a, String b) {
		if (a.length() == 0 || b.length() == 0) {
			return a.compareTo(b);
		}
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int k = 0; k < Math.min(pa.length, pb.length); k++) {
			int c;
			if (pa[k].matches("\\d+") && pb[k].matches("\\d+")) {
				// BigInteger compares digit runs of any length without the overflow that int
				// parsing would hit.
				c = new BigInteger(pa[k]).compareTo(new BigInteger(pb[k]));
			} else {
				c = pa[k].compareTo(pb[k]);
			}
			if (c != 0) {
				return c;
			}
		}
		return pa.length - pb.length;
	}
	
}
