/*
 * Declares the SOAP contract for managing named scripts: add, remove, update, fetch one by name,
 * and list all as name and modified-date pairs. With the bare parameter style, each operation's
 * single argument is the whole message body, named by its WebParam element.
 */
package com.raldaro.nitro.service.sl.impl.ftr;

import javax.jws.Oneway;
import javax.jws.WebMethod;
import javax.jws.WebParam;
import javax.jws.WebResult;
import javax.jws.WebService;
import javax.jws.soap.SOAPBinding;
import javax.xml.bind.annotation.XmlSeeAlso;

@WebService(targetNamespace = "http://raldaro.com/catalyst/ftr_script_management_service", name = "EndpointInterface")
@XmlSeeAlso({ ObjectFactory.class })
@SOAPBinding(parameterStyle = SOAPBinding.ParameterStyle.BARE)
public interface EndpointInterface 
{
    // Marked one-way, so the caller of add gets no response and no fault, unlike remove and
    // update, which are request-response even though they return nothing.
    @WebMethod(operationName = "Add")
    @Oneway
    void add(@WebParam(partName = "parameters", name = "scriptToAdd", targetNamespace = "http://raldaro.com/catalyst/ftr_script_management_service")WsFtrScript scriptToAdd);
    
    @WebMethod(operationName = "Remove")
    void remove(@WebParam(partName = "parameters", name = "scriptNameToRemove", targetNamespace = "http://raldaro.com/catalyst/ftr_script_management_service")String scriptNameToRemove);
    
    @WebMethod(operationName = "Update")
    void update(@WebParam(partName = "parameters", name = "scriptToUpdate", targetNamespace = "http://raldaro.com/catalyst/ftr_script_management_service")WsFtrScript scriptToUpdate);
    
    // Element and part names here and in the parameters must match the element declarations in
    // ObjectFactory for the same namespace.
    @WebResult(name = "scriptInfoArray", targetNamespace = "http://raldaro.com/catalyst/ftr_script_management_service", partName = "result")
    @WebMethod(operationName = "GetAll")
    WsFtrScriptInfoArray getAll();
    
    @WebResult(name = "script", targetNamespace = "http://raldaro.com/catalyst/ftr_script_management_service", partName = "result")
    @WebMethod(operationName = "Get")
    WsFtrScript get(@WebParam(partName = "parameters", name = "scriptNameToGet", targetNamespace = "http://raldaro.com/catalyst/ftr_script_management_service")String scriptNameToGet);
}
