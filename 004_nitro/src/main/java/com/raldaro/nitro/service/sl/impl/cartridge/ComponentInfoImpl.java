/*
 * Presents a cartridge component's identity fields and type to the service layer. Each value is
 * read afresh from the wrapped component on every call rather than copied at construction.
 */
package com.raldaro.nitro.service.sl.impl.cartridge;

import com.raldaro.nitro.service.cartridge.api.Component;
import com.raldaro.nitro.service.sl.interfaces.cartridge.ComponentInfoSL;

import java.util.Date;

public class ComponentInfoImpl implements ComponentInfoSL {
    /**
     * Protected and non-final; ComponentImpl reads it to list items, and only the constructor here
     * assigns it.
     */
    protected Component component;
    
    

    public ComponentInfoImpl(Component component) {
        this.component = component;
    }

    public String getId() {
        String id = this.component.getIdentity().getIdentfingName();

        return id;
    }

    public String getName() {
        String name = this.component.getIdentity().getName();

        return name;
    }
    
    public String getVersion() {
        String version = this.component.getIdentity().getVersion();

        return version;
    }

    public Date getCreationDate() {
        Date creationDate = this.component.getIdentity().getCreationDate();

        return creationDate;
    }

    public String getAuthor() {
        String author = this.component.getIdentity().getAuthor();

        return author;
    }
    
    public String getType() {
        String type = this.component.getType();

        return type;
    }

    
}
