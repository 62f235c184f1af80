// Stand-in for the maker's tm3 transcheck library: the quality check configuration: which checks run
// (with their severity), each check's options, and the blacklist, glossary and spell checker the checks
// look things up in. Each check component offers its options as settings named
// "transcheck.<check>.<option>"; createComponentConfiguration gives their current values.
package org.brarimex.tm3.transcheck;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.configuration.BaseConfiguration;
import org.apache.commons.configuration.Configuration;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;
import org.brarimex.tm3.api.transcheck.ValidationResultType;
import org.brarimex.tm3.commonlayer.BlacklistRepositoriesProvider;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;
import org.brarimex.tm3.commonlayer.SpellCheckRepositoriesProvider;
import org.brarimex.tm3.transcheck.reports.TransCheckDiffHighlightOption;

public class TransCheckConfig {

    /** The setting holding the mistranslation rules. */
    public static final String MISTRANSLATION_CONFIG_PROPERTY = "transcheck.mistranslated.config";

    /** The options of each check (by check id), as bean properties of this class. */
    static final Map<String, String[]> COMPONENT_PROPERTIES = new LinkedHashMap<>();

    static {
        COMPONENT_PROPERTIES.put("blacklist", new String[] { "blacklistCheckExludeContextMatches", "blacklistCheckExludeExactMatches" });
        COMPONENT_PROPERTIES.put("capitalization", new String[] { "capitalizationCheckExludeContextMatches", "capitalizationCheckExludeExactMatches", "capitalizationCheckAllCapsMisMatch", "capitalizationCheckFirstWordCase", "capitalizationCheckSourceMismatch", "capitalizationCheckTargetMismatch" });
        COMPONENT_PROPERTIES.put("emptyTarget", new String[] { "emptytargetCheckExludeContextMatches", "emptytargetCheckExludeExactMatches" });
        COMPONENT_PROPERTIES.put("forbiddenChars", new String[] { "forbiddencharsCheckExludeContextMatches", "forbiddencharsCheckExludeExactMatches", "forbiddencharsCheckForbiddenChars" });
        COMPONENT_PROPERTIES.put("mistranslated", new String[] { "mistranslatedCheckExludeContextMatches", "mistranslatedCheckExludeExactMatches", "mistranslatedCheckSuppressNoise" });
        COMPONENT_PROPERTIES.put("notes", new String[] { "notesCheckExludeContextMatches", "notesCheckExludeExactMatches" });
        COMPONENT_PROPERTIES.put("sourceCopiedToTarget", new String[] { "sourcecopiedCheckExludeContextMatches", "sourcecopiedCheckExludeExactMatches", "sourcecopiedCheckExludeTokens", "sourcecopiedCheckTokenRegexp" });
        COMPONENT_PROPERTIES.put("tags", new String[] { "tagsCheckExludeContextMatches", "tagsCheckExludeExactMatches", "tagCheckNonFormatting", "tagCheckSourceFormatting", "tagCheckTargetFormatting" });
        COMPONENT_PROPERTIES.put("terminology", new String[] { "termCheckExludeContextMatches", "termCheckExludeExactMatches", "termCheckFuzzy", "termCheckIgnoreCase" });
        COMPONENT_PROPERTIES.put("unconfirmed", new String[] { "unconfirmedCheckExludeContextMatches", "unconfirmedCheckExludeExactMatches" });
        COMPONENT_PROPERTIES.put("untranslatableText", new String[] { "untranslatableCheckExludeContextMatches", "untranslatableCheckExludeExactMatches", "untranslatableCheckUntranslatableRegexp", "untranslatableCheckUntranslatableWords" });
        COMPONENT_PROPERTIES.put("untranslatedText", new String[] { "untranslatedCheckExludeContextMatches", "untranslatedCheckExludeExactMatches" });
        COMPONENT_PROPERTIES.put("whitespace", new String[] { "whitespaceCheckExludeContextMatches", "whitespaceCheckExludeExactMatches" });
        COMPONENT_PROPERTIES.put("numbers", new String[] { "digitmismatchCheckExludeContextMatches", "digitmismatchCheckExludeExactMatches", "digitmismatchCheckIncludeDash", "digitmismatchCheckIgnoreLeadingZeros", "digitmismatchCheckMathematicalSigns" });
        COMPONENT_PROPERTIES.put("punctuation", new String[] { "punctuationCheckExludeContextMatches", "punctuationCheckExludeExactMatches", "punctuationCheckDoublePunctuation", "punctuationCheckPunctuationMap" });
        COMPONENT_PROPERTIES.put("smartPunctuation", new String[] { "smartpunctuationCheckExludeContextMatches", "smartpunctuationCheckExludeExactMatches" });
        COMPONENT_PROPERTIES.put("repeatedWords", new String[] { "repeatedwordsCheckExludeContextMatches", "repeatedwordsCheckExludeExactMatches", "repeatedwordsCheckSubwordsRegexp", "repeatedwordsCheckReportWord", "repeatedwordsCheckReportPhrase" });
        COMPONENT_PROPERTIES.put("segmentLength", new String[] { "segmentlengthCheckExludeContextMatches", "segmentlengthCheckExludeExactMatches", "segmentlengthCheckMinLength", "segmentlengthCheckMaxLength", "segmentlengthCheckCharExpansion", "segmentlengthCheckWordExpansion", "segmentlengthCheckMinPartialCharExpansion", "segmentlengthCheckMaxPartialCharExpansion", "segmentlengthCheckMinPartialWordExpansion", "segmentlengthCheckMaxPartialWordExpansion", "segmentlengthCheckMaxLenAttribute", "segmentlengthCheckStrictCharLen" });
        COMPONENT_PROPERTIES.put("paragraphLength", new String[] { "paragraphlengthCheckExludeContextMatches", "paragraphlengthCheckExludeExactMatches" });
        COMPONENT_PROPERTIES.put("spelling", new String[] { "spellingCheckExludeContextMatches", "spellingCheckExludeExactMatches", "spellingCheckIgnoreExactTermMatches", "spellingCheckIgnoreFuzzyTermMatches", "spellingCheckIgnoreUntranslatableWords" });
        COMPONENT_PROPERTIES.put("uneditedFuzzyMatches", new String[] { "uneditedFuzzyCheckEnableThresholdOption", "uneditedFuzzyCheckIgnoreStatesThresholdBelowPercent", "uneditedFuzzyCheckIncludeNeedsTranslationState", "uneditedFuzzyCheckIncludeTranslatedState", "uneditedFuzzyCheckIncludeReviewedState", "uneditedFuzzyCheckIncludeSignedOffState" });
        COMPONENT_PROPERTIES.put("uneditedMtMatches", new String[] { "uneditedMTCheckIncludeNeedsTranslationState", "uneditedMTCheckIncludeTranslatedState", "uneditedMTCheckIncludeReviewedState", "uneditedMTCheckIncludeSignedOffState" });
    }

