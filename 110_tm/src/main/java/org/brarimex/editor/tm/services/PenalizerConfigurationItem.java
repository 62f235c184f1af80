/*
 * Holds the per-project settings for penalizing translation memory matches and turns them into a
 * PenalizerConfiguration for the tm3 API. Each setter stores a value only when it differs from the
 * current one and then raises the modified flag, which isModified and clearModified expose through
 * MlProjectConfigurationItem. getPenalizerConfiguration reads every enable flag and passes on
 * either the stored penalty or zero. Golden and penalizable attribute configurations are handed
 * out as new objects built over a copied spec list. When no penalizable configuration is stored,
 * one is built from the project and filename flags instead.
 */
package org.brarimex.editor.tm.services;

import static org.brarimex.editor.tm.services.penalizer.PenalizerAttributes.SPECIAL_ATTRIBUTE_FILENAME;
import static org.brarimex.editor.tm.services.penalizer.PenalizerAttributes.SPECIAL_ATTRIBUTE_PROJECT;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.brarimex.editor.project.services.MlProjectConfigurationItem;
import org.brarimex.tm3.api.PenalizerAttributeConfiguration;
import org.brarimex.tm3.api.PenalizerAttributeConfiguration.PenalizerAttributeOperator;
import org.brarimex.tm3.api.PenalizerAttributeConfiguration.PenalizerAttributeSpec;
import org.brarimex.tm3.api.PenalizerGoldenAttributeConfiguration;
import org.brarimex.tm3.api.PenalizerPenalizableAttributeConfiguration;
import org.brarimex.tm3.api.configuration.attributes.FilenameValue;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration;
import org.brarimex.tm3.api.configuration.penalizer.PenalizerConfiguration.CRCCheckType;

/**
 * Alignment, attributes, case, MT, non-literal and tag penalties start enabled; every other
 * penalty flag, and the secondary-TM-in-context option, starts disabled.
 */
public class PenalizerConfigurationItem implements MlProjectConfigurationItem {
    /**
     * Sent in place of the stored value for each disabled penalty in getPenalizerConfiguration;
     * for the double-valued tag, whitespace and non-literal penalties it widens to 0.0.
     */
    private static final int DEFAULT_VALUE = 0;

    private boolean _alignPenalizationEnabled = true;

    private int _alignValue = 3;

    private boolean _attributesPenalizationEnabled = true;

    private int _attributesValue = 1;

    private boolean _casePenalizationEnabled = true;

    private int _caseValue = 1;

    /**
     * Null by default, and getPenalizerConfiguration only sets a CRC check type when this is
     * non-null, so null leaves whatever PenalizerConfiguration holds on its own.
     */
    private CRCCheckType _crcCheckType;

    private boolean _enableSecondaryTmInContextTUs = false;

    private FilenameValue _filenameValue = FilenameValue.ORIGINAL;

    /**
     * Legacy golden attribute names, read by getPenalizerConfiguration only when golden
     * penalization is on and no structured golden configuration is stored.
     */
    @Deprecated
    private Set<String> _goldenAttributes = new HashSet<String>();

    /**
     * Null means no structured golden configuration, which makes getPenalizerConfiguration fall
     * back to the legacy name set.
     */
    private PenalizerGoldenAttributeConfiguration _goldenAttributesConfiguration = null;

    private boolean _goldenAttributesPenalizationEnabled = false;

    private boolean _localTmPenalizationEnabled = false;

    private int _localTmValue = 1;

    /**
     * Raised by any setter that actually changes a value and lowered only by clearModified or
     * setModified(false); building a PenalizerConfiguration never touches it.
     */
    private boolean _modified = false;

    private boolean _mtPenalizationEnabled = true;

    private int _mtValue = 15;

    private boolean _multipleTransPenalizationEnabled = false;

    private int _multipleTransValue = 1;

    /**
     * In the legacy attribute path this adds a filename spec with the NOTEQUAL operator.
     */
    private boolean _noMatchFileAttrEnabled = false;

