package com.raldaro.nitro.service;

/**
 * Interface for marshalling to XML and unmarshalling from XML.
 */
public interface XMLImportExportSupport
{
    /**
     * Take xml and update service with imported objects.  The names of all objects in the xml must not match
     * names of other objects.
     *
     * @param xml string formatted as a service XML file as supported by the this service; may not be null
     */
    void importXML(String xml) throws Exception;


    /**
     * Export everything to XML as a string in the internal format.
     *
     * @return a non-null string containing all the objects for this service in valid XML format with a DOCTYPE
     *         specification
     */
    String exportXML();


    /**
     * Export selected objects to XML in an external format supported by this service.
     *
     * @param formatName identifier for the external XML format to export; may not be null
     *
     * @return a non-null string containing all the objects for this service in valid XML format with a DOCTYPE
     *         specification
     */
    String exportXML(String formatName);
}
