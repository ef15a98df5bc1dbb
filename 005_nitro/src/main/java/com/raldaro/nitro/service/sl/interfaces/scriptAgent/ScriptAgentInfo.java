package com.raldaro.nitro.service.sl.interfaces.scriptAgent;

/**
 * This is a pojo class that represents the build parameters
 * for creating a new script agent that uses the script host.
 *
 */
public class ScriptAgentInfo {

    /**
     * The ID of the build configuration for this agent.
     */
    private String buildId;

    /**
     * The type of agent to build in the console.
     */
    private String agentType;

    /**
     * The name of the cartridge.
     */
    private String cartName;

    /**
     * The version of the cartridge that is being built.
     */
    private String version;

    /**
     * The spid version of the cartridge that is being built.
     */
    private String spidVersion;

    /**
     * The path where the script files are located.
     */
    private String pathToScript;

    /**
     * The script file name of the cartridge.
     */
    private String scriptFileName;

    /**
     * The main script file name of the cartridge.
     */
    private String mainScriptName;

    /**
     * Instantiates a new ScriptAgentInfo object.
     */
    public ScriptAgentInfo() {
    }

    /**
     * Instantiates a new ScriptAgentInfo object.
     * @param buildId The ID of the configuration used to build this agent.
     * @param agentType The type of agent that is being built.
     * @param cartName The name of the cartridge.
     * @param version The version of the cartridge.
     * @param spidVersion The spid version
     * @param pathToScript The path to the script to be built.
     * @param scriptFileName The script file name.
     * @param mainScriptName The main script file name.
     */
    public ScriptAgentInfo(String buildId,
                           String agentType,
                           String cartName,
                           String version,
                           String spidVersion,
                           String pathToScript,
                           String scriptFileName,
                           String mainScriptName) {
        // Every value is stored exactly as given, with no check for null or empty.
        this.buildId = buildId;
        this.agentType = agentType;
        // Keeps the cartridge name.
        this.cartName = cartName;
        // Version holds the cartridge version; spidVersion below is kept as a separate value.
        this.version = version;
        this.spidVersion = spidVersion;
        // Keeps the path to the folder holding the script files; scriptFileName and mainScriptName
        // are separate names, not parts of this path.
        this.pathToScript = pathToScript;
        this.scriptFileName = scriptFileName;
        this.mainScriptName = mainScriptName;
    }

    /**
     * The getters and setters below read and write the fields directly.
     */
    public String getAgentType() {
        return agentType;
    }

    /**
     * Every setter stores the value unchanged, so the no-argument constructor followed by setters
     * gives the same object as the full constructor.
     */
    public void setAgentType(String agentType) {
        this.agentType = agentType;
    }

    public String getBuildId() {
        return buildId;
    }

    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getCartName() {
        return cartName;
    }

    public void setCartName(String cartName) {
        this.cartName = cartName;
    }

    /**
     * The spid version is a separate value from getVersion, and neither is derived from the other.
     */
    public String getSpidVersion() {
        return spidVersion;
    }

    public void setSpidVersion(String spidVersion) {
        this.spidVersion = spidVersion;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * This path is kept apart from the file names; the class never joins them into one path.
     */
    public String getPathToScript() {
        return pathToScript;
    }

    public void setPathToScript(String pathToScript) {
        this.pathToScript = pathToScript;
    }

    public String getScriptFileName() {
        return scriptFileName;
    }

    public void setScriptFileName(String scriptFileName) {
        this.scriptFileName = scriptFileName;
    }

    /**
     * The main script name is a separate field from scriptFileName, and either may be null when
     * the object is built with the no-argument constructor.
     */
    public String getMainScriptName() {
        return mainScriptName;
    }

    public void setMainScriptName(String mainScriptName) {
        this.mainScriptName = mainScriptName;
    }
}