    private final LinkedHashMap<ValidationCheckType, ValidationResultType> _validationChecks = new LinkedHashMap<>();
    private transient Configuration _configuration;
    private transient BlacklistRepositoriesProvider _blacklistProvider;
    private transient GlossaryRepositoriesProvider _glossaryProvider;
    private transient SpellCheckRepositoriesProvider _spellcheckProvider;
    private int _segmentBatchSize = 100;
    private boolean _hideMachineTranslationScore;
    private MistranslationConfig _mistranslationCheckConfig = new MistranslationConfig();
    private TransCheckDiffHighlightOption _editedExactCheckDiffHighlight = TransCheckDiffHighlightOption.WORD_BASED;
    private TransCheckDiffHighlightOption _editedContextCheckDiffHighlight = TransCheckDiffHighlightOption.WORD_BASED;
    private TransCheckDiffHighlightOption _editedSourceCheckDiffHighlight = TransCheckDiffHighlightOption.WORD_BASED;
    private TransCheckDiffHighlightOption _sourceConsistencyCheckDiffHighlight = TransCheckDiffHighlightOption.WORD_BASED;
    private TransCheckDiffHighlightOption _targetConsistencyCheckDiffHighlight = TransCheckDiffHighlightOption.WORD_BASED;
    private boolean _blacklistCheckExludeContextMatches;
    private boolean _blacklistCheckExludeExactMatches;
    private boolean _capitalizationCheckExludeContextMatches;
    private boolean _capitalizationCheckExludeExactMatches;
    private boolean _emptytargetCheckExludeContextMatches;
    private boolean _emptytargetCheckExludeExactMatches;
    private boolean _forbiddencharsCheckExludeContextMatches;
    private boolean _forbiddencharsCheckExludeExactMatches;
    private boolean _mistranslatedCheckExludeContextMatches;
    private boolean _mistranslatedCheckExludeExactMatches;
    private boolean _notesCheckExludeContextMatches;
    private boolean _notesCheckExludeExactMatches;
    private boolean _sourcecopiedCheckExludeContextMatches;
    private boolean _sourcecopiedCheckExludeExactMatches;
    private boolean _tagsCheckExludeContextMatches;
    private boolean _tagsCheckExludeExactMatches;
    private boolean _termCheckExludeContextMatches;
    private boolean _termCheckExludeExactMatches;
    private boolean _unconfirmedCheckExludeContextMatches;
    private boolean _unconfirmedCheckExludeExactMatches;
    private boolean _untranslatableCheckExludeContextMatches;
    private boolean _untranslatableCheckExludeExactMatches;
    private boolean _untranslatedCheckExludeContextMatches;
    private boolean _untranslatedCheckExludeExactMatches;
    private boolean _whitespaceCheckExludeContextMatches;
    private boolean _whitespaceCheckExludeExactMatches;
    private boolean _digitmismatchCheckExludeContextMatches;
    private boolean _digitmismatchCheckExludeExactMatches;
    private boolean _punctuationCheckExludeContextMatches;
    private boolean _punctuationCheckExludeExactMatches;
    private boolean _smartpunctuationCheckExludeContextMatches;
    private boolean _smartpunctuationCheckExludeExactMatches;
    private boolean _repeatedwordsCheckExludeContextMatches;
    private boolean _repeatedwordsCheckExludeExactMatches;
    private boolean _segmentlengthCheckExludeContextMatches;
    private boolean _segmentlengthCheckExludeExactMatches;
    private boolean _spellingCheckExludeContextMatches;
    private boolean _spellingCheckExludeExactMatches;
    private boolean _paragraphlengthCheckExludeContextMatches;
    private boolean _paragraphlengthCheckExludeExactMatches;
    private boolean _capitalizationCheckAllCapsMisMatch = true;
    private boolean _capitalizationCheckFirstWordCase = true;
    private boolean _capitalizationCheckSourceMismatch = true;
    private boolean _capitalizationCheckTargetMismatch = true;
    private List<String> _forbiddencharsCheckForbiddenChars = new ArrayList<>();
    private boolean _mistranslatedCheckSuppressNoise = true;
    private boolean _sourcecopiedCheckExludeTokens;
    private String _sourcecopiedCheckTokenRegexp;
    private boolean _tagCheckNonFormatting = true;
    private boolean _tagCheckSourceFormatting = true;
    private boolean _tagCheckTargetFormatting = true;
    private boolean _termCheckFuzzy;
    private boolean _termCheckIgnoreCase = true;
    private boolean _uneditedFuzzyCheckEnableThresholdOption;
    private int _uneditedFuzzyCheckIgnoreStatesThresholdBelowPercent = 100;
    private boolean _uneditedFuzzyCheckIncludeNeedsTranslationState = true;
    private boolean _uneditedFuzzyCheckIncludeTranslatedState = true;
    private boolean _uneditedFuzzyCheckIncludeReviewedState;
    private boolean _uneditedFuzzyCheckIncludeSignedOffState;
    private boolean _uneditedMTCheckIncludeNeedsTranslationState = true;
    private boolean _uneditedMTCheckIncludeTranslatedState = true;
    private boolean _uneditedMTCheckIncludeReviewedState;
    private boolean _uneditedMTCheckIncludeSignedOffState;
    private String _untranslatableCheckUntranslatableRegexp;
    private List<String> _untranslatableCheckUntranslatableWords = new ArrayList<>();
    private boolean _doSourceConsistencyCheckCaseSensitive;
    private boolean _doSourceConsistencyCheckIgnoreNumbers = true;
    private boolean _doSourceConsistencyCheckIgnoreTags = true;
    private boolean _doSourceConsistencyCheckIgnoreWhitespace = true;
    private boolean _doSourceConsistencyCheckIgnorePunctuation = true;
    private boolean _doSourceConsistencyCheckExcludeContextMatches;
    private boolean _doSourceConsistencyCheckExcludeExactMatches;
    private boolean _doTargetConsistencyCheckCaseSensitive;
    private boolean _doTargetConsistencyCheckIgnoreNumbers = true;
    private boolean _doTargetConsistencyCheckIgnoreTags = true;
    private boolean _doTargetConsistencyCheckIgnoreWhitespace = true;
    private boolean _doTargetConsistencyCheckIgnorePunctuation = true;
    private boolean _doTargetConsistencyCheckExcludeContextMatches;
    private boolean _doTargetConsistencyCheckExcludeExactMatches;
    private boolean _digitmismatchCheckIncludeDash = true;
    private boolean _digitmismatchCheckIgnoreLeadingZeros = true;
    private boolean _digitmismatchCheckMathematicalSigns;
    private NumberCheckSeparatorsConfig _digitmismatchCheckSeparatorsConfig;
    private NumberCheckNumberToTextMap _digitmismatchCheckNumberToTextMap;
    private boolean _punctuationCheckDoublePunctuation = true;
    private Map<String, String> _punctuationCheckPunctuationMap = new LinkedHashMap<>();
    private String _repeatedwordsCheckSubwordsRegexp;
    private boolean _repeatedwordsCheckReportWord = true;
    private boolean _repeatedwordsCheckReportPhrase;
    private int _segmentlengthCheckMinLength = 0;
    private int _segmentlengthCheckMaxLength = 0;
    private int _segmentlengthCheckMinPartialCharExpansion = 0;
    private int _segmentlengthCheckMaxPartialCharExpansion = 0;
    private int _segmentlengthCheckMinPartialWordExpansion = 0;
    private int _segmentlengthCheckMaxPartialWordExpansion = 0;
    private boolean _segmentlengthCheckCharExpansion;
    private boolean _segmentlengthCheckWordExpansion;
    private boolean _segmentlengthCheckMaxLenAttribute = true;
    private boolean _segmentlengthCheckStrictCharLen;
    private boolean _spellingCheckIgnoreExactTermMatches = true;
    private boolean _spellingCheckIgnoreFuzzyTermMatches;
    private boolean _spellingCheckIgnoreUntranslatableWords;

