package com.raldaro.nitro.admin.ui.xwork.action.agent;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.admin.ui.xwork.action.JSONResp;
import com.raldaro.nitro.admin.ui.xwork.action.QuestActionSupport;
import com.raldaro.nitro.admin.ui.xwork.action.cartridge.CartridgeAction;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeInfoSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceException;
import com.raldaro.nitro.service.sl.interfaces.cartridge.CartridgeServiceSL;
import com.raldaro.nitro.service.sl.interfaces.cartridge.IdentitySL;
import com.raldaro.nitro.service.sl.interfaces.scriptAgent.ScriptAgentBuilder;
import com.raldaro.nitro.service.sl.interfaces.scriptAgent.ScriptAgentInfo;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * The script agent build action. Extends QuestActionSupport. Builds a script agent
 * cartridge from an uploaded script.
 */
public class BuildScriptableAgent extends QuestActionSupport {
    private static final LogCategory CAT = LogCategory.getInstance(BuildScriptableAgent.class);

    private ScriptAgentBuilder scriptAgentBuilder;
    private CartridgeServiceSL cartridgeService;

    private static final String MIN_SUPPORTED_SPID_VERSION = "5.1.4";
    private static final String DEFAULT_VERSION = "1.0.0";

    private short versionMajor;
    private short versionMinor;
    private short versionMicro;
    private File script;
    private String scriptContentType;
    private String scriptFileName;
    private boolean inProgress;
    private String cartName;
    private String cartVersion;
    private JSONResp jsonResp;
    private String message;
    private String createdSuccessfully;
    private String errorString = "";

    /**
     * Process the Struts request of the Script Agent builder page.
     *
     * @return Action outcome success.
     */
    @Override
    public String execute() {
        // Every entry resets the flag so a previous build's result is not shown.
        createdSuccessfully = "false";
        return "success";
    }

    /**
     * Get the next auto-increment version.
     *
     * @return Action outcome success.
     */
    public String getNextVersion() {
        List<String> versionList = new ArrayList<>();
        String nextVersion = null;

        jsonResp = new JSONResp();

        try {
            IdentitySL id = null;

            // Collects versions of every installed cartridge whose name matches, ignoring case.
            for (final CartridgeInfoSL cartInfo : cartridgeService.listCartridges()) {
                id = cartInfo.getIdentity();

                // cartName must be set before this call.
                if (cartName.equalsIgnoreCase(id.getName())) {
                    versionList.add(id.getVersion());
                }
            }

            // With no matching cartridge the first version is "1.0.0"; otherwise the highest
            // version with its micro part plus one.
            nextVersion = versionList.isEmpty() ? DEFAULT_VERSION : calNextVersion(versionList);

            jsonResp.setState("success");
            jsonResp.setData(nextVersion);
        } catch (CartridgeServiceException e) {
            CAT.errorUnexpected("Failed to check the cartridge list.", e);
            jsonResp.setState("fail");
        }

        return "success";
    }

    /**
     * Check to see if the cartridge have been created.
     *
     * @return Action outcome success.
     */
    public String check() {
        createdSuccessfully = "false";

        jsonResp = new JSONResp();

        // While a build is running only a warning is sent and no duplicate check is made.
        if (inProgress) {
            jsonResp.setState("warn");
            jsonResp.setMessage("inProgress");
        } else {
            jsonResp.setState("success");

            try {
                IdentitySL id = null;

                for (final CartridgeInfoSL cartInfo : cartridgeService.listCartridges()) {
                    id = cartInfo.getIdentity();

                    // A name match alone gives "duplicateName"; the loop keeps going in case a
                    // later entry also matches the version.
                    if (cartName.equalsIgnoreCase(id.getName())) {
                        jsonResp.setState("warn");

                        // An exact name and version match stops at once with "duplicate".
                        if (cartVersion.equalsIgnoreCase(id.getVersion())) {
                            jsonResp.setMessage("duplicate");

                            return "success";
                        } else {
                            jsonResp.setMessage("duplicateName");
                        }

                    }

                }
            } catch (CartridgeServiceException e) {
                jsonResp.setState("fail");
                CAT.errorUnexpected("Failed to check the cartridge list for duplicate cartridge.", e);
            }
        }

        return "success";
    }