    /**
     * The non-literal maximum, minimum and value are always sent together, or all zeroed together.
     */
    private int _nonLiteralMaxValue = 10;

    private int _nonLiteralMinValue = 1;

    private boolean _nonLiteralPenalizationEnabled = true;

    private double _nonLiteralValue = 0.5;

    /**
     * In the legacy attribute path this adds a project spec with the NOTEQUAL operator.
     */
    private boolean _penalizableAttributesPenalizationEnabled = false;

    /**
     * Starts as the empty string rather than null; its setter compares with Objects.equals, so
     * null is also accepted.
     */
    private String _penalizableProjectAttributeValue = "";

    private boolean _privateTuPenalizationEnabled = false;

    private int _privateTuValue = 2;

    private boolean _publicTuPenalizationEnabled = false;

    private int _publicTuValue = 1;

    private boolean _remoteTmPenalizationEnabled = false;

    private int _remoteTmValue = 1;

    private boolean _secondaryTmPenalizationEnabled = false;

    private int _secondaryTmValue = 1;

    private int _tagMaxValue = 10;

    private int _tagMinValue = 1;

    private boolean _tagPenalizationEnabled = true;

    private double _tagValue = 0.5;

    private int _whiteSpaceMaxValue = 5;

    private int _whiteSpaceMinValue = 1;

    private boolean _whiteSpacePenalizationEnabled = false;

    private double _whiteSpaceValue = 0.5;

    /**
     * Null until set; when non-null it takes precedence over the legacy project and filename flags
     * in getPenalizerConfiguration.
     */
    PenalizerPenalizableAttributeConfiguration _penalizerPenalizableAttributeConfiguration;

    @Override
    public void clearModified() {
        setModified(false);
    }

    public int getAlignValue() {
        return _alignValue;
    }

    public int getAttributesValue() {
        return _attributesValue;
    }

    public int getCaseValue() {
        return _caseValue;
    }

    public CRCCheckType getCrcCheckType() {
        return _crcCheckType;
    }

    public FilenameValue getFilenameValue() {
        return _filenameValue;
    }

    /**
     * Returns the stored set itself, so changes made through it are not reflected in the modified
     * flag.
     */
    public Set<String> getGoldenAttributes() {
        return _goldenAttributes;
    }

    /**
     * Builds a new configuration on each call over a new ArrayList copied from the stored specs,
     * so callers can change the list without affecting the stored one; the specs inside the list
     * are the same objects. Returns null when nothing is stored.
     */
    public PenalizerGoldenAttributeConfiguration getGoldenAttributesConfiguration() {
        PenalizerGoldenAttributeConfiguration result;
        if (getGoldenAttributesConfigurationInternal() == null) {
            result = null;
        } else {
            result = new PenalizerGoldenAttributeConfiguration(copyPenalizerAttributeSpec(getGoldenAttributesConfigurationInternal()));
        }
        return result;
    }

    public int getLocalTmValue() {
        return _localTmValue;
    }

    public int getMtValue() {
        return _mtValue;
    }

    public int getMultipleTransValue() {
        return _multipleTransValue;
    }

    public int getNonLiteralMaxValue() {
        return _nonLiteralMaxValue;
    }

    public int getNonLiteralMinValue() {
        return _nonLiteralMinValue;
    }

    public double getNonLiteralValue() {
        return _nonLiteralValue;
    }

    public String getPenalizableProjectAttributeValue() {
        return _penalizableProjectAttributeValue;
    }