    /** A configuration with the default checks on (which callers may clear). */
    public TransCheckConfig() {
        for (ValidationCheckType type : new ValidationCheckType[] { ValidationCheckType.CHECKCAPITALIZATION,
                ValidationCheckType.CHECKEDITEDEXACT, ValidationCheckType.CHECKEMPTYTARGET,
                ValidationCheckType.CHECKREPEATEDWORDS, ValidationCheckType.CHECKTAGS, ValidationCheckType.CHECKTERMINOLOGY,
                ValidationCheckType.CHECKUNEDITEDFUZZY, ValidationCheckType.CHECKWHITESPACE,
                ValidationCheckType.CHECKEDITEDSOURCE, ValidationCheckType.CHECKSPELLING }) {
            _validationChecks.put(type, ValidationResultType.WARNING);
        }
    }

    /**
     * The settings of every check component with the configuration's values, then the entries of
     * the configuration's own settings (which win).
     */
    public static Configuration createComponentConfiguration(TransCheckConfig config) {
        Configuration configuration = new BaseConfiguration();
        for (String[] properties : COMPONENT_PROPERTIES.values()) {
            for (String property : properties) {
                Object value = config.getOption(property);
                if (value != null) {
                    configuration.setProperty(propertyId(property), value);
                }
            }
        }
        if (config.getMistranslationCheckConfig() != null) {
            configuration.setProperty(MISTRANSLATION_CONFIG_PROPERTY, config.getMistranslationCheckConfig());
        }
        if (config.getConfiguration() != null) {
            for (java.util.Iterator<String> keys = config.getConfiguration().getKeys(); keys.hasNext();) {
                String key = keys.next();
                configuration.setProperty(key, config.getConfiguration().getProperty(key));
            }
        }
        return configuration;
    }

    /** The setting name of an option: "transcheck.<check>.<option>". */
    static String propertyId(String property) {
        for (Map.Entry<String, String[]> check : COMPONENT_PROPERTIES.entrySet()) {
            if (java.util.Arrays.asList(check.getValue()).contains(property)) {
                return "transcheck." + check.getKey() + "." + property;
            }
        }
        return "transcheck." + property;
    }

    /** The value of an option (a bean property of this class). */
    Object getOption(String property) {
        try {
            return PropertyUtils.getProperty(this, property);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No transcheck option " + property, e);
        }
    }

    public LinkedHashMap<ValidationCheckType, ValidationResultType> getValidationChecks() {
        return _validationChecks;
    }

    public Configuration getConfiguration() {
        return _configuration;
    }

    public void setConfiguration(Configuration configuration) {
        _configuration = configuration;
    }

    public BlacklistRepositoriesProvider getBlacklistProvider() {
        return _blacklistProvider;
    }

    public void setBlacklistProvider(BlacklistRepositoriesProvider blacklistProvider) {
        _blacklistProvider = blacklistProvider;
    }

    public GlossaryRepositoriesProvider getGlossaryProvider() {
        return _glossaryProvider;
    }

    public void setGlossaryProvider(GlossaryRepositoriesProvider glossaryProvider) {
        _glossaryProvider = glossaryProvider;
    }

    public SpellCheckRepositoriesProvider getSpellcheckProvider() {
        return _spellcheckProvider;
    }

    public void setSpellcheckProvider(SpellCheckRepositoriesProvider spellcheckProvider) {
        _spellcheckProvider = spellcheckProvider;
    }

    public int getSegmentBatchSize() {
        return _segmentBatchSize;
    }

    public void setSegmentBatchSize(int segmentBatchSize) {
        _segmentBatchSize = segmentBatchSize;
    }

    public boolean isHideMachineTranslationScore() {
        return _hideMachineTranslationScore;
    }

    public void setHideMachineTranslationScore(boolean hideMachineTranslationScore) {
        _hideMachineTranslationScore = hideMachineTranslationScore;
    }

    public MistranslationConfig getMistranslationCheckConfig() {
        return _mistranslationCheckConfig;
    }

    public void setMistranslationCheckConfig(MistranslationConfig mistranslationCheckConfig) {
        _mistranslationCheckConfig = mistranslationCheckConfig;
    }

    public TransCheckDiffHighlightOption getEditedExactCheckDiffHighlight() {
        return _editedExactCheckDiffHighlight;
    }

    public void setEditedExactCheckDiffHighlight(TransCheckDiffHighlightOption editedExactCheckDiffHighlight) {
        _editedExactCheckDiffHighlight = editedExactCheckDiffHighlight;
    }

    public TransCheckDiffHighlightOption getEditedContextCheckDiffHighlight() {
        return _editedContextCheckDiffHighlight;
    }

    public void setEditedContextCheckDiffHighlight(TransCheckDiffHighlightOption editedContextCheckDiffHighlight) {
        _editedContextCheckDiffHighlight = editedContextCheckDiffHighlight;
    }

    public TransCheckDiffHighlightOption getEditedSourceCheckDiffHighlight() {
        return _editedSourceCheckDiffHighlight;
    }

    public void setEditedSourceCheckDiffHighlight(TransCheckDiffHighlightOption editedSourceCheckDiffHighlight) {
        _editedSourceCheckDiffHighlight = editedSourceCheckDiffHighlight;
    }

    public TransCheckDiffHighlightOption getSourceConsistencyCheckDiffHighlight() {
        return _sourceConsistencyCheckDiffHighlight;
    }

    public void setSourceConsistencyCheckDiffHighlight(TransCheckDiffHighlightOption sourceConsistencyCheckDiffHighlight) {
        _sourceConsistencyCheckDiffHighlight = sourceConsistencyCheckDiffHighlight;
    }

    public TransCheckDiffHighlightOption getTargetConsistencyCheckDiffHighlight() {
        return _targetConsistencyCheckDiffHighlight;
    }

    public void setTargetConsistencyCheckDiffHighlight(TransCheckDiffHighlightOption targetConsistencyCheckDiffHighlight) {
        _targetConsistencyCheckDiffHighlight = targetConsistencyCheckDiffHighlight;
    }

    public boolean isBlacklistCheckExludeContextMatches() {
        return _blacklistCheckExludeContextMatches;
    }

    public void setBlacklistCheckExludeContextMatches(boolean blacklistCheckExludeContextMatches) {
        _blacklistCheckExludeContextMatches = blacklistCheckExludeContextMatches;
    }

    public boolean isBlacklistCheckExludeExactMatches() {
        return _blacklistCheckExludeExactMatches;
    }

