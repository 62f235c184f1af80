// Stand-in for the maker's tm3 library (TM, glossary and blacklist engines): PenalizerConfiguration.
package org.brarimex.tm3.api.configuration.penalizer;

import java.util.LinkedHashSet;
import java.util.Set;
import org.brarimex.tm3.api.PenalizerAttributeConfiguration;
import org.brarimex.tm3.api.PenalizerGoldenAttributeConfiguration;
import org.brarimex.tm3.api.PenalizerPenalizableAttributeConfiguration;

/**
 * The penalties (in score points) taken off a TM match for each kind of difference or origin, with
 * the auto-correction settings.
 */
public class PenalizerConfiguration {

    private CRCCheckType _crcCheckType = CRCCheckType.FULL;

    private int _alignValue;

    private int _caseValue;

    private int _attributesValue;

    private int _localTmValue;

    private int _mtValue;

    private int _multipleTransValue;

    private int _nonLiteralMaxValue;

    private int _nonLiteralMinValue;

    private int _privateTuValue;

    private int _publicTuValue;

    private int _remoteTmValue;

    private int _secondaryTmValue;

    private int _tagMaxValue;

    private int _tagMinValue;

    private int _whitespaceMaxValue;

    private int _whitespaceMinValue;

    private double _nonLiteralValue;

    private double _tagValue;

    private double _whitespaceValue;

    private boolean _enableSecondaryTmInContextTUs;

    private boolean _enableAutoCorrection;

    private boolean _enableTagCorrection;

    private Set<String> _goldenAttributes;

    private PenalizerGoldenAttributeConfiguration _goldenAttributesConfiguration;

    private PenalizerPenalizableAttributeConfiguration _penalizableAttributesConfiguration;

    private AutoCorrectorConfiguration _autoCorrectorConfig;

    public int getAlignValue() {
        return _alignValue;
    }

    public void setAlignValue(int alignValue) {
        _alignValue = alignValue;
    }

    public int getCaseValue() {
        return _caseValue;
    }

    public void setCaseValue(int caseValue) {
        _caseValue = caseValue;
    }

    public int getAttributesValue() {
        return _attributesValue;
    }

    public void setAttributesValue(int attributesValue) {
        _attributesValue = attributesValue;
    }

    public int getLocalTmValue() {
        return _localTmValue;
    }

    public void setLocalTmValue(int localTmValue) {
        _localTmValue = localTmValue;
    }

    public int getMtValue() {
        return _mtValue;
    }

    public void setMtValue(int mtValue) {
        _mtValue = mtValue;
    }

    public int getMultipleTransValue() {
        return _multipleTransValue;
    }

    public void setMultipleTransValue(int multipleTransValue) {
        _multipleTransValue = multipleTransValue;
    }

    public int getNonLiteralMaxValue() {
        return _nonLiteralMaxValue;
    }

    public void setNonLiteralMaxValue(int nonLiteralMaxValue) {
        _nonLiteralMaxValue = nonLiteralMaxValue;
    }

    public int getNonLiteralMinValue() {
        return _nonLiteralMinValue;
    }

    public void setNonLiteralMinValue(int nonLiteralMinValue) {
        _nonLiteralMinValue = nonLiteralMinValue;
    }

    public int getPrivateTuValue() {
        return _privateTuValue;
    }

    public void setPrivateTuValue(int privateTuValue) {
        _privateTuValue = privateTuValue;
    }

    public int getPublicTuValue() {
        return _publicTuValue;
    }

    public void setPublicTuValue(int publicTuValue) {
        _publicTuValue = publicTuValue;
    }

    public int getRemoteTmValue() {
        return _remoteTmValue;
    }

    public void setRemoteTmValue(int remoteTmValue) {
        _remoteTmValue = remoteTmValue;
    }

    public int getSecondaryTmValue() {
        return _secondaryTmValue;
    }

    public void setSecondaryTmValue(int secondaryTmValue) {
        _secondaryTmValue = secondaryTmValue;
    }

    public int getTagMaxValue() {
        return _tagMaxValue;
    }

    public void setTagMaxValue(int tagMaxValue) {
        _tagMaxValue = tagMaxValue;
    }