    /**
     * Build the script agent cartridge from the uploaded script.
     *
     * @return Action outcome success, or input on error.
     */
    public String build() {
        createdSuccessfully = "false";
        errorString = "";

        String[] args = new String[1];

        // A missing or empty upload is rejected before any zip handling.
        if (script.exists() == false || script.length() == 0) {
            args[0] = scriptFileName;
            errorString = this.getText("scriptAgent.scriptFile.notExist", args);
            return "input";
        }

        String mainScript = scriptFileName;

        // For a zip upload the main script is the entry whose name, without extension, equals the
        // zip's name without ".zip", ignoring case; for example "agent.zip" accepts "agent.sh".
        if (scriptFileName.endsWith(".zip")) {
            String scriptPrefix = scriptFileName.substring(0, scriptFileName.lastIndexOf(".zip"));

            /***** extract files from zip and check for main script ******/
            ZipInputStream zis = null;
            FileInputStream fis;
            ZipEntry entry;
            String entryName;
            String entryPrefix;
            boolean found = false;

            try {
                fis = new FileInputStream(script);
                zis = new ZipInputStream(new BufferedInputStream(fis));

                while ((entry = zis.getNextEntry()) != null) {
                    entryName = entry.getName();
                    // An entry without a dot is compared by its whole name.
                    entryPrefix = entryName.indexOf(".") != -1 ? entryName.substring(0, entryName.lastIndexOf(".")) : entryName;

                    if (entryPrefix.equalsIgnoreCase(scriptPrefix)) {
                        found = true;
                        mainScript = entryName;
                        break;
                    }

                }

                // The stream is closed only on the normal path; an IOException skips this close.
                zis.close();
            } catch (IOException e) {
                CAT.errorUnexpected("Failed to extract files.", e);
                errorString = this.getText("scriptAgent.scriptFile.extract");
                return "input";
            }

            if (found == false) {
                args[0] = scriptFileName;
                errorString = this.getText("scriptAgent.scriptFile.mainNotExist", args);
                return "input";
            }

        }

        // Assembled from the three submitted parts, for example 1, 0 and 2 give "1.0.2".
        String scriptVersion = versionMajor + "." + versionMinor + "." + versionMicro;

        try {
            String scriptPath = script.getAbsolutePath();

            ScriptAgentInfo info = new ScriptAgentInfo(getServletRequest().getSession().getId(), cartName, cartName, scriptVersion,
                MIN_SUPPORTED_SPID_VERSION, scriptPath, scriptFileName, mainScript);

            // Set before the build so the request shows a build under way.
            getServletRequest().setAttribute("ScriptableAgent_inProgress", true);

            scriptAgentBuilder.build(info);

            args[0] = cartName;
            message = this.getText("scriptAgent.build.success", args);
            createdSuccessfully = "true";
        } catch (Exception ce) {
            errorString = this.getText("scriptAgent.buildError");
            CAT.errorUnexpected("Failed to build the cartridge " + cartName, ce);

            return "input";
        } finally {
            // Runs on success and failure alike, so cached cartridge data is dropped after every
            // attempt.
            CartridgeAction.invalidateAll(getSession());
        }

        return "success";
    }

    /**
     * Get the JSON response object.
     *
     * @return The JSON response object.
     */
    public JSONResp getJsonResp() {
        return jsonResp;
    }

    public ScriptAgentBuilder getScriptAgentBuilder() {
        return scriptAgentBuilder;
    }

    public void setScriptAgentBuilder(ScriptAgentBuilder scriptAgentBuilder) {
        this.scriptAgentBuilder = scriptAgentBuilder;
    }

    public CartridgeServiceSL getCartridgeService() {
        return cartridgeService;
    }

