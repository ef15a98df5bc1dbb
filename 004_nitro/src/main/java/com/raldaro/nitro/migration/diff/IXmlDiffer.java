package com.raldaro.nitro.migration.diff;

import com.raldaro.nitro.migration.MigrationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * A transformer that can report how the element it produced differs from the baseline document
 * of the same DCM.
 */
public interface IXmlDiffer {

    /**
     * @param srcElement the element the transformer produced
     * @param baselineDoc the baseline document to compare with
     * @return an element holding the differences, or null when there are none
     */
    Element diff(Element srcElement, Document baselineDoc) throws MigrationException;
}
