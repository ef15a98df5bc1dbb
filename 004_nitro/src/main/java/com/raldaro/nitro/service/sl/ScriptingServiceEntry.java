package com.raldaro.nitro.service.sl;

/**
 * this class represent a entry of a service layer service
 */
public class ScriptingServiceEntry {
    /**
     * name of the service
     */
    private String name;

    /**
     * interface of the service
     */
    private Class serivceInterface;

    /**
     * bean of the service
     */
    private Object serviceBean;

    /**
     * Plain holder for one exposed service: the name shown to scripts, the interface scripts see,
     * and the bean calls go to.
     */
    public ScriptingServiceEntry(String name, Class serivceInterface, Object serviceBean) {
        this.name = name;
        this.serivceInterface = serivceInterface;
        this.serviceBean = serviceBean;
    }


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Class getSerivceInterface() {
        return serivceInterface;
    }

    public void setSerivceInterface(Class serivceInterface) {
        this.serivceInterface = serivceInterface;
    }

    public Object getServiceBean() {
        return serviceBean;
    }

    public void setServiceBean(Object serviceBean) {
        this.serviceBean = serviceBean;
    }

}
