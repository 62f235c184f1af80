/*
 * Keeps the pending state of a populate-uniques panel in a per-element context object and turns it
 * into a named state map when createState is called. Callers record added and removed original and
 * uniques files, report options and a clear-all request through the public setters, and each
 * setter forwards to the context returned by provideRealContext. createState sends any non-null
 * add and remove lists every time, but it sends the option map and the clear-all marker only while
 * the clear-all flag is set. After the state is read, postProcessReading empties the file lists
 * and the flag, while the report options stay in the context and are sent again with the next
 * clear-all.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtPopulateUniquesWuiDataHandler;
import org.brarimex.editor.wui.elements.QtPopulateUniquesElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtPopulateUniquesElementImpl extends ComplexCacheableElement implements QtPopulateUniquesElement {

  /**
   * Each string constant below is a key, either in the state map built by createState or in the
   * nested option map built by packPopulateUniquesOptions, and renaming one changes the keys the
   * receiving side gets.
   */
  private static final String CLEAR_ALL = "clearAll";

  private static final String ELEMENT_NAME = "qtPopulateUniquesElement";

  private static final String ORIGINAL_TXLF_FILES_TO_ADD = "originalTxlfFilesToAdd";

  private static final String ORIGINAL_TXLF_FILES_TO_REMOVE = "originalTxlfFilesToRemove";

  private static final String PLACE_REPORT_FILE_NEXT_TO_TXLF = "nextToTxlf";

  private static final String POPULATE_TXLF_IN_NEW_FOLDER = "populateTxlfInNewFolder";

  private static final String POPULATE_UNIQUES_OPTIONS = "populateUniquesOptions";

  private static final String REPORT_LOCATION = "populateUniquesReportLocation";

  private static final String REPORT_NAME_PREFIX = "reportPrefix";

  private static final String REPORT_NON_POPULATED_SEGMENTS = "reportNonPopulatedSegments";

  /**
   * Default report name prefix, stored into the context by the constructor.
   */
  private static final String UNIQUES = "uniques-populated";

  private static final String UNIQUES_FILES_TO_ADD = "uniquesFilesToAdd";

  private static final String UNIQUES_FILES_TO_REMOVE = "uniquesFilesToRemove";

  /**
   * Converts file structures into the list form placed under the two add keys; each element
   * creates its own handler.
   */
  private final QtPopulateUniquesWuiDataHandler _wuiDataHandler = new QtPopulateUniquesWuiDataHandler();

  /**
   * Holds every piece of this element's state; the outer class keeps none of these values in its
   * own fields, so whatever context provideContext returns decides what each getter sees.
   */
  private class QtPopulateUniquesContext extends CacheableElementContext {

    /**
     * The added and removed lists stay null until set and go back to null after each read; null
     * means nothing to send, not an empty change.
     */
    private List<QtStructure<XmlFileInfo>> _addedOriginalXliffFiles;

    private List<QtStructure<XmlFileInfo>> _addedUniqueFiles;

    /**
     * Set only by the public no-arg setClearAllNeeded and cleared by postProcessReading; while it
     * is true, createState adds the full option map.
     */
    private boolean _clearAllNeeded;

    private boolean _placeReportFileNextToTxlf;

    private boolean _populateTxlfInNewFolder;

    private List<String> _removedOriginalXliffFiles;

    private List<String> _removedUniqueFiles;

    private String _reportLocation;

    private String _reportNamePrefix;

    private boolean _reportNonPopulatedSegments;

    public List<QtStructure<XmlFileInfo>> getAddedOriginalXliffFiles() {
      return _addedOriginalXliffFiles;
    }

    public List<QtStructure<XmlFileInfo>> getAddedUniqueFiles() {
      return _addedUniqueFiles;
    }

    public List<String> getRemovedOriginalXliffFiles() {
      return _removedOriginalXliffFiles;
    }

    public List<String> getRemovedUniqueFiles() {
      return _removedUniqueFiles;
    }

    public String getReportLocation() {
      return _reportLocation;
    }

    public String getReportNamePrefix() {
      return _reportNamePrefix;
    }

    public boolean isClearAllNeeded() {
      return _clearAllNeeded;
    }

    public boolean isPlaceReportFileNextToTxlf() {
      return _placeReportFileNextToTxlf;
    }

    public boolean isPopulateTxlfInNewFolder() {
      return _populateTxlfInNewFolder;
    }

    public boolean isReportNonPopulatedSegments() {
      return _reportNonPopulatedSegments;
    }

    public void setAddedOriginalXliffFiles(List<QtStructure<XmlFileInfo>> addedOriginalXliffFiles) {
      _addedOriginalXliffFiles = addedOriginalXliffFiles;
    }

    public void setAddedUniqueFiles(List<QtStructure<XmlFileInfo>> addedUniqueFiles) {
      _addedUniqueFiles = addedUniqueFiles;
    }

    public void setClearAllNeeded(boolean clearAllNeeded) {
      _clearAllNeeded = clearAllNeeded;
    }

    public void setPlaceReportFileNextToTxlf(boolean placeReportFileNextToTxlf) {
      _placeReportFileNextToTxlf = placeReportFileNextToTxlf;
    }

    public void setPopulateTxlfInNewFolder(boolean populateTxlfInNewFolder) {
      _populateTxlfInNewFolder = populateTxlfInNewFolder;
    }

    public void setRemovedOriginalXliffFiles(List<String> removedOriginalXliffFiles) {
      _removedOriginalXliffFiles = removedOriginalXliffFiles;
    }

    public void setRemovedUniqueFiles(List<String> removedUniqueFiles) {
      _removedUniqueFiles = removedUniqueFiles;
    }

    public void setReportLocation(String reportLocation) {
      _reportLocation = reportLocation;
    }

    public void setReportNamePrefix(String reportNamePrefix) {
      _reportNamePrefix = reportNamePrefix;
    }

    public void setReportNonPopulatedSegments(boolean reportNonPopulatedSegments) {
      _reportNonPopulatedSegments = reportNonPopulatedSegments;
    }
  }

  /**
   * The default prefix goes through the same context path as any later setter, so a caller that
   * sets its own prefix replaces it, and postProcessReading never resets it.
   */
  public QtPopulateUniquesElementImpl() {
    setReportNamePrefix(UNIQUES);
  }

  /**
   * Each public accessor below reads or writes the context field of the matching name;
   * getReportFileLocation and setReportFileLocation map to the reportLocation field.
   */
  @Override
  public List<QtStructure<XmlFileInfo>> getAddedOriginalXliffFiles() {
    return provideRealContext().getAddedOriginalXliffFiles();
  }

  @Override
  public List<QtStructure<XmlFileInfo>> getAddedUniquesFiles() {
    return provideRealContext().getAddedUniqueFiles();
  }

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  @Override
  public List<String> getRemovedOriginalXliffFiles() {
    return provideRealContext().getRemovedOriginalXliffFiles();
  }

  @Override
  public List<String> getRemovedUniqueFiles() {
    return provideRealContext().getRemovedUniqueFiles();
  }

  @Override
  public String getReportFileLocation() {
    return provideRealContext().getReportLocation();
  }

  @Override
  public String getReportNamePrefix() {
    return provideRealContext().getReportNamePrefix();
  }

  public QtPopulateUniquesWuiDataHandler getWuiDataHandler() {
    return _wuiDataHandler;
  }

  @Override
  public boolean isClearAllNeeded() {
    return provideRealContext().isClearAllNeeded();
  }

  @Override
  public boolean isPlaceReportFileNextToTxlf() {
    return provideRealContext().isPlaceReportFileNextToTxlf();
  }

  @Override
  public boolean isPopulateTxlfInNewFolder() {
    return provideRealContext().isPopulateTxlfInNewFolder();
  }

  @Override
  public boolean isReportNonPopulatedSegments() {
    return provideRealContext().isReportNonPopulatedSegments();
  }

  @Override
  public void setAddedOriginalXliffFiles(List<QtStructure<XmlFileInfo>> files) {
    provideRealContext().setAddedOriginalXliffFiles(files);
  }

  @Override
  public void setAddedUniquesFiles(List<QtStructure<XmlFileInfo>> files) {
    provideRealContext().setAddedUniqueFiles(files);
  }

  /**
   * Public callers can only raise the flag; postProcessReading lowers it through the private
   * boolean overload.
   */
  @Override
  public void setClearAllNeeded() {
    setClearAllNeeded(true);
  }

  @Override
  public void setPlaceReportFileNextToTxlf(boolean placeReportFileNextToTxlf) {
    provideRealContext().setPlaceReportFileNextToTxlf(placeReportFileNextToTxlf);
  }

  @Override
  public void setPopulateTxlfInNewFolder(boolean populateTxlfInNewFolder) {
    provideRealContext().setPopulateTxlfInNewFolder(populateTxlfInNewFolder);
  }

  @Override
  public void setRemovedOriginalXliffFiles(List<String> files) {
    provideRealContext().setRemovedOriginalXliffFiles(files);
  }

  @Override
  public void setRemovedUniqueFiles(List<String> files) {
    provideRealContext().setRemovedUniqueFiles(files);
  }

  @Override
  public void setReportFileLocation(String reportFileLocation) {
    provideRealContext().setReportLocation(reportFileLocation);
  }

  @Override
  public void setReportNamePrefix(String reportNamePrefix) {
    provideRealContext().setReportNamePrefix(reportNamePrefix);
  }

  @Override
  public void setReportNonPopulatedSegments(boolean reportNonPopulatedSegments) {
    provideRealContext().setReportNonPopulatedSegments(reportNonPopulatedSegments);
  }

  /**
   * Builds a new five-entry map on each call, with the booleans boxed; a null report location or
   * prefix is stored as a null value, which HashMap accepts. For example, with only
   * populateTxlfInNewFolder set and the default prefix, the map holds
   * populateTxlfInNewFolder=true, the other two flags false, populateUniquesReportLocation=null
   * and reportPrefix=uniques-populated.
   */
  private Map<String, Object> packPopulateUniquesOptions() {
    Map<String, Object> options = new HashMap<String, Object>();
    options.put(POPULATE_TXLF_IN_NEW_FOLDER, isPopulateTxlfInNewFolder());
    options.put(REPORT_NON_POPULATED_SEGMENTS, isReportNonPopulatedSegments());
    options.put(PLACE_REPORT_FILE_NEXT_TO_TXLF, isPlaceReportFileNextToTxlf());
    options.put(REPORT_LOCATION, getReportFileLocation());
    options.put(REPORT_NAME_PREFIX, getReportNamePrefix());
    return options;
  }

  /**
   * A list is converted and added only when it is non-null, so an empty list still produces an
   * entry, while null leaves the key out.
   */
  private void prepareFilesToAdd(Map<String, Object> stateMap) {

    List<QtStructure<XmlFileInfo>> originalXliffsToAdd = getAddedOriginalXliffFiles();
    if (originalXliffsToAdd != null) {
      stateMap.put(ORIGINAL_TXLF_FILES_TO_ADD, getWuiDataHandler().prepareFilesList(originalXliffsToAdd));
    }

    List<QtStructure<XmlFileInfo>> uniqueFilesToAdd = getAddedUniquesFiles();
    if (uniqueFilesToAdd != null) {
      stateMap.put(UNIQUES_FILES_TO_ADD, getWuiDataHandler().prepareFilesList(uniqueFilesToAdd));
    }
  }

  /**
   * Removals are passed as the plain path strings held in the context, with no conversion through
   * the data handler.
   */
  private void prepareFilesToRemove(Map<String, Object> stateMap) {
    List<String> originalXlifffilesToRemove = getRemovedOriginalXliffFiles();
    if (originalXlifffilesToRemove != null) {
      stateMap.put(ORIGINAL_TXLF_FILES_TO_REMOVE, getRemovedOriginalXliffFiles());
    }
    List<String> uniqueFilesToRemove = getRemovedUniqueFiles();
    if (uniqueFilesToRemove != null) {
      stateMap.put(UNIQUES_FILES_TO_REMOVE, getRemovedUniqueFiles());
    }
  }

  /**
   * All state is read and written through this method; the requested type matches the one created
   * by createNewElementContext.
   */
  private QtPopulateUniquesContext provideRealContext() {
    return provideContext(QtPopulateUniquesContext.class);
  }

  private void setClearAllNeeded(boolean clearAllNeeded) {
    provideRealContext().setClearAllNeeded(clearAllNeeded);
  }

  /**
   * Supplies the context type that provideRealContext asks for.
   */
  @Override
  protected CacheableElementContext createNewElementContext() {
    return new QtPopulateUniquesContext();
  }

  /**
   * Example: after one original file is added and one uniques path is removed with no clear-all,
   * the map holds only originalTxlfFilesToAdd and uniquesFilesToRemove. After setClearAllNeeded,
   * it also holds populateUniquesOptions and clearAll=true. The map is wrapped in a WuiStateImpl
   * together with the element name.
   */
  @Override
  protected WuiState createState() {
    Map<String, Object> stateMap = new HashMap<String, Object>();
    prepareFilesToAdd(stateMap);
    prepareFilesToRemove(stateMap);
    // Options travel only with a clear-all, so option changes made between clear-alls stay in the
    // context and are not sent.
    if (isClearAllNeeded()) {
      stateMap.put(POPULATE_UNIQUES_OPTIONS, packPopulateUniquesOptions());
      stateMap.put(CLEAR_ALL, Boolean.TRUE);
    }
    return new WuiStateImpl(getElementName(), stateMap);
  }

  /**
   * The report options and prefix are left untouched, so they survive reads and go out again with
   * the next clear-all; calling this before createState would drop the pending lists without
   * sending them.
   */
  @Override
  protected boolean postProcessReading() {
    // Pending changes have been delivered; reset them.
    setAddedOriginalXliffFiles(null);
    setAddedUniquesFiles(null);
    setRemovedOriginalXliffFiles(null);
    setRemovedUniqueFiles(null);
    setClearAllNeeded(false);
    return true;
  }
}
