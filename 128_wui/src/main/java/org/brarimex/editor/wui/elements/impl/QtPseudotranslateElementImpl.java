/*
 * Keeps the pending state of a pseudotranslation panel in a per-element context and turns it into
 * a named state map when createState is called. Setters for added and removed files, locales,
 * output location and the three option flags all forward to the context from provideRealContext.
 * createState sends non-null file lists every time, and it adds the language list, the option map
 * and a clear-all marker only while the clear-all flag is set. postProcessReading then drops the
 * file lists and the flag but keeps the options and locales for the next clear-all.
 */
package org.brarimex.editor.wui.elements.impl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.utils.LocaleUtils;
import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.wui.commons.elements.CacheableElementContext;
import org.brarimex.editor.wui.commons.elements.ComplexCacheableElement;
import org.brarimex.editor.wui.commons.elements.WuiStateImpl;
import org.brarimex.editor.wui.data.handlers.QtPseudotranslateWuiDataHandler;
import org.brarimex.editor.wui.elements.QtPseudotranslateElement;
import org.brarimex.editor.wui.services.WuiState;

public class QtPseudotranslateElementImpl extends ComplexCacheableElement implements QtPseudotranslateElement {

  /**
   * The string constants are keys in the state map from createState or in the option map from
   * packPseudotranslatesOptions.
   */
  private static final String ADD_PSEUDO_SUFFIX = "addPseudoSuffix";

  private static final String CHOOSE_OTHER_LOCATION = "chooseOtherLocation";

  private static final String CLEAR_ALL = "clearAll";

  private static final String CREATE_PSEUDO_TRANSLATED_FILE = "createPseudotranslatedFile";

  private static final String ELEMENT_NAME = "qtPseudotranslateElement";

  private static final String FILES_TO_ADD = "filesToAdd";

  private static final String FILES_TO_REMOVE = "filesToRemove";

  private static final String LANGUAGES = "languages";

  private static final String PSEUDO_TRANSLATE_OPTIONS = "pseudoTranslateOptions";

  private static final String PSEUDO_TRANSLATED_FILES_LOCATION = "pseudoTranslatedFilesLocation";

  private static final String SOURCE_LOCALE = "sourceLocale";

  private static final String TARGET_LOCALE = "targetLocale";

  /**
   * Holds all of this element's values; no constructor sets defaults, so the locales and location
   * start as null and the flags as false until they are set.
   */
  private class QtPseudotranslateContext extends CacheableElementContext {

    private List<QtStructure<FileInfo>> _addedFiles;

    private boolean _addPseudoSuffix;

    private boolean _chooseOtherLocation;

    private boolean _clearAllNeeded;

    private boolean _createPseudotranslatedFile;

    private String _pseudoTranslatedFilesLocation;

    private List<String> _removedFiles;

    private String _sourceLocale;

    private String _targetLocale;

    protected List<QtStructure<FileInfo>> getAddedFiles() {
      return _addedFiles;
    }

    protected String getPseudoTranslatedFilesLocation() {
      return _pseudoTranslatedFilesLocation;
    }

    protected List<String> getRemovedFiles() {
      return _removedFiles;
    }

    protected String getSourceLocale() {
      return _sourceLocale;
    }

    protected String getTargetLocale() {
      return _targetLocale;
    }

    protected boolean isAddPseudoSuffix() {
      return _addPseudoSuffix;
    }

    protected boolean isChooseOtherLocation() {
      return _chooseOtherLocation;
    }

    protected boolean isClearAllNeeded() {
      return _clearAllNeeded;
    }

    protected boolean isCreatePseudotranslatedFile() {
      return _createPseudotranslatedFile;
    }

    protected void setAddedFiles(List<QtStructure<FileInfo>> files) {
      _addedFiles = files;
    }

    protected void setAddPseudoSuffix(boolean addPseudoSuffix) {
      _addPseudoSuffix = addPseudoSuffix;
    }

    protected void setChooseOtherLocation(boolean chooseOtherLocation) {
      _chooseOtherLocation = chooseOtherLocation;
    }

    protected void setClearAllNeeded(boolean clearAllNeeded) {
      _clearAllNeeded = clearAllNeeded;
    }

    protected void setCreatePseudotranslatedFile(boolean createPseudotranslatedFile) {
      _createPseudotranslatedFile = createPseudotranslatedFile;
    }

    protected void setPseudoTranslatedFilesLocation(String pseudoTranslatedFilesLocation) {
      _pseudoTranslatedFilesLocation = pseudoTranslatedFilesLocation;
    }

    protected void setRemovedFiles(List<String> removedFiles) {
      _removedFiles = removedFiles;
    }

    protected void setSourceLocale(String sourceLocale) {
      _sourceLocale = sourceLocale;
    }

    protected void setTargetLocale(String targetLocale) {
      _targetLocale = targetLocale;
    }
  }

  /**
   * Turns added file structures into the list placed under filesToAdd.
   */
  private final QtPseudotranslateWuiDataHandler _pseudotranslateWuiDataHandler = new QtPseudotranslateWuiDataHandler();

  @Override
  public List<QtStructure<FileInfo>> getAddedFiles() {
    return provideRealContext().getAddedFiles();
  }

  @Override
  public String getElementName() {
    return ELEMENT_NAME;
  }

  @Override
  public String getPseudoTranslatedFilesLocation() {
    return provideRealContext().getPseudoTranslatedFilesLocation();
  }

  @Override
  public List<String> getRemovedFiles() {
    return provideRealContext().getRemovedFiles();
  }

  @Override
  public String getSourceLocale() {
    return provideRealContext().getSourceLocale();
  }

  @Override
  public String getTargetLocale() {
    return provideRealContext().getTargetLocale();
  }

