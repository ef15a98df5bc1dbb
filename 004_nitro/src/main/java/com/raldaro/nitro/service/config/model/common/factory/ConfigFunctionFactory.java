/*
 * Builds a ConfigRef whose option symbols come from persisted configuration models. It opens a
 * Hibernate session from the configuration service and queries for models in the current version
 * that match a sharing name, an agent type and, when one is set, the unmarshal context's adapter.
 * Each match's known name becomes a symbol. The first match marked default becomes the ref's value
 * when the requested name is not among the symbols.
 */
package com.raldaro.nitro.service.config.model.common.factory;

import com.raldaro.nitro.service.config.ConfigurationService;
import com.raldaro.nitro.service.config.model.agent.fgl4.UnmarshalContext;
import com.raldaro.nitro.service.config.model.common.PersistableConfigModel;
import com.raldaro.nitro.service.config.model.common.types.ConfigOptionType;
import com.raldaro.nitro.service.config.model.common.variables.ConfigRef;
import com.raldaro.nitro.service.config.model.common.variables.ConfigVariable;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;

public class ConfigFunctionFactory extends
		ConfigVariableTypeAwareFactory {

	public ConfigFunctionFactory(String name, ConfigOptionType type) {
		// Type code 0 makes the super constructor create no type, so the type passed here is the
		// one installed.
		super(name, null, 0);
		setType(type);
	}

	@Override
	public ConfigVariable make(Object[] args) {
		// args must hold three Strings in this order: known name, sharing name and agent type.
		String knownName = (String) args[0];
		String sharingName = (String) args[1];
		String agentType = (String) args[2];

		ConfigRef ref = new ConfigRef(
				new ConfigOptionType(new ArrayList<String>(), 14), knownName,
				sharingName);
		ConfigOptionType type = (ConfigOptionType) ref.getConfigType();
		List<String> symbols = type.getSymbols();

		String defaultableSymbol = null;
		SessionFactory factory = ConfigurationService.getSessionFactory();
		// Without a session factory no ref is built, so callers can receive null.
		if (factory == null)
			return null;

		Session session = factory.openSession();

		try {
			// statement
			String adapter = UnmarshalContext.getAdapter();
			StringBuilder qSb = new StringBuilder("from PersistableConfigModel as config");
			qSb.append(" where ");
			qSb.append("exists (from CurrentVersion as version where version.VersionID = config.mVersionID)");
			qSb.append(" and config.mSharingName=?");
			qSb.append(" and config.mAgentType=?");
			// The adapter clause and its third positional parameter are added under the same test,
			// which keeps the placeholders and indexes in step.
			if (adapter != null) {
				qSb.append(" and config.mAdapter=?");
			}
			Query query = session.createQuery(qSb.toString());
			
			query.setParameter(0, sharingName);
			query.setParameter(1, agentType);
			if (adapter != null) {
				query.setParameter(2, adapter);
			}
						
			// result
			List valueList = query.list();
			Iterator valueIter = valueList.iterator();
			while (valueIter.hasNext()) {
				PersistableConfigModel pcm = (PersistableConfigModel) valueIter
						.next();
				String name = pcm.getKnownName();
				symbols.add(name);

				// Only the first default in query order is kept, and later defaults are ignored.
				if (defaultableSymbol == null && pcm.isDefault()) {
					defaultableSymbol = name;
				}
			}
		} finally {
			// The session is closed even when the query throws.
			session.close();
		}

		// item is not in the list of options so set the default symbol to
		// the ref, if there is a default
		if (!type.getSymbols().contains(ref.getSymbol())
				&& defaultableSymbol != null) {
			ref.setValueByString(defaultableSymbol);
		}
		return ref;
	}

}
