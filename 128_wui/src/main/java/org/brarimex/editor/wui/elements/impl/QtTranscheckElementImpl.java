/*
 * Collects pending changes for a Qt transcheck view in a per-context QtTranscheckContext: files to
 * add, files to remove, and a clear-all request with its configuration item and report location.
 * Every public accessor reads or writes that context through provideRealContext, never fields of
 * the element itself. createState turns the pending values into a state map, leaving out any key
 * whose value is absent. postProcessReading then drops the added and removed lists and the
 * clear-all flag. The transcheck item, report location and name prefix stay in the context
 * afterwards.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.transcheck.converter.TranscheckTestsUIConverter;
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtTranscheckFileWuiDataHandler;
import org.brarimex.editor.wui.elements.QtTranscheckElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtTranscheckElementImpl extends ComplexCacheableElement implements QtTranscheckElement {

	/**
	 * One instance exists per element context, created by createNewElementContext and fetched by
	 * class in provideRealContext; callers never hold it directly.
	 */
	private class QtTranscheckContext extends CacheableElementContext {
		private List<QtStructure<XmlFileInfo>> _addedFiles;

		private List<String> _removedFiles;

		private String _reportFileLocation;

		private String _reportNamePrefix;

		/**
		 * While true, createState adds the options, the report location and the clearAll marker;
		 * postProcessReading sets it back to false.
		 */
		private boolean _clearAllNeeded;

		/**
		 * Converted into the transcheckOptions entry only when clear-all is set; it is not reset
		 * by postProcessReading, so it carries over to later states.
		 */
		private TranscheckConfigurationItem _transcheckItem;

		/**
		 * @return the addedFiles
		 */
		protected List<QtStructure<XmlFileInfo>> getAddedFiles() {
			return _addedFiles;
		}

		/**
		 * @return the removedFiles
		 */
		protected List<String> getRemovedFiles() {
			return _removedFiles;
		}

		/**
		 * @return the reportFileLocation
		 */
		protected String getReportFileLocation() {
			return _reportFileLocation;
		}

		/**
		 * @return the reportNamePrefix
		 */
		protected String getReportNamePrefix() {
			return _reportNamePrefix;
		}

		private TranscheckConfigurationItem getTranscheckItem() {
			return _transcheckItem;
		}

		private void setTranscheckItem(TranscheckConfigurationItem transcheckItem) {
			_transcheckItem = transcheckItem;
		}

		/**
		 * @return the clearAllNeeded
		 */
		protected boolean isClearAllNeeded() {
			return _clearAllNeeded;
		}

		/**
		 * @param addedFiles
		 *            the addedFiles to set
		 */
		protected void setAddedFiles(List<QtStructure<XmlFileInfo>> addedFiles) {
			_addedFiles = addedFiles;
		}

		/**
		 * @param clearAllNeeded the clearAllNeeded to set
		 */
		protected void setClearAllNeeded(boolean clearAllNeeded) {
			_clearAllNeeded = clearAllNeeded;
		}

		/**
		 * @param removedFiles
		 *            the removedFiles to set
		 */
		protected void setRemovedFiles(List<String> removedFiles) {
			_removedFiles = removedFiles;
		}

		/**
		 * @param reportFileLocation
		 *            the reportFileLocation to set
		 */
		protected void setReportFileLocation(String reportFileLocation) {
			_reportFileLocation = reportFileLocation;
		}

		/**
		 * @param reportNamePrefix
		 *            the reportNamePrefix to set
		 */
		protected void setReportNamePrefix(String reportNamePrefix) {
			_reportNamePrefix = reportNamePrefix;
		}
	}

	private static final String ELEMENT_NAME = "qtTranscheckElement";

	/**
	 * Keys of the map built by createState; renaming one changes the state the client receives.
	 */
	private static final String FILES_TO_ADD = "filesToAdd";

	private static final String FILES_TO_REMOVE = "filesToRemove";

	private static final String CLEAR_ALL = "clearAll";

	private static final String TRANSCHECK_OPTIONS = "transcheckOptions";

	private static final String REPORT_LOCATION = "reportLocation";

	/**
	 * Turns the added files into the list stored under FILES_TO_ADD; the removed files are stored
	 * as given.
	 */
	private final QtTranscheckFileWuiDataHandler _transcheckFileWuiDataHandler = new QtTranscheckFileWuiDataHandler();
	private final TranscheckTestsUIConverter _transcheckTestsUIConverter = new TranscheckTestsUIConverter();

	protected TranscheckTestsUIConverter getTranscheckTestsUIConverter() {
		return _transcheckTestsUIConverter;
	}

	@Override
	public List<QtStructure<XmlFileInfo>> getAddedFiles() {
		return provideRealContext().getAddedFiles();
	}

	@Override
	public String getElementName() {
		return ELEMENT_NAME;
	}

	@Override
	public List<String> getRemovedFiles() {
		return provideRealContext().getRemovedFiles();
	}

	@Override
	public String getReportFileLocation() {
		return provideRealContext().getReportFileLocation();
	}

	@Override
	public String getReportNamePrefix() {
		return provideRealContext().getReportNamePrefix();
	}

	@Override
	public boolean isClearAllNeeded() {
		return provideRealContext().isClearAllNeeded();
	}

	@Override
	public void setAddedFiles(List<QtStructure<XmlFileInfo>> files) {
		provideRealContext().setAddedFiles(files);
	}

	@Override
	public void setRemovedFiles(List<String> files) {
		provideRealContext().setRemovedFiles(files);
	}

	@Override
	public void setReportFileLocation(String reportFileLocation) {
		provideRealContext().setReportFileLocation(reportFileLocation);
	}

	@Override
	public void setReportNamePrefix(String reportNamePrefix) {
		provideRealContext().setReportNamePrefix(reportNamePrefix);
	}

	@Override
	public void setTranscheckItem(TranscheckConfigurationItem transcheckItem) {
		provideRealContext().setTranscheckItem(transcheckItem);
	}

	private QtTranscheckFileWuiDataHandler getTranscheckFileWuiDataHandler() {
		return _transcheckFileWuiDataHandler;
	}

	/**
	 * provideContext is asked for QtTranscheckContext, which matches the type
	 * createNewElementContext returns, so all pending values live on the context object.
	 */
	private QtTranscheckContext provideRealContext() {
		return provideContext(QtTranscheckContext.class);
	}

	/**
	 * Private two-way setter used only by postProcessReading to clear the flag; the public
	 * setClearAllNeeded() can only turn it on.
	 */
	private void setClearAllNeeded(boolean clearAllNeeded) {
		provideRealContext().setClearAllNeeded(clearAllNeeded);
	}

	@Override
	protected CacheableElementContext createNewElementContext() {
		return new QtTranscheckContext();
	}

	/**
	 * An absent key means nothing is pending for it. Example: with added files set, removed files
	 * null and clear-all false, the map holds only filesToAdd.
	 */
	@Override
	protected WuiState createState() {
		Map<String, Object> stateMap = new HashMap<>();

		List<QtStructure<XmlFileInfo>> filesToAdd = getAddedFiles();
		// Null means no pending additions and the key is omitted; an empty list is still passed to
		// prepareFilesList and sent.
		if (filesToAdd != null) {
			stateMap.put(FILES_TO_ADD, getTranscheckFileWuiDataHandler().prepareFilesList(filesToAdd));
		}

		List<String> filesToRemove = getRemovedFiles();
		if (filesToRemove != null) {
			stateMap.put(FILES_TO_REMOVE, filesToRemove);
		}

		// Clear-all writes three keys together: options converted from the current item, the
		// report location (possibly null), and clearAll set to TRUE; the report name prefix is
		// never written.
		if (isClearAllNeeded()) {
			stateMap.put(TRANSCHECK_OPTIONS,
					getTranscheckTestsUIConverter().convertTranscheckTests(getTranscheckItem()));
			stateMap.put(REPORT_LOCATION, getReportFileLocation());
			stateMap.put(CLEAR_ALL, Boolean.TRUE);
		}

		return new WuiStateImpl(getElementName(), stateMap);
	}

	/**
	 * Resets the added and removed lists and the clear-all flag to their empty values and returns
	 * true.
	 */
	@Override
	protected boolean postProcessReading() {
		setAddedFiles(null);
		setRemovedFiles(null);
		setClearAllNeeded(false);

		return true;
	}

	@Override
	public void setClearAllNeeded() {
		provideRealContext().setClearAllNeeded(true);
	}

	@Override
	public TranscheckConfigurationItem getTranscheckItem() {
		return provideRealContext().getTranscheckItem();
	}

}