    /**
     * Builds a new configuration on every call and changes no state here. With defaults only, it
     * yields align 3, case 1, MT 15, non-literal 10/1/0.5 and tag 0.5/10/1, while local,
     * secondary, remote, private, public, multiple-translation and whitespace penalties are all 0.
     */
    public PenalizerConfiguration getPenalizerConfiguration() {
        PenalizerConfiguration configuration = new PenalizerConfiguration();
        if (isAlignPenalizationEnabled()) {
            configuration.setAlignValue(getAlignValue());
        } else {
            configuration.setAlignValue(DEFAULT_VALUE);
        }
        if (isCasePenalizationEnabled()) {
            configuration.setCaseValue(getCaseValue());
        } else {
            configuration.setCaseValue(DEFAULT_VALUE);
        }
        // Unlike the numeric penalties, a disabled golden penalty sets nothing at all rather than
        // a zero. The structured configuration wins over the legacy name set whenever both exist.
        if (isGoldenAttributesPenalizationEnabled()) {
            PenalizerGoldenAttributeConfiguration goldenAttributesConfiguration = getGoldenAttributesConfiguration();
            if (goldenAttributesConfiguration != null) {
                configuration.setGoldenAttributesConfiguration(goldenAttributesConfiguration);
            } else {
                // Passes a copy so later changes to the stored set do not reach the built
                // configuration; the stored set must be non-null here, since the HashSet copy
                // constructor rejects null.
                configuration.setGoldenAttributes(new HashSet<String>(getGoldenAttributes()));
            }
        }
        if (getCrcCheckType() != null) {
            configuration.setCRCCheckType(getCrcCheckType());
        }
        // Passed through unconditionally; no enable flag governs this option.
        configuration.setEnableSecondaryTmInContextTUs(isEnableSecondaryTmInContextTUs());
        if (isLocalTmPenalizationEnabled()) {
            configuration.setLocalTmValue(getLocalTmValue());
        } else {
            configuration.setLocalTmValue(DEFAULT_VALUE);
        }
        if (isSecondaryTmPenalizationEnabled()) {
            configuration.setSecondaryTmValue(getSecondaryTmValue());
        } else {
            configuration.setSecondaryTmValue(DEFAULT_VALUE);
        }
        if (isMtPenalizationEnabled()) {
            configuration.setMtValue(getMtValue());
        } else {
            configuration.setMtValue(DEFAULT_VALUE);
        }
        if (isMultipleTransPenalizationEnabled()) {
            configuration.setMultipleTransValue(getMultipleTransValue());
        } else {
            configuration.setMultipleTransValue(DEFAULT_VALUE);
        }
        if (isNonLiteralPenalizationEnabled()) {
            configuration.setNonLiteralMaxValue(getNonLiteralMaxValue());
            configuration.setNonLiteralMinValue(getNonLiteralMinValue());
            configuration.setNonLiteralValue(getNonLiteralValue());
        } else {
            configuration.setNonLiteralMaxValue(DEFAULT_VALUE);
            configuration.setNonLiteralMinValue(DEFAULT_VALUE);
            configuration.setNonLiteralValue(DEFAULT_VALUE);
        }

        // The structured penalizable configuration carries its own penalty, so attributesValue is
        // set only on the legacy path. Example: with no structured configuration, the project flag
        // on and the filename flag off, one project NOTEQUAL spec with penalty 1 is sent and
        // attributesValue 1 is set too. With both legacy flags off, only attributesValue is set.
        if (isAttributesPenalizationEnabled()) {
            PenalizerPenalizableAttributeConfiguration penalizerPenalizableAttributeConfiguration = prepareNewPenalizerPenalizableAttributeConfig();

            // Fall back to the legacy project/filename attribute flags
            if (penalizerPenalizableAttributeConfiguration == null) {
                penalizerPenalizableAttributeConfiguration = prepareOldPenalizerPenalizableAttributeConfig();
                configuration.setAttributesValue(getAttributesValue());
            }

            if (penalizerPenalizableAttributeConfiguration != null) {
                configuration.setPenalizableAttributesConfiguration(penalizerPenalizableAttributeConfiguration);
            }
        } else {
            // Disabling attribute penalization sends a zero value and no penalizable configuration
            // at all.
            configuration.setAttributesValue(DEFAULT_VALUE);
        }
        if (isPrivateTuPenalizationEnabled()) {
            configuration.setPrivateTuValue(getPrivateTuValue());
        } else {
            configuration.setPrivateTuValue(DEFAULT_VALUE);
        }
        if (isPublicTuPenalizationEnabled()) {
            configuration.setPublicTuValue(getPublicTuValue());
        } else {
            configuration.setPublicTuValue(DEFAULT_VALUE);
        }
        if (isRemoteTmPenalizationEnabled()) {
            configuration.setRemoteTmValue(getRemoteTmValue());
        } else {
            configuration.setRemoteTmValue(DEFAULT_VALUE);
        }
        // The tag value, maximum and minimum move as one group, like the non-literal ones above.
        if (isTagPenalizationEnabled()) {
            configuration.setTagValue(getTagValue());
            configuration.setTagMaxValue(getTagMaxValue());
            configuration.setTagMinValue(getTagMinValue());
        } else {
            configuration.setTagValue(DEFAULT_VALUE);
            configuration.setTagMaxValue(DEFAULT_VALUE);
            configuration.setTagMinValue(DEFAULT_VALUE);
        }
        // Whitespace is disabled by default, so the stored 0.5, 1 and 5 are sent only after it is
        // switched on.
        if (isWhiteSpacePenalizationEnabled()) {
            configuration.setWhitespaceValue(getWhiteSpaceValue());
            configuration.setWhitespaceMinValue(getWhiteSpaceMinValue());
            configuration.setWhitespaceMaxValue(getWhiteSpaceMaxValue());
        } else {
            configuration.setWhitespaceValue(DEFAULT_VALUE);
            configuration.setWhitespaceMaxValue(DEFAULT_VALUE);
            configuration.setWhitespaceMinValue(DEFAULT_VALUE);

        }

        return configuration;
    }

