/*
 * Carries one version-change record per thread; setVersionInfo sets it and reset clears it. The
 * three getters dereference the stored value, so they throw NullPointerException unless
 * isAvailable is true.
 */
package com.raldaro.nitro.service.auditing;

public class AuditVersionInfoThreadLocal {
    private static ThreadLocal<VersionChangeInfo> sVersionInfo = new ThreadLocal<VersionChangeInfo>();

    public static void setVersionInfo(String id, String oldID, String newID, int service){
        sVersionInfo.set(new VersionChangeInfo(id, oldID, newID, service));
    }

    public static String getOldVersionID(){
        return sVersionInfo.get().getOldVersion();
    }

    public static String getNewVersionID(){
        return sVersionInfo.get().getNewVersion();
    }

    public static int getService(){
        return sVersionInfo.get().getService();
    }

    public static boolean isAvailable(){
        return sVersionInfo.get() != null;
    }

    /**
     * Stores null rather than removing the value, which makes isAvailable return false.
     */
    public static void reset(){
        sVersionInfo.set(null);
    }
}
