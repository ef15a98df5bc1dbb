/*
 * Holds shared audit UI settings (resource bundle names, table keys, filter type codes, default
 * period and row count) and resolves an audited service method name to the edit action URL for its
 * entity type. On the first getActionURL call, reflection scans six service interfaces and records
 * each method annotated with Auditable, not named delete* or uninstall*, whose first parameter is
 * a String or a type that reaches EntityInfo through its interface chain. Each recorded name maps
 * to the URL paired with its interface. Later calls only read the map.
 */
package com.raldaro.nitro.service.auditing;

import com.raldaro.nitro.service.sl.aop.Auditable;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.derivation.DerivationServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.registry.RegistryServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.rule.RuleService;
import com.raldaro.nitro.service.sl.interfaces.schedule.ScheduleServiceInterface;
import com.raldaro.nitro.service.sl.interfaces.threshold.IThresholdService;

import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class AuditActionConstants {
    public static final String AUDIT_LABEL_BUNDLE =
            "com.raldaro.nitro.admin.ui.labels.audit.AuditLabels"; //$NON-NLS-1$ 

    public static final String COMMON_BUNDLE =
            "com.raldaro.nitro.admin.ui.labels.Common"; //$NON-NLS-1$

    public static final String AUDIT_MESSAGE_BUNDLE =
            "com.raldaro.nitro.admin.ui.messages.audit.AuditMessages";

    public static final String AUDIT_UI_CONFIG_BUNDLE = "com.raldaro.nitro.admin.ui.misc.audit.Audit";

    public static final String AUDIT_TABLE_ROW_NUM = "AuditTableRowNum"; //$NON-NLS-1$

    public static final String AUDIT_TABLE_SORT_KEY = "AuditTableSortKey";  //$NON-NLS-1$

    public static final String AUDIT_TABLE_FILTER_KEY = "AuditTableFilter"; //$NON-NLS-1$

    public static final int FILTER_TYPE_LENGTH = 1;

    public static final int FILTER_TYPE_PERIOD = 2;


    /**
     * Six hours in milliseconds: 6 * 60 * 60 * 1000 = 21,600,000. This is computed in int
     * arithmetic, where it fits, then widened to long.
     */
    public static final long defaultPeriod = 6 * 60 * 60 * 1000;

    public static final int AUDIT_TABLE_DEFAULT_NUM = 100;

    /**
     * Maps a method name to an action URL and is filled lazily by getActionURL. It is keyed by
     * name only, so a name declared in two scanned interfaces keeps the URL of the one that comes
     * later in the array order.
     */
    private static Hashtable methodActionMap = new Hashtable(4);

    public static String getActionURL(String key){
        // An empty map marks the scan as not yet done. If no method qualified, the map stays empty
        // and every call scans again.
        if (methodActionMap.size() == 0){
            // This array and actionURLs are parallel: the interface at index i gets the URL at
            // index i, so a new service must be added at the same position in both.
            Class[] auditingclasses =  new Class[]{RuleService.class,
                                                    ScheduleServiceInterface.class,
                                                    RegistryServiceInterface.class,
                                                    DerivationServiceInterface.class,
                                                    CartridgeServiceSL.class,
                                                    IThresholdService.class};
            String[] actionURLs = new String[]{"rule/editRule.action",
                                                "schedule/editSchedule.action",
                                                "registry/editRegistryVariable.action",
                                                "derivation/editDerivation.action",
                                                "cartridge/viewCartridge.action",
                                                "threshold/editThreshold.action"};
            for (int classIndex = 0; classIndex < auditingclasses.length; classIndex++){
                Method[] methods = auditingclasses[classIndex].getMethods();
                if (methods != null){
                    for (int methodIndex = 0; methodIndex < methods.length; methodIndex++){
                        boolean isAuditableMethod = false;
                        Annotation[] ann = methods[methodIndex].getDeclaredAnnotations();
                        if (ann != null){
                            for (int annotationIndex = 0; annotationIndex < ann.length; annotationIndex++){
                                if (ann[annotationIndex].annotationType().equals(Auditable.class)){
                                    isAuditableMethod = true;
                                    break;
                                }
                            }
                        }
                        // Methods without Auditable, or whose names begin with delete or
                        // uninstall, get no entry, so getActionURL returns null for them.
                        if (!isAuditableMethod || methods[methodIndex].getName().startsWith("delete") ||
                                methods[methodIndex].getName().startsWith("uninstall")){
                            continue;
                        }
                        Class[] args = methods[methodIndex].getParameterTypes();
                        if (args != null && args.length > 0){
                            if (args[0].equals(String.class)){
                                methodActionMap.put(methods[methodIndex].getName(), actionURLs[classIndex]);
                            }else{
                                // For other parameter types, this checks the interfaces the
                                // parameter class declares directly for EntityInfo, matched by
                                // name. If EntityInfo is absent, it moves up to the interfaces of
                                // the first of them only. A primitive or interface-free class
                                // gives an empty array and is skipped.
                                Class[] mTypes = args[0].getInterfaces();
                                boolean found = false;
                                while (mTypes != null && mTypes.length > 0 && !found){
                                    for (int interfaceIndex = 0; interfaceIndex < mTypes.length; interfaceIndex++){
                                        if (mTypes[interfaceIndex].getName().equals(EntityInfo.class.getName())){
                                            methodActionMap.put(methods[methodIndex].getName(), actionURLs[classIndex]);
                                            found = true;
                                            break;
                                        }
                                    }
                                    if (!found){
                                        mTypes = mTypes[0].getInterfaces();
                                    }
                                }
                            }
                        }
                    }
                }
            }

        }

        // Hashtable rejects null keys with a NullPointerException, so a null key returns null
        // before the lookup.
        if (key == null){
            return null;
        }else {
            return (String) methodActionMap.get(key);
        }

    }
}
