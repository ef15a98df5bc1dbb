/*
 * Adds a schedule to, or removes it from, the schedule id lists of one or more topology objects.
 * process first validates the options: it needs a query or an object id, and exactly one of
 * schedule id or schedule name. Either form is turned into a schedule id and checked against the
 * schedule service. The objects are then selected, one by id or all those the query matches.
 * updateObjects reloads each object and rewrites its scheduleIds through an update action. The
 * reply lists every processed object, and all three services must be injected before process runs.
 */
package com.raldaro.nitro.service.sl.impl.cmdline.command.topology;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.schedule.service.NamedSchedule;
import com.raldaro.nitro.service.schedule.service.ScheduleNotFoundException;
import com.raldaro.nitro.service.schedule.service.ScheduleServiceMBean;
import com.raldaro.nitro.service.sl.impl.cmdline.Arguments;
import com.raldaro.nitro.service.sl.impl.cmdline.command.AbstractCommand;
import com.raldaro.nitro.service.sl.impl.cmdline.command.CommandException;
import com.raldaro.nitro.service.sl.interfaces.cmdline.CommandInvocationResponse;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.topology.UpdateAction;
import com.raldaro.nitro.service.topology.TopologyServiceMBean;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;

public class BlackoutObject extends AbstractCommand
{

    private static final String QUERY_ARG_FLAG = "query";                          //$NON-NLS-1$

    private static final String SCHEDULE_ARG_FLAG = "schedule";                    //$NON-NLS-1$

    private static final String SCHEDULE_NAME_ARG_FLAG = "schedulename";           //$NON-NLS-1$

    /**
     * A switch with no value; when it is present the schedule is removed instead of assigned.
     */
    private static final String REMOVE_SCHEDULE_ARG_FLAG = "remove";

    private static final String TOPOLOGY_OBJ_ARG_FLAG = "object";

    private TopologyServiceMBean mTopologyService;

    private QueryServiceMBean mQueryServiceMBean;

    protected ScheduleServiceMBean mScheduleServiceMBean;

    /**
     * The main method of the blackout command implementation.
     */
    @Override
    public CommandInvocationResponse process( CommandLine cmdLine, Arguments inputFilesArguments, Arguments outputFilesArguments )
            throws CommandException
    {
        String query = cmdLine.getOptionValue( QUERY_ARG_FLAG );
        String topObjectID = cmdLine.getOptionValue( TOPOLOGY_OBJ_ARG_FLAG );
        boolean remove = cmdLine.hasOption( REMOVE_SCHEDULE_ARG_FLAG );
        // Both may be given, in which case the object id takes precedence and the query is
        // ignored.
        if( query == null && topObjectID == null )
        {
            throw new CommandException( "Please specify a topology query or a topology object id" );
        }

        String scheduleID;
        // Counts the schedule identifiers given. A count of 2 is rejected here, and 0 falls
        // through to the final else and is rejected there, so exactly one remains.
        int idOptionsCount = 0;
        idOptionsCount += cmdLine.hasOption( SCHEDULE_ARG_FLAG ) ? 1 : 0;
        idOptionsCount += cmdLine.hasOption( SCHEDULE_NAME_ARG_FLAG ) ? 1 : 0;
        if( idOptionsCount > 1 )
        {
            throw new CommandException( getOptionsMessage( "Please use only one of -" + SCHEDULE_ARG_FLAG + ", -"
                    + SCHEDULE_NAME_ARG_FLAG + " options." ) );
        }
        else
        {
            if( cmdLine.hasOption( SCHEDULE_ARG_FLAG ) )
            {
                scheduleID = cmdLine.getOptionValue( SCHEDULE_ARG_FLAG );
				try {
					// The lookup result is discarded. The call only confirms that the id exists,
					// so a missing id becomes a CommandException before any object is touched.
					mScheduleServiceMBean.get(scheduleID);
					// That's a valid schedule ID, keep going
				} catch (ScheduleNotFoundException e) {
                    throw new CommandException( "Schedule " + scheduleID + " is not found.", e);
				}
            }
            else if( cmdLine.hasOption( SCHEDULE_NAME_ARG_FLAG ) )
            {
            	String name = cmdLine.getOptionValue( SCHEDULE_NAME_ARG_FLAG );
                try
                {
                    // The name is translated into its schedule id here, so the update code below
                    // only ever deals with ids.
                    NamedSchedule schedule = mScheduleServiceMBean.getByName( name );
                    // That's a valid schedule NAME, keep going
                    scheduleID = schedule.getId();
                }
                catch( ScheduleNotFoundException e )
                {
                    throw new CommandException( "Schedule with name: " + name + " is not defined", e );
                }
            }
            else
            {
                throw new CommandException( getOptionsMessage( "Missing schedule identifier. Please use -"
                        + SCHEDULE_NAME_ARG_FLAG + " or -" + SCHEDULE_ARG_FLAG + "." ) );
            }
        }

        Collection<TopologyObject> objects;
        // An object id wins over a query when both are present.
        if( topObjectID != null )
        {
            TopologyObject topObject = mTopologyService.getObject( topObjectID );
            // The single object is wrapped in a one-element list so that both branches feed the
            // same update loop.
            objects = Arrays.asList( topObject );
        }
        else
        {
            try
            {
                objects = mQueryServiceMBean.queryTopologyObjects( query );
            }
            catch( QueryVerificationException e )
            {
                // A query that the query service rejects is reported together with the query text.
                throw new CommandException( "Invalid topology query: " + query, e );
            }
        }

        return updateObjects( remove, scheduleID, objects );
    }

