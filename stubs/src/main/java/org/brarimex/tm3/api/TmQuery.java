// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): TmQuery.
package org.brarimex.tm3.api;

import java.util.Map;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;

/**
 * Looks up exact and fuzzy matches of one segment. Matches scoring under the fuzzy threshold are
 * dropped; the penalizer configuration says what is taken off the score.
 */
public class TmQuery extends Query {

    private XliffSegment _segment;

    private boolean _evaluation;

    private boolean _differencesCalculation;

    private String _documentDatatype;

    private int _fuzzyThreshold = 75;

    private PenalizerConfiguration _penalizerConfig;

    private Map<String, String> _attributeMap;

    private Map<String, String> _penalizationAttributeMap;

    private Map<String, String> _clientPrioritizationAttributes;

    public TmQuery(XliffSegment segment) {
        _segment = segment;
    }

    public XliffSegment getSegment() {
        return _segment;
    }

    public boolean isEvaluation() {
        return _evaluation;
    }

    public void setEvaluation(boolean evaluation) {
        _evaluation = evaluation;
    }

    public void setDifferencesCalculation(boolean differencesCalculation) {
        _differencesCalculation = differencesCalculation;
    }

    public void setDocumentDatatype(String documentDatatype) {
        _documentDatatype = documentDatatype;
    }

    public int getFuzzyThreshold() {
        return _fuzzyThreshold;
    }

    public void setFuzzyThreshold(int fuzzyThreshold) {
        _fuzzyThreshold = fuzzyThreshold;
    }

    public PenalizerConfiguration getPenalizerConfig() {
        return _penalizerConfig;
    }

    public void setPenalizerConfig(PenalizerConfiguration penalizerConfig) {
        _penalizerConfig = penalizerConfig;
    }

    public Map<String, String> getAttributeMap() {
        return _attributeMap;
    }

    public void setAttributeMap(Map<String, String> attributeMap) {
        _attributeMap = attributeMap;
    }

    public Map<String, String> getPenalizationAttributeMap() {
        return _penalizationAttributeMap;
    }

    public void setPenalizationAttributeMap(Map<String, String> penalizationAttributeMap) {
        _penalizationAttributeMap = penalizationAttributeMap;
    }

    public Map<String, String> getClientPrioritizationAttributes() {
        return _clientPrioritizationAttributes;
    }

    public void setClientPrioritizationAttributes(Map<String, String> clientPrioritizationAttributes) {
        _clientPrioritizationAttributes = clientPrioritizationAttributes;
    }
}
