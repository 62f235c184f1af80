/*
 * Holds the settings for a leverage run: project, documents, locales, progress monitor, locking
 * and marking flags, and report output choices. Match-related settings are not kept in fields of
 * this class. These are scores, TM lists, CRC reading, ignore rules, pretranslation, propagation
 * of unleveraged content and the MT provider. Their getters and setters forward to one private
 * LeverageConfiguration created with the object. The constructor turns on XLIFF disposal, TXLF
 * update and pretranslation. Every other own flag starts false, the search depth starts at zero,
 * and every object reference except the report map starts null.
 */
package org.brarimex.editor.project.analyzer.services;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.project.report.services.commons.ReportFileType;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.commonlayer.TmRepositoriesProvider;

public class AnalyzerLeveragerServiceConfiguration {

  public static final int SKIP_LEVERAGE_INFO = 101;

  private boolean _blockEditingSource;
  
  private boolean _blockMergingSegments;

  private BlProject _blProject;

  private boolean _disposeXliff;

  private List<Bilingment> _documents;

  private int _gltmSearchDepth;

  private boolean _includeInternalMatchesAsTmMatches;

  private boolean _includeWhitespacesInTotalCharacterCount;

  /**
   * Final and built by its field initializer, so every forwarding accessor sees the same non-null
   * instance for the object's whole lifetime.
   */
  private final LeverageConfiguration _leverageConfiguration =
      new LeverageConfiguration();

  private boolean _leveraging;

  private boolean _lockGoldenMatchesFromEditing;

  private boolean _lockLeveragedContextMatches;

  private boolean _lockLeveragedExactMatches;

  private boolean _markContextMatchesAsTranslated;

  private boolean _markExactMatchesAsTranslated;

  private ProcessMonitor _monitor;

  private boolean _propagateClearExistingTarget;

  private boolean _propagateMaintainExistingTarget;

  /**
   * Final and assigned only in the constructor; callers fill it through getReportFileMap rather
   * than a setter.
   */
  private final Map<ReportFileType, String> _reportFileMap;

  private boolean _saveRepFile;

  private String _saveRepFilePath;

  private boolean _segmenting;
  
  private Locale _source;

  private Locale _target;

  private boolean _updateTxlf;

  private boolean _useTempFiles;
  
  private boolean _wordcounting;

  private boolean _wordPercentages;
  
  private boolean _encryptConnection;

  public AnalyzerLeveragerServiceConfiguration() {
    // The constructor calls private setters, so a subclass that overrides setDisposeXliff,
    // setUpdateTxlf or setPretranslate cannot change these defaults during construction.
    setDisposeXliffInternal(true);
    setUpdateTxlfInternal(true);
    // The inner LeverageConfiguration already exists here, because field initializers run before
    // the constructor body.
    setPretranslateInternal(true);
    _reportFileMap = new HashMap<>();
  }

  public BlProject getBlProject() {
    return _blProject;
  }

  /**
   * Returns the list reference exactly as passed to setDocuments, or null before that call.
   */
  public List<Bilingment> getDocuments() {
    return _documents;
  }

  /**
   * Read from the inner configuration; this class keeps no copy of the value.
   */
  public int getFuzzyRepetitionMinScore() {
    return getLeverageConfiguration().getFuzzyRepetitionMinScore();
  }

  public int getGltmSearchDepth() {
    return _gltmSearchDepth;
  }
  
  public List<XliffTargetStateQualifierEnum> getIgnoreStateQualifiers() {
    return getLeverageConfiguration().getIgnoreStateQualifiers();
  }

  public int getLeverageMinScore() {
    return getLeverageConfiguration().getLeverageMinScore();
  }

  public ProcessMonitor getMonitor() {
    return _monitor;
  }

  public TmRepositoriesProvider getPrimaryMtRepositoryProvider() {
    return getLeverageConfiguration().getPrimaryMtRepositoryProvider();
  }

  public List<String> getReadCRCsExceptions() {
    return getLeverageConfiguration().getReadCRCsExceptions();
  }

  /**
   * Hands out the map field itself, so entries a caller puts are the ones later readers of this
   * configuration see.
   */
  public Map<ReportFileType, String> getReportFileMap() {
    return _reportFileMap;
  }

