/*
 * Writes a plain-text dump of agent configurations: first the default configs for each agent type
 * from the configuration service, then the instance configs for each agent the manager returns,
 * each config printed field by field. diagnosticSnapshot writes the dump straight to the caller's
 * stream. diagnosticDumpAgentConfigsForHtml writes it to an in-memory buffer and escapes it so it
 * can be embedded in HTML.
 */
package com.raldaro.nitro.service.agent;

import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.agent.AgentTypeIdentifier;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Collection;
import java.util.List;

public class AgentConfigDiagnosticService extends AbstractNitrogenService
		implements AgentConfigDiagnosticServiceMBean {
	private final AgentManager mAgentManager;
	private final AgentConfigProvider mAgentConfigProvider;
	private final ConfigurationService mConfigService;

	public AgentConfigDiagnosticService(
			AgentManager agentManager,
			AgentConfigProvider agentCP,
			ConfigurationService configService){
		mAgentConfigProvider = agentCP;
		mAgentManager = agentManager;
		mConfigService = configService;
	}

	@Override
	public void diagnosticSnapshot(PrintStream ps) {
		dumpAllConfigs(ps);
	}

	/**
	 * If the dump throws part way, the stack trace is written after the partial output in the same
	 * text, and no exception reaches the caller. The bytes are decoded with the platform's default
	 * charset. Only "&" and "<" are escaped.
	 */
	public String diagnosticDumpAgentConfigsForHtml(){
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		PrintStream ps = new PrintStream(bytes);
		try{
			dumpAllConfigs(ps);
		}catch(Exception ex){
			ex.printStackTrace(ps);
		}

		// Closing flushes the PrintStream before the buffered bytes are read.
		ps.close();

		String text = bytes.toString();
		// The ampersand must be escaped first. If it were done after the angle bracket, each
		// "&lt;" would be turned into "&amp;lt;".
		text = text.replaceAll("&", "&amp;");
		// For example, "a<b & c" becomes "a&lt;b &amp; c". replaceAll treats the pattern as a
		// regex, but neither character is special there.
		text = text.replaceAll("<", "&lt;");
		return text;
	}

	/**
	 * Two sections follow one after the other, with a header printed before each agent type or
	 * agent and its configs below it.
	 */
	private void dumpAllConfigs(PrintStream ps){
		ps.println("---- default configs ----");

		List<AgentTypeIdentifier> types = mConfigService.retrieveAgentTypes();
		for(AgentTypeIdentifier tp: types){
			ps.print("-- namespace: " + tp.getAdapter());
			ps.print("type: " + tp.getType());
			ps.println();

			List<PersistableConfigModel> configs = mAgentConfigProvider.getDefaultConfigs(tp.getAdapter(), tp.getType());
			dumpConfigs(ps, configs);
		}

		ps.println("---- agent configs ----");

		List<AgentInfo> agentInfoList = mAgentManager.queryAllAgentInfo();
		for(AgentInfo ai: agentInfoList){
			ps.print("-- agentId: " + ai.getAgentId());
			ps.print(", type: " + ai.getAgentType());
			ps.print(", namespace: " + ai.getAgentNamespace());
			ps.print(", adapter: " + ai.getAdapterInfo().getSimpleName());
			ps.println();

			List<PersistableConfigModel> configs = mAgentConfigProvider.getInstanceConfigs(ai);
			dumpConfigs(ps, configs);
		}

		ps.println("---- (end) ----");
	}

	/**
	 * Each config is printed as a block under a "====" header. The created timestamp is printed
	 * both as its string and as its getTime() value, and the encoded data is printed in both
	 * forms.
	 */
	private static void dumpConfigs(
			PrintStream ps,
			Collection<PersistableConfigModel> configs){
		for(PersistableConfigModel config: configs){
			ps.println("==== PersistableConfigModel ====");

			ps.print("ID: " + config.getId());
			ps.println(", version ID: " + config.getVersionID());
			ps.println("type ID: " + config.getTypeID());
			ps.println("user-created: " + config.getIsUserCreated());
			ps.println("namespace: " + config.getAdapterName());
			ps.println("agent type: " + config.getAgentType());
			ps.println("agent instance: " + config.getAgentInstanceName());
			ps.println("name: " + config.getName());
			ps.println("known name: " + config.getKnownName());
			ps.println("sharing name: " + config.getSharingName());
			ps.println("clone: " + config.getIsClone());
			ps.print("cartridge: " + config.getCartridgeName());
			ps.println(", version: " + config.getCartridgeVersion());
			ps.print("created on: " + config.getCreatedTimestamp());
			ps.println(" == " + config.getCreatedTimestamp().getTime());

			ps.println("fingerprint: " + config.getFingerprint());
			ps.println("encoding system: " + config.getEncodingSystem());

			ps.println("-- encoded data --");
			ps.println(config.getEncodedData());

			ps.println("-- encoded data JiBX --");
			ps.println(config.getEncodedDataJibx());
		}
	}
}
