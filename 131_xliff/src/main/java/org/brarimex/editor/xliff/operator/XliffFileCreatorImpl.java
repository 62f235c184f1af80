/*
 * Creates XLIFF documents from source files, one for each entry of the configuration's content
 * data, and returns results keyed by source path. An entry whose source file is missing, or whose
 * filter service or configuration is null, gets an error result. An entry with an XLIFF name is
 * filtered into an XliffDocument under this class's context class loader, wrapped as a Bilingment
 * and saved. It is then marked standalone or project-structure depending on the filter. User
 * aborts and notification failures surface as ProcessCancelledException, while filter, runtime and
 * out-of-memory failures become error results for that file.
 */
package org.brarimex.editor.xliff.operator;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.commons.configuration.Configuration;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.commons.exception.ProcessCancelledException;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.utils.FeatureSwitch;
import org.brarimex.editor.commons.utils.FileUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.xliff.services.FileContentData;
import org.brarimex.editor.xliff.services.XliffCreatorConfiguration;
import org.brarimex.editor.xliff.services.XliffCreatorResult;
import org.brarimex.editor.xliff.services.XliffFileCreator;
import org.brarimex.editor.xliff.services.notification.XliffNotificationMonitor;
import org.brarimex.filters3.filterservice.FilterService;
import org.brarimex.filters3.filterservice.FilterServiceException;
import org.brarimex.filters3.filterservice.xliff.osgi.services.impl.XliffFilterServiceImpl;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.core.progress.UserAbortException;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.notification.XliffNotificationException;
import org.brarimex.foundation3.xliff.notification.XliffNotificationListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffFileCreatorImpl implements XliffFileCreator {

	/**
	 * Message of the IllegalArgumentException thrown for a null configuration.
	 */
	public static final String NULL_PARAMETER = "Null parameter";

	/**
	 * Looked for among the filter's pretty names to set useAlternativeSourceFile.
	 */
	public static final String PDF_PRETTY_NAME = Messages.getString( "XliffFileCreatorImpl.0" );

	public static final String UNDEFINED = "Undefined";

	private static final String CREATING_TXLF_VIEWABLE = Messages.getString( "XliffFileCreatorImpl.13" );

	private static final String DETECTING_DOCUMENT_FORMAT_VIEWABLE = Messages.getString( "XliffFileCreatorImpl.9" );

	private static final String ERROR_OCCURRED_VIEWABLE = Messages.getString( "XliffFileCreatorImpl.16" );

	private static final String FILE_DOES_NOT_EXIST_VIEWABLE = Messages.getString( "XliffFileCreatorImpl.8" );

	private static final Logger LOG = LoggerFactory.getLogger( XliffFileCreatorImpl.class );

	private static final String NO_TRANSLATABLE_CONTENT_VIEWABLE = Messages.getString( "XliffFileCreatorImpl.10" );

	private static final String NULL_FILTER_VIEWABLE = Messages.getString( "XliffFileCreatorImpl.15" );

	private static final String OUT_OF_MEMORY = Messages.getString( "XliffFileCreatorImpl.12" );

	/**
	 * Passed to the filter as the paragraphs-per-page argument of createXliffDocument.
	 */
	private static final Integer PARAGRAPHS_PER_PAGE = 15;

	private static final String SAVING_TXLF_VIEWABLE = Messages.getString( "XliffFileCreatorImpl.11" );

	/**
	 * Wraps each filtered XliffDocument into a Bilingment. It is set and cleared through
	 * addBilingmentOperator and removeBilingmentOperator.
	 */
	private BilingmentOperator _bilingmentOperator;

	@Override
	public Map<FileNameString, XliffCreatorResult> createXliffs( XliffCreatorConfiguration configuration ) {
		// May write a dummy process monitor into the configuration, so the next call can use
		// getProcessMonitor without a null check.
		checkConfiguration( configuration );
		Map<FileNameString, XliffCreatorResult> creationResults = new HashMap<>();

		Map<FileNameString, FileContentData> contentData = configuration.getContentData();
		// Sized to all entries, but next() is called only for entries that reach creation. Skipped
		// entries leave their sub-monitors untaken.
		Iterator<ProcessMonitor> monitorIt = configuration.getProcessMonitor()
		        .createLinearSubMonitorsIterator( contentData.size() );

		for ( Map.Entry<FileNameString, FileContentData> entry : contentData.entrySet() ) {
			FileContentData data = entry.getValue();
			FileNameString xliffFileName = data.getXliff();
			FileNameString sourcePath = entry.getKey();
			String sourcePathString = sourcePath.toString();
			FilterService filterService = data.getFilterService();
			Configuration filterConfiguration = data.getConfiguration();

			File sourceFile = new File( sourcePathString );

			// A missing source gives an error result and the loop goes on to the next entry.
			if ( !sourceFile.exists() ) {
				String errorMessage = FILE_DOES_NOT_EXIST_VIEWABLE;
				XliffCreatorResult xliffCreationResult = XliffCreatorResult
				        .errorOccurredCreatorResult( errorMessage, sourcePathString );
				creationResults.put( sourcePath, xliffCreationResult );
				LOG.error( errorMessage );
				continue;
			}

			// The filter service and its configuration must both be present.
			if ( ( filterService == null ) || ( filterConfiguration == null ) ) {
				String errorMessage = NULL_FILTER_VIEWABLE;
				XliffCreatorResult xliffCreationResult = XliffCreatorResult
				        .errorOccurredCreatorResult( NULL_FILTER_VIEWABLE, sourcePathString );
				creationResults.put( sourcePath, xliffCreationResult );
				LOG.error( errorMessage );
				continue;
			}

			// An entry with a null XLIFF name, or a TXLF source whose locale does not match, gets
			// no entry at all in the returned map.
			if ( xliffFileName != null ) {
				boolean isTxlfFile = FileUtils.isMatchingExtensionIgnoreCase( sourceFile.getName(), "txlf" );
				Locale targetLocale = configuration.getTargetLocale();

				// A TXLF source is only used when its target locale matches the requested one
				if ( !isTxlfFile || doesTargetLocaleMatch( sourceFile, targetLocale ) ) {
					File xliffFile = new File( xliffFileName.toString() );
					Locale sourceLocale = configuration.getSourceLocale();

					XliffCreatorResult result = createSingleXliffUsingDetectedFilter( sourceFile,
					        xliffFile,
					        filterService,
					        filterConfiguration,
					        sourceLocale,
					        targetLocale,
					        monitorIt.next() );

					creationResults.put( sourcePath, result );
				}
			}
		}

		return creationResults;
	}

	private void checkConfiguration( XliffCreatorConfiguration configuration ) {
		if ( configuration == null ) {
			throw new IllegalArgumentException( NULL_PARAMETER );
		}

		if ( configuration.getProcessMonitor() == null ) {
			configuration.setProcessMonitor( new DummyProcessMonitor() );
		}
	}

	/**
	 * Filters, wraps and saves one file. It returns an error result on ordinary failures and
	 * throws ProcessCancelledException on cancellation. Filtering gets a sub-monitor of 60.0, and
	 * saving gets a further sub-monitor.
	 */
	private XliffCreatorResult createSingleXliffUsingDetectedFilter( final File sourceFile, File xliffFile,
	                                                                 FilterService filterService,
	                                                                 Configuration filterConfiguration,
	                                                                 Locale sourceLocale, Locale targetLocale,
	                                                                 ProcessMonitor monitor ) {
		XliffCreatorResult result = null;
		Bilingment bilingment = null;
		// Stays null until the loader is swapped, so the finally block restores only a swap that
		// happened.
		ClassLoader oldClassLoader = null;
		String sourcePath = sourceFile.getAbsolutePath();
		try {
			monitor.started( DETECTING_DOCUMENT_FORMAT_VIEWABLE );
			ProcessMonitor filterMonitor = monitor.getSubMonitor( 60.0 );
			// Filtering runs with this class's loader as context class loader; restored in finally
			oldClassLoader = Thread.currentThread().getContextClassLoader();
			Thread.currentThread().setContextClassLoader( getClass().getClassLoader() );
			XliffDocument xliff = filterXliff( sourceFile,
			        xliffFile,
			        sourceLocale,
			        targetLocale,
			        filterService,
			        filterConfiguration,
			        filterMonitor );
			bilingment = getBilingmentOperator().wrapDocument( xliff );
			// A document with zero pages is reported as having no translatable content and is not
			// saved.
			if ( xliff.getPageCount() == 0 ) {
				result = XliffCreatorResult.errorOccurredCreatorResult( NO_TRANSLATABLE_CONTENT_VIEWABLE, sourcePath );
			} else {
				ProcessMonitor saveMonitor = monitor.getSubMonitor();
				saveMonitor.started( SAVING_TXLF_VIEWABLE );
				xliff.save();

				// Output of the XLIFF filter itself is marked standalone. Any other filter gives a
				// project-structure result.
				if ( filterService instanceof XliffFilterServiceImpl ) {
					boolean isStandaloneXliff = true;
					result = XliffCreatorResult.standaloneXliffCreatorResult( bilingment,
					        sourcePath,
					        isStandaloneXliff );
				} else {
					List<String> filterServicePrettyNames = filterService.getPrettyNames();
					boolean useAlternativeSourceFile = filterServicePrettyNames.contains( PDF_PRETTY_NAME );

					result = XliffCreatorResult.projectStructureXliffCreatorResult( bilingment,
					        sourcePath,
					        useAlternativeSourceFile );
				}
			}
			// Reached only on success; the error paths return without finishing the monitor.
			monitor.finished();
		} catch ( UserAbortException e ) {
			// A user abort becomes ProcessCancelledException, so it ends the run rather than
			// producing a result.
			throw new ProcessCancelledException( e );
		} catch ( ProcessCancelledException e ) {
			// Rethrown as is, so a cancellation raised by filterXliff propagates instead of
			// becoming an error result.
			throw e;
		} catch ( XliffNotificationException e ) {
			LOG.error( e.getMessage(), e );
			throw new ProcessCancelledException();
		} catch ( OutOfMemoryError e ) {
			LOG.error( e.getMessage(), e );
			// Out-of-memory affects only this file's result, so createXliffs goes on with the next
			// entry.
			result = XliffCreatorResult.errorOccurredCreatorResult( OUT_OF_MEMORY, sourcePath );
		} catch ( FilterServiceException | RuntimeException e ) {
			LOG.error( e.getMessage(), e );
			// An empty exception message falls back to the generic ERROR_OCCURRED text.
			String errorMessage = StringUtils.isEmpty( e.getMessage() ) ? ERROR_OCCURRED_VIEWABLE : e.getMessage();
			result = XliffCreatorResult.errorOccurredCreatorResult( errorMessage, sourcePath );
		} finally {
			if ( oldClassLoader != null ) {
				Thread.currentThread().setContextClassLoader( oldClassLoader );
			}
		}
		return result;
	}

	private boolean doesTargetLocaleMatch( File txlfFile, Locale targetLocale ) {
		Locale txlfTargetLocale = getTargetLocale( txlfFile );
		// A TXLF without a target locale never matches.
		return ( txlfTargetLocale != null ) && txlfTargetLocale.equals( targetLocale );
	}

	private XliffDocument filterXliff( File sourceFile, File xliffDocument, Locale sourceLocale, Locale targetLocale,
	                                   FilterService filter, Configuration filterConfiguration, ProcessMonitor monitor )
	        throws XliffNotificationException, FilterServiceException {
		// Reports 15% with the creating message. A true return is treated as cancellation before
		// filtering starts.
		if ( monitor.donePerc( 15.00, CREATING_TXLF_VIEWABLE ) ) {
			throw new ProcessCancelledException();
		}

		ProcessMonitor listenerMonitor = monitor.getSubMonitor();
		XliffNotificationListener listener = new XliffNotificationMonitor( listenerMonitor, CREATING_TXLF_VIEWABLE );
		XliffDocument xliff;
		try {
			xliff = filter.createXliffDocument( sourceFile,
			        xliffDocument,
			        sourceLocale,
			        targetLocale,
			        filterConfiguration,
			        PARAGRAPHS_PER_PAGE,
			        listener );
			// Whether hidden segments are used follows the global feature switch.
			xliff.setUseHiddenSegments( FeatureSwitch.USE_SEGMENTS_HIDDEN );

		} catch ( UserAbortException e ) {
			throw new ProcessCancelledException( e );
		}

		// The listener's monitor can be aborted without an exception being thrown, and this check
		// turns that into cancellation too.
		if ( listenerMonitor.isAborted() ) {
			throw new ProcessCancelledException();
		}

		return xliff;
	}

	private synchronized BilingmentOperator getBilingmentOperator() {
		return _bilingmentOperator;
	}

	/**
	 * Opens the TXLF only to read its target locale, and disposes it in finally even when the read
	 * throws.
	 */
	private Locale getTargetLocale( File txlfFile ) {
		Locale targetLocale = null;

		XliffDocument xliffDocument = new XliffDocument( txlfFile );
		try {
			targetLocale = xliffDocument.getTargetLocale();
		} finally {
			xliffDocument.dispose( true );
		}

		return targetLocale;
	}

	private synchronized void setBilingmentOperator( BilingmentOperator bilingmentOperator ) {
		_bilingmentOperator = bilingmentOperator;
	}

	protected void addBilingmentOperator( BilingmentOperator service ) {
		setBilingmentOperator( service );
	}

	/**
	 * Clears the operator only when the given service equals the one held, so an older service
	 * being removed does not null a newer one.
	 */
	protected void removeBilingmentOperator( BilingmentOperator service ) {
		if ( service.equals( getBilingmentOperator() ) ) {
			setBilingmentOperator( null );
		}
	}
}
