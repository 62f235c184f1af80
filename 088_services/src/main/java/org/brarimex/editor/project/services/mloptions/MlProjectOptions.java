/*
 * Carries eight boolean permission flags that describe what a kind of project may do, such as
 * importing packages, saving, archiving or being removed on close. Instances are filled either
 * through the nested Builder or directly through the public setters. The Builder gathers the flags
 * and copies them into a new object in build. The public setters stay usable after building, so a
 * built object is not frozen.
 */
package org.brarimex.editor.project.services.mloptions;

public class MlProjectOptions {

  /**
   * Protected and static, so code in this package, like the factory holder, can create one without
   * an outer instance. Each of its setters returns the builder itself, which lets calls chain.
   */
  protected static class Builder {
    private boolean _archiveAllowed;

    private boolean _copySourceFilesAllowed;

    private boolean _importPackageAllowed;

    private boolean _modifyProjectNameAllowed;

    private boolean _nonTxlfFilesAllowed;

    /**
     * Builder flags also default to false, so any flag not set before build comes out false in the
     * built object.
     */
    private boolean _removeOnClose;

    private boolean _saveProjectAllowed;

    private boolean _useProjectLocationAllowed;

    /**
     * Copies each of the eight flags into a fresh instance through its setters. The builder keeps
     * its own state, so it can be reused, and objects already built are not affected by later
     * builder calls.
     */
    public MlProjectOptions build() {
      MlProjectOptions mlProjectOptions = new MlProjectOptions();
      mlProjectOptions.setImportPackageAllowed(isImportPackageAllowed());
      mlProjectOptions.setNonTxlfFilesAllowed(isNonTxlfFilesAllowed());
      mlProjectOptions.setSaveProjectAllowed(isSaveProjectAllowed());
      mlProjectOptions.setModifyProjectNameAllowed(isModifyProjectNameAllowed());
      mlProjectOptions.setCopySourceFilesAllowed(isCopySourceFilesAllowed());
      mlProjectOptions.setUseProjectLocationAllowed(isUseProjectLocationAllowed());
      mlProjectOptions.setArchiveAllowed(isArchiveAllowed());
      mlProjectOptions.setRemoveOnClose(isRemoveOnClose());
      return mlProjectOptions;
    }

    public Builder setArchiveAllowed(boolean archiveAllowed) {
      _archiveAllowed = archiveAllowed;
      return this;
    }

    public Builder setCopySourceFilesAllowed(boolean copySourceFilesAllowed) {
      _copySourceFilesAllowed = copySourceFilesAllowed;
      return this;
    }

    public Builder setImportPackageAllowed(boolean importPackageAllowed) {
      _importPackageAllowed = importPackageAllowed;
      return this;
    }

    public Builder setModifyProjectNameAllowed(boolean modifyProjectNameAllowed) {
      _modifyProjectNameAllowed = modifyProjectNameAllowed;
      return this;
    }

    public Builder setNonTxlfFilesAllowed(boolean nonTxlfFilesAllowed) {
      _nonTxlfFilesAllowed = nonTxlfFilesAllowed;
      return this;
    }

    public Builder setRemoveOnClose(boolean removeOnClose) {
      _removeOnClose = removeOnClose;
      return this;
    }

    public Builder setSaveProjectAllowed(boolean saveProjectAllowed) {
      _saveProjectAllowed = saveProjectAllowed;
      return this;
    }

    public Builder setUseProjectLocationAllowed(boolean useProjectLocationAllowed) {
      _useProjectLocationAllowed = useProjectLocationAllowed;
      return this;
    }

    /**
     * Private readers, called in this code only by build; the builder offers no public way to read
     * its flags back.
     */
    private boolean isArchiveAllowed() {
      return _archiveAllowed;
    }

    private boolean isCopySourceFilesAllowed() {
      return _copySourceFilesAllowed;
    }

    private boolean isImportPackageAllowed() {
      return _importPackageAllowed;
    }

    private boolean isModifyProjectNameAllowed() {
      return _modifyProjectNameAllowed;
    }

    private boolean isNonTxlfFilesAllowed() {
      return _nonTxlfFilesAllowed;
    }

    private boolean isRemoveOnClose() {
      return _removeOnClose;
    }

    private boolean isSaveProjectAllowed() {
      return _saveProjectAllowed;
    }

    private boolean isUseProjectLocationAllowed() {
      return _useProjectLocationAllowed;
    }
  }

  /**
   * Each flag starts false, so an instance made with new instead of the builder reports false for
   * every flag until a setter is called.
   */
  private boolean _archiveAllowed;
  private boolean _copySourceFilesAllowed;
  private boolean _importPackageAllowed;
  private boolean _modifyProjectNameAllowed;
  private boolean _nonTxlfFilesAllowed;
  private boolean _removeOnClose;
  private boolean _saveProjectAllowed;

  private boolean _useProjectLocationAllowed;

  public boolean isArchiveAllowed() {
    return _archiveAllowed;
  }

  public boolean isCopySourceFilesAllowed() {
    return _copySourceFilesAllowed;
  }

  public boolean isImportPackageAllowed() {
    return _importPackageAllowed;
  }

  public boolean isModifyProjectNameAllowed() {
    return _modifyProjectNameAllowed;
  }

  public boolean isNonTxlfFilesAllowed() {
    return _nonTxlfFilesAllowed;
  }

  public boolean isRemoveOnClose() {
    return _removeOnClose;
  }

  public boolean isSaveProjectAllowed() {
    return _saveProjectAllowed;
  }

  public boolean isUseProjectLocationAllowed() {
    return _useProjectLocationAllowed;
  }

  /**
   * These setters change the flags after construction. For an instance handed out by the factory
   * holder, a change is seen by everyone who holds that instance.
   */
  public void setArchiveAllowed(boolean archiveAllowed) {
    _archiveAllowed = archiveAllowed;
  }

  public void setCopySourceFilesAllowed(boolean copySourceFilesAllowed) {
    _copySourceFilesAllowed = copySourceFilesAllowed;
  }

  public void setImportPackageAllowed(boolean importPackageAllowed) {
    _importPackageAllowed = importPackageAllowed;
  }

  public void setModifyProjectNameAllowed(boolean modifyProjectNameAllowed) {
    _modifyProjectNameAllowed = modifyProjectNameAllowed;
  }

  public void setNonTxlfFilesAllowed(boolean nonTxlfFilesAllowed) {
    _nonTxlfFilesAllowed = nonTxlfFilesAllowed;
  }

  public void setRemoveOnClose(boolean removeOnClose) {
    _removeOnClose = removeOnClose;
  }

  public void setSaveProjectAllowed(boolean saveProjectAllowed) {
    _saveProjectAllowed = saveProjectAllowed;
  }

  public void setUseProjectLocationAllowed(boolean useProjectLocationAllowed) {
    _useProjectLocationAllowed = useProjectLocationAllowed;
  }
}
