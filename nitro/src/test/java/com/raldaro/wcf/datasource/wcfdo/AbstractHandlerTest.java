package com.raldaro.wcf.datasource.wcfdo;

import static org.junit.Assert.assertEquals;

import com.raldaro.wcf.data.wcfdo.DataObject;
import com.raldaro.wcf.data.wcfdo.Property;
import com.raldaro.wcf.data.wcfdo.SpecificTimeRange;
import com.raldaro.wcf.datasupport.wcfdo.TypeRegistry;

import java.util.concurrent.CountDownLatch;

import org.junit.Test;

/**
 * A handler evaluates each property of its object once per time range.
 */
public class AbstractHandlerTest
{
    @Test
    public void aSecondReaderWaitsForTheValueThatAnotherThreadIsStillEvaluating() throws Exception
    {
        TypeImpl host = new TypeImpl("test", "Host", DataObject.class);
        final PropertyImpl name = new PropertyImpl("name", TypeRegistry.getWCFTypeForClass(String.class), false);
        name.setContainingType(host);
        host.addProperty(name);
        final DataObjectImpl hostObj = new DataObjectImpl(host, "test-ds", "1");
        final CountDownLatch started = new CountDownLatch(1);
        final CountDownLatch release = new CountDownLatch(1);
        hostObj.setHandler(new AbstractHandler<DataObject, Property>()
        {
            protected void performEvaluation(DataObject dataObject, Property property, SpecificTimeRange range)
            {
                started.countDown();
                try
                {
                    release.await();
                }
                catch (InterruptedException e)
                {
                    throw new IllegalStateException(e);
                }
                hostObj.set(property, "host1", range);
            }
        });
        Thread first = new Thread(new Runnable()
        {
            public void run()
            {
                hostObj.get(name, null);
            }
        });
        final Object[] read = new Object[1];
        Thread second = new Thread(new Runnable()
        {
            public void run()
            {
                read[0] = hostObj.get(name, null);
            }
        });
        first.start();
        started.await();
        second.start();
        while (second.isAlive() && second.getState() != Thread.State.BLOCKED)
        {
            Thread.sleep(1);
        }
        release.countDown();
        second.join();
        first.join();
        assertEquals("host1", read[0]);
    }
}