    public int getPrivateTuValue() {
        return _privateTuValue;
    }

    public int getPublicTuValue() {
        return _publicTuValue;
    }

    public int getRemoteTmValue() {
        return _remoteTmValue;
    }

    public int getSecondaryTmValue() {
        return _secondaryTmValue;
    }

    public int getTagMaxValue() {
        return _tagMaxValue;
    }

    public int getTagMinValue() {
        return _tagMinValue;
    }

    public double getTagValue() {
        return _tagValue;
    }

    public int getWhiteSpaceMaxValue() {
        return _whiteSpaceMaxValue;
    }

    public int getWhiteSpaceMinValue() {
        return _whiteSpaceMinValue;
    }

    public double getWhiteSpaceValue() {
        return _whiteSpaceValue;
    }

    public boolean isAlignPenalizationEnabled() {
        return _alignPenalizationEnabled;
    }

    public boolean isAttributesPenalizationEnabled() {
        return _attributesPenalizationEnabled;
    }

    public boolean isCasePenalizationEnabled() {
        return _casePenalizationEnabled;
    }

    public boolean isEnableSecondaryTmInContextTUs() {
        return _enableSecondaryTmInContextTUs;
    }

    public boolean isGoldenAttributesPenalizationEnabled() {
        return _goldenAttributesPenalizationEnabled;
    }

    public boolean isLocalTmPenalizationEnabled() {
        return _localTmPenalizationEnabled;
    }

    @Override
    public boolean isModified() {
        return _modified;
    }

    public boolean isMtPenalizationEnabled() {
        return _mtPenalizationEnabled;
    }

    public boolean isMultipleTransPenalizationEnabled() {
        return _multipleTransPenalizationEnabled;
    }

    public boolean isNoMatchFileAttrEnabled() {
        return _noMatchFileAttrEnabled;
    }

    public boolean isNonLiteralPenalizationEnabled() {
        return _nonLiteralPenalizationEnabled;
    }

    public boolean isPenalizableAttributesPenalizationEnabled() {
        return _penalizableAttributesPenalizationEnabled;
    }

    public boolean isPrivateTuPenalizationEnabled() {
        return _privateTuPenalizationEnabled;
    }

    public boolean isPublicTuPenalizationEnabled() {
        return _publicTuPenalizationEnabled;
    }

    public boolean isRemoteTmPenalizationEnabled() {
        return _remoteTmPenalizationEnabled;
    }

