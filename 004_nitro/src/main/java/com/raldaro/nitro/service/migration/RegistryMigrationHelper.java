/*
 * Copies one registry entry from an F4 migration item into that item's registry service.
 * migrateRegistryEntry finds or creates the named variable, then builds a value whose scope
 * depends on the entry's group level. For non-group entries it asks createRegistryValue, which
 * picks the scope from the kind of item. The value is then attached to the variable and saved.
 */
package com.raldaro.nitro.service.migration;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.migration.registry.RegistryEntry;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.registry.RegistryException;
import com.raldaro.nitro.service.registry.RegistryFactory;
import com.raldaro.nitro.service.registry.RegistryValue;
import com.raldaro.nitro.service.registry.RegistryValueTypeException;
import com.raldaro.nitro.service.registry.RegistryVariable;

public class RegistryMigrationHelper {
    private static final LogCategory CAT = LogCategory.getInstance(RegistryMigrationHelper.class);

    /**
     * Migrates registry entry.
     *
     * @param log migration log entry.
     * @param item F4 migration item.
     * @param entry registry entry.
     * @throws RegistryException if error occurs.
     */
    public static void migrateRegistryEntry(Fgl4MigrationLogEntry log, AbstractFgl4MigrationItem item, RegistryEntry entry) throws RegistryException, Fgl4MigrationException {
        //first try to find current variable
        RegistryVariable var = item.getRegistryService().get(entry.getName());
        RegistryFactory registryFactory = item.getRegistryService().getRegistryFactory();
        // With no existing variable of that name, a new one is created. It is a password variable
        // only when the entry is flagged as a password, and its description names the item's
        // server.
        if (var == null) {
            if (!entry.isPassword()) {
                var = registryFactory.createStringVariable(entry.getName(), "Created when migrating " + item.getServer());
            } else {
                var = registryFactory.createPasswordVariable(entry.getName(), "Created when migrating " + item.getServer());
            }
        }
        try {
            // List values are not rejected. A warning goes to the category log and, when a log
            // entry was passed, to the migration log, and then processing continues.
            if (entry.isListValue()) {
                CAT.log("cannotMigrateRegistryValueList", entry.getFullReference());
                if (log != null) {
                    log.appendLogMessage("Warning: cannot migrate list-based registry value, registry entry " + entry.getFullReference() + " will be migrated with null as its value.");
                }
            }
            RegistryValue value;
            switch (entry.getGroupLevel()) {
                case GROUP_LEVEL:
                    // Group-level entries are bound to a registry group object under the server's
                    // topology object, so the value is keyed by that group's unique id and not by
                    // the item.
                    TopologyObject group = item.getServer().getRegistryGroupObj(item.getServer().getServerObj(), entry.getGroup(), true);
                    // A reference entry stores a pointer to another registry variable; otherwise
                    // the entry's literal value is stored against this variable.
                    if (entry.isReferenceValue()) {
                        value = registryFactory.createValueForObject(group.getUniqueId(), registryFactory.createRegistryReferenceValue(entry.getReferencedVariable()));
                    } else {
                        value = registryFactory.createValueForObject(group.getUniqueId(), var, entry.getLiteralValue());
                    }
                    break;
                default:
                    value = createRegistryValue(registryFactory, entry, var,item);
            }
            // The value is added to the variable before save, so the persisted variable includes
            // it.
            var.putValue(value);
            item.getRegistryService().save(var);
        } catch (ClassNotFoundException e) {
            CAT.errorUnexpected("Error setting registry variable: " + entry.getName(), e);
        }
    }

    /**
     * Picks the value scope from the item type, checked in order: a server item gets an unscoped
     * value, a DCM gets a value for its F5 agent topology type, and any other item gets a value
     * for its own F5 topology object's unique id.
     */
    private static RegistryValue createRegistryValue(RegistryFactory registryFactory, RegistryEntry entry, RegistryVariable var,
                                                     AbstractFgl4MigrationItem item) throws Fgl4MigrationException,
                                                                                            ClassNotFoundException, RegistryValueTypeException {
        RegistryValue value;
        if (item instanceof Fgl4Server) {
            if (entry.isReferenceValue()) {
                value = registryFactory.createValue(registryFactory.createRegistryReferenceValue(entry.getReferencedVariable()));
            } else {
                value = registryFactory.createValue(var, entry.getLiteralValue());
            }
        } else if (item instanceof Fgl4Dcm) {
            if (entry.isReferenceValue()) {
                value = registryFactory.createValueForType(((Fgl4Dcm) item).getF5AgentTopologyType(), registryFactory.createRegistryReferenceValue(entry.getReferencedVariable()));
            } else {
                value = registryFactory.createValueForType(((Fgl4Dcm) item).getF5AgentTopologyType(), var, entry.getLiteralValue());
            }
        } else {
            if (entry.isReferenceValue()) {
                value = registryFactory.createValueForObject(item.getF5TopologyObject().getUniqueId(), registryFactory.createRegistryReferenceValue(entry.getReferencedVariable()));
            } else {
                value = registryFactory.createValueForObject(item.getF5TopologyObject().getUniqueId(), var, entry.getLiteralValue());
            }
        }
        return value;
    }
}
