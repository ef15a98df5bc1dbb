package com.raldaro.nitro.service.migration;

import java.util.Collection;
import java.util.Map;

/**
 * An action expands a target into tasks and then runs each task, reporting progress through the
 * scheduled and stopped callbacks.
 */
public interface Fgl4MigrationAction {

	/**
	 * command parameter for forcing the migration to run
	 * 
	 * this parameter is used to ignore the migration status and force the
	 * parameter to attempt the migration
	 */
	public static final String PARAM_FORCE_MIGRATION = "force";

	/**
	 * Name under which the action is identified.
	 */
	String getName();

	/**
	 * Create migration tasks based on the action and the parameter passed in.
	 * 
	 * Any one migration action could have read several pieces of migration
	 * information from foglight 4 db and create a bunch of tasks for migration.
	 * 
	 * @param target
	 *            can be a Fgl4Server object if all data sets are to be migrated.
	 *            Can be a Fgl4DcmObject if only the alerting policies of the
	 *            cartridge are to be migrated. If the server is not connectible
	 *            at the time of migration a FglServer to FglCartridge mapping
	 *            will be assumed.
	 * @throws Fgl4MigrationException
	 */
	Collection<Fgl4MigrationTask> createTasks(Fgl4MigrationItem target,
			String arguments, Map<String, Object> properties)
			throws Fgl4MigrationException;

	/**
	 * Execute a migration task.
	 * 
	 * Execute one migration task. If successful, the task should mark the
	 * corresponding migration item(target item of the task)'s status as
	 * "Success". If failed, marks the task associated item's status as
	 * "Failed". If the target item can not accept this action and its status
	 * could not be marked as either "Success" or "Failure", it should mark this
	 * action as "Skipped", but should not mark the status of its corresponding
	 * migration target item.
	 * 
	 * For example, consider the case where a policy conversion action is
	 * started for one cartridge on the same host as the remote manager. If the
	 * policy conversion for the cartridge succeed but the creation of its dcm
	 * object fails, the action's status should be marked as "Failed" but the
	 * policy conversion task item's status for the concerned cartridge should
	 * still be "Success".
	 * 
	 * @param migrationTask the task instance that will be executed.
	 * 
	 * @throws Fgl4MigrationException if there is something wrong with the task
	 *             or failed to mark the status of the action or its
	 *             corresponding task target object.
	 * 
	 * @see Fgl4MigrationLogEntry#complete(String)
	 * @see Fgl4MigrationTask#getAction
	 */
	void execute(Fgl4MigrationTask migrationTask)
			throws Fgl4MigrationException, InterruptedException;

	/**
	 * Update the executing task action and target status when a scheduled task
	 * is moved into the executing queue.
	 * 
	 * @param migrationTask the task to be scheduled.
	 */
	void scheduled(Fgl4MigrationTask migrationTask);

	/**
	 * Update the waiting task action and target status when a task is removed
	 * from the executing queue due to errors or stop.
	 * 
	 * @param migrationTask the task to be stopped.
	 */
	void stopped(Fgl4MigrationTask migrationTask);

}