    public boolean isSecondaryTmPenalizationEnabled() {
        return _secondaryTmPenalizationEnabled;
    }

    public boolean isTagPenalizationEnabled() {
        return _tagPenalizationEnabled;
    }

    public boolean isWhiteSpacePenalizationEnabled() {
        return _whiteSpacePenalizationEnabled;
    }

    /**
     * Returns null when nothing is stored; otherwise a new configuration over a copied spec list
     * with the stored penalty. getPenalizerConfiguration calls this first and treats null as the
     * signal to use the legacy flags.
     */
    public PenalizerPenalizableAttributeConfiguration prepareNewPenalizerPenalizableAttributeConfig() {
        PenalizerPenalizableAttributeConfiguration result;
        if (getPenalizerPenalizableAttributeConfigurationInternal() == null) {
            result = null;
        } else {
            result = new PenalizerPenalizableAttributeConfiguration(copyPenalizerAttributeSpec(getPenalizerPenalizableAttributeConfigurationInternal()),
                                                                    getPenalizerPenalizableAttributeConfigurationInternal().getPenalty());
        }
        return result;
    }

    /**
     * Every setter below follows this pattern: writing the value already held leaves the modified
     * flag untouched, so only real changes mark the item dirty.
     */
    public void setAlignPenalizationEnabled(final boolean alignPenalizationEnabled) {
        if (isAlignPenalizationEnabled() != alignPenalizationEnabled) {
            _alignPenalizationEnabled = alignPenalizationEnabled;
            setModified(true);
        }
    }

    public void setAlignValue(final int alignValue) {
        if (getAlignValue() != alignValue) {
            _alignValue = alignValue;
            setModified(true);
        }
    }

    public void setAttributesPenalizationEnabled(final boolean attributesPenalizationEnabled) {
        if (isAttributesPenalizationEnabled() != attributesPenalizationEnabled) {
            _attributesPenalizationEnabled = attributesPenalizationEnabled;
            setModified(true);
        }
    }

    public void setAttributesValue(final int attributesValue) {
        if (getAttributesValue() != attributesValue) {
            _attributesValue = attributesValue;
            setModified(true);
        }
    }

    public void setCasePenalizationEnabled(final boolean casePenalizationEnabled) {
        if (isCasePenalizationEnabled() != casePenalizationEnabled) {
            _casePenalizationEnabled = casePenalizationEnabled;
            setModified(true);
        }
    }

    public void setCaseValue(final int caseValue) {
        if (getCaseValue() != caseValue) {
            _caseValue = caseValue;
            setModified(true);
        }
    }

    /**
     * Compares by reference, so only a different constant or a switch to or from null marks the
     * item modified.
     */
    public void setCrcCheckType(CRCCheckType crcCheckType) {
        if (getCrcCheckType() != crcCheckType) {
            _crcCheckType = crcCheckType;
            setModified(true);
        }
    }

    public void setEnableSecondaryTmInContextTUs(final boolean enableSecondaryTmInContextTUs) {
        if (isEnableSecondaryTmInContextTUs() != enableSecondaryTmInContextTUs) {
            _enableSecondaryTmInContextTUs = enableSecondaryTmInContextTUs;
            setModified(true);
        }
    }

    public void setFilenameValue(final FilenameValue filenameValue) {
        if (getFilenameValue() != filenameValue) {
            _filenameValue = filenameValue;
            setModified(true);
        }
    }

    /**
     * Compares set contents with Objects.equals, but stores the caller's set itself rather than a
     * copy, so later changes the caller makes to that set pass through unseen by the modified
     * flag.
     */
    public void setGoldenAttributes(final Set<String> goldenAttributes) {
        if (!Objects.equals(_goldenAttributes, goldenAttributes)) {
            _goldenAttributes = goldenAttributes;
            setModified(true);
        }
    }

