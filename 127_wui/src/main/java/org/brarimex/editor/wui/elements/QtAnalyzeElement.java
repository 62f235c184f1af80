/*
 * Declares the state that a web-UI analyze card exposes as a WuiElement: the files added to it and
 * removed from it, the TMs in its grid, and its analysis, pretranslation and report options. Each
 * of these is read through a getter or written through a setter. Added files arrive as
 * QtStructure<FileInfo> trees, while removed files are plain strings, so callers must keep the two
 * forms apart. Unlike files, TMs are only passed in, through setters, and cannot be read back
 * here.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.FileInfo;
import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtAnalyzeElement extends WuiElement {

    public String getActionOnNoTmMatch();

    public List<QtStructure<FileInfo>> getAddedFiles();

    public String getAnalyzeBy();

    /**
     * The internal fuzzy value is read next to isCalculateInternalFuzzy, and this interface sets
     * no range on the number.
     */
    public int getInternalFuzzyValue();

    /**
     * The pretranslate value is read next to isPretranslate, and the interface puts no bound on
     * it.
     */
    public int getPretranslateValue();

    public List<String> getRemovedFiles();

    /**
     * The TmLess source and target locales are plain strings set apart from any TM, and the
     * interface gives them no format.
     */
    public String getTmLessSourceLocale();

    public String getTmLessTargetLocale();

    public String getTxlfFilesLocation();

    public boolean isClearAllNeeded();

    public boolean isContextMatchesAsTranslated();

    public boolean isCreateXliff();

    public boolean isExactMatchesAsTranslated();

    public boolean isIgnoreLocked();

    public boolean isIgnoreTranslated();

    public boolean isIgnoreTranslatedExacts();

    public boolean isIncludeFuzzyAsTm();

    public boolean isIncludeWhitespacesInTotalCharacterCount();

    public boolean isLockLeveragedContextMatches();

    public boolean isLockLeveragedExactMatches();

    public boolean isPretranslate();

    public void setActionOnNoTmMatch(String actionOnNoTmMatch);

    public void setAddedFiles(List<QtStructure<FileInfo>> addedFiles);

    public void setAnalyzeBy(String analyzeBy);

    /**
     * Takes no argument, unlike the boolean setters around it; isClearAllNeeded reads the
     * resulting state.
     */
    public void setClearAllNeeded();

    public void setContextMatchesAsTranslated(boolean contextMatchesAsTranslated);

    public void setCreateXliff(boolean createXliff);

    public void setExactMatchesAsTranslated(boolean exactMatchesAsTranslated);

    public void setIgnoreLocked(boolean ignoreLocked);

    public void setIgnoreTranslated(boolean ignoreTranslated);

    public void setIgnoreTranslatedExacts(boolean ignoreTranslatedExacts);

    public void setIncludeFuzzyAsTm(boolean includeFuzzyAsTm);

    public void setIncludeWhitespacesInTotalCharacterCount(
        boolean includeWhitespacesInTotalCharacterCount);

    public void setInternalFuzzyValue(int internalFuzzyValue);

    public void setLockLeveragedContextMatches(boolean lockLeveragedContextMatches);

    public void setLockLeveragedExactMatches(boolean lockLeveragedExactMatches);

    public void setPretranslate(boolean pretranslate);

    public void setPretranslateValue(int pretranslationValue);

    public void setRemovedFiles(List<String> removedFiles);

    /**
     * The TMs added to the card's grid, keyed by the id the grid gives them.
     */
    public void setAddedTms(Map<String, TmConnectionDescriptorHolder> addedTms);

    /**
     * The grid ids of the TMs removed from the card's grid.
     */
    public void setRemovedTms(List<String> removedTms);

    public void setTmLessSourceLocale(String tmLessSourceLocale);

    public void setTmLessTargetLocale(String tmLessTargetLocale);

    public void setTxlfFilesLocation(String txlfFilesLocation);

    public boolean isCalculateInternalFuzzy();

    public void setCalculateInternalFuzzy(boolean calculateInternalFuzzy);

    public String getReportType();

    public void setReportType(String reportType);

    public String getReportFileLocation();

    /**
     * Report type, report location option and report file location are three separate strings, and
     * the interface fixes no order for setting them.
     */
    public String getReportLocationOption();

    public void setReportLocationOption(String reportLocationOption);

    public void setReportFileLocation(String reportFileLocation);

}
