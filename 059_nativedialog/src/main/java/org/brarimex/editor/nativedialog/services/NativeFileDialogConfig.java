/*
 * Mutable holder of file dialog settings that ConfigUtils fills and NativeFileDialogService.open
 * takes as input. The setters store the given arrays and the getters return them directly, with no
 * copy, so later changes to a passed array show through.
 */
package org.brarimex.editor.nativedialog.services;

public class NativeFileDialogConfig {

  /**
   * Starts as true; ConfigUtils never changes it.
   */
  private boolean _askOverwrite = true;

  /**
   * Pairs with _filterNames by index: entry i is the pattern for name i. ConfigUtils gives both
   * arrays the same length.
   */
  private String[] _filterExtensions;

  /**
   * Index into the filter arrays of the entry to preselect; starts as 0, the first entry.
   */
  private int _filterIndex = 0;

  private String[] _filterNames;

  private String _initialDirPath;

  /**
   * ConfigUtils sets this only when the style is FILE_SAVE.
   */
  private String _initialFileName;

  /**
   * Null until set. ConfigUtils compares it with FILE_SAVE, so set the style before calling the
   * initial-path helpers.
   */
  private NativeFileDialogStyle _style;

  private String _title;

  public String[] getFilterExtensions() {
    return _filterExtensions;
  }

  public int getFilterIndex() {
    return _filterIndex;
  }

  public String[] getFilterNames() {
    return _filterNames;
  }

  public String getInitialDirPath() {
    return _initialDirPath;
  }

  public String getInitialFileName() {
    return _initialFileName;
  }

  public NativeFileDialogStyle getStyle() {
    return _style;
  }

  public String getTitle() {
    return _title;
  }

  public boolean isAskOverwrite() {
    return _askOverwrite;
  }

  public void setAskOverwrite(final boolean askOverwrite) {
    _askOverwrite = askOverwrite;
  }

  public void setFilterExtensions(final String[] filterExtensions) {
    _filterExtensions = filterExtensions;
  }

  public void setFilterIndex(final int filterIndex) {
    _filterIndex = filterIndex;
  }

  public void setFilterNames(final String[] filterNames) {
    _filterNames = filterNames;
  }

  public void setInitialDirPath(final String initialDirPath) {
    _initialDirPath = initialDirPath;
  }

  public void setInitialFileName(final String initialFileName) {
    _initialFileName = initialFileName;
  }

  public void setStyle(final NativeFileDialogStyle style) {
    _style = style;
  }

  public void setTitle(final String title) {
    _title = title;
  }

}
