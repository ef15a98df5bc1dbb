/*
 * Prints every topology object that has schedule ids, optionally narrowed by a user query,
 * together with the names of its schedules. process builds a query that adds a "scheduleIds !=
 * $null" condition and runs it through the query service. For each object it writes one line with
 * the unique id, the displayable name from the topology service, and each schedule resolved to a
 * name through the schedule service. The services must be injected before process runs.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.topology;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class ListBlackouts extends AbstractCommand
{

    private static final LogCategory CAT = LogCategory.getInstance(ListBlackouts.class);
    
    /**
     * The only option; it takes one value.
     */
    private static final String QUERY_ARG_FLAG = "query";                          //$NON-NLS-1$

    private TopologyServiceMBean mTopologyService;

    private QueryServiceMBean mQueryServiceMBean;

    private ScheduleServiceMBean mScheduleServiceMBean;

    /**
     * The main method of the blackout command implementation.
     */
    @Override
    public CommandInvocationResponse process( CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments )
            throws CommandException
    {
        StringWriter wr = new StringWriter();
        PrintWriter pw = new PrintWriter( wr );

        pw.println("Blackouts for objects:");

        String query;
        String queryArg = cmdLine.getOptionValue( QUERY_ARG_FLAG );
        if (queryArg != null) {
        	// A query with ':' or " where " after its first character already has a condition, so
        	// the schedule test is joined with "and"; otherwise a where clause is added. For
        	// example, "Host" becomes "Host where scheduleIds != $null", and "Host where name =
        	// 'x'" becomes "Host where name = 'x' and  scheduleIds != $null".
        	if ((queryArg.indexOf(':') > 0) || (queryArg.indexOf(" where ") > 0))
        		query = queryArg + " and  scheduleIds != $null";
        	else
        		query = queryArg + " where scheduleIds != $null";
        } else {
	    		// With no query, every TopologyObject that carries schedule ids is listed.
	    		query = "TopologyObject where scheduleIds != $null";
        }
        // Find out all objects that have scheduleIds not equal to null value
        Set<TopologyObject> objects;
        try
		{
            objects = mQueryServiceMBean.queryTopologyObjects( query );
		}
		catch( Throwable t )
		{
	        // Any failure, including errors, is logged at debug level with the final query and
	        // then rethrown. When the user supplied a query, the message names that query as
	        // unsupported.
	        CAT.debug( "Checking for blacked out objects via query " + query);
	        if (queryArg != null) {
	        	throw new CommandException("Unsupported query " + queryArg, t);
	        } else {
	            throw new CommandException( "Unexpected error while retrieving blacked out objects", t);
	        }
		}
		for (TopologyObject object : objects)
		{
			// Each object gets one line: "id: name" followed by ", scheduleName" for each schedule
			// id, for example "17: web01, Nightly, Weekend".
			pw.print( (object.getUniqueId() + ": " + mTopologyService.getDisplayableName(object, true)));
			List<String> scheduleIds = (List<String>) object.get("scheduleIds");
			for (int i = 0; i < scheduleIds.size(); i++) {
				String scheduleId = scheduleIds.get(i);
				String scheduleName;
				try
				{
					scheduleName = mScheduleServiceMBean.get(scheduleId).getName();
				} catch (ScheduleNotFoundException snfe) {
					// A schedule id that no longer resolves does not stop the listing; the id
					// itself is printed in place of a name.
					LogCategory.getInstance(getClass()).ignoreException( "Couldn't find schedule for id " + scheduleId + " - using id as name", snfe );
					scheduleName = scheduleId;
				}
				pw.print(", " + scheduleName);
			}
			pw.println();
		}
		// Closing flushes the PrintWriter into the StringWriter before its text is returned.
		pw.close();
        return new CommandInvocationResponse( wr.toString() );
    }

    private static void printObjectInfo( Collection<TopologyObject> updatedObjects, PrintWriter pw )
    {
        for( TopologyObject obj : updatedObjects )
        {
            pw.println( "" + obj.getUniqueId() + ": " + obj.getTopologyType().getName() + " '" + obj.getName() + "'" );
        }
    }

    private TopologyObject setScheduleIDs( final TopologyObject topObject, final List<String> schedules )
    {
        return mTopologyService.performAction( topObject, new UpdateAction<TopologyObject>()
        {

            @Override
            public TopologyObject performAction( TopologyObject obj )
            {
                TopologyObject updOobj = mTopologyService.beginUpdate( topObject );
                updOobj.set( "scheduleIds", schedules ); //$NON-NLS-1$
                return mTopologyService.endUpdate( updOobj );
            }
        } );
    }

    @Override
    public Options buildOptions()
    {
        Options result = new Options();
        result.addOption( buildOption( QUERY_ARG_FLAG, false, "query", 1,
                "An optional query for objects to check for blackouts" ) );
        return result;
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

    public void setTopologyServiceMBean( TopologyServiceMBean topologyService )
    {
        mTopologyService = topologyService;
    }

    public void setQueryServiceMBean( QueryServiceMBean queryServiceMBean )
    {
        mQueryServiceMBean = queryServiceMBean;
    }

    public void setScheduleServiceMBean( ScheduleServiceMBean scheduleServiceMBean )
    {
        mScheduleServiceMBean = scheduleServiceMBean;
    }

    private static Option buildOption( String flag, boolean required, String argName, int numParams, String description )
    {
        Option opt = new Option( flag, numParams > 0, description );
        opt.setArgName( argName );
        opt.setArgs( numParams );
        opt.setRequired( required );
        return opt;
    }

}
