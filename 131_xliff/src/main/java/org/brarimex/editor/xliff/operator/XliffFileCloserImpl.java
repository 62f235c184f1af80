/*
 * Closes a batch of open XLIFF documents and reports which ones closed and which stayed open.
 * close walks the configured descriptors and gives each one its own linear sub-monitor. An
 * unmodified document is disposed at once. A modified one stays open and is reported dirty, unless
 * the configuration forces the close; then it may be saved first, with its translation statistics
 * and last-saved dates refreshed, and is disposed after that. The index manager and registry
 * service are set and cleared through the protected add/remove methods and read under the instance
 * lock.
 */
package org.brarimex.editor.xliff.operator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.index.services.IndexManager;
import org.brarimex.editor.index.services.PlainIndexException;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.statistics.LastSavedDateUpdater;
import org.brarimex.editor.xliff.commons.services.XliffRegistryService;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.services.ClosingFileDescriptor;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.XliffFileCloser;
import org.brarimex.editor.xliff.services.XliffFileCloserConfiguration;
import org.brarimex.editor.xliff.services.XliffFileCloserResult;
import org.brarimex.editor.xliff.services.notification.XliffNotificationMonitor;
import org.brarimex.editor.xliff.services.operator.XliffFileOpenerException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XliffFileCloserImpl implements XliffFileCloser {

	private static final Logger LOG = LoggerFactory.getLogger( XliffFileCloserImpl.class );

	/**
	 * Null until addIndexManager is called. closeIndex uses it to close each disposed holder's
	 * plain index.
	 */
	private IndexManager _indexManager;

	/**
	 * Never null after construction, because a null argument is replaced by a new
	 * LastSavedDateUpdater.
	 */
	private final LastSavedDateUpdater _lastSavedDateUpdater;

	/**
	 * Null until added. updateTranslationStatistics uses it to look up the Bilingment for each
	 * XLIFF path.
	 */
	private XliffRegistryService _xliffRegistryService;

	public XliffFileCloserImpl() {
		this( null );
	}

	/**
	 * Lets a caller supply its own updater. The public constructor passes null and so gets the
	 * default.
	 */
	protected XliffFileCloserImpl( LastSavedDateUpdater lastSavedDateUpdater ) {
		_lastSavedDateUpdater = lastSavedDateUpdater == null ? new LastSavedDateUpdater() : lastSavedDateUpdater;
	}

	/**
	 * Returns the closed and dirty holders. A null configuration throws XliffFileOpenerException
	 * before any work is done.
	 */
	@Override
	public XliffFileCloserResult close( XliffFileCloserConfiguration configuration ) {
		checkConfiguration( configuration );

		List<XliffDocumentHolder> closedXliff = new ArrayList<>();
		List<XliffDocumentHolder> dirtyXliff = new ArrayList<>();

		ProcessMonitor monitor = provideMonitor( configuration );

		List<ClosingFileDescriptor> closingFileList = configuration.getClosingFileList();

		// Gives one sub-monitor per descriptor. The loop takes one per iteration before its try
		// block, so each descriptor consumes exactly one, and an empty list gives an empty result.
		Iterator<ProcessMonitor> monitorIt = monitor.createLinearSubMonitorsIterator( closingFileList.size() );

		for ( ClosingFileDescriptor descriptor : closingFileList ) {
			ProcessMonitor subMonitor = monitorIt.next();
			try {
				XliffDocumentHolder xliffHolder = descriptor.getXliff();

				Bilingment document = xliffHolder.getDocument();
				// An unmodified document is closed whatever the forceClose and save flags say.
				if ( document.isDocumentModified() ) {
					// Without forceClose, a modified document is not disposed; it is only listed
					// as dirty.
					if ( configuration.isForceClose() ) {
						if ( descriptor.isSave() ) {
							// The monitor of the whole operation is passed here, not subMonitor.
							saveFile( monitor, document, xliffHolder.getFilename() );
							// The modified flag is cleared only after save returns. If save
							// throws, the catch below reports the holder dirty.
							document.setDocumentModified( false );
							updateTranslationStatistics( xliffHolder );
							getLastSavedDateUpdater().updateXliffsDate( xliffHolder.getBlProject(),
							        xliffHolder.getXliffIds() );
						}
						// When save is false, a modified document is disposed here without being
						// saved.
						disposeDocument( closedXliff, xliffHolder, document );
					} else {
						dirtyXliff.add( xliffHolder );
					}
				} else {
					disposeDocument( closedXliff, xliffHolder, document );
				}
			} catch ( Exception e ) {
				LOG.error( e.getMessage(), e );
				// A file that failed to close is reported as dirty so the caller knows it is still open.
				if ( descriptor.getXliff() != null ) {
					dirtyXliff.add( descriptor.getXliff() );
				}
			}

			// Reached after both success and a caught exception, so every sub-monitor gets
			// finished.
			subMonitor.finished();
		}

		XliffFileCloserResult result = new XliffFileCloserResult();
		result.setClosedFiles( closedXliff );
		result.setDirtyFiles( dirtyXliff );
		return result;
	}

	/**
	 * A null configuration is the only case rejected.
	 */
	private void checkConfiguration( XliffFileCloserConfiguration configuration ) throws XliffFileOpenerException {
		if ( configuration == null ) {
			throw new XliffFileOpenerException( "Null configuration", false );
		}
	}

	/**
	 * Index close failures are logged and swallowed, so disposeDocument still adds the holder to
	 * the closed list.
	 */
	private void closeIndex( XliffDocumentHolder xliffHolder ) {
		try {
			getIndexManager().close( xliffHolder.getPlainIndex() );
		} catch ( PlainIndexException e ) {
			LOG.error( e.getMessage(), e );
		}
	}

	/**
	 * Order: dispose the document, send the dispose event, close the index, then record the holder
	 * as closed.
	 */
	private void disposeDocument( List<XliffDocumentHolder> closedXliff, XliffDocumentHolder xliffHolder,
	                              Bilingment document ) {
		boolean disposed = document.dispose( false );
		if ( !disposed ) {
			LOG.error( "Unable to dispose XliffDocument" );
		}
		// The dispose event is sent even when disposing the document failed
		xliffHolder.getDisposeHandler().sendEvent();

		closeIndex( xliffHolder );

		closedXliff.add( xliffHolder );
	}

	/**
	 * The accessors are synchronized, like the setters, so a service bound or unbound from another
	 * thread is seen here.
	 */
	private synchronized IndexManager getIndexManager() {
		return _indexManager;
	}

	private LastSavedDateUpdater getLastSavedDateUpdater() {
		return _lastSavedDateUpdater;
	}

	private synchronized XliffRegistryService getXliffRegistryService() {
		return _xliffRegistryService;
	}

	/**
	 * Falls back to a DummyProcessMonitor, so close can call the monitor without null checks.
	 */
	private ProcessMonitor provideMonitor( XliffFileCloserConfiguration configuration ) {
		ProcessMonitor monitor = configuration.getMonitor();
		if ( monitor == null ) {
			monitor = new DummyProcessMonitor();
		}

		return monitor;
	}

	/**
	 * The notification monitor is registered only around save, and reports progress under the
	 * message for key XliffFileCloserImpl.0 followed by the file name.
	 */
	private void saveFile( ProcessMonitor monitor, Bilingment document, String sourceFileName ) {
		XliffNotificationMonitor xliffNotificationMonitor = new XliffNotificationMonitor( monitor,
		        Messages.getString( "XliffFileCloserImpl.0" ) + sourceFileName );
		document.registerListener( xliffNotificationMonitor );
		document.save();
		document.unregisterListener( xliffNotificationMonitor );
	}

	private synchronized void setIndexManager( IndexManager indexManager ) {
		_indexManager = indexManager;
	}

	private synchronized void setXliffRegistryService( XliffRegistryService xliffRegistryService ) {
		_xliffRegistryService = xliffRegistryService;
	}

	/**
	 * True only for a non-null, valid update that differs from the stored statistics. Equal
	 * statistics give false, so the configuration is not rewritten.
	 */
	private boolean shouldStatisticsBeUpdated( TranslationStatistics currentStatistics,
	                                           TranslationStatistics updatedStatistics ) {
		return updatedStatistics != null && updatedStatistics.isValid()
		        && !updatedStatistics.equals( currentStatistics );
	}

	/**
	 * Recomputes statistics for each XLIFF id of the holder and stores the changed ones in their
	 * descriptors. Only if at least one changed does it write the configuration item back to the
	 * project, and then only once.
	 */
	private void updateTranslationStatistics( XliffDocumentHolder xliffHolder ) {
		BlProject blProject = xliffHolder.getBlProject();

		XliffFilesProjectConfigurationItem xliffConfigurationItem = blProject
		        .getProjectConfigurationItem( XliffFilesProjectConfigurationItem.class );

		boolean updateXliffItem = false;

		for ( String xliffId : xliffHolder.getXliffIds() ) {
			XliffDocumentDescriptor xliffDocumentDescriptor = xliffConfigurationItem.getXliffDescriptorById( xliffId );

			String xliffPath = xliffDocumentDescriptor.getAbsoluteXliffPath( blProject );
			// The Bilingment used for the statistics comes from the registry by absolute path, not
			// from the holder.
			Bilingment bilingment = getXliffRegistryService().getBilingment( xliffPath );

			TranslationStatistics currentStatistics = xliffDocumentDescriptor.getTranslationStatistics();
			TranslationStatistics updatedStatistics = xliffHolder.getTranslationStatisticsUpdater()
			        .getDocumentStatistics( bilingment );

			if ( shouldStatisticsBeUpdated( currentStatistics, updatedStatistics ) ) {
				xliffDocumentDescriptor.updateTranslationStatistics( updatedStatistics );
				updateXliffItem = true;
			}
		}

		// One project update after the loop, skipped when no descriptor changed.
		if ( updateXliffItem ) {
			blProject.updateProjectConfigurationItem( xliffConfigurationItem );
		}
	}

	protected void addIndexManager( IndexManager service ) {
		setIndexManager( service );
	}

	protected void addXliffRegistryService( XliffRegistryService service ) {
		setXliffRegistryService( service );
	}

	/**
	 * The field is cleared only when the given service equals the one held, so removing an older
	 * service leaves a newer one in place.
	 */
	protected void removeIndexManager( IndexManager service ) {
		if ( service.equals( getIndexManager() ) ) {
			setIndexManager( null );
		}
	}

	/**
	 * Same rule as removeIndexManager: an unequal service leaves the field unchanged.
	 */
	protected void removeXliffRegistryService( XliffRegistryService service ) {
		if ( service.equals( getXliffRegistryService() ) ) {
			setXliffRegistryService( null );
		}
	}
}