    /**
     * The getter builds a new object each call, so the comparison relies on
     * PenalizerGoldenAttributeConfiguration.equals. When nothing is stored, every call, even one
     * passing null, assigns and marks the item modified; when something is stored, a null argument
     * compares unequal and clears it.
     */
    public void setGoldenAttributesConfiguration(final PenalizerGoldenAttributeConfiguration goldenAttributesConfiguration) {
        if (getGoldenAttributesConfiguration() == null
            || !getGoldenAttributesConfiguration().equals(goldenAttributesConfiguration)) {
            _goldenAttributesConfiguration = goldenAttributesConfiguration;
            setModified(true);
        }
    }

    public void setGoldenAttributesPenalizationEnabled(final boolean goldenAttributesPenalizationEnabled) {
        if (isGoldenAttributesPenalizationEnabled() != goldenAttributesPenalizationEnabled) {
            _goldenAttributesPenalizationEnabled = goldenAttributesPenalizationEnabled;
            setModified(true);
        }
    }

    public void setLocalTmPenalizationEnabled(final boolean localTmPenalizationEnabled) {
        if (isLocalTmPenalizationEnabled() != localTmPenalizationEnabled) {
            _localTmPenalizationEnabled = localTmPenalizationEnabled;
            setModified(true);
        }
    }

    public void setLocalTmValue(final int localTmValue) {
        if (getLocalTmValue() != localTmValue) {
            _localTmValue = localTmValue;
            setModified(true);
        }
    }

    /**
     * Sets the flag unconditionally, unlike the value setters; clearModified simply calls this
     * with false.
     */
    public void setModified(boolean modified) {
        _modified = modified;
    }

    public void setMtPenalizationEnabled(final boolean mtPenalizationEnabled) {
        if (isMtPenalizationEnabled() != mtPenalizationEnabled) {
            _mtPenalizationEnabled = mtPenalizationEnabled;
            setModified(true);
        }
    }

    public void setMtValue(final int mtValue) {
        if (getMtValue() != mtValue) {
            _mtValue = mtValue;
            setModified(true);
        }
    }

    public void setMultipleTransPenalizationEnabled(final boolean multipleTransPenalizationEnabled) {
        if (isMultipleTransPenalizationEnabled() != multipleTransPenalizationEnabled) {
            _multipleTransPenalizationEnabled = multipleTransPenalizationEnabled;
            setModified(true);
        }
    }

    public void setMultipleTransValue(final int multipleTransValue) {
        if (getMultipleTransValue() != multipleTransValue) {
            _multipleTransValue = multipleTransValue;
            setModified(true);
        }
    }

    public void setNoMatchFileAttrEnabled(final boolean noMatchFileAttrEnabled) {
        if (isNoMatchFileAttrEnabled() != noMatchFileAttrEnabled) {
            _noMatchFileAttrEnabled = noMatchFileAttrEnabled;
            setModified(true);
        }
    }

    public void setNonLiteralMaxValue(final int nonLiteralMaxValue) {
        if (getNonLiteralMaxValue() != nonLiteralMaxValue) {
            _nonLiteralMaxValue = nonLiteralMaxValue;
            setModified(true);
        }
    }

    public void setNonLiteralMinValue(final int nonLiteralMinValue) {
        if (getNonLiteralMinValue() != nonLiteralMinValue) {
            _nonLiteralMinValue = nonLiteralMinValue;
            setModified(true);
        }
    }

    public void setNonLiteralPenalizationEnabled(final boolean nonLiteralPenalizationEnabled) {
        if (isNonLiteralPenalizationEnabled() != nonLiteralPenalizationEnabled) {
            _nonLiteralPenalizationEnabled = nonLiteralPenalizationEnabled;
            setModified(true);
        }
    }

    /**
     * Uses != on doubles, so passing NaN always counts as a change and marks the item modified,
     * even when NaN is already stored.
     */
    public void setNonLiteralValue(final double nonLiteralValue) {
        if (getNonLiteralValue() != nonLiteralValue) {
            _nonLiteralValue = nonLiteralValue;
            setModified(true);
        }
    }

