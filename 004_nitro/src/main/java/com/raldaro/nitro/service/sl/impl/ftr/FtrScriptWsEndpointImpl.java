/*
 * Implements the SOAP endpoint by converting between the wire types and the script management
 * types and delegating to an injected script manager. A script-not-found error from get, remove or
 * update is rethrown as a WebServiceException so it reaches the client as a fault; add and getAll
 * declare none. The datatype factory is built once after construction and is used by getAll to
 * render dates.
 */
package com.raldaro.nitro.service.sl.impl.ftr;

import com.raldaro.common.log.LogCategory;
import com.raldaro.nitro.service.sl.interfaces.config.ScriptNotFoundException;
import com.raldaro.nitro.service.sl.interfaces.ftr.FTRScript;
import com.raldaro.nitro.service.sl.interfaces.ftr.FTRScriptInfo;
import com.raldaro.nitro.service.sl.interfaces.ftr.FtrScriptManagement;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.jws.WebService;
import javax.xml.datatype.DatatypeConfigurationException;
import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.XMLGregorianCalendar;
import javax.xml.ws.WebServiceException;

@WebService(endpointInterface = "com.raldaro.nitro.service.sl.impl.ftr.EndpointInterface", serviceName = "ws-ftr",
        portName = "EndpointInterfacePort", targetNamespace = "http://raldaro.com/catalyst/ftr_script_management_service")
public class FtrScriptWsEndpointImpl implements EndpointInterface
{
    private static final LogCategory CAT = LogCategory.getInstance(FtrScriptWsEndpointImpl.class);

    /**
     * Must be set before any operation is called, because every operation delegates to it.
     */
    private FtrScriptManagement mScriptManagement;
    private DatatypeFactory dataTypeFactory;

    /**
     * Runs after injection; if no DatatypeFactory can be obtained, a RuntimeException aborts
     * start-up, since getAll could not convert dates without one.
     */
    @PostConstruct
    void init()
    {
        try
        {
            dataTypeFactory = DatatypeFactory.newInstance();
        }
        catch (DatatypeConfigurationException e)
        {
            CAT.errorUnexpected("Could not initialize FTR-WS endpoint", e);
            throw new RuntimeException(e);
        }
    }

    @Override
    public void add(final WsFtrScript scriptToAdd)
    {
        // Add is one-way, so anything thrown here is not reported back to the caller.
        mScriptManagement.addScript(convertScript(scriptToAdd));
    }

    @Override
    public WsFtrScript get(final String scriptNameToGet)
    {
        try
        {
            // The two convertScript overloads are chosen by argument type: here the management
            // FTRScript becomes the wire WsFtrScript.
            return convertScript(this.mScriptManagement.getScript(scriptNameToGet));
        }
        catch (ScriptNotFoundException e)
        {
            throw new WebServiceException(e);
        }
    }

    @Override
    public WsFtrScriptInfoArray getAll()
    {
        final List<FTRScriptInfo> infos = mScriptManagement.getAllScriptsInfo();
        WsFtrScriptInfoArray wsInfoArray = new WsFtrScriptInfoArray();
        final List<WsFtrScriptInfo> wsValues = wsInfoArray.getValue();
        for (final FTRScriptInfo info : infos)
        {
            final WsFtrScriptInfo wsScriptInfo = new WsFtrScriptInfo();
            wsScriptInfo.setScriptName(info.getScriptName());
            // Each creation time becomes an XML calendar in the server's default time zone.
            wsScriptInfo.setModifiedDate(dateTimeToXMLGregorianCalendar(info.getModifiedDate()));
            wsValues.add(wsScriptInfo);
        }
        return wsInfoArray;
    }

    @Override
    public void remove(final String scriptNameToRemove)
    {
        try
        {
            mScriptManagement.removeScript(scriptNameToRemove);
        }
        catch (ScriptNotFoundException e)
        {
            throw new WebServiceException(e);
        }
    }

    @Override
    public void update(final WsFtrScript scriptToUpdate)
    {
        try
        {
            mScriptManagement.updateScript(convertScript(scriptToUpdate));
        }
        catch (ScriptNotFoundException e)
        {
            throw new WebServiceException(e);
        }
    }

    public FtrScriptManagement getScriptManagement()
    {
        return mScriptManagement;
    }

    public void setScriptManagement(final FtrScriptManagement scriptManagement)
    {
        this.mScriptManagement = scriptManagement;
    }

    /*
     * Convert WSFtrScript to FTRScript
     */
    private FTRScript convertScript(final WsFtrScript wsScript)
    {
        // Copies only the name and text; a null field stays null on the other side.
        final FTRScript ftrScript = new FTRScript();
        ftrScript.setScriptName(wsScript.getScriptName());
        ftrScript.setScriptText(wsScript.getScriptText());
        return ftrScript;
    }

    /*
     * Convert FTRScript to WsFtrScript
     */
    private WsFtrScript convertScript(final FTRScript ftrScript)
    {
        final WsFtrScript wsScript = new WsFtrScript();
        wsScript.setScriptName(ftrScript.getScriptName());
        wsScript.setScriptText(ftrScript.getScriptText());
        return wsScript;
    }

    /*
     * Convert Date to XMLGregorianCalendar
     */
    private XMLGregorianCalendar dateTimeToXMLGregorianCalendar(Date dateTime)
    {
        // Builds a new calendar on each call, and setTime replaces the current time it starts
        // with; a null date throws NullPointerException.
        final GregorianCalendar c = new GregorianCalendar();
        c.setTime(dateTime);
        return dataTypeFactory.newXMLGregorianCalendar(c);
    }
}