  public String getSaveRepFilePath() {
    return _saveRepFilePath;
  }

  public List<String> getSecondaryTms() {
    return getLeverageConfiguration().getSecondaryTms();
  }

  public Locale getSource() {
    return _source;
  }

  public String getSourceReadLocaleAcceptance() {
    return getLeverageConfiguration().getSourceReadLocaleAcceptance();
  }

  public Locale getTarget() {
    return _target;
  }

  public String getTargetReadLocaleAcceptance() {
    return getLeverageConfiguration().getTargetReadLocaleAcceptance();
  }

  public List<String> getTms() {
    return getLeverageConfiguration().getTms();
  }

  public boolean isBlockEditingSource() {
    return _blockEditingSource;
  }
  
  public boolean isBlockMergingSegments() {
    return _blockMergingSegments;
  }

  public boolean isCalculateInternalFuzzies() {
    return getLeverageConfiguration().isCalculateInternalFuzzies();
  }

  /**
   * True by default because the constructor sets it, unlike most flags here.
   */
  public boolean isDisposeXliff() {
    return _disposeXliff;
  }

  public boolean isEncryptConnection() {
    return _encryptConnection;
  }

  public boolean isIgnoreLocked() {
    return getLeverageConfiguration().isIgnoreLocked();
  }

  public boolean isIgnoreTranslated() {
    return getLeverageConfiguration().isIgnoreTranslated();
  }

  public boolean isIgnoreTranslatedExacts() {
    return getLeverageConfiguration().isIgnoreTranslatedExacts();
  }

  public boolean isIncludeInternalMatchesAsTmMatches() {
    return _includeInternalMatchesAsTmMatches;
  }

  public boolean isIncludeWhitespacesInTotalCharacterCount() {
    return _includeWhitespacesInTotalCharacterCount;
  }

  public boolean isLeveraging() {
    return _leveraging;
  }

  public boolean isLockGoldenMatchesFromEditing() {
    return _lockGoldenMatchesFromEditing;
  }

  public boolean isLockLeveragedContextMatches() {
    return _lockLeveragedContextMatches;
  }

  public boolean isLockLeveragedExactMatches() {
    return _lockLeveragedExactMatches;
  }

  public boolean isMarkContextMatchesAsTranslated() {
    return _markContextMatchesAsTranslated;
  }

  public boolean isMarkExactMatchesAsTranslated() {
    return _markExactMatchesAsTranslated;
  }

  /**
   * Reads the field declared at the bottom of the class, which is false until
   * setNewLeverageConfiguration is called.
   */
  public boolean isNewLeverageConfiguration() {
    return _isNewLeverageConfiguration;
  }

  /**
   * Defaults to true through the constructor, and the value lives in the inner configuration.
   */
  public boolean isPretranslate() {
    return getLeverageConfiguration().isPretranslate();
  }

  public boolean isPropagateClearExistingTarget() {
    return _propagateClearExistingTarget;
  }

  public boolean isPropagateMaintainExistingTarget() {
    return _propagateMaintainExistingTarget;
  }

  public boolean isPropagateUnleveraged() {
    return getLeverageConfiguration().isPropagateUnleveraged();
  }

  public boolean isPropagateUnleveragedTags() {
    return getLeverageConfiguration().isPropagateUnleveragedTags();
  }

  public boolean isReadCRCs() {
    return getLeverageConfiguration().isReadCRCs();
  }

  public boolean isSaveRepFile() {
    return _saveRepFile;
  }

  public boolean isSegmenting() {
    return _segmenting;
  }

  /**
   * Defaults to true through the constructor.
   */
  public boolean isUpdateTxlf() {
    return _updateTxlf;
  }

  public boolean isUseTempFiles() {
    return _useTempFiles;
  }

  public boolean isWordcounting() {
    return _wordcounting;
  }

  public boolean isWordPercentages() {
    return _wordPercentages;
  }

  public void setBlockEditingSource(boolean blockEditingSource) {
    _blockEditingSource = blockEditingSource;
  }
  
  public void setBlockMergingSegments(boolean blockMergingSegments) {
    _blockMergingSegments = blockMergingSegments;
  }

