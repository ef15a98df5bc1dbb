/*
 * Answers a command-line request by fetching every schedule from the injected schedule service and
 * rendering each one as an ID, Name and Description block followed by a dashed separator. The text
 * is returned as the invocation response. setScheduleServiceMBean must be called before process.
 * The command declares no options, no file-in options and no file-out options.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.schedule;

import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;

import java.util.Collection;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Options;

public class ListSchedulesCommand extends
																AbstractCommand
{
	/**
	 * Injected through setScheduleServiceMBean and read on each process call.
	 */
	protected ScheduleServiceMBean		mScheduleServiceMBean;

	@Override
	public CommandInvocationResponse process(CommandLine cmdLine,
																						Arguments inputFilesArguments,
																						Arguments outputFilesArguments) throws CommandException
	{
		// The command line and both argument sets are ignored, so the output depends only on what
		// getAllSchedules returns.
		StringBuffer response = formatList(mScheduleServiceMBean.getAllSchedules());
		return new CommandInvocationResponse(response.toString());
	}

	private StringBuffer formatList(Collection<NamedSchedule> schedules)
	{
		StringBuffer response = new StringBuffer();
		// The output always begins with a newline, so an empty schedule collection yields just
		// "\n".
		response.append("\n");
		// For a schedule with id 7, name nightly and description backup, the block is "ID:
		// 7\nName: nightly\nDescription: backup\n", then the dash line and a newline.
		for(NamedSchedule schedule: schedules)
		{
			response.append("ID: ");
			response.append(schedule.getId()).append("\n");
			response.append("Name: ");
			response.append(schedule.getName()).append("\n");
			response.append("Description: ");
			response.append(schedule.getDescription()).append("\n");
			response.append("------------------------------------").append("\n");
		}
		return response;
	}

	@Override
	public Options buildOptions()
	{
		// This command declares no options of any kind.
		return null;
	}

	@Override
	public Options buildFileInOptions()
	{
		return null;
	}

	@Override
	public Options buildFileOutOptions()
	{
		return null;
	}

	public void setScheduleServiceMBean(ScheduleServiceMBean scheduleServiceMBean)
	{
		mScheduleServiceMBean = scheduleServiceMBean;		
	}
}