    public void setPenalizableAttributesPenalizationEnabled(final boolean penalizableAttributesPenalizationEnabled) {
        if (isPenalizableAttributesPenalizationEnabled() != penalizableAttributesPenalizationEnabled) {
            _penalizableAttributesPenalizationEnabled = penalizableAttributesPenalizationEnabled;
            setModified(true);
        }
    }

    public void setPenalizableProjectAttributeValue(final String penalizableProjectAttributeValue) {
        if (!Objects.equals(getPenalizableProjectAttributeValue(), penalizableProjectAttributeValue)) {
            _penalizableProjectAttributeValue = penalizableProjectAttributeValue;
            setModified(true);
        }
    }

    /**
     * Stores the caller's object itself; reads go through
     * prepareNewPenalizerPenalizableAttributeConfig, which hands out copies of its spec list.
     */
    public void setPenalizerPenalizableAttributeConfiguration(PenalizerPenalizableAttributeConfiguration penalizerPenalizableAttributeConfiguration) {
        if (!Objects.equals(_penalizerPenalizableAttributeConfiguration, penalizerPenalizableAttributeConfiguration)) {
            _penalizerPenalizableAttributeConfiguration = penalizerPenalizableAttributeConfiguration;
            setModified(true);
        }
    }

    public void setPrivateTuPenalizationEnabled(final boolean privateTuPenalizationEnabled) {
        if (isPrivateTuPenalizationEnabled() != privateTuPenalizationEnabled) {
            _privateTuPenalizationEnabled = privateTuPenalizationEnabled;
            setModified(true);
        }
    }

    public void setPrivateTuValue(final int privateTuValue) {
        if (getPrivateTuValue() != privateTuValue) {
            _privateTuValue = privateTuValue;
            setModified(true);
        }
    }

    public void setPublicTuPenalizationEnabled(final boolean publicTuPenalizationEnabled) {
        if (isPublicTuPenalizationEnabled() != publicTuPenalizationEnabled) {
            _publicTuPenalizationEnabled = publicTuPenalizationEnabled;
            setModified(true);
        }
    }

    public void setPublicTuValue(final int publicTuValue) {
        if (getPublicTuValue() != publicTuValue) {
            _publicTuValue = publicTuValue;
            setModified(true);
        }
    }

    public void setRemoteTmPenalizationEnabled(final boolean remoteTmPenalizationEnabled) {
        if (isRemoteTmPenalizationEnabled() != remoteTmPenalizationEnabled) {
            _remoteTmPenalizationEnabled = remoteTmPenalizationEnabled;
            setModified(true);
        }
    }

    public void setRemoteTmValue(final int remoteTmValue) {
        if (getRemoteTmValue() != remoteTmValue) {
            _remoteTmValue = remoteTmValue;
            setModified(true);
        }
    }

    public void setSecondaryTmPenalizationEnabled(final boolean secondaryTmPenalizationEnabled) {
        // Reads the field directly instead of the getter; the two give the same value.
        if (_secondaryTmPenalizationEnabled != secondaryTmPenalizationEnabled) {
            _secondaryTmPenalizationEnabled = secondaryTmPenalizationEnabled;
            setModified(true);
        }
    }

    public void setSecondaryTmValue(final int secondaryTmValue) {
        if (getSecondaryTmValue() != secondaryTmValue) {
            _secondaryTmValue = secondaryTmValue;
            setModified(true);
        }
    }

    public void setTagMaxValue(final int tagMaxValue) {
        if (getTagMaxValue() != tagMaxValue) {
            _tagMaxValue = tagMaxValue;
            setModified(true);
        }
    }

    public void setTagMinValue(final int tagMinValue) {
        if (getTagMinValue() != tagMinValue) {
            _tagMinValue = tagMinValue;
            setModified(true);
        }
    }

    public void setTagPenalizationEnabled(final boolean tagPenalizationEnabled) {
        if (isTagPenalizationEnabled() != tagPenalizationEnabled) {
            _tagPenalizationEnabled = tagPenalizationEnabled;
            setModified(true);
        }
    }