  public void setBlProject(BlProject blProject) {
    _blProject = blProject;
  }

  /**
   * Forwarded like the other match settings, so isCalculateInternalFuzzies reads the value back
   * from the same inner object.
   */
  public void setCalculateInternalFuzzies(boolean calculateInternalFuzzies) {
    getLeverageConfiguration()
        .setCalculateInternalFuzzies(calculateInternalFuzzies);
  }

  /**
   * Goes through the same private setter the constructor uses, so both paths write one field.
   */
  public void setDisposeXliff(boolean disposeXliff) {
    setDisposeXliffInternal(disposeXliff);
  }

  /**
   * Stored by reference as given.
   */
  public void setDocuments(List<Bilingment> documents) {
    _documents = documents;
  }

  public void setEncryptConnection(boolean encryptConnection) {
    _encryptConnection = encryptConnection;
  }

  /**
   * No range check happens in this class; the score is passed on unchanged.
   */
  public void setFuzzyRepetitionMinScore(int fuzzyRepetitionMinScore) {
    getLeverageConfiguration()
        .setFuzzyRepetitionMinScore(fuzzyRepetitionMinScore);
  }

  public void setIgnoreLocked(boolean ignoreLocked) {
    getLeverageConfiguration().setIgnoreLocked(ignoreLocked);
  }

  public void setIgnoreStateQualifiers(
      List<XliffTargetStateQualifierEnum> ignoreStateQualifiers) {
    getLeverageConfiguration().setIgnoreStateQualifiers(ignoreStateQualifiers);
  }

  public void setIgnoreTranslated(boolean ignoreTranslated) {
    getLeverageConfiguration().setIgnoreTranslated(ignoreTranslated);
  }

  public void setIgnoreTranslatedExacts(boolean ignoreTranslatedExacts) {
    getLeverageConfiguration().setIgnoreTranslatedExacts(ignoreTranslatedExacts);
  }

  public void setIncludeInternalMatchesAsTmMatches(
      boolean includeInternalMatchesAsTmMatches) {
    _includeInternalMatchesAsTmMatches = includeInternalMatchesAsTmMatches;
  }

  public void setIncludeWhitespacesInTotalCharacterCount(
      boolean includeWhitespacesInTotalCharacterCount) {
    _includeWhitespacesInTotalCharacterCount =
        includeWhitespacesInTotalCharacterCount;
  }

  /**
   * Passed on without validation here, like the fuzzy repetition score.
   */
  public void setLeverageMinScore(int leverageMinScore) {
    getLeverageConfiguration().setLeverageMinScore(leverageMinScore);
  }

  public void setLeveraging(boolean leveraging) {
    _leveraging = leveraging;
  }

  public void setLockGoldenMatchesFromEditing(
      boolean lockGoldenMatchesFromEditing) {
    _lockGoldenMatchesFromEditing = lockGoldenMatchesFromEditing;
  }

  public void setLockLeveragedContextMatches(
      boolean lockLeveragedContextMatches) {
    _lockLeveragedContextMatches = lockLeveragedContextMatches;
  }

  public void setLockLeveragedExactMatches(boolean lockLeveragedExactMatches) {
    _lockLeveragedExactMatches = lockLeveragedExactMatches;
  }

  public void setMarkContextMatchesAsTranslated(
      boolean markContextMatchesAsTranslated) {
    _markContextMatchesAsTranslated = markContextMatchesAsTranslated;
  }

  public void setMarkExactMatchesAsTranslated(
      boolean markExactMatchesAsTranslated) {
    _markExactMatchesAsTranslated = markExactMatchesAsTranslated;
  }

  /**
   * Only stored; no method of this class calls the monitor.
   */
  public void setMonitor(ProcessMonitor monitor) {
    _monitor = monitor;
  }

  public void setNewLeverageConfiguration(boolean isNewLeverageConfiguration) {
    _isNewLeverageConfiguration = isNewLeverageConfiguration;
  }

  /**
   * Routes through setPretranslateInternal, so the value ends up in the inner configuration where
   * isPretranslate reads it.
   */
  public void setPretranslate(boolean pretranslate) {
    setPretranslateInternal(pretranslate);
  }