    public int getTagMinValue() {
        return _tagMinValue;
    }

    public void setTagMinValue(int tagMinValue) {
        _tagMinValue = tagMinValue;
    }

    public int getWhitespaceMaxValue() {
        return _whitespaceMaxValue;
    }

    public void setWhitespaceMaxValue(int whitespaceMaxValue) {
        _whitespaceMaxValue = whitespaceMaxValue;
    }

    public int getWhitespaceMinValue() {
        return _whitespaceMinValue;
    }

    public void setWhitespaceMinValue(int whitespaceMinValue) {
        _whitespaceMinValue = whitespaceMinValue;
    }

    public double getNonLiteralValue() {
        return _nonLiteralValue;
    }

    public void setNonLiteralValue(double nonLiteralValue) {
        _nonLiteralValue = nonLiteralValue;
    }

    public double getTagValue() {
        return _tagValue;
    }

    public void setTagValue(double tagValue) {
        _tagValue = tagValue;
    }

    public double getWhitespaceValue() {
        return _whitespaceValue;
    }

    public void setWhitespaceValue(double whitespaceValue) {
        _whitespaceValue = whitespaceValue;
    }

    public boolean isEnableSecondaryTmInContextTUs() {
        return _enableSecondaryTmInContextTUs;
    }

    public void setEnableSecondaryTmInContextTUs(boolean enableSecondaryTmInContextTUs) {
        _enableSecondaryTmInContextTUs = enableSecondaryTmInContextTUs;
    }

    public boolean isEnableAutoCorrection() {
        return _enableAutoCorrection;
    }

    public void setEnableAutoCorrection(boolean enableAutoCorrection) {
        _enableAutoCorrection = enableAutoCorrection;
    }

    public boolean isEnableTagCorrection() {
        return _enableTagCorrection;
    }

    public void setEnableTagCorrection(boolean enableTagCorrection) {
        _enableTagCorrection = enableTagCorrection;
    }

    public Set<String> getGoldenAttributes() {
        return _goldenAttributes;
    }

    public void setGoldenAttributes(Set<String> goldenAttributes) {
        _goldenAttributes = goldenAttributes;
    }

    public PenalizerGoldenAttributeConfiguration getGoldenAttributesConfiguration() {
        return _goldenAttributesConfiguration;
    }

    public void setGoldenAttributesConfiguration(PenalizerGoldenAttributeConfiguration goldenAttributesConfiguration) {
        _goldenAttributesConfiguration = goldenAttributesConfiguration;
    }

    public PenalizerPenalizableAttributeConfiguration getPenalizableAttributesConfiguration() {
        return _penalizableAttributesConfiguration;
    }

    public void setPenalizableAttributesConfiguration(PenalizerPenalizableAttributeConfiguration penalizableAttributesConfiguration) {
        _penalizableAttributesConfiguration = penalizableAttributesConfiguration;
    }

    public AutoCorrectorConfiguration getAutoCorrectorConfig() {
        return _autoCorrectorConfig;
    }

    public void setAutoCorrectorConfig(AutoCorrectorConfiguration autoCorrectorConfig) {
        _autoCorrectorConfig = autoCorrectorConfig;
    }

    public CRCCheckType getCRCCheckType() {
        return _crcCheckType;
    }

    public void setCRCCheckType(CRCCheckType crcCheckType) {
        _crcCheckType = crcCheckType;
    }

    /** The names of the penalizable attributes, from their configuration; null when there is none. */
    public Set<String> getPenalizableAttributes() {
        Set<String> names = null;
        if (_penalizableAttributesConfiguration != null && _penalizableAttributesConfiguration.getSpecs() != null) {
            names = new LinkedHashSet<>();
            for (PenalizerAttributeConfiguration.PenalizerAttributeSpec spec : _penalizableAttributesConfiguration.getSpecs()) {
                names.add(spec.getName());
            }
        }
        return names;
    }

    /**
     * How the context (previous and next segment checksums) of a match is checked: NONE and DISABLED
     * ignore it, PARTIAL needs one neighbour to agree, FULL both.
     */
    public enum CRCCheckType {
        NONE, PARTIAL, FULL, DISABLED
    }
}