    public void setBlacklistCheckExludeExactMatches(boolean blacklistCheckExludeExactMatches) {
        _blacklistCheckExludeExactMatches = blacklistCheckExludeExactMatches;
    }

    public boolean isCapitalizationCheckExludeContextMatches() {
        return _capitalizationCheckExludeContextMatches;
    }

    public void setCapitalizationCheckExludeContextMatches(boolean capitalizationCheckExludeContextMatches) {
        _capitalizationCheckExludeContextMatches = capitalizationCheckExludeContextMatches;
    }

    public boolean isCapitalizationCheckExludeExactMatches() {
        return _capitalizationCheckExludeExactMatches;
    }

    public void setCapitalizationCheckExludeExactMatches(boolean capitalizationCheckExludeExactMatches) {
        _capitalizationCheckExludeExactMatches = capitalizationCheckExludeExactMatches;
    }

    public boolean isEmptytargetCheckExludeContextMatches() {
        return _emptytargetCheckExludeContextMatches;
    }

    public void setEmptytargetCheckExludeContextMatches(boolean emptytargetCheckExludeContextMatches) {
        _emptytargetCheckExludeContextMatches = emptytargetCheckExludeContextMatches;
    }

    public boolean isEmptytargetCheckExludeExactMatches() {
        return _emptytargetCheckExludeExactMatches;
    }

    public void setEmptytargetCheckExludeExactMatches(boolean emptytargetCheckExludeExactMatches) {
        _emptytargetCheckExludeExactMatches = emptytargetCheckExludeExactMatches;
    }

    public boolean isForbiddencharsCheckExludeContextMatches() {
        return _forbiddencharsCheckExludeContextMatches;
    }

    public void setForbiddencharsCheckExludeContextMatches(boolean forbiddencharsCheckExludeContextMatches) {
        _forbiddencharsCheckExludeContextMatches = forbiddencharsCheckExludeContextMatches;
    }

    public boolean isForbiddencharsCheckExludeExactMatches() {
        return _forbiddencharsCheckExludeExactMatches;
    }

    public void setForbiddencharsCheckExludeExactMatches(boolean forbiddencharsCheckExludeExactMatches) {
        _forbiddencharsCheckExludeExactMatches = forbiddencharsCheckExludeExactMatches;
    }

    public boolean isMistranslatedCheckExludeContextMatches() {
        return _mistranslatedCheckExludeContextMatches;
    }

    public void setMistranslatedCheckExludeContextMatches(boolean mistranslatedCheckExludeContextMatches) {
        _mistranslatedCheckExludeContextMatches = mistranslatedCheckExludeContextMatches;
    }

    public boolean isMistranslatedCheckExludeExactMatches() {
        return _mistranslatedCheckExludeExactMatches;
    }

    public void setMistranslatedCheckExludeExactMatches(boolean mistranslatedCheckExludeExactMatches) {
        _mistranslatedCheckExludeExactMatches = mistranslatedCheckExludeExactMatches;
    }

    public boolean isNotesCheckExludeContextMatches() {
        return _notesCheckExludeContextMatches;
    }

    public void setNotesCheckExludeContextMatches(boolean notesCheckExludeContextMatches) {
        _notesCheckExludeContextMatches = notesCheckExludeContextMatches;
    }

    public boolean isNotesCheckExludeExactMatches() {
        return _notesCheckExludeExactMatches;
    }

    public void setNotesCheckExludeExactMatches(boolean notesCheckExludeExactMatches) {
        _notesCheckExludeExactMatches = notesCheckExludeExactMatches;
    }

    public boolean isSourcecopiedCheckExludeContextMatches() {
        return _sourcecopiedCheckExludeContextMatches;
    }

    public void setSourcecopiedCheckExludeContextMatches(boolean sourcecopiedCheckExludeContextMatches) {
        _sourcecopiedCheckExludeContextMatches = sourcecopiedCheckExludeContextMatches;
    }

    public boolean isSourcecopiedCheckExludeExactMatches() {
        return _sourcecopiedCheckExludeExactMatches;
    }

    public void setSourcecopiedCheckExludeExactMatches(boolean sourcecopiedCheckExludeExactMatches) {
        _sourcecopiedCheckExludeExactMatches = sourcecopiedCheckExludeExactMatches;
    }

    public boolean isTagsCheckExludeContextMatches() {
        return _tagsCheckExludeContextMatches;
    }

    public void setTagsCheckExludeContextMatches(boolean tagsCheckExludeContextMatches) {
        _tagsCheckExludeContextMatches = tagsCheckExludeContextMatches;
    }

    public boolean isTagsCheckExludeExactMatches() {
        return _tagsCheckExludeExactMatches;
    }

    public void setTagsCheckExludeExactMatches(boolean tagsCheckExludeExactMatches) {
        _tagsCheckExludeExactMatches = tagsCheckExludeExactMatches;
    }

    public boolean isTermCheckExludeContextMatches() {
        return _termCheckExludeContextMatches;
    }

    public void setTermCheckExludeContextMatches(boolean termCheckExludeContextMatches) {
        _termCheckExludeContextMatches = termCheckExludeContextMatches;
    }

    public boolean isTermCheckExludeExactMatches() {
        return _termCheckExludeExactMatches;
    }

    public void setTermCheckExludeExactMatches(boolean termCheckExludeExactMatches) {
        _termCheckExludeExactMatches = termCheckExludeExactMatches;
    }

    public boolean isUnconfirmedCheckExludeContextMatches() {
        return _unconfirmedCheckExludeContextMatches;
    }

    public void setUnconfirmedCheckExludeContextMatches(boolean unconfirmedCheckExludeContextMatches) {
        _unconfirmedCheckExludeContextMatches = unconfirmedCheckExludeContextMatches;
    }

    public boolean isUnconfirmedCheckExludeExactMatches() {
        return _unconfirmedCheckExludeExactMatches;
    }

    public void setUnconfirmedCheckExludeExactMatches(boolean unconfirmedCheckExludeExactMatches) {
        _unconfirmedCheckExludeExactMatches = unconfirmedCheckExludeExactMatches;
    }

    public boolean isUntranslatableCheckExludeContextMatches() {
        return _untranslatableCheckExludeContextMatches;
    }

    public void setUntranslatableCheckExludeContextMatches(boolean untranslatableCheckExludeContextMatches) {
        _untranslatableCheckExludeContextMatches = untranslatableCheckExludeContextMatches;
    }

    public boolean isUntranslatableCheckExludeExactMatches() {
        return _untranslatableCheckExludeExactMatches;
    }

    public void setUntranslatableCheckExludeExactMatches(boolean untranslatableCheckExludeExactMatches) {
        _untranslatableCheckExludeExactMatches = untranslatableCheckExludeExactMatches;
    }

    public boolean isUntranslatedCheckExludeContextMatches() {
        return _untranslatedCheckExludeContextMatches;
    }

    public void setUntranslatedCheckExludeContextMatches(boolean untranslatedCheckExludeContextMatches) {
        _untranslatedCheckExludeContextMatches = untranslatedCheckExludeContextMatches;
    }

