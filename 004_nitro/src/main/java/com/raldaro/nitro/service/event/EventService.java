package com.raldaro.nitro.service.event;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.extension.event.EventFilter;
import com.raldaro.nitro.extension.event.EventServiceSubscriber;
import com.raldaro.nitro.extension.event.SingleParameterFilter;
import com.raldaro.nitro.model.topology.DataObject;
import com.raldaro.nitro.service.AbstractNitrogenService;
import com.raldaro.nitro.service.util.UtilityThreadPoolServiceMBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Implementation of event service.
 * It maintains mapping of event type to its subscribers.
 * When asked to publish an event, it collects all subscribers matching the event and hands them
 * to the thread pool, which notifies each of them.
 * Careful attention needs to be given to synchronization primitives that are used. While it is not likely
 * that there is contention for elements of Collections that are used, making them all SynchronizedXXX, or
 * ConcurrentXXX variants would make their use less error prone.
 */
public class EventService extends AbstractNitrogenService implements com.raldaro.nitro.extension.event.EventService, EventServiceMBean
{
    /**
     * Log category shared by publish and by the asynchronous notifier, so errors from both are
     * reported under this class.
     */
    private static final LogCategory CAT = LogCategory.getInstance(EventService.class);

    private UtilityThreadPoolServiceMBean mThreadPoolService;
    /**
     * Index of event type name to its subscriber node; reads happen under the read lock and
     * changes under the write lock of mTreeRWLock.
     */
    private Map<String, EventSubscriberNode> mEventSubscriberNodes = new HashMap<String, EventSubscriberNode>(4);
    /**
     * Subscription ID to the event name and filter it was registered with, so unsubscribe can find
     * the right bucket directly.
     */
    private Map<Long, SubscriberInfo> mSubscribtions = new HashMap<Long, SubscriberInfo>(4);
    /**
     * Subscription IDs start at 0 and increase for every subscribe call, so each call gets a
     * distinct ID.
     */
    private AtomicLong subscriptionCounter = new AtomicLong();
    private ReentrantReadWriteLock mTreeRWLock = new ReentrantReadWriteLock();

    public void publish(DataObject event)
    {
        List<EventServiceSubscriber> subscribersToNotify = new ArrayList<EventServiceSubscriber>();
        try
        {
            // Read lock lets concurrent publishers walk the index while subscribe and unsubscribe
            // are kept out; the subscriber list is copied out before handing it to the pool.
            mTreeRWLock.readLock().lock();

            // Filter based on event type
            EventSubscriberNode eventNode = mEventSubscriberNodes.get(event.getType().getName());

            // No subscriber ever registered for this event type; the early return still passes
            // through finally, which releases the read lock.
            if (eventNode == null)
                return;

            // First level: subscribers registered without filter, or with a filter that has to be evaluated
            // against the whole event
            for (NonPrefilteredSubcriber subscriber : eventNode.mNonPrefilteredSubscribers.values())
            {
                try
                {
                    if (subscriber.match(event))
                        subscribersToNotify.add(subscriber.subscriber);
                }
                catch (Throwable t)
                {
                    CAT.log("eventError", new Object[]{subscriber.subscriber, event}, t);
                }
            }

            // Level where subscribers with filter registered, and filter is on one of the parameters in an event
            for (String filterName : eventNode.mPrefilteredSubscribers.keySet())
            {
                // Each indexed parameter name is looked up once per event, so cost grows with the
                // number of distinct filtered parameter names, not with the number of subscribers.
                Object propertyValue = event.get(filterName);

                // Events without the parameter can never match a value-indexed filter, so they are
                // skipped.
                if (propertyValue != null)
                {
                    Map<Long, EventServiceSubscriber> subscribers = eventNode.mPrefilteredSubscribers.get(filterName).get(propertyValue);

                    if (subscribers != null)
                        subscribersToNotify.addAll(subscribers.values());
                }
            }

            // Notification runs on the pool thread, so publish returns without waiting for
            // subscribers and never sees their exceptions.
            if (!subscribersToNotify.isEmpty())
                mThreadPoolService.submit(new EventNotifier(event, subscribersToNotify));
        }
        catch (Throwable t)
        {
            // Any failure, including a null event or type, is logged and swallowed so publishers
            // never get an exception.
            CAT.log("publishError", t);
        }
        finally
        {
            mTreeRWLock.readLock().unlock();
        }
    }

    public long subscribe(String eventName, EventServiceSubscriber subscriber)
    {
        return subscribe(eventName, subscriber, null);
    }

