/*
 * Writes a plain-text summary of one support bundle: when it was generated, a fixed library build
 * label, and one line per collector that the attached Bundle reports, giving its name, class and
 * suggested location.
 */
package com.raldaro.common.support.collectors;

import com.raldaro.common.support.Bundle;
import com.raldaro.common.support.Collector;
import com.raldaro.common.support.DataCollector;
import com.raldaro.common.support.Logger;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class BundleInfo implements DataCollector
{
    /**
     * Stays null until setBundle is called, and collect then fails with a NullPointerException, so
     * setBundle must run first.
     */
    private Bundle mBundle;
    
    public void setBundle(Bundle bundle)
    {
        this.mBundle = bundle;
    }

    public boolean enabled()
    {
        return true;
    }

    public void collect(OutputStream output, Logger logger)
        throws Exception
    {
        final String BUILD_NUMBER = "550-20090712-2200";
        PrintWriter p = new PrintWriter(output);
        p.println("Support Bundle Infomation");
        p.println("-------------------------");
        
        p.print("Date generated (local): ");
        p.println(new Date());

        p.print("Common library build number: ");
        p.println(BUILD_NUMBER);
        p.println();

        // list the collectors
        p.println("Included Data Collectors");
        p.println("------------------------");
        // Each element is cast to Collector, so the list must hold only Collector objects; each
        // line reads name: class -> location.
        List collectors = mBundle.getCollectors();
        for (Iterator iter = collectors.iterator(); iter.hasNext();)
        {
            Collector c = (Collector)iter.next();
            p.print(c.getCollectorName());
            p.print(": ");
            p.print(c.getClass().getName());
            String dest = c.getSuggestedLocation();
            // A collector with no suggested location gets no arrow part.
            if (dest != null) {
                p.print(" -> ");
                p.print(dest);
            }
            p.println();
        }

        // Pushes the buffered text into the caller's stream without closing it, so the caller
        // keeps the stream.
        p.flush();
    }

    public String getCollectorName()
    {
        return "Support Bundle Info";
    }

    public String getSuggestedLocation()
    {
        return "bundleinfo.txt";
    }
}