    public boolean isUntranslatedCheckExludeExactMatches() {
        return _untranslatedCheckExludeExactMatches;
    }

    public void setUntranslatedCheckExludeExactMatches(boolean untranslatedCheckExludeExactMatches) {
        _untranslatedCheckExludeExactMatches = untranslatedCheckExludeExactMatches;
    }

    public boolean isWhitespaceCheckExludeContextMatches() {
        return _whitespaceCheckExludeContextMatches;
    }

    public void setWhitespaceCheckExludeContextMatches(boolean whitespaceCheckExludeContextMatches) {
        _whitespaceCheckExludeContextMatches = whitespaceCheckExludeContextMatches;
    }

    public boolean isWhitespaceCheckExludeExactMatches() {
        return _whitespaceCheckExludeExactMatches;
    }

    public void setWhitespaceCheckExludeExactMatches(boolean whitespaceCheckExludeExactMatches) {
        _whitespaceCheckExludeExactMatches = whitespaceCheckExludeExactMatches;
    }

    public boolean isDigitmismatchCheckExludeContextMatches() {
        return _digitmismatchCheckExludeContextMatches;
    }

    public void setDigitmismatchCheckExludeContextMatches(boolean digitmismatchCheckExludeContextMatches) {
        _digitmismatchCheckExludeContextMatches = digitmismatchCheckExludeContextMatches;
    }

    public boolean isDigitmismatchCheckExludeExactMatches() {
        return _digitmismatchCheckExludeExactMatches;
    }

    public void setDigitmismatchCheckExludeExactMatches(boolean digitmismatchCheckExludeExactMatches) {
        _digitmismatchCheckExludeExactMatches = digitmismatchCheckExludeExactMatches;
    }

    public boolean isPunctuationCheckExludeContextMatches() {
        return _punctuationCheckExludeContextMatches;
    }

    public void setPunctuationCheckExludeContextMatches(boolean punctuationCheckExludeContextMatches) {
        _punctuationCheckExludeContextMatches = punctuationCheckExludeContextMatches;
    }

    public boolean isPunctuationCheckExludeExactMatches() {
        return _punctuationCheckExludeExactMatches;
    }

    public void setPunctuationCheckExludeExactMatches(boolean punctuationCheckExludeExactMatches) {
        _punctuationCheckExludeExactMatches = punctuationCheckExludeExactMatches;
    }

    public boolean isSmartpunctuationCheckExludeContextMatches() {
        return _smartpunctuationCheckExludeContextMatches;
    }

    public void setSmartpunctuationCheckExludeContextMatches(boolean smartpunctuationCheckExludeContextMatches) {
        _smartpunctuationCheckExludeContextMatches = smartpunctuationCheckExludeContextMatches;
    }

    public boolean isSmartpunctuationCheckExludeExactMatches() {
        return _smartpunctuationCheckExludeExactMatches;
    }

    public void setSmartpunctuationCheckExludeExactMatches(boolean smartpunctuationCheckExludeExactMatches) {
        _smartpunctuationCheckExludeExactMatches = smartpunctuationCheckExludeExactMatches;
    }

    public boolean isRepeatedwordsCheckExludeContextMatches() {
        return _repeatedwordsCheckExludeContextMatches;
    }

    public void setRepeatedwordsCheckExludeContextMatches(boolean repeatedwordsCheckExludeContextMatches) {
        _repeatedwordsCheckExludeContextMatches = repeatedwordsCheckExludeContextMatches;
    }

    public boolean isRepeatedwordsCheckExludeExactMatches() {
        return _repeatedwordsCheckExludeExactMatches;
    }

    public void setRepeatedwordsCheckExludeExactMatches(boolean repeatedwordsCheckExludeExactMatches) {
        _repeatedwordsCheckExludeExactMatches = repeatedwordsCheckExludeExactMatches;
    }

    public boolean isSegmentlengthCheckExludeContextMatches() {
        return _segmentlengthCheckExludeContextMatches;
    }

    public void setSegmentlengthCheckExludeContextMatches(boolean segmentlengthCheckExludeContextMatches) {
        _segmentlengthCheckExludeContextMatches = segmentlengthCheckExludeContextMatches;
    }

    public boolean isSegmentlengthCheckExludeExactMatches() {
        return _segmentlengthCheckExludeExactMatches;
    }

    public void setSegmentlengthCheckExludeExactMatches(boolean segmentlengthCheckExludeExactMatches) {
        _segmentlengthCheckExludeExactMatches = segmentlengthCheckExludeExactMatches;
    }

    public boolean isSpellingCheckExludeContextMatches() {
        return _spellingCheckExludeContextMatches;
    }

    public void setSpellingCheckExludeContextMatches(boolean spellingCheckExludeContextMatches) {
        _spellingCheckExludeContextMatches = spellingCheckExludeContextMatches;
    }

    public boolean isSpellingCheckExludeExactMatches() {
        return _spellingCheckExludeExactMatches;
    }

    public void setSpellingCheckExludeExactMatches(boolean spellingCheckExludeExactMatches) {
        _spellingCheckExludeExactMatches = spellingCheckExludeExactMatches;
    }

    public boolean isParagraphlengthCheckExludeContextMatches() {
        return _paragraphlengthCheckExludeContextMatches;
    }

    public void setParagraphlengthCheckExludeContextMatches(boolean paragraphlengthCheckExludeContextMatches) {
        _paragraphlengthCheckExludeContextMatches = paragraphlengthCheckExludeContextMatches;
    }

    public boolean isParagraphlengthCheckExludeExactMatches() {
        return _paragraphlengthCheckExludeExactMatches;
    }

    public void setParagraphlengthCheckExludeExactMatches(boolean paragraphlengthCheckExludeExactMatches) {
        _paragraphlengthCheckExludeExactMatches = paragraphlengthCheckExludeExactMatches;
    }

    public boolean isCapitalizationCheckAllCapsMisMatch() {
        return _capitalizationCheckAllCapsMisMatch;
    }

    public void setCapitalizationCheckAllCapsMisMatch(boolean capitalizationCheckAllCapsMisMatch) {
        _capitalizationCheckAllCapsMisMatch = capitalizationCheckAllCapsMisMatch;
    }

    public boolean isCapitalizationCheckFirstWordCase() {
        return _capitalizationCheckFirstWordCase;
    }

    public void setCapitalizationCheckFirstWordCase(boolean capitalizationCheckFirstWordCase) {
        _capitalizationCheckFirstWordCase = capitalizationCheckFirstWordCase;
    }

    public boolean isCapitalizationCheckSourceMismatch() {
        return _capitalizationCheckSourceMismatch;
    }

    public void setCapitalizationCheckSourceMismatch(boolean capitalizationCheckSourceMismatch) {
        _capitalizationCheckSourceMismatch = capitalizationCheckSourceMismatch;
    }

    public boolean isCapitalizationCheckTargetMismatch() {
        return _capitalizationCheckTargetMismatch;
    }

    public void setCapitalizationCheckTargetMismatch(boolean capitalizationCheckTargetMismatch) {
        _capitalizationCheckTargetMismatch = capitalizationCheckTargetMismatch;
    }