    public long subscribe(String eventName, EventServiceSubscriber subscriber, EventFilter filter)
    {
        SubscriberInfo subscriberInfo = new SubscriberInfo(eventName, filter);
        // The ID is taken before the lock; IDs stay unique through AtomicLong even if two
        // subscribers take the lock in a different order.
        Long subscriptionID = subscriptionCounter.getAndIncrement();

        try
        {
            mTreeRWLock.writeLock().lock();
            // Subscription ID mapping will be helful for unsubscription without scanning all subscribers.
            mSubscribtions.put(subscriptionID, subscriberInfo);
            EventSubscriberNode eventNode = mEventSubscriberNodes.get(eventName);

            if (eventNode == null)
            {
                eventNode = new EventSubscriberNode();
                mEventSubscriberNodes.put(eventName, eventNode);
            }

            // If filter is not provided, or if it is not single parameter filter, then we will have to evaluate entire filter for every
            // event. Single parameter filters are indexed by parameter name and value.
            if (filter == null || !(filter instanceof SingleParameterFilter))
            {
                // Filter is kept as given, so a null filter matches every event of this type in
                // NonPrefilteredSubcriber.match.
                eventNode.mNonPrefilteredSubscribers.put(subscriptionID, new NonPrefilteredSubcriber(filter, subscriber));

                // The finally block still releases the write lock after this return.
                return subscriptionID;
            }

            SingleParameterFilter singleParameterFilter = (SingleParameterFilter)filter;
            // Only subscribers with a single parameter filters and an associated set of values...
            Map<Object, Map<Long, EventServiceSubscriber>> nameFilters = eventNode.mPrefilteredSubscribers.get(singleParameterFilter.getParameterName());

            if (nameFilters == null)
            {
                nameFilters = new HashMap<Object, Map<Long, EventServiceSubscriber>>(4);
                eventNode.mPrefilteredSubscribers.put(singleParameterFilter.getParameterName(), nameFilters);
            }

            Map<Long, EventServiceSubscriber> subscribers = nameFilters.get(singleParameterFilter.getParameterValue());

            if (subscribers == null)
            {
                subscribers = new HashMap<Long, EventServiceSubscriber>(4);
                nameFilters.put(singleParameterFilter.getParameterValue(), subscribers);
            }

            // Subscribers sharing the same parameter name and value end up in one map, each under
            // its own subscription ID.
            subscribers.put(subscriptionID, subscriber);
        }
        finally
        {
            mTreeRWLock.writeLock().unlock();
        }

        return subscriptionID;
    }

    public void unsubscribe(long subscriptionID)
    {
        try
        {
            mTreeRWLock.writeLock().lock();
            SubscriberInfo info = mSubscribtions.get(subscriptionID);

            // Must pick the same bucket subscribe chose: value-indexed for SingleParameterFilter,
            // non-prefiltered otherwise.
            if (info.filter != null && info.filter instanceof SingleParameterFilter)
            {
                SingleParameterFilter singleParameterFilter = (SingleParameterFilter)info.filter;
                // Remove only this subscription, other subscribers may share the same parameter value
                Map<Long, EventServiceSubscriber> subscribers = mEventSubscriberNodes.get(info.mEventName).mPrefilteredSubscribers.get(singleParameterFilter.getParameterName()).get(singleParameterFilter.getParameterValue());

                if (subscribers != null)
                    subscribers.remove(subscriptionID);
            }
            else
                mEventSubscriberNodes.get(info.mEventName).mNonPrefilteredSubscribers.remove(subscriptionID);

            // Emptied maps and event nodes are left in place; only the subscription entry itself
            // is removed.
            mSubscribtions.remove(subscriptionID);
        }
        finally
        {
            mTreeRWLock.writeLock().unlock();
        }
    }

    @Override
    protected void stopService() throws Exception
    {
        // Lets queued notifications finish before the service stops.
        mThreadPoolService.waitForAllTasksToComplete();
        super.stopService();
    }

    /*
     * Data structures used to maintain subscriber information.
     */
    private class EventSubscriberNode
    {
        Map<Long, NonPrefilteredSubcriber> mNonPrefilteredSubscribers;
        /**
         * Parameter name, then parameter value, then subscription ID to subscriber.
         */
        Map<String, Map<Object, Map<Long, EventServiceSubscriber>>> mPrefilteredSubscribers;

        EventSubscriberNode()
        {
            mNonPrefilteredSubscribers = new HashMap<Long, NonPrefilteredSubcriber>(4);
            mPrefilteredSubscribers = new HashMap<String, Map<Object, Map<Long, EventServiceSubscriber>>>(4);
        }
    }

    private class SubscriberInfo
    {
        String mEventName;
        EventFilter filter;

        public SubscriberInfo(String eventName, EventFilter filter)
        {
            mEventName = eventName;
            this.filter = filter;
        }
    }

    private class NonPrefilteredSubcriber
    {
        EventFilter filter;
        EventServiceSubscriber subscriber;

        public NonPrefilteredSubcriber(EventFilter filter, EventServiceSubscriber subscriber)
        {
            super();
            this.filter = filter;
            this.subscriber = subscriber;
        }

        public boolean match(DataObject event)
        {
            // A missing filter means the subscriber wants every event of its type.
            if (filter == null)
                return true;
            else
                return filter.match(event);
        }
    }

    private class EventNotifier implements Runnable
    {
        DataObject mEvent;
        List<EventServiceSubscriber> mSubscribersToNotify;

        public EventNotifier(DataObject event, List<EventServiceSubscriber> subscribersToNotify)
        {
            mEvent = event;
            mSubscribersToNotify = subscribersToNotify;
        }

        public void run()
        {
            // Each subscriber is isolated: a throwing subscriber is logged and the rest of the
            // list is still notified.
            for (EventServiceSubscriber subscriber : mSubscribersToNotify)
            {
                try
                {
                    subscriber.process(mEvent);
                }
                catch (Throwable e)
                {
                    CAT.log("eventError", new Object[]{subscriber, mEvent}, e);
                }
            }
        }

    }

    public void setThreadPoolService(UtilityThreadPoolServiceMBean threadPoolService)
    {
        mThreadPoolService = threadPoolService;
    }
}
