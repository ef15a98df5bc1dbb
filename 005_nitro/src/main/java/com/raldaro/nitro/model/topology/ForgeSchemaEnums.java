/*
 * Groups string-backed enumerations, each a final nested class whose private constructor is called
 * only by its own public static constants. Every class wraps one string returned by getValue and
 * compares by that string, with hashCode taken from the same string so instances work as keys in
 * hash maps and sets. Equality is per class: a Health and a ThresholdSeverity that both wrap "0"
 * are not equal, because each equals checks instanceof against its own class first. Comparing
 * getValue with a raw string is exact, so text, case and number format must all match.
 */
package com.raldaro.nitro.model.topology;

/**
 * Classes nested in an interface are implicitly public and static, so each one below is reached as
 * ForgeSchemaEnums.Health and the like without any enclosing instance.
 */
public interface ForgeSchemaEnums {
    /**
     * Each implementation returns the exact string its constant was built with, the same string
     * that equals and hashCode use.
     */
    public String getValue();

    /**
     * Four severities whose values skip "1"; any string other than "0", "2", "3" or "4" matches
     * none of these constants.
     */
    final class ThresholdSeverity implements ForgeSchemaEnums {
        /**
         * Set once in the constructor and never changed; because the constants pass only literals,
         * it is never null, which equals and hashCode rely on.
         */
        private final String mValue;
        /**
         * Private, so only the constants below build instances and the set of values stays closed.
         */
        private ThresholdSeverity(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            // instanceof is false for null and for any other class, so equals returns false
            // without touching mValue; for example ThresholdSeverity.NORMAL.equals(Health.NORMAL)
            // is false though both wrap "0".
            boolean equals = o instanceof ThresholdSeverity;
            if (equals) {
                ThresholdSeverity other = (ThresholdSeverity) o;
                // Compares the wrapped strings rather than references, so case and whitespace
                // count.
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            // Uses the string's hash so equal instances, which hold equal strings, give equal hash
            // codes, as HashMap and HashSet require.
            return mValue.hashCode();
        }
    
        /**
         * Built in declaration order during class initialization; getValue on NORMAL returns "0"
         * and on FATAL returns "4".
         */
        public static final ThresholdSeverity NORMAL = new ThresholdSeverity("0");
        public static final ThresholdSeverity WARNING = new ThresholdSeverity("2");
        public static final ThresholdSeverity CRITICAL = new ThresholdSeverity("3");
        public static final ThresholdSeverity FATAL = new ThresholdSeverity("4");
    }

    /**
     * Same pattern with camel-case words instead of digits; comparing getValue with "Locale" or
     * "smallestvalue" fails because of case.
     */
    final class UnitAutoScalingMode implements ForgeSchemaEnums {
        private final String mValue;
        private UnitAutoScalingMode(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = o instanceof UnitAutoScalingMode;
            if (equals) {
                UnitAutoScalingMode other = (UnitAutoScalingMode) o;
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }
    
        public static final UnitAutoScalingMode SMALLESTVALUE = new UnitAutoScalingMode("smallestValue");
        public static final UnitAutoScalingMode LOCALE = new UnitAutoScalingMode("locale");
    }

    /**
     * Reuses the ThresholdSeverity strings "0", "2", "3" and "4" and adds "5"; the two classes
     * still never compare equal to each other.
     */
    final class Health implements ForgeSchemaEnums {
        private final String mValue;
        private Health(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = o instanceof Health;
            if (equals) {
                Health other = (Health) o;
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }
    
        public static final Health NORMAL = new Health("0");
        public static final Health WARNING = new Health("2");
        public static final Health CRITICAL = new Health("3");
        public static final Health FATAL = new Health("4");
        /**
         * UNMONITORED here wraps "5", while Monitored.UNMONITORED wraps "0", so the same name
         * carries different strings in different classes.
         */
        public static final Health UNMONITORED = new Health("5");
    }