    public List<String> getForbiddencharsCheckForbiddenChars() {
        return _forbiddencharsCheckForbiddenChars;
    }

    public void setForbiddencharsCheckForbiddenChars(List<String> forbiddencharsCheckForbiddenChars) {
        _forbiddencharsCheckForbiddenChars = forbiddencharsCheckForbiddenChars;
    }

    public boolean isMistranslatedCheckSuppressNoise() {
        return _mistranslatedCheckSuppressNoise;
    }

    public void setMistranslatedCheckSuppressNoise(boolean mistranslatedCheckSuppressNoise) {
        _mistranslatedCheckSuppressNoise = mistranslatedCheckSuppressNoise;
    }

    public boolean isSourcecopiedCheckExludeTokens() {
        return _sourcecopiedCheckExludeTokens;
    }

    public void setSourcecopiedCheckExludeTokens(boolean sourcecopiedCheckExludeTokens) {
        _sourcecopiedCheckExludeTokens = sourcecopiedCheckExludeTokens;
    }

    public String getSourcecopiedCheckTokenRegexp() {
        return _sourcecopiedCheckTokenRegexp;
    }

    public void setSourcecopiedCheckTokenRegexp(String sourcecopiedCheckTokenRegexp) {
        _sourcecopiedCheckTokenRegexp = sourcecopiedCheckTokenRegexp;
    }

    public boolean isTagCheckNonFormatting() {
        return _tagCheckNonFormatting;
    }

    public void setTagCheckNonFormatting(boolean tagCheckNonFormatting) {
        _tagCheckNonFormatting = tagCheckNonFormatting;
    }

    public boolean isTagCheckSourceFormatting() {
        return _tagCheckSourceFormatting;
    }

    public void setTagCheckSourceFormatting(boolean tagCheckSourceFormatting) {
        _tagCheckSourceFormatting = tagCheckSourceFormatting;
    }

    public boolean isTagCheckTargetFormatting() {
        return _tagCheckTargetFormatting;
    }

    public void setTagCheckTargetFormatting(boolean tagCheckTargetFormatting) {
        _tagCheckTargetFormatting = tagCheckTargetFormatting;
    }

    public boolean isTermCheckFuzzy() {
        return _termCheckFuzzy;
    }

    public void setTermCheckFuzzy(boolean termCheckFuzzy) {
        _termCheckFuzzy = termCheckFuzzy;
    }

    public boolean isTermCheckIgnoreCase() {
        return _termCheckIgnoreCase;
    }

    public void setTermCheckIgnoreCase(boolean termCheckIgnoreCase) {
        _termCheckIgnoreCase = termCheckIgnoreCase;
    }

    public boolean isUneditedFuzzyCheckEnableThresholdOption() {
        return _uneditedFuzzyCheckEnableThresholdOption;
    }

    public void setUneditedFuzzyCheckEnableThresholdOption(boolean uneditedFuzzyCheckEnableThresholdOption) {
        _uneditedFuzzyCheckEnableThresholdOption = uneditedFuzzyCheckEnableThresholdOption;
    }

    public int getUneditedFuzzyCheckIgnoreStatesThresholdBelowPercent() {
        return _uneditedFuzzyCheckIgnoreStatesThresholdBelowPercent;
    }

    public void setUneditedFuzzyCheckIgnoreStatesThresholdBelowPercent(int uneditedFuzzyCheckIgnoreStatesThresholdBelowPercent) {
        _uneditedFuzzyCheckIgnoreStatesThresholdBelowPercent = uneditedFuzzyCheckIgnoreStatesThresholdBelowPercent;
    }

    public boolean isUneditedFuzzyCheckIncludeNeedsTranslationState() {
        return _uneditedFuzzyCheckIncludeNeedsTranslationState;
    }

    public void setUneditedFuzzyCheckIncludeNeedsTranslationState(boolean uneditedFuzzyCheckIncludeNeedsTranslationState) {
        _uneditedFuzzyCheckIncludeNeedsTranslationState = uneditedFuzzyCheckIncludeNeedsTranslationState;
    }

    public boolean isUneditedFuzzyCheckIncludeTranslatedState() {
        return _uneditedFuzzyCheckIncludeTranslatedState;
    }

    public void setUneditedFuzzyCheckIncludeTranslatedState(boolean uneditedFuzzyCheckIncludeTranslatedState) {
        _uneditedFuzzyCheckIncludeTranslatedState = uneditedFuzzyCheckIncludeTranslatedState;
    }

    public boolean isUneditedFuzzyCheckIncludeReviewedState() {
        return _uneditedFuzzyCheckIncludeReviewedState;
    }

    public void setUneditedFuzzyCheckIncludeReviewedState(boolean uneditedFuzzyCheckIncludeReviewedState) {
        _uneditedFuzzyCheckIncludeReviewedState = uneditedFuzzyCheckIncludeReviewedState;
    }

    public boolean isUneditedFuzzyCheckIncludeSignedOffState() {
        return _uneditedFuzzyCheckIncludeSignedOffState;
    }

    public void setUneditedFuzzyCheckIncludeSignedOffState(boolean uneditedFuzzyCheckIncludeSignedOffState) {
        _uneditedFuzzyCheckIncludeSignedOffState = uneditedFuzzyCheckIncludeSignedOffState;
    }

    public boolean isUneditedMTCheckIncludeNeedsTranslationState() {
        return _uneditedMTCheckIncludeNeedsTranslationState;
    }

    public void setUneditedMTCheckIncludeNeedsTranslationState(boolean uneditedMTCheckIncludeNeedsTranslationState) {
        _uneditedMTCheckIncludeNeedsTranslationState = uneditedMTCheckIncludeNeedsTranslationState;
    }

    public boolean isUneditedMTCheckIncludeTranslatedState() {
        return _uneditedMTCheckIncludeTranslatedState;
    }

    public void setUneditedMTCheckIncludeTranslatedState(boolean uneditedMTCheckIncludeTranslatedState) {
        _uneditedMTCheckIncludeTranslatedState = uneditedMTCheckIncludeTranslatedState;
    }

    public boolean isUneditedMTCheckIncludeReviewedState() {
        return _uneditedMTCheckIncludeReviewedState;
    }

    public void setUneditedMTCheckIncludeReviewedState(boolean uneditedMTCheckIncludeReviewedState) {
        _uneditedMTCheckIncludeReviewedState = uneditedMTCheckIncludeReviewedState;
    }

    public boolean isUneditedMTCheckIncludeSignedOffState() {
        return _uneditedMTCheckIncludeSignedOffState;
    }

    public void setUneditedMTCheckIncludeSignedOffState(boolean uneditedMTCheckIncludeSignedOffState) {
        _uneditedMTCheckIncludeSignedOffState = uneditedMTCheckIncludeSignedOffState;
    }

    public String getUntranslatableCheckUntranslatableRegexp() {
        return _untranslatableCheckUntranslatableRegexp;
    }

    public void setUntranslatableCheckUntranslatableRegexp(String untranslatableCheckUntranslatableRegexp) {
        _untranslatableCheckUntranslatableRegexp = untranslatableCheckUntranslatableRegexp;
    }

