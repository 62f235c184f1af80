// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): CleanupConfiguration.
package org.brarimex.tm3.api.configuration.cleanup;

import java.util.List;
import org.brarimex.foundation3.xliff.model.XliffTargetStateEnum;
import org.brarimex.tm3.api.configuration.attributes.CleanupAttributes;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;

/**
 * Which translated segments a clean-up writes to the TM, and how.
 */
public class CleanupConfiguration {

    private boolean _writeUneditedAligned;

    private boolean _writeUneditedClientProvided;

    private CleanupAttributes _cleanupAttributes;

    private List<XliffTargetStateEnum> _writeUneditedAlignedWithState;

    private List<XliffTargetStateEnum> _writeUneditedClientProvidedWithState;

    private boolean _writeUneditedExactMatches;

    private boolean _writeUneditedContextMatches;

    private boolean _writeUneditedFuzzyMatches;

    private boolean _writeUneditedMtMatches;

    private boolean _writeAutopropagatedFuzzyMatches;

    private FilenameValue _filenameValue;

    private boolean _writeCRCs;

    private List<String> _writeCRCsExceptions;

    private TokenizationConfiguration _tokenizationConfiguration;

    public boolean isWriteUneditedAligned() {
        return _writeUneditedAligned;
    }

    public void setWriteUneditedAligned(boolean writeUneditedAligned) {
        _writeUneditedAligned = writeUneditedAligned;
    }

    public boolean isWriteUneditedClientProvided() {
        return _writeUneditedClientProvided;
    }

    public void setWriteUneditedClientProvided(boolean writeUneditedClientProvided) {
        _writeUneditedClientProvided = writeUneditedClientProvided;
    }

    public CleanupAttributes getCleanupAttributes() {
        return _cleanupAttributes;
    }

    public void setCleanupAttributes(CleanupAttributes cleanupAttributes) {
        _cleanupAttributes = cleanupAttributes;
    }

    public List<XliffTargetStateEnum> getWriteUneditedAlignedWithState() {
        return _writeUneditedAlignedWithState;
    }

    public void setWriteUneditedAlignedWithState(List<XliffTargetStateEnum> writeUneditedAlignedWithState) {
        _writeUneditedAlignedWithState = writeUneditedAlignedWithState;
    }

    public List<XliffTargetStateEnum> getWriteUneditedClientProvidedWithState() {
        return _writeUneditedClientProvidedWithState;
    }

    public void setWriteUneditedClientProvidedWithState(List<XliffTargetStateEnum> writeUneditedClientProvidedWithState) {
        _writeUneditedClientProvidedWithState = writeUneditedClientProvidedWithState;
    }

    public boolean isWriteUneditedExactMatches() {
        return _writeUneditedExactMatches;
    }

    public void setWriteUneditedExactMatches(boolean writeUneditedExactMatches) {
        _writeUneditedExactMatches = writeUneditedExactMatches;
    }

    public boolean isWriteUneditedContextMatches() {
        return _writeUneditedContextMatches;
    }

    public void setWriteUneditedContextMatches(boolean writeUneditedContextMatches) {
        _writeUneditedContextMatches = writeUneditedContextMatches;
    }

    public boolean isWriteUneditedFuzzyMatches() {
        return _writeUneditedFuzzyMatches;
    }

    public void setWriteUneditedFuzzyMatches(boolean writeUneditedFuzzyMatches) {
        _writeUneditedFuzzyMatches = writeUneditedFuzzyMatches;
    }

    public boolean isWriteUneditedMtMatches() {
        return _writeUneditedMtMatches;
    }

    public void setWriteUneditedMtMatches(boolean writeUneditedMtMatches) {
        _writeUneditedMtMatches = writeUneditedMtMatches;
    }

    public boolean isWriteAutopropagatedFuzzyMatches() {
        return _writeAutopropagatedFuzzyMatches;
    }

    public void setWriteAutopropagatedFuzzyMatches(boolean writeAutopropagatedFuzzyMatches) {
        _writeAutopropagatedFuzzyMatches = writeAutopropagatedFuzzyMatches;
    }

    public FilenameValue getFilenameValue() {
        return _filenameValue;
    }

    public void setFilenameValue(FilenameValue filenameValue) {
        _filenameValue = filenameValue;
    }

    public boolean isWriteCRCs() {
        return _writeCRCs;
    }

    public void setWriteCRCs(boolean writeCRCs) {
        _writeCRCs = writeCRCs;
    }

    public List<String> getWriteCRCsExceptions() {
        return _writeCRCsExceptions;
    }

    public void setWriteCRCsExceptions(List<String> writeCRCsExceptions) {
        _writeCRCsExceptions = writeCRCsExceptions;
    }

    public TokenizationConfiguration getTokenizationConfiguration() {
        return _tokenizationConfiguration;
    }

    public void setTokenizationConfiguration(TokenizationConfiguration tokenizationConfiguration) {
        _tokenizationConfiguration = tokenizationConfiguration;
    }
}