    private CommandInvocationResponse updateObjects( boolean remove, String scheduleID, Collection<TopologyObject> objects )
    {
        Collection<TopologyObject> updatedObjects = new ArrayList<TopologyObject>( objects.size() );
        for( TopologyObject object : objects )
        {
            // Each object is fetched again by unique id before its schedule list is read. The
            // update therefore starts from the object as currently stored, not from the instance
            // returned by the query.
            object = mTopologyService.getObject( object.getUniqueId() );
            if( remove )
            {
                removeBlackoutSchedule( object, scheduleID );
            }
            else
            {
                assignBlackoutSchedule( object, scheduleID );
            }
            // Objects are listed even when assign or remove found nothing to change.
            updatedObjects.add( object );
        }

        // print some results
        StringWriter wr = new StringWriter();
        PrintWriter pw = new PrintWriter( wr );
        pw.println( "Updated the following topology objects:" );
        printObjectInfo( updatedObjects, pw );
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

    private void assignBlackoutSchedule( TopologyObject topObject, String scheduleID )
    {
        // Adding is idempotent: if the id is already present nothing is written, so running the
        // command twice does not duplicate it. For example, [s1] with s2 becomes [s1, s2], while
        // [s1, s2] with s2 stays as it is.
        List<String> oldSchedules = topObject.getScheduleIds();
        if( !oldSchedules.contains( scheduleID ) )
        {
            // The list is copied so the object's own list is not modified in place; the new list
            // is applied only through setScheduleIDs.
            List<String> schedules = new ArrayList<String>( oldSchedules );
            schedules.add( scheduleID );
            setScheduleIDs( topObject, schedules );
        }
    }

    private void removeBlackoutSchedule( TopologyObject topObject, String scheduleID )
    {
        List<String> oldSchedules = topObject.getScheduleIds();
        // Nothing is written when the id is absent.
        if( oldSchedules.contains( scheduleID ) )
        {
            // Every occurrence of the id is dropped. For example, [s1, s2, s1] with s1 removed
            // becomes [s2].
            List<String> schedules = new ArrayList<String>( oldSchedules.size() - 1 );
            for( String id : oldSchedules )
            {
                if( !scheduleID.equals( id ) )
                {
                    schedules.add( id );
                }
            }
            setScheduleIDs( topObject, schedules );
        }
    }

    private TopologyObject setScheduleIDs( final TopologyObject topObject, final List<String> schedules )
    {
        // The new list is written inside performAction, between beginUpdate and endUpdate on the
        // topology service, by setting the "scheduleIds" property.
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
        Options options = new Options();
        // None of the options is required at parse time; process checks the valid combinations
        // instead.
        options.addOption( buildOption( SCHEDULE_ARG_FLAG, false, "schedule id", 1,
                "The ID of the schedule to be assigned or removed from the selected object(s)" ) );
        options.addOption( buildOption( SCHEDULE_NAME_ARG_FLAG, false, "schedule name", 1,
                "The name of the schedule to be assigned or removed from the selected object(s)" ) );
        options.addOption( buildOption( QUERY_ARG_FLAG, false, "topology query", 1,
                "Topology query that selects object(s) for this operation" ) );
        options.addOption( buildOption( TOPOLOGY_OBJ_ARG_FLAG, false, "topology object id", 1,
                "The ID of the specific topology object for this operation" ) );
        options.addOption( buildOption( REMOVE_SCHEDULE_ARG_FLAG, false, null, 0,
                "Indicates that the specified schedule should be removed from the selected object(s)" ) );

        return options;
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
        // hasArg follows from numParams. remove, with 0, is a bare switch, and the options with 1
        // each take exactly one value.
        Option opt = new Option( flag, numParams > 0, description );
        opt.setArgName( argName );
        opt.setArgs( numParams );
        opt.setRequired( required );
        return opt;
    }

}