    public List<String> getUntranslatableCheckUntranslatableWords() {
        return _untranslatableCheckUntranslatableWords;
    }

    public void setUntranslatableCheckUntranslatableWords(List<String> untranslatableCheckUntranslatableWords) {
        _untranslatableCheckUntranslatableWords = untranslatableCheckUntranslatableWords;
    }

    public boolean isDoSourceConsistencyCheckCaseSensitive() {
        return _doSourceConsistencyCheckCaseSensitive;
    }

    public void setDoSourceConsistencyCheckCaseSensitive(boolean doSourceConsistencyCheckCaseSensitive) {
        _doSourceConsistencyCheckCaseSensitive = doSourceConsistencyCheckCaseSensitive;
    }

    public boolean isDoSourceConsistencyCheckIgnoreNumbers() {
        return _doSourceConsistencyCheckIgnoreNumbers;
    }

    public void setDoSourceConsistencyCheckIgnoreNumbers(boolean doSourceConsistencyCheckIgnoreNumbers) {
        _doSourceConsistencyCheckIgnoreNumbers = doSourceConsistencyCheckIgnoreNumbers;
    }

    public boolean isDoSourceConsistencyCheckIgnoreTags() {
        return _doSourceConsistencyCheckIgnoreTags;
    }

    public void setDoSourceConsistencyCheckIgnoreTags(boolean doSourceConsistencyCheckIgnoreTags) {
        _doSourceConsistencyCheckIgnoreTags = doSourceConsistencyCheckIgnoreTags;
    }

    public boolean isDoSourceConsistencyCheckIgnoreWhitespace() {
        return _doSourceConsistencyCheckIgnoreWhitespace;
    }

    public void setDoSourceConsistencyCheckIgnoreWhitespace(boolean doSourceConsistencyCheckIgnoreWhitespace) {
        _doSourceConsistencyCheckIgnoreWhitespace = doSourceConsistencyCheckIgnoreWhitespace;
    }

    public boolean isDoSourceConsistencyCheckIgnorePunctuation() {
        return _doSourceConsistencyCheckIgnorePunctuation;
    }

    public void setDoSourceConsistencyCheckIgnorePunctuation(boolean doSourceConsistencyCheckIgnorePunctuation) {
        _doSourceConsistencyCheckIgnorePunctuation = doSourceConsistencyCheckIgnorePunctuation;
    }

    public boolean isDoSourceConsistencyCheckExcludeContextMatches() {
        return _doSourceConsistencyCheckExcludeContextMatches;
    }

    public void setDoSourceConsistencyCheckExcludeContextMatches(boolean doSourceConsistencyCheckExcludeContextMatches) {
        _doSourceConsistencyCheckExcludeContextMatches = doSourceConsistencyCheckExcludeContextMatches;
    }

    public boolean isDoSourceConsistencyCheckExcludeExactMatches() {
        return _doSourceConsistencyCheckExcludeExactMatches;
    }

    public void setDoSourceConsistencyCheckExcludeExactMatches(boolean doSourceConsistencyCheckExcludeExactMatches) {
        _doSourceConsistencyCheckExcludeExactMatches = doSourceConsistencyCheckExcludeExactMatches;
    }

    public boolean isDoTargetConsistencyCheckCaseSensitive() {
        return _doTargetConsistencyCheckCaseSensitive;
    }

    public void setDoTargetConsistencyCheckCaseSensitive(boolean doTargetConsistencyCheckCaseSensitive) {
        _doTargetConsistencyCheckCaseSensitive = doTargetConsistencyCheckCaseSensitive;
    }

    public boolean isDoTargetConsistencyCheckIgnoreNumbers() {
        return _doTargetConsistencyCheckIgnoreNumbers;
    }

    public void setDoTargetConsistencyCheckIgnoreNumbers(boolean doTargetConsistencyCheckIgnoreNumbers) {
        _doTargetConsistencyCheckIgnoreNumbers = doTargetConsistencyCheckIgnoreNumbers;
    }

    public boolean isDoTargetConsistencyCheckIgnoreTags() {
        return _doTargetConsistencyCheckIgnoreTags;
    }

    public void setDoTargetConsistencyCheckIgnoreTags(boolean doTargetConsistencyCheckIgnoreTags) {
        _doTargetConsistencyCheckIgnoreTags = doTargetConsistencyCheckIgnoreTags;
    }

    public boolean isDoTargetConsistencyCheckIgnoreWhitespace() {
        return _doTargetConsistencyCheckIgnoreWhitespace;
    }

    public void setDoTargetConsistencyCheckIgnoreWhitespace(boolean doTargetConsistencyCheckIgnoreWhitespace) {
        _doTargetConsistencyCheckIgnoreWhitespace = doTargetConsistencyCheckIgnoreWhitespace;
    }

    public boolean isDoTargetConsistencyCheckIgnorePunctuation() {
        return _doTargetConsistencyCheckIgnorePunctuation;
    }

    public void setDoTargetConsistencyCheckIgnorePunctuation(boolean doTargetConsistencyCheckIgnorePunctuation) {
        _doTargetConsistencyCheckIgnorePunctuation = doTargetConsistencyCheckIgnorePunctuation;
    }

    public boolean isDoTargetConsistencyCheckExcludeContextMatches() {
        return _doTargetConsistencyCheckExcludeContextMatches;
    }

    public void setDoTargetConsistencyCheckExcludeContextMatches(boolean doTargetConsistencyCheckExcludeContextMatches) {
        _doTargetConsistencyCheckExcludeContextMatches = doTargetConsistencyCheckExcludeContextMatches;
    }

    public boolean isDoTargetConsistencyCheckExcludeExactMatches() {
        return _doTargetConsistencyCheckExcludeExactMatches;
    }

    public void setDoTargetConsistencyCheckExcludeExactMatches(boolean doTargetConsistencyCheckExcludeExactMatches) {
        _doTargetConsistencyCheckExcludeExactMatches = doTargetConsistencyCheckExcludeExactMatches;
    }

    public boolean isDigitmismatchCheckIncludeDash() {
        return _digitmismatchCheckIncludeDash;
    }

    public void setDigitmismatchCheckIncludeDash(boolean digitmismatchCheckIncludeDash) {
        _digitmismatchCheckIncludeDash = digitmismatchCheckIncludeDash;
    }

    public boolean isDigitmismatchCheckIgnoreLeadingZeros() {
        return _digitmismatchCheckIgnoreLeadingZeros;
    }

    public void setDigitmismatchCheckIgnoreLeadingZeros(boolean digitmismatchCheckIgnoreLeadingZeros) {
        _digitmismatchCheckIgnoreLeadingZeros = digitmismatchCheckIgnoreLeadingZeros;
    }

    public boolean isDigitmismatchCheckMathematicalSigns() {
        return _digitmismatchCheckMathematicalSigns;
    }

    public void setDigitmismatchCheckMathematicalSigns(boolean digitmismatchCheckMathematicalSigns) {
        _digitmismatchCheckMathematicalSigns = digitmismatchCheckMathematicalSigns;
    }

