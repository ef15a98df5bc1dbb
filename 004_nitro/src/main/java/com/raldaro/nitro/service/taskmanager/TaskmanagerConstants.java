package com.raldaro.nitro.service.taskmanager;

import java.util.ResourceBundle;

/**
 * Housing various constants in the task manager
 */
public class TaskmanagerConstants {
	public static final String TASKMANAGER_TOPOLOGYTYPE = "TaskManager";
	public static final String TASKMANAGER_COMPLETEDLIST_PROPERTY = "completed";

	public static final String TASKOBSERVATION_TOPOLOGYTYPE = "TaskObservation";
	public static final String TASKMANAGER_INSTANCENAME = "CompletedTasksHolder";

	/**
	 * This is the same value that TaskRunnable.getRemaining treats as unlimited.
	 */
	public static final long NO_MAX_TASK_LENGTH = Long.MAX_VALUE;

	public static final String DEFAULT_TASK_GROUP_NAME = "AnonymousTask";

	public static final String GLOBAL_TASKQUEUE_NAME = "GlobalQueue";

	// constants for configuration

	/**
	 * the identifier that holds the list of "limited" task names
	 */
	public static final String TASKCONFIG_LIMITEDTASKS = "limited_tasks";

	/**
	 * this identifies the limit in the number of threads running
	 * simultaneously
	 */
	public static final String TASKCONFIG_MAX_THREADNUM = "max_thread_num";
	/**
	 * These are keys into the taskConfig bundle, not values.
	 */
	public static final String TASKCONFIG_DEFAULT_MAX_TASK_LENGTH = "default_max_task_length";

	public static final String TASKCONFIG_RETENTION_AGE = "retention_age";
	public static final String TASKCONFIG_MAX_PAUSE_LENGTH = "max_pause";

	// the bundle that is used for configuration in the taskmanager
	public static final ResourceBundle taskConfig = ResourceBundle
			.getBundle("com.raldaro.nitro.service.taskmanager.taskmanagerconfig");
	
	/**
	 * How long, in milliseconds, a stop request waits for the controller before giving up: 60000
	 * ms, or one minute.
	 */
	public static final Long DEFAULT_TASK_STOP_WAIT_MILLIS = 60000L;	

}