    /**
     * Same double comparison as setNonLiteralValue: NaN never equals the stored value.
     */
    public void setTagValue(final double tagValue) {
        if (getTagValue() != tagValue) {
            _tagValue = tagValue;
            setModified(true);
        }
    }

    public void setWhiteSpaceMaxValue(final int whiteSpaceMaxValue) {
        if (getWhiteSpaceMaxValue() != whiteSpaceMaxValue) {
            _whiteSpaceMaxValue = whiteSpaceMaxValue;
            setModified(true);
        }
    }

    public void setWhiteSpaceMinValue(final int whiteSpaceMinValue) {
        if (getWhiteSpaceMinValue() != whiteSpaceMinValue) {
            _whiteSpaceMinValue = whiteSpaceMinValue;
            setModified(true);
        }
    }

    public void setWhiteSpacePenalizationEnabled(final boolean whiteSpacePenalizationEnabled) {
        if (isWhiteSpacePenalizationEnabled() != whiteSpacePenalizationEnabled) {
            _whiteSpacePenalizationEnabled = whiteSpacePenalizationEnabled;
            setModified(true);
        }
    }

    public void setWhiteSpaceValue(final double whiteSpaceValue) {
        if (getWhiteSpaceValue() != whiteSpaceValue) {
            _whiteSpaceValue = whiteSpaceValue;
            setModified(true);
        }
    }

    /**
     * Shallow copy: a new ArrayList holding the same spec objects, or null when the source has no
     * specs. The argument itself must be non-null, which both callers check before calling.
     */
    private List<PenalizerAttributeSpec> copyPenalizerAttributeSpec(PenalizerAttributeConfiguration penalizerAttributeConfiguration) {
        List<PenalizerAttributeSpec> targetSpecs;
        if (penalizerAttributeConfiguration.getSpecs() == null) {
            targetSpecs = null;
        } else {
            targetSpecs = new ArrayList<PenalizerAttributeSpec>(penalizerAttributeConfiguration.getSpecs());
        }
        return targetSpecs;
    }

    private PenalizerGoldenAttributeConfiguration getGoldenAttributesConfigurationInternal() {
        return _goldenAttributesConfiguration;
    }

    private PenalizerPenalizableAttributeConfiguration getPenalizerPenalizableAttributeConfigurationInternal() {
        return _penalizerPenalizableAttributeConfiguration;
    }

    /**
     * Builds the penalizable configuration from the legacy flags, adding a project spec and then a
     * filename spec, each with NOTEQUAL and an empty value list. Example: with both flags on and
     * defaults otherwise, the result holds two specs with penalty 1 taken from attributesValue.
     */
    private PenalizerPenalizableAttributeConfiguration prepareOldPenalizerPenalizableAttributeConfig() {
        PenalizerPenalizableAttributeConfiguration penalizerPenalizableAttributeConfiguration = null;

        List<PenalizerAttributeSpec> penalizableAttributeSpecs = new ArrayList<>();

        if (isPenalizableAttributesPenalizationEnabled()) {
            penalizableAttributeSpecs.add(new PenalizerAttributeSpec(SPECIAL_ATTRIBUTE_PROJECT.attribute(),
                                                                     PenalizerAttributeOperator.NOTEQUAL,
                                                                     new ArrayList<>()));
        }
        if (isNoMatchFileAttrEnabled()) {
            penalizableAttributeSpecs.add(new PenalizerAttributeSpec(SPECIAL_ATTRIBUTE_FILENAME.attribute(),
                                                                     PenalizerAttributeOperator.NOTEQUAL,
                                                                     new ArrayList<>()));
        }
        // Returning null when neither flag is on lets getPenalizerConfiguration skip setting any
        // penalizable configuration.
        if (!penalizableAttributeSpecs.isEmpty()) {
            penalizerPenalizableAttributeConfiguration = new PenalizerPenalizableAttributeConfiguration(penalizableAttributeSpecs,
                                                                                                        getAttributesValue());
        }

        return penalizerPenalizableAttributeConfiguration;
    }
}
