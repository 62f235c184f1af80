/*
 * Base for editor actions on XLIFF documents: it turns a position in a document's index result
 * into a document ordinal, and that ordinal into a segment. Either lookup that misses fails with
 * ActionServiceException. It holds one registry service, attached and detached through add and
 * remove hooks, and uses that registry to reword temporary-data errors before the superclass
 * reports them. A static queue of file names is shared by every action.
 */
package org.brarimex.editor.xliff.commons.actions;

import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.brarimex.editor.actions.commons.AbstractWuiAction;
import org.brarimex.editor.actions.services.ProgressActionData;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.XliffFileHeader;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.XliffTemporaryDataExceptionHandler;
import org.brarimex.foundation3.xliff.TemporaryDataException;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbstractXliffAction extends AbstractWuiAction {
	private static final Logger LOG = LoggerFactory.getLogger (AbstractXliffAction.class);

	protected static final String BAD_FILTERED_VIEW_INDEX = "Bad filtered view index:";

	/**
	 * Filled with the bad ordinal, then 0, then segmentCount; ordinal 7 with 5 segments gives "Bad
	 * index ordinal 7, available(0,5]".
	 */
	protected static final String BAD_INDEX_ORDINAL = "Bad index ordinal %d, available(%d,%d]";
	
	protected static final String NO_SEGMENT_FOUND_FOR = "No segment found for %s";

	protected static final String NULL_ML_PROJECT = "Null mlproject";

	protected static final String NULL_PROJECT_LAYOUT_CONFIGURATION_ITEM = "Null ProjectLayoutConfigurationItem.";
	protected static final String UNSOPPORTED_ACTIVE_VIEW = "Unsupported active view";

	/**
	 * Read and written only through the synchronized accessors, so each thread sees the latest
	 * value; it is null before attachment and after a matching removal.
	 */
	private XliffRegistryService _xliffRegistry;
	/**
	 * One queue shared by all subclasses and threads; this class only hands it out through
	 * getForbiddenFiles.
	 */
	private static ConcurrentLinkedQueue<String> forbiddenFiles = new ConcurrentLinkedQueue<>();

	/**
	 * @param xliffRegistry
	 *          the xliffRegistry to set
	 */
	private synchronized void setXliffRegistry (XliffRegistryService xliffRegistry) {
		_xliffRegistry = xliffRegistry;
	}

	protected void addXliffRegistryService (XliffRegistryService service) {
		setXliffRegistry (service);
	}

	protected XliffSegment findSegment (XliffDocumentHolder xliffHolder, int docOrdinal) {

		XliffSegment segment = xliffHolder.getDocument ().getSegment(docOrdinal);
			
		// A missing segment is logged and thrown with the flag false, unlike the true used for
		// reworded temporary-data errors.
		if (segment == null) {
		  String message =  String.format (NO_SEGMENT_FOUND_FOR, docOrdinal);
		  LOG.error (message);
		  throw new ActionServiceException (message, false);
		}
		return segment;
	}

	protected int getDocOrdinal (XliffDocumentHolder xliffHolder, int indexOrdinal) {

		IndexResult indexResult = getIndexResult (xliffHolder);
		
		// A negative or too-large indexOrdinal lands in the catch and becomes an
		// ActionServiceException. getIndexResult is overridable, so subclasses can change which
		// index is read.
		try {
			return indexResult.segments[indexOrdinal];
		} 
		catch (ArrayIndexOutOfBoundsException e) {
		
			String message = String.format (BAD_INDEX_ORDINAL, indexOrdinal, 0, indexResult.segmentCount);
		
			LOG.error (message, e);
			throw new ActionServiceException (message);
		}
	}

	protected IndexResult getIndexResult(XliffDocumentHolder holder) {
		return holder.getIndexResults();
	}

	protected ProjectManagerService getProjectManager () {
		return ContextHolder.getContext ().getProjectManager ();
	}

	protected synchronized XliffRegistryService getXliffRegistry () {
		return _xliffRegistry;
	}

	public static ConcurrentLinkedQueue<String> getForbiddenFiles() {
		return forbiddenFiles;
	}
	
	@Override
	protected void processErrorMessage (Exception e, ProgressActionData data) {
		Throwable error = e;
		if (error instanceof TemporaryDataException) {
			TemporaryDataException tempDataException = (TemporaryDataException)error;
			
			List<String> openedDocIds = getXliffRegistry ().getDocIds ();
		    // With no open documents the TemporaryDataException reaches the superclass unchanged.
		    // Otherwise the handler of the first open document builds the message, whichever
		    // document actually failed.
		    if (!openedDocIds.isEmpty ()) {
		      XliffTemporaryDataExceptionHandler temporaryDataExceptionHandler = getXliffRegistry ().getDocument (openedDocIds.get (0))
		                                                                                            .getTemporaryDataExceptionHandler ();
		      String errorMessage = temporaryDataExceptionHandler.prepareMessageToShow (tempDataException);
		      error = new ActionServiceException (errorMessage, true);
		    }
		}
		
		super.processErrorMessage ((Exception) error, data);
	}

	protected void removeXliffRegistryService (XliffRegistryService service) {
		// Clears only when the departing service equals the current one, so detaching an older
		// service leaves a newer registry in place.
		if (service.equals (getXliffRegistry ())) {
			setXliffRegistry (null);
		}
	}

	protected void updateWuiFileStatus (XliffDocumentHolder documentHolder) {
		
		// Copies the document's modified flag to the file header element under this document's id.
		boolean documentChanged = documentHolder.getDocument().isDocumentModified();
		
		XliffFileHeader fileHeader = getWuiElementHolder().getElement(XliffFileHeader.class);
		
		fileHeader.setHeaderDocumentModified( documentHolder.getDocId(), documentChanged);
	}
}