  @Override
  public boolean isAddPseudoSuffix() {
    return provideRealContext().isAddPseudoSuffix();
  }

  @Override
  public boolean isChooseOtherLocation() {
    return provideRealContext().isChooseOtherLocation();
  }

  @Override
  public boolean isClearAllNeeded() {
    return provideRealContext().isClearAllNeeded();
  }

  @Override
  public boolean isCreatePseudotranslatedFile() {
    return provideRealContext().isCreatePseudotranslatedFile();
  }

  @Override
  public void setAddedFiles(List<QtStructure<FileInfo>> files) {
    provideRealContext().setAddedFiles(files);
  }

  @Override
  public void setAddPseudoSuffix(boolean addPseudoSuffix) {
    provideRealContext().setAddPseudoSuffix(addPseudoSuffix);
  }

  @Override
  public void setChooseOtherLocation(boolean chooseOtherLocation) {
    provideRealContext().setChooseOtherLocation(chooseOtherLocation);
  }

  /**
   * The only way for callers to request a clear-all; postProcessReading lowers the flag again.
   */
  @Override
  public void setClearAllNeeded() {
    setClearAllNeeded(true);
  }

  @Override
  public void setCreatePseudotranslatedFile(boolean createPseudotranslatedFile) {
    provideRealContext().setCreatePseudotranslatedFile(createPseudotranslatedFile);
  }

  @Override
  public void setPseudoTranslatedFilesLocation(String pseudoTranslatedFilesLocation) {
    provideRealContext().setPseudoTranslatedFilesLocation(pseudoTranslatedFilesLocation);
  }

  @Override
  public void setRemovedFiles(List<String> files) {
    provideRealContext().setRemovedFiles(files);
  }

  @Override
  public void setSourceLocale(String sourceLocale) {
    provideRealContext().setSourceLocale(sourceLocale);
  }

  @Override
  public void setTargetLocale(String targetLocale) {
    provideRealContext().setTargetLocale(targetLocale);
  }

  private QtPseudotranslateWuiDataHandler getPseudotranslateWuiDataHandler() {
    return _pseudotranslateWuiDataHandler;
  }

  /**
   * Rebuilt on every clear-all from the languages LocaleUtils returns sorted by name, passed
   * through createLocaleList; nothing is cached here.
   */
  private List<Object> packLanguages() {
    return LocaleUtils.createLocaleList(LocaleUtils.getAvailableLanguagesSortedByName());
  }

  /**
   * Holds six entries and is rebuilt on each call; unset locales or location go in as null values.
   * For example, with createPseudotranslatedFile and addPseudoSuffix set and nothing else, the map
   * holds those two as true, chooseOtherLocation as false, and sourceLocale, targetLocale and
   * pseudoTranslatedFilesLocation as null.
   */
  private Map<String, Object> packPseudotranslatesOptions() {
    Map<String, Object> options = new HashMap<String, Object>();
    options.put(CREATE_PSEUDO_TRANSLATED_FILE, isCreatePseudotranslatedFile());
    options.put(ADD_PSEUDO_SUFFIX, isAddPseudoSuffix());
    options.put(CHOOSE_OTHER_LOCATION, isChooseOtherLocation());
    options.put(TARGET_LOCALE, getTargetLocale());
    options.put(SOURCE_LOCALE, getSourceLocale());
    options.put(PSEUDO_TRANSLATED_FILES_LOCATION, getPseudoTranslatedFilesLocation());
    return options;
  }

  /**
   * Every public getter and setter passes through here, so the requested context type must match
   * the one createNewElementContext creates.
   */
  private QtPseudotranslateContext provideRealContext() {
    return provideContext(QtPseudotranslateContext.class);
  }

  private void setClearAllNeeded(boolean clearAllNeeded) {
    provideRealContext().setClearAllNeeded(clearAllNeeded);
  }

  @Override
  protected CacheableElementContext createNewElementContext() {
    return new QtPseudotranslateContext();
  }

  /**
   * Example: with two files added, none removed and clearAll false, the map holds just filesToAdd.
   * A later clear-all adds languages, pseudoTranslateOptions and clearAll=true, and the whole map
   * is wrapped in a WuiStateImpl with the element name.
   */
  @Override
  protected WuiState createState() {
    Map<String, Object> stateMap = new HashMap<String, Object>();
    // A null list leaves filesToAdd out, while an empty list still produces an entry.
    List<QtStructure<FileInfo>> files = getAddedFiles();
    if (files != null) {
      stateMap.put(FILES_TO_ADD, getPseudotranslateWuiDataHandler().prepareFilesList(files));
    }
    // Removed files are sent as the stored strings, without going through the data handler.
    List<String> filesToRemove = getRemovedFiles();
    if (filesToRemove != null) {
      stateMap.put(FILES_TO_REMOVE, filesToRemove);
    }
    // The three clear-all entries travel together; without the flag, the languages and options are
    // neither computed nor sent.
    if (isClearAllNeeded()) {
      stateMap.put(LANGUAGES, packLanguages());
      stateMap.put(PSEUDO_TRANSLATE_OPTIONS, packPseudotranslatesOptions());
      stateMap.put(CLEAR_ALL, Boolean.TRUE);
    }
    return new WuiStateImpl(getElementName(), stateMap);
  }

  /**
   * Options, locales and location are not reset, so they persist across reads; the next
   * createState after this sends only the file list changes unless a clear-all is raised again.
   */
  @Override
  protected boolean postProcessReading() {
    // Pending changes have been delivered; reset them.
    setAddedFiles(null);
    setRemovedFiles(null);
    // Uses the private overload because the public no-arg setter can only set the flag to true.
    setClearAllNeeded(false);
    return true;
  }
}