  public void setPrimaryMtRepositoryProvider(
      TmRepositoriesProvider primaryMtRepositoryProvider) {
    getLeverageConfiguration()
        .setPrimaryMtRepositoryProvider(primaryMtRepositoryProvider);
  }

  public void setPropagateClearExistingTarget(
      boolean propagateClearExistingTarget) {
    _propagateClearExistingTarget = propagateClearExistingTarget;
  }

  public void setPropagateMaintainExistingTarget(
      boolean propagateMaintainExistingTarget) {
    _propagateMaintainExistingTarget = propagateMaintainExistingTarget;
  }

  public void setPropagateUnleveraged(boolean propagateUnleveraged) {
    getLeverageConfiguration().setPropagateUnleveraged(propagateUnleveraged);
  }

  public void setPropagateUnleveragedTags(boolean propagateUnleveragedTags) {
    getLeverageConfiguration()
        .setPropagateUnleveragedTags(propagateUnleveragedTags);
  }

  public void setReadCRCs(boolean readCRCs) {
    getLeverageConfiguration().setReadCRCs(readCRCs);
  }

  public void setReadCRCsExceptions(List<String> readCRCsExceptions) {
    getLeverageConfiguration().setReadCRCsExceptions(readCRCsExceptions);
  }

  /**
   * The flag and the path in setSaveRepFilePath are independent fields, and setting one does not
   * set the other.
   */
  public void setSaveRepFile(boolean saveRep) {
    _saveRepFile = saveRep;
  }

  public void setSaveRepFilePath(String saveRepPath) {
    _saveRepFilePath = saveRepPath;
  }

  public void setSecondaryTms(List<String> secondaryTms) {
    getLeverageConfiguration().setSecondaryTms(secondaryTms);
  }

  public void setSegmenting(boolean segmenting) {
    _segmenting = segmenting;
  }

  /**
   * Stored as given, with no check that source and target differ or are non-null.
   */
  public void setSource(Locale source) {
    _source = source;
  }

  public void setSourceReadLocaleAcceptance(String sourceReadLocaleAcceptance) {
    getLeverageConfiguration()
        .setSourceReadLocaleAcceptance(sourceReadLocaleAcceptance);
  }

  public void setTarget(Locale target) {
    _target = target;
  }

  public void setTargetReadLocaleAcceptance(String targetReadLocaleAcceptance) {
    getLeverageConfiguration()
        .setTargetReadLocaleAcceptance(targetReadLocaleAcceptance);
  }

  public void setTms(List<String> tms) {
    getLeverageConfiguration().setTms(tms);
  }

  public void setUpdateTxlf(boolean updateTxlf) {
    setUpdateTxlfInternal(updateTxlf);
  }

  public void setUseTempFiles(boolean useTempFiles) {
    _useTempFiles = useTempFiles;
  }

  public void setWordcounting(boolean wordcounting) {
    _wordcounting = wordcounting;
  }

  public void setWordPercentages(boolean wordPercentages) {
    _wordPercentages = wordPercentages;
  }

  /**
   * The single access point for the inner configuration, used by every forwarding getter and
   * setter.
   */
  private LeverageConfiguration getLeverageConfiguration() {
    return _leverageConfiguration;
  }

  /**
   * Shared by the constructor and setDisposeXliff.
   */
  private void setDisposeXliffInternal(boolean disposeXliff) {
    this._disposeXliff = disposeXliff;
  }

  /**
   * Pretranslation is the one constructor default stored outside this class's own fields.
   */
  private void setPretranslateInternal(boolean pretranslate) {
    getLeverageConfiguration().setPretranslate(pretranslate);
  }

  /**
   * Shared by the constructor and setUpdateTxlf.
   */
  private void setUpdateTxlfInternal(boolean updateTxlf) {
    _updateTxlf = updateTxlf;
  }
  
  /**
   * A plain field rather than a forwarded value, with no lower bound enforced, so zero or negative
   * depths are stored as given.
   */
  public void setGltmSearchDepth(int gltmSearchDepth) {
    _gltmSearchDepth = gltmSearchDepth;
  }

  /**
   * An ordinary instance field despite its position after the methods, defaulting to false.
   */
  private boolean _isNewLeverageConfiguration;
}