    public NumberCheckSeparatorsConfig getDigitmismatchCheckSeparatorsConfig() {
        return _digitmismatchCheckSeparatorsConfig;
    }

    public void setDigitmismatchCheckSeparatorsConfig(NumberCheckSeparatorsConfig digitmismatchCheckSeparatorsConfig) {
        _digitmismatchCheckSeparatorsConfig = digitmismatchCheckSeparatorsConfig;
    }

    public NumberCheckNumberToTextMap getDigitmismatchCheckNumberToTextMap() {
        return _digitmismatchCheckNumberToTextMap;
    }

    public void setDigitmismatchCheckNumberToTextMap(NumberCheckNumberToTextMap digitmismatchCheckNumberToTextMap) {
        _digitmismatchCheckNumberToTextMap = digitmismatchCheckNumberToTextMap;
    }

    public boolean isPunctuationCheckDoublePunctuation() {
        return _punctuationCheckDoublePunctuation;
    }

    public void setPunctuationCheckDoublePunctuation(boolean punctuationCheckDoublePunctuation) {
        _punctuationCheckDoublePunctuation = punctuationCheckDoublePunctuation;
    }

    public Map<String, String> getPunctuationCheckPunctuationMap() {
        return _punctuationCheckPunctuationMap;
    }

    public void setPunctuationCheckPunctuationMap(Map<String, String> punctuationCheckPunctuationMap) {
        _punctuationCheckPunctuationMap = punctuationCheckPunctuationMap;
    }

    public String getRepeatedwordsCheckSubwordsRegexp() {
        return _repeatedwordsCheckSubwordsRegexp;
    }

    public void setRepeatedwordsCheckSubwordsRegexp(String repeatedwordsCheckSubwordsRegexp) {
        _repeatedwordsCheckSubwordsRegexp = repeatedwordsCheckSubwordsRegexp;
    }

    public boolean isRepeatedwordsCheckReportWord() {
        return _repeatedwordsCheckReportWord;
    }

    public void setRepeatedwordsCheckReportWord(boolean repeatedwordsCheckReportWord) {
        _repeatedwordsCheckReportWord = repeatedwordsCheckReportWord;
    }

    public boolean isRepeatedwordsCheckReportPhrase() {
        return _repeatedwordsCheckReportPhrase;
    }

    public void setRepeatedwordsCheckReportPhrase(boolean repeatedwordsCheckReportPhrase) {
        _repeatedwordsCheckReportPhrase = repeatedwordsCheckReportPhrase;
    }

    public int getSegmentlengthCheckMinLength() {
        return _segmentlengthCheckMinLength;
    }

    public void setSegmentlengthCheckMinLength(int segmentlengthCheckMinLength) {
        _segmentlengthCheckMinLength = segmentlengthCheckMinLength;
    }

    public int getSegmentlengthCheckMaxLength() {
        return _segmentlengthCheckMaxLength;
    }

    public void setSegmentlengthCheckMaxLength(int segmentlengthCheckMaxLength) {
        _segmentlengthCheckMaxLength = segmentlengthCheckMaxLength;
    }

    public int getSegmentlengthCheckMinPartialCharExpansion() {
        return _segmentlengthCheckMinPartialCharExpansion;
    }

    public void setSegmentlengthCheckMinPartialCharExpansion(int segmentlengthCheckMinPartialCharExpansion) {
        _segmentlengthCheckMinPartialCharExpansion = segmentlengthCheckMinPartialCharExpansion;
    }

    public int getSegmentlengthCheckMaxPartialCharExpansion() {
        return _segmentlengthCheckMaxPartialCharExpansion;
    }

    public void setSegmentlengthCheckMaxPartialCharExpansion(int segmentlengthCheckMaxPartialCharExpansion) {
        _segmentlengthCheckMaxPartialCharExpansion = segmentlengthCheckMaxPartialCharExpansion;
    }

    public int getSegmentlengthCheckMinPartialWordExpansion() {
        return _segmentlengthCheckMinPartialWordExpansion;
    }

    public void setSegmentlengthCheckMinPartialWordExpansion(int segmentlengthCheckMinPartialWordExpansion) {
        _segmentlengthCheckMinPartialWordExpansion = segmentlengthCheckMinPartialWordExpansion;
    }

    public int getSegmentlengthCheckMaxPartialWordExpansion() {
        return _segmentlengthCheckMaxPartialWordExpansion;
    }

    public void setSegmentlengthCheckMaxPartialWordExpansion(int segmentlengthCheckMaxPartialWordExpansion) {
        _segmentlengthCheckMaxPartialWordExpansion = segmentlengthCheckMaxPartialWordExpansion;
    }

    public boolean isSegmentlengthCheckCharExpansion() {
        return _segmentlengthCheckCharExpansion;
    }

    public void setSegmentlengthCheckCharExpansion(boolean segmentlengthCheckCharExpansion) {
        _segmentlengthCheckCharExpansion = segmentlengthCheckCharExpansion;
    }

    public boolean isSegmentlengthCheckWordExpansion() {
        return _segmentlengthCheckWordExpansion;
    }

    public void setSegmentlengthCheckWordExpansion(boolean segmentlengthCheckWordExpansion) {
        _segmentlengthCheckWordExpansion = segmentlengthCheckWordExpansion;
    }

    public boolean isSegmentlengthCheckMaxLenAttribute() {
        return _segmentlengthCheckMaxLenAttribute;
    }

    public void setSegmentlengthCheckMaxLenAttribute(boolean segmentlengthCheckMaxLenAttribute) {
        _segmentlengthCheckMaxLenAttribute = segmentlengthCheckMaxLenAttribute;
    }

    public boolean isSegmentlengthCheckStrictCharLen() {
        return _segmentlengthCheckStrictCharLen;
    }

    public void setSegmentlengthCheckStrictCharLen(boolean segmentlengthCheckStrictCharLen) {
        _segmentlengthCheckStrictCharLen = segmentlengthCheckStrictCharLen;
    }

    public boolean isSpellingCheckIgnoreExactTermMatches() {
        return _spellingCheckIgnoreExactTermMatches;
    }

    public void setSpellingCheckIgnoreExactTermMatches(boolean spellingCheckIgnoreExactTermMatches) {
        _spellingCheckIgnoreExactTermMatches = spellingCheckIgnoreExactTermMatches;
    }

    public boolean isSpellingCheckIgnoreFuzzyTermMatches() {
        return _spellingCheckIgnoreFuzzyTermMatches;
    }

    public void setSpellingCheckIgnoreFuzzyTermMatches(boolean spellingCheckIgnoreFuzzyTermMatches) {
        _spellingCheckIgnoreFuzzyTermMatches = spellingCheckIgnoreFuzzyTermMatches;
    }

    public boolean isSpellingCheckIgnoreUntranslatableWords() {
        return _spellingCheckIgnoreUntranslatableWords;
    }

    public void setSpellingCheckIgnoreUntranslatableWords(boolean spellingCheckIgnoreUntranslatableWords) {
        _spellingCheckIgnoreUntranslatableWords = spellingCheckIgnoreUntranslatableWords;
    }
}
