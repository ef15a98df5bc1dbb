/*
 * Base for Ant tasks that each describe one cartridge component. Ant fills in identity fields,
 * attributes, if/unless conditions and deploy options through the setters. createComponent then
 * turns them into a Component, using getType and getDeploymentItem, which the subclasses supply.
 * Localized variants go through the same path with a suffixed name and the type Localization.
 * valid decides from project properties whether the component is used at all, and
 * cleanUpTemperaryFiles removes the files that subclasses recorded in tempFileList.
 */
package com.raldaro.nitro.tools.ant.cartridge;

import com.raldaro.nitro.service.cartridge.api.Attribute;
import com.raldaro.nitro.service.cartridge.api.Cartridge;
import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.cartridge.api.DeploymentType;
import com.raldaro.nitro.service.cartridge.api.FederateDeployType;
import com.raldaro.nitro.service.cartridge.api.Identity;
import com.raldaro.nitro.service.cartridge.api.VersionName;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;

public abstract class AbstractComponentAnt extends Task implements ComponentAnt {

    private String name;
    /**
     * Starts as VersionName.create(null), the value used when no version attribute is given;
     * setVersion replaces it with VersionName.create of the given text.
     */
    private VersionName version = VersionName.create(null);
    protected String buildId;
    private String author;
    private String ifCondition;
    private String unlessCondition;
    private String mFederateDeployType;
    /**
     * Nested attribute elements, kept in the order Ant added them; listAttributes copies them and
     * createComponent appends them in this order.
     */
    private List<AttributeAnt> mAttributeList = new ArrayList<AttributeAnt>();
    private boolean mOptional = false;
    private String domain = null;
    private Cartridge cartridge;

    /**
     * Temporary files that subclasses create while building items; they stay on disk until
     * cleanUpTemperaryFiles runs.
     */
    protected final Vector<File> tempFileList = new Vector<File>();


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public VersionName getVersion() {
        return this.version;
    }
    
    public void setVersion(String version) {
        this.version = VersionName.create(version);
    }

    public String getAuthor() {
        return this.author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getDomain() {
        return this.domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getBuildId() {
        return buildId;
    }
    
    public boolean getOptional() {
        return mOptional;
    }
    
    public void setOptional(boolean optional) {
        mOptional = optional;
    }
    
    public void addAttribute(AttributeAnt attribute) {
        mAttributeList.add(attribute);
    }

    @Deprecated
    public DeploymentType getDeployType() {
        return null;
    }
    
    public void setBuildId(String buildId) {
        this.buildId = buildId;
    }

    public String getFederateDeployType() {
        return mFederateDeployType;
    }

    public void setFederateDeployType(String federateDeployType) {
        this.mFederateDeployType = federateDeployType;
    }

    public Component createComponent() {
        return createComponent(getName());
    }

    public Component createLocalizationComponent(Locale locale) {
        // The underscore is always added: for example, name core with Locale.GERMANY gives
        // core_de_DE, while a null locale gives core_.
        String componentName = getName() + "_";
        if(locale != null) {
            componentName += locale.toString();
        }
        Component component = createComponent(componentName);
        component.setType("Localization");
        return component;
    }

    /**
     * Checks run before anything is built: a null name or a null getType() is logged at error
     * level and then aborts the build with a BuildException.
     */
    protected Component createComponent(final String componentName) {
        if (componentName == null) {
            log("Component name must not be null.", Project.MSG_ERR);
            throw new BuildException("Component name must not be null.");
        }
        if (getType() == null) {
            log("Component type must not be null.", Project.MSG_ERR);
            throw new BuildException("Component type must not be null.");
        }
        // The identity uses the given name rather than getName(), so localized components share
        // version, build id and author with the base component.
        final Identity identity = 
            new Identity(componentName, 
            		getVersion(), 
            		getBuildId(), 
                    getAuthor());
        identity.validate();
        final Component component = 
            new Component(identity, 
                    	getType(), 
                    	getDeploymentItem());
        // User attributes are appended first, in declaration order; the optional flag then follows
        // as optional=true, and nothing is added when the flag is false.
        for (final Attribute attr : listAttributes()) {
            component.appendAttribute(attr.getName(), attr.getValue());
        }
        if (mOptional) {
            component.appendAttribute("optional", String.valueOf(true));
        }
        // The deploy type text is converted only when it is set, and it goes through
        // FederateDeployType.valueOf, so it must be a value that method accepts.
        if (mFederateDeployType != null) {
            component.setFederateDeployType(FederateDeployType.valueOf(
                    mFederateDeployType));
        }
        if (domain != null) {
            component.setDomainName(domain);
        }
        return component;
    }

    /* (non-Javadoc)
     * @see com.raldaro.nitro.tools.ant.cartridge.ComponentAnt#listAttributes()
     */
    public List<Attribute> listAttributes() {
        // Builds a fresh list on each call from the name and value of every AttributeAnt, so
        // callers can add to or remove from the result without changing the task's own list.
        final ArrayList<Attribute> attrs = new ArrayList<Attribute>();
        for (final AttributeAnt attributeAnt : mAttributeList) {
            attrs.add(new Attribute(attributeAnt.getName(), 
                    attributeAnt.getValue()));
        }
        return attrs;
    }

    public boolean hasLocalization() {
        return false;
    }
    
    // the naming of theses methods makes them hard to search for...
    
    public void setIf(String cond) {
        // Only the property name is stored here; valid looks it up later in the project passed to
        // it.
        ifCondition = cond;
    }
    
    public void setUnless(String cond) {
        unlessCondition = cond;
    }
    
    /**
     * Checks whether the parameters of this component Ant indicate
     * that the component must be enabled. If the condition returns 
     * <code>true</code> the component must be evaluated.
     * <br/>
     * Example: This component Ant contains the parameter 
     * <code>if="debug"</code>. The condition is <code>true</code> if the
     * Ant property <code>debug</code> has been set.
     * 
     * 
     * 
     * <br/>
     * The implementation checks for the parameters <tt>if</tt> and <tt>unless</tt>.
     * 
     * @param project {@link Project} instance.
     * @return <code>true</code> if the component must be evaluated, <code>false</code> otherwise.
     */
    public boolean valid(Project project) {
        if (ifCondition != null && 
                project.getProperty(ifCondition) == null) {
            return false;
        }
        // The unless check runs only after the if check passes: with if=a and unless=b, the
        // component is used only when property a is set and b is not.
        if (unlessCondition != null && 
                project.getProperty(unlessCondition) != null) {
            return false;
        }
        return true;
    }
    
    public void cleanUpTemperaryFiles() {
        // cleanup
        for (File file : tempFileList) {
            if (file.exists()) {
                if(!file.delete()) {
                    log("Unable to delete tempfile:" + file.getAbsolutePath());
                }
            }
        }
        tempFileList.clear();
    }

    public void setCartridge(Cartridge cartridge) {
        this.cartridge = cartridge;
    }
    
    public Cartridge getCartridge() {
        return this.cartridge;
    }
}
