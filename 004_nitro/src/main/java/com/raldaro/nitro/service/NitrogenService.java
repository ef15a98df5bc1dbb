package com.raldaro.nitro.service;

import com.raldaro.common.log.LogCategory;
import com.raldaro.common.util.ClassFileUtils;
import com.raldaro.common.util.SysInfo;
import com.raldaro.nitro.service.diagnostic.DiagnosticListener;
import com.raldaro.nitro.service.diagnostic.DiagnosticUtil;
import com.raldaro.nitro.util.DefaultExceptionHandler;
import com.raldaro.nitro.util.ServerVersion;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.security.MessageDigest;

import org.jboss.system.ServiceMBeanSupport;

/**
 * Base class for Nitrogen services, contains base support of service
 * broadcasting.
 */
public class NitrogenService
    extends ServiceMBeanSupport
    implements NitrogenServiceMBean, NitrogenBroadcastingService, DiagnosticListener {

    private static final LogCategory CAT = LogCategory.getInstance(NitrogenService.class);
    
    /**
     * Size of the class file buffer for computing the hash code.
     */
    private static final int CLASS_BUFFER_SIZE = 8192;
    
    /**
     * Bitmask for making bytes into longs.
     */
    private static final int BYTE_MASK = 0xFF;
    
    static {
        // log product, system and VM version information at class load
        CAT.log("versionInfo", 
            new String[] { 
                ServerVersion.getProductName(), 
                ServerVersion.getProductVersion(), 
                ServerVersion.getBuild(), 
                SysInfo.getSysInfo(),
                System.getProperty("java.vm.vendor"),
                System.getProperty("java.vm.name"),
                System.getProperty("java.vm.version"),
                System.getProperty("java.vm.info")});
        
        // This sets the process-wide default handler, the same as AbstractNitrogenService does.
        // Whichever class loads last decides the handler.
        Thread.setDefaultUncaughtExceptionHandler(new DefaultExceptionHandler());
    }
    
    /** The hash code for this class. */
    private final long mClassHashCode;
    
    /**
     * Constructor.
     */
    public NitrogenService() {
        // The hash is computed once per instance from the concrete subclass's class file, not from
        // this base class, so each service reports its own build.
        mClassHashCode = computeHash(this.getClass());
    }
    
    /**
     * {@inheritDoc}
     */
    public String getServiceBuildId() {
        return ServerVersion.getBuild();
    }

    /**
     * {@inheritDoc}
     */
    public String getServiceVersion() {
        return ServerVersion.getProductVersion();
    }

    /**
     * {@inheritDoc}
     */
    public long getServiceHashCode() {
        return this.mClassHashCode;
    }
    
    /**
     * Internal start routine.
     */
    public void jbossInternalStart() throws Exception {
        String displayName = getDisplayName();
        ServiceMBeanUtil.logStateChangeMessage(
            ServiceMBeanSupport.STARTING, displayName);
        // If the super call throws, the STARTED message is skipped while the STARTING message has
        // already been logged.
        super.jbossInternalStart();
        ServiceMBeanUtil.logStateChangeMessage(
            ServiceMBeanSupport.STARTED, displayName);  
    }
    
    /**
     * Internal stop routine.
     */
    public void jbossInternalStop() {
        String displayName = getDisplayName();
        ServiceMBeanUtil.logStateChangeMessage(
            ServiceMBeanSupport.STOPPING, displayName);
        super.jbossInternalStop();
        ServiceMBeanUtil.logStateChangeMessage(
            ServiceMBeanSupport.STOPPED, displayName);  
    }
    
    /**
     * Get the display name.
     * @return String value
     */
    protected String getDisplayName() {
        return ServiceMBeanUtil.getDisplayName(this);
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public final String diagnosticSnapshotAsString() {
        return DiagnosticUtil.diagnosticSnapshotAsString(this);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void diagnosticSnapshot(PrintStream os) {
        // noop by default
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int getHealthState() {
      if (getState() == ServiceMBeanSupport.FAILED) {
        // Failure is checked first, so FAILED gives SEVERE rather than the DEGRADED level used for
        // every other non-started state.
        return 0x10000; // SEVERE
      }

      // If we're not failed we should be started...
      if (getState() != ServiceMBeanSupport.STARTED) {
        return 0x1000; // DEGRADED
      }

      return 0;
    }

    /**
     * Computes the hash code for the given class.  This hash code is
     * based on the SHA1 message digest over the class file for the
     * specified class.
     * @param clazz the class to compute the hash code for
     * @return a 64-bit hash value, or 0 if it could not be computed
     */
    private static long computeHash(Class clazz) {
        try {
            String fileName = ClassFileUtils.getClassFileName(clazz.getName());
            // A class loader without this resource returns null, and the resulting exception falls
            // through to the catch block, which returns 0. A bootstrap-loaded class also has a
            // null loader.
            InputStream is = clazz.getClassLoader().getResourceAsStream(fileName);
            ByteArrayOutputStream barray = new ByteArrayOutputStream();
            try {
                byte[] buf = new byte[CLASS_BUFFER_SIZE];
                int r;
                // Reads until read returns 0 or less, so -1 at the end of the stream stops the
                // loop.
                while ((r = is.read(buf)) > 0)
                    barray.write(buf, 0, r);
            } finally {
                is.close();
            }
            
            // Requests the SHA algorithm, which is SHA-1 and yields a 20-byte digest. Only its
            // first 8 bytes are used.
            MessageDigest md = MessageDigest.getInstance("SHA");
            byte[] hasharray = md.digest(barray.toByteArray());
            long hash = 0L;
            for (int i = 0; i < Math.min(8, hasharray.length); ++i)
                hash += (long)(hasharray[i] & BYTE_MASK) << 8 * i;
            
            return hash;
        } catch (Exception ex) {
            CAT.errorUnexpected("Could not compute hash code for " + clazz, ex);
            // A zero hash means the class file could not be read or hashed. It cannot be told
            // apart from a real digest whose first 8 bytes are zero.
            return 0;
        }
    }
}
