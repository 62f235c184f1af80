package org.brarimex.editor.xliff.services;

import java.util.List;

import org.brarimex.editor.xliff.standalone.AbstractDoAsYouTypeResult;

public interface DoAsYouTypeService {

    /**
     * Key callers can use to report an error message among as-you-type results.
     */
    String ERROR_MESSAGE = "errorMessage";

    /**
     * DoAsYouTypeService gets called on do as you type request. All new exception thrown should be wraped as
     * ViewableException
     * 
     * @param xliffDocumentHolder
     * @param segmentOrdinal
     * @param segmentText
     */
    List<AbstractDoAsYouTypeResult> processAsYouType(XliffDocumentHolder xliffDocumentHolder,
	    int segmentOrdinal, String segmentText) throws DoAsYouTypeServiceException;
}
