/*
 * Serves as a base for JBoss-managed services. JBoss's ServiceMBeanSupport drives the lifecycle,
 * and this class wraps its internal start and stop with state-change log messages. It also reports
 * a health value from the current state and exposes the build, the version and a hash of the
 * implementing class's bytecode. The hash is computed once per instance, when it is constructed.
 */
package com.raldaro.nitro.service;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.ClassFileUtils;
import com.raldaro.nitro.service.diagnostic.DiagnosticUtil;
import com.raldaro.nitro.util.DefaultExceptionHandler;
import com.raldaro.nitro.util.ServerVersion;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.MessageDigest;

import org.jboss.system.ServiceMBeanSupport;

/**
 * A base class for services that provide standard behavior
 * such as lifecycle and health state.
 *
 */
public class NitrogenService
    extends ServiceMBeanSupport
    implements NitrogenServiceMBean, NitrogenBroadcastingService
{
    private static final LogCategory CAT = LogCategory.getInstance(NitrogenService.class);
    
    private final static int CLASS_BUFFER_SIZE = 8192;
    private final static int BYTE_MASK = 0xff;
    
    /**
     * getClass() gives the runtime subclass, so each service hashes its own class file rather than
     * this base class.
     */
    private final long mClassHashCode = computeHash(getClass());
    
    public NitrogenService()
    {
        super();
    }
    
    // -------------------------------------------------------------------------
    // JMX lifecycle support
    // -------------------------------------------------------------------------
    
    public String getServiceBuildId()
    {
        return ServerVersion.getPlatformBuild();
    }
    
    public String getServiceVersion()
    {
        return ServerVersion.getPlatformVersion();
    }
    
    public long getServiceHashCode()
    {
        return mClassHashCode;
    }
  
    protected void jbossInternalStart() throws Exception
    {
        String displayName = getDisplayName();

        // If super.jbossInternalStart throws, the exception propagates and STARTED isn't logged.
        ServiceMBeanUtil.logStateChangeMessage(STARTING, displayName);
        super.jbossInternalStart();
        ServiceMBeanUtil.logStateChangeMessage(STARTED, displayName);
    }
    
    protected void jbossInternalStop()
    {
        String displayName = getDisplayName();
        
        ServiceMBeanUtil.logStateChangeMessage(STOPPING, displayName);
        super.jbossInternalStop();
        ServiceMBeanUtil.logStateChangeMessage(STOPPED, displayName);
    }
    
    protected String getDisplayName()
    {
        return ServiceMBeanUtil.getDisplayName(this);
    }
    
    // -------------------------------------------------------------------------
    // DiagnosticProvider support
    // -------------------------------------------------------------------------
    
    public final String diagnosticSnapshotAsString()
    {
        return DiagnosticUtil.diagnosticSnapshotAsString(this);
    }
    
    public void diagnosticSnapshot(PrintStream os) 
    {
    }
    
    // -------------------------------------------------------------------------
    // HealthCheckListener support
    // -------------------------------------------------------------------------
    
    public int  getHealthState()
    {
        // FAILED is checked first, so a failed service reports 65536 rather than 4096; any other
        // state except STARTED gives 4096, and STARTED gives 0.
        if (getState() == NitrogenServiceMBean.FAILED)
        {
            return 65536;
        }
        
        if (getState() != NitrogenServiceMBean.STARTED)
        {
            return 4096;
        }
        
        return 0;
    }
    
    private static long
    computeHash (Class clazz)
    {
        try
        {
            final String fileName = ClassFileUtils.getClassFileName(clazz.getName());
            // Any failure here, including a class file resource that can't be found, reaches the
            // catch below, where it is logged and the hash is 0.
            final InputStream is = clazz.getClassLoader().getResourceAsStream(fileName);
            ByteArrayOutputStream barray = new ByteArrayOutputStream();
            try
            {
                byte[] buf = new byte[CLASS_BUFFER_SIZE];
                int r;
                // Copies the whole class file into memory in 8192-byte chunks until read reports
                // the end of the stream.
                while ((r = is.read(buf)) > 0)
                {
                    barray.write(buf, 0, r);
                }
            }
            finally
            {
                is.close();
            }
        
            MessageDigest md = MessageDigest.getInstance("SHA");
            byte [] hasharray  = md.digest(barray.toByteArray());            
            long hash = 0;
            // Packs the first 8 digest bytes little-endian into a long, with byte 0 in the lowest
            // 8 bits. The mask stops sign extension, so byte 0xFF adds 255 rather than -1; digest
            // bytes 01 02 03 04 05 06 07 08 give 0x0807060504030201.
            for (int i=0; i<Math.min(8, hasharray.length); ++i)
            {
                hash += ((long)(hasharray[i] & BYTE_MASK)) << (i*8);
            }
            return hash;
        }
        catch (Exception ex)
        {
            CAT.errorUnexpected("Could not compute hash code for " + clazz, ex);
            return 0;
        }
    }
    
    static 
    {
        // Installs the JVM-wide default handler for uncaught exceptions when this class is
        // initialized.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());
    }

}