    public void setCartridgeService(CartridgeServiceSL cartridgeService) {
        this.cartridgeService = cartridgeService;
    }

    public short getVersionMajor() {
        return versionMajor;
    }

    public void setVersionMajor(short versionMajor) {
        this.versionMajor = versionMajor;
    }

    public short getVersionMicro() {
        return versionMicro;
    }

    public void setVersionMicro(short versionMicro) {
        this.versionMicro = versionMicro;
    }

    public short getVersionMinor() {
        return versionMinor;
    }

    public void setVersionMinor(short versionMinor) {
        this.versionMinor = versionMinor;
    }

    public void setScript(File script) {
        this.script = script;
    }

    public void setScriptFileName(String scriptFileName) {
        this.scriptFileName = scriptFileName;
    }

    public void setScriptContentType(String scriptContentType) {
        this.scriptContentType = scriptContentType;
    }

    /**
     * Check to see if the cartridge is in progress.
     *
     * @return Whether the cartridge build is in progress.
     */
    public boolean isInProgress() {
        return inProgress;
    }

    /**
     * Set if the cartridge build is in progress.
     *
     * @param inProgress
     *            Boolean indicating if the cartridge is in progress.
     */
    public void setInProgress(boolean inProgress) {
        this.inProgress = inProgress;
    }

    /**
     * Get the script cartridge name.
     *
     * @return The cartridge name.
     */
    public String getCartName() {
        return cartName;
    }

    /**
     * Set the script cartridge name to build.
     *
     * @param cartName
     *            The cartridge name to build.
     */
    public void setCartName(String cartName) {
        this.cartName = cartName;
    }

    /**
     * Get the script cartridge version.
     *
     * @return The cartridge version.
     */
    public String getCartVersion() {
        return cartVersion;
    }

    /**
     * Set the script cartridge version.
     *
     * @param cartVersion
     *            The cartridge version.
     */
    public void setCartVersion(String cartVersion) {
        this.cartVersion = cartVersion;
    }

    /**
     * Get the message string.
     *
     * @return The message string.
     */
    public String getMessage() {
        return message;
    }

    /**
     * Set the message string.
     *
     * @param message
     *            The message string.
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Boolean value for the creation of the cartridge.
     *
     * @return Boolean value for the creation of the cartridge.
     */
    public String getCreatedSuccessfully() {
        return createdSuccessfully;
    }

    /**
     * Get the error string.
     *
     * @return The error string.
     */
    public String getErrorString() {
        return errorString;
    }

    /**
     * Calculate the next cartridge version.
     *
     * @param versions
     *            The cartridge version list.
     * @return The next cartridge version.
     */
    public static String calNextVersion(final List<String> versions) {
        final short[] maxVersion = new short[] { 0, 0, 0 };
        final short[] currentVersion = new short[3];

        for (final String version : versions) {
            // Each version must have at least three dot-separated numeric parts; otherwise parsing
            // throws.
            final String[] versionParts = version.split("\\.");

            currentVersion[0] = Short.parseShort(versionParts[0]);
            currentVersion[1] = Short.parseShort(versionParts[1]);
            currentVersion[2] = Short.parseShort(versionParts[2]);

            // Compares major, then minor, then micro to keep the highest version.
            if (currentVersion[0] > maxVersion[0]
                || (currentVersion[0] == maxVersion[0] && currentVersion[1] > maxVersion[1])
                || (currentVersion[0] == maxVersion[0] && currentVersion[1] == maxVersion[1] && currentVersion[2] > maxVersion[2])) {
                maxVersion[0] = currentVersion[0];
                maxVersion[1] = currentVersion[1];
                maxVersion[2] = currentVersion[2];
            }

        }

        // Only the micro part is increased, for example "1.2.3" and "1.10.0" give "1.10.1".
        maxVersion[2] += 1;

        return maxVersion[0] + "." + maxVersion[1] + "." + maxVersion[2];
    }
}