    /**
     * Two-state class whose values "0" and "1" overlap those of other classes, but its equals
     * accepts only Monitored instances.
     */
    final class Monitored implements ForgeSchemaEnums {
        private final String mValue;
        private Monitored(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = o instanceof Monitored;
            if (equals) {
                Monitored other = (Monitored) o;
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }
    
        public static final Monitored UNMONITORED = new Monitored("0");
        public static final Monitored MONITORED = new Monitored("1");
    }

    /**
     * Extends the threshold values with "-1" for UNDEFINED and "1" for FIRE, giving six constants
     * from "-1" to "4".
     */
    final class AlarmSeverity implements ForgeSchemaEnums {
        private final String mValue;
        private AlarmSeverity(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = o instanceof AlarmSeverity;
            if (equals) {
                AlarmSeverity other = (AlarmSeverity) o;
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }
    
        /**
         * The minus sign is part of the string, so "-1" matches UNDEFINED while "1" matches FIRE.
         */
        public static final AlarmSeverity UNDEFINED = new AlarmSeverity("-1");
        public static final AlarmSeverity NORMAL = new AlarmSeverity("0");
        public static final AlarmSeverity FIRE = new AlarmSeverity("1");
        public static final AlarmSeverity WARNING = new AlarmSeverity("2");
        public static final AlarmSeverity CRITICAL = new AlarmSeverity("3");
        public static final AlarmSeverity FATAL = new AlarmSeverity("4");
    }

    /**
     * Four change kinds numbered "0" to "3"; FIRE and ACKNOWLEDGE share names with constants in
     * other classes but are distinct objects that never compare equal to them.
     */
    final class AlarmChangeType implements ForgeSchemaEnums {
        private final String mValue;
        private AlarmChangeType(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = o instanceof AlarmChangeType;
            if (equals) {
                AlarmChangeType other = (AlarmChangeType) o;
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }
    
        public static final AlarmChangeType FIRE = new AlarmChangeType("0");
        public static final AlarmChangeType CLEAR = new AlarmChangeType("1");
        public static final AlarmChangeType ACKNOWLEDGE = new AlarmChangeType("2");
        public static final AlarmChangeType USERDEFINEDDATA = new AlarmChangeType("3");
    }

    /**
     * Five change kinds numbered "0" to "4"; its ACKNOWLEDGE wraps "2", the same text as
     * AlarmChangeType.ACKNOWLEDGE, yet the two are not equal.
     */
    final class IncidentChangeType implements ForgeSchemaEnums {
        private final String mValue;
        private IncidentChangeType(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = o instanceof IncidentChangeType;
            if (equals) {
                IncidentChangeType other = (IncidentChangeType) o;
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }
    
        public static final IncidentChangeType CREATE = new IncidentChangeType("0");
        public static final IncidentChangeType CLOSE = new IncidentChangeType("1");
        public static final IncidentChangeType ACKNOWLEDGE = new IncidentChangeType("2");
        public static final IncidentChangeType MODIFY = new IncidentChangeType("3");
        public static final IncidentChangeType DELETE = new IncidentChangeType("4");
    }

    /**
     * Values are decimal strings from "0.0" to "8.0" in steps of one, so matching is textual: "4"
     * or "4.00" does not equal RUNNING's "4.0".
     */
    final class AgentState implements ForgeSchemaEnums {
        private final String mValue;
        private AgentState(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = o instanceof AgentState;
            if (equals) {
                AgentState other = (AgentState) o;
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }
    
        public static final AgentState UNKNOWN = new AgentState("0.0");
        public static final AgentState STOPPED = new AgentState("1.0");
        public static final AgentState STARTING = new AgentState("2.0");
        public static final AgentState STOPPING = new AgentState("3.0");
        public static final AgentState RUNNING = new AgentState("4.0");
        public static final AgentState COLLECTING_DATA = new AgentState("5.0");
        public static final AgentState RUNNING_BUT_NOT_COLLECTING_DATA = new AgentState("6.0");
        public static final AgentState FAILED_TO_START = new AgentState("7.0");
        public static final AgentState FAILED_TO_START_DATA_COLLECTION = new AgentState("8.0");
    }

