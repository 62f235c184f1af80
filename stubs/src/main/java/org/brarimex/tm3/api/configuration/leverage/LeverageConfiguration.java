// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): LeverageConfiguration.
package org.brarimex.tm3.api.configuration.leverage;

import java.util.List;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;
import org.brarimex.tm3.api.configuration.attributes.LeverageAttributes;
import org.brarimex.tm3.api.configuration.attributes.priority.PriorityLeverageAttribute;
import org.brarimex.tm3.api.configuration.leverage.compare.TuCompareConfiguration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;

/**
 * How segments are leveraged from TMs: threshold, penalties, attributes and tokens.
 */
public class LeverageConfiguration {

    private PenalizerConfiguration _penalizerConfiguration;

    private FilenameValue _filenameValue;

    private List<PriorityLeverageAttribute> _priorityLeverageAttributes;

    private LeverageAttributes _leverageAttributes;

    private TuCompareConfiguration _tuCompareConfiguration;

    private List<XliffTargetStateQualifierEnum> _ignoreTUsWithStateQualifier;

    private boolean _readCRCs;

    private List<String> _readCRCsExceptions;

    private int _fuzzyThreshold;

    private List<String> _countableTokens;

    private boolean _doLeverageToken;

    private int _leverageTokenMinScore;

    private List<String> _copySourceTokens;

    public PenalizerConfiguration getPenalizerConfiguration() {
        return _penalizerConfiguration;
    }

    public void setPenalizerConfiguration(PenalizerConfiguration penalizerConfiguration) {
        _penalizerConfiguration = penalizerConfiguration;
    }

    public FilenameValue getFilenameValue() {
        return _filenameValue;
    }

    public void setFilenameValue(FilenameValue filenameValue) {
        _filenameValue = filenameValue;
    }

    public List<PriorityLeverageAttribute> getPriorityLeverageAttributes() {
        return _priorityLeverageAttributes;
    }

    public void setPriorityLeverageAttributes(List<PriorityLeverageAttribute> priorityLeverageAttributes) {
        _priorityLeverageAttributes = priorityLeverageAttributes;
    }

    public LeverageAttributes getLeverageAttributes() {
        return _leverageAttributes;
    }

    public void setLeverageAttributes(LeverageAttributes leverageAttributes) {
        _leverageAttributes = leverageAttributes;
    }

    public TuCompareConfiguration getTuCompareConfiguration() {
        return _tuCompareConfiguration;
    }

    public void setTuCompareConfiguration(TuCompareConfiguration tuCompareConfiguration) {
        _tuCompareConfiguration = tuCompareConfiguration;
    }

    public List<XliffTargetStateQualifierEnum> getIgnoreTUsWithStateQualifier() {
        return _ignoreTUsWithStateQualifier;
    }

    public void setIgnoreTUsWithStateQualifier(List<XliffTargetStateQualifierEnum> ignoreTUsWithStateQualifier) {
        _ignoreTUsWithStateQualifier = ignoreTUsWithStateQualifier;
    }

    public boolean isReadCRCs() {
        return _readCRCs;
    }

    public void setReadCRCs(boolean readCRCs) {
        _readCRCs = readCRCs;
    }

    public List<String> getReadCRCsExceptions() {
        return _readCRCsExceptions;
    }

    public void setReadCRCsExceptions(List<String> readCRCsExceptions) {
        _readCRCsExceptions = readCRCsExceptions;
    }

    public int getFuzzyThreshold() {
        return _fuzzyThreshold;
    }

    public void setFuzzyThreshold(int fuzzyThreshold) {
        _fuzzyThreshold = fuzzyThreshold;
    }

    public List<String> getCountableTokens() {
        return _countableTokens;
    }

    public void setCountableTokens(List<String> countableTokens) {
        _countableTokens = countableTokens;
    }

    public boolean isDoLeverageToken() {
        return _doLeverageToken;
    }

    public void setDoLeverageToken(boolean doLeverageToken) {
        _doLeverageToken = doLeverageToken;
    }

    public int getLeverageTokenMinScore() {
        return _leverageTokenMinScore;
    }

    public void setLeverageTokenMinScore(int leverageTokenMinScore) {
        _leverageTokenMinScore = leverageTokenMinScore;
    }

    public List<String> getCopySourceTokens() {
        return _copySourceTokens;
    }

    public void setCopySourceTokens(List<String> copySourceTokens) {
        _copySourceTokens = copySourceTokens;
    }
}
