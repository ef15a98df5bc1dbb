package com.raldaro.nitro.tools.ant.cartridge;

/**
 * Captures an ant definition of a CDT Recording component.
 *
 */
public class CdtRecordingAnt extends AbstractMultiFileComponentAnt {

    /**
     * Returns the JSON type constant for a CDT Recording component.
     * 
     * @see ComponentAnt#getType()
     */
    public String getType() {
        // Type string that the component is written out under; changing it changes how the
        // cartridge reads.
        return "CdtRecording";
    }
}