    /**
     * Codes step by ten, "0.0", "10.0", "20.0" and "30.0", and like AgentState must be matched
     * with the trailing ".0".
     */
    final class AgentHealthState implements ForgeSchemaEnums {
        private final String mValue;
        private AgentHealthState(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = o instanceof AgentHealthState;
            if (equals) {
                AgentHealthState other = (AgentHealthState) o;
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }
    
        public static final AgentHealthState OK = new AgentHealthState("0.0");
        public static final AgentHealthState RUNNING_UNEXPECTEDLY = new AgentHealthState("10.0");
        public static final AgentHealthState BROKEN = new AgentHealthState("20.0");
        public static final AgentHealthState AGENT_INFO_NOT_PRESENT = new AgentHealthState("30.0");
    }

    /**
     * Values are display-style words, some with spaces such as "Network Device" and "End User";
     * matching is exact, including case and the single space.
     */
    final class HostType implements ForgeSchemaEnums {
        private final String mValue;
        private HostType(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = o instanceof HostType;
            if (equals) {
                HostType other = (HostType) o;
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }
    
        /**
         * Twelve constants, ending with OTHER and UNKNOWN; a string that names none of them equals
         * no constant of this class.
         */
        public static final HostType PHYSICAL = new HostType("Physical");
        public static final HostType VIRTUAL = new HostType("Virtual");
        public static final HostType HYPERVISOR = new HostType("Hypervisor");
        public static final HostType CLOUD = new HostType("Cloud");
        public static final HostType NETWORK_DEVICE = new HostType("Network Device");
        public static final HostType EXTERNAL = new HostType("External");
        public static final HostType END_USER = new HostType("End User");
        public static final HostType MOBILE = new HostType("Mobile");
        public static final HostType CLUSTER = new HostType("Cluster");
        public static final HostType PROXY = new HostType("Proxy");
        public static final HostType OTHER = new HostType("Other");
        public static final HostType UNKNOWN = new HostType("Unknown");
    }

    /**
     * States are capitalized phrases such as "Start Pending"; no lookup from string to constant is
     * provided here, so callers compare getValue or use equals against these constants.
     */
    final class HostServiceState implements ForgeSchemaEnums {
        private final String mValue;
        private HostServiceState(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = o instanceof HostServiceState;
            if (equals) {
                HostServiceState other = (HostServiceState) o;
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }
    
        /**
         * UNKNOWN wraps "Unknown", the same text as HostType.UNKNOWN, yet the two are unequal
         * because equals checks the class first.
         */
        public static final HostServiceState STOPPED = new HostServiceState("Stopped");
        public static final HostServiceState START_PENDING = new HostServiceState("Start Pending");
        public static final HostServiceState STOP_PENDING = new HostServiceState("Stop Pending");
        public static final HostServiceState RUNNING = new HostServiceState("Running");
        public static final HostServiceState CONTINUE_PENDING = new HostServiceState("Continue Pending");
        public static final HostServiceState PAUSE_PENDING = new HostServiceState("Pause Pending");
        public static final HostServiceState PAUSED = new HostServiceState("Paused");
        public static final HostServiceState UNKNOWN = new HostServiceState("Unknown");
    }

    /**
     * Two-state status with "0" for INACTIVE and "1" for ACTIVE, the same strings as Monitored but
     * never equal to its constants.
     */
    final class HostDiscoveryStatus implements ForgeSchemaEnums {
        private final String mValue;
        private HostDiscoveryStatus(String value) {
            mValue = value;
        }

        @Override
        public String getValue() {
            return mValue;
        }

        @Override
        public boolean equals(Object o) {
            boolean equals = o instanceof HostDiscoveryStatus;
            if (equals) {
                HostDiscoveryStatus other = (HostDiscoveryStatus) o;
                equals = mValue.equals(other.mValue);
            } 
            return equals; 
        }

        @Override
        public int hashCode() {
            return mValue.hashCode();
        }
    
        public static final HostDiscoveryStatus INACTIVE = new HostDiscoveryStatus("0");
        public static final HostDiscoveryStatus ACTIVE = new HostDiscoveryStatus("1");
    }
}
