/*
 * Multi-file component that packs a migration baseline's three XML descriptors plus the inherited
 * files under a folder named after the DCM. listItems first checks that the DCM name and all three
 * paths are set and end in the expected file names. It then lists migration.xml, units.xml and
 * dcm.xml, followed by the superclass items re-rooted under that folder. getDeploymentItem depends
 * on that order, and listAttributes adds the DCM details to the inherited attributes.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Attribute;
import com.raldaro.nitro.service.cartridge.api.CartFile;
import com.raldaro.nitro.service.cartridge.api.Item;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.tools.ant.Project;

public class F4MigrationBaselineAnt extends AbstractMultiFileComponentAnt {
	private String mDcmName;
	private String mDcmVersion;
	private String mF5AgentType;
	private String mMigrationXML;
	private String mUnitXML;
	private String mDcmXML;

	/**
	 * Returns the JSON type constant for a migration baseline
	 * 
	 * @see ComponentAnt#getType()
	 */
	@Override
	public String getType() {
		return "Foglight4 Migration Baseline";
	}

	@Override
	public Item getDeploymentItem() {
		// Always the migration.xml entry, because listItems puts it first; this also reruns every
		// check in listItems and can throw.
		return listItems().get(0);
	}

	public String getDcmName() {
		return mDcmName;
	}

	public void setDcmName(String dcmName) {
		mDcmName = dcmName;
	}

	public String getDcmVersion() {
		return mDcmVersion;
	}

	public void setDcmVersion(String dcmVersion) {
		mDcmVersion = dcmVersion;
	}

	public String getF5AgentType() {
		return mF5AgentType;
	}

	public void setF5AgentType(String agentType) {
		mF5AgentType = agentType;
	}

	@Override
	public List<Item> listItems() {
		ArrayList<Item> items = new ArrayList<Item>();
		if (getDcmName() == null) {
			throw new IllegalStateException("DCM type not set");
		}
		if (mMigrationXML == null) {
			throw new IllegalStateException("Path to migration.xml not set");
		}
		// Only the suffix is checked, so a path such as 'old-migration.xml' also passes.
		if (!mMigrationXML.endsWith("migration.xml")) {
			throw new IllegalStateException("Expecting migration.xml, get " + mMigrationXML + " instead");
		}
		if (mDcmXML == null) {
			throw new IllegalStateException("Path to dcm.xml not set");
		}
		if (!mDcmXML.endsWith("dcm.xml")) {
			throw new IllegalStateException("Expecting dcm.xml, get " + mDcmXML + " instead");
		}
		if (mUnitXML == null) {
			throw new IllegalStateException("Path to units.xml not set");
		}
		if (!mUnitXML.endsWith("units.xml")) {
			throw new IllegalStateException("Expecting units.xml, get " + mUnitXML + " instead");
		}
		// inject dcm xml files in addition to super code
		items.add(CartFile.create(getDcmName() + File.separator + "migration.xml", new File(mMigrationXML)));
		items.add(CartFile.create(getDcmName() + File.separator + "units.xml", new File(mUnitXML)));
		items.add(CartFile.create(getDcmName() + File.separator + "dcm.xml", new File(mDcmXML)));
		List<Item> superItems = super.listItems();
		for (Item item : superItems) {
			// Superclass items are copied with only their name prefixed; size, hash, source and
			// directory flag stay the same.
			String itemName = getDcmName() + File.separator + item.getName();
			items.add(new CartFile(itemName, item.getSize(), item.getHash(), item.getSource(), item.isDirectory()));
		}
		return items;
	}

	@Override
	public List<Attribute> listAttributes() {
		// The DCM attributes are appended to the list the superclass returns.
		List<Attribute> attrs = super.listAttributes();
		attrs.add(new Attribute("dcm", mDcmName));
		// A missing dcmVersion only logs a warning, and f5agent_type is simply left out when
		// unset.
		if (mDcmVersion != null) {
			attrs.add(new Attribute("dcmVersion", mDcmVersion));
		} else {
			log("dcmVersion attribute is not specified for migration baseline, this might cause erros during migration.", Project.MSG_WARN);
		}
		if (mF5AgentType != null) {
			attrs.add(new Attribute("f5agent_type", mF5AgentType));
		}
		return attrs;
	}

	public String getMigrationXML() {
		return mMigrationXML;
	}

	public void setMigrationXML(String migrationXML) {
		mMigrationXML = migrationXML;
	}

	public String getUnitXML() {
		return mUnitXML;
	}

	public void setUnitXML(String unitXML) {
		mUnitXML = unitXML;
	}

	public String getDcmXML() {
		return mDcmXML;
	}

	public void setDcmXML(String dcmXML) {
		mDcmXML = dcmXML;
	}

}
