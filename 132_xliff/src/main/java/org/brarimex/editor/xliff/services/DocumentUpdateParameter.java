/*
 * Carries the inputs for one segment update in an XLIFF document: the segment holder, the document
 * holder, content inherited from SegmentUpdateParametar, and a set of flags, checker holders and
 * status values for the update code to read. The constructor fixes the two holders and fills a few
 * defaults, and createSimpleParameter builds a target-content update with commit and transcheck
 * requests off. Every other field is written by a plain setter and read back as stored, with no
 * checks and no copies. Wrapper Boolean and Integer fields start as null and primitive flags start
 * as false, so callers set only what applies.
 */
package org.brarimex.editor.xliff.services;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.xliff.services.segment.SegmentEditingTimeAddition;
import org.brarimex.editor.xliff.services.segment.SegmentUpdateParametar;
import org.brarimex.editor.xliff.services.targetstate.MarkTargetStatePhaseType;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTargetReplacement;
import org.brarimex.tm3.transcheck.MistranslationConfig;

public class DocumentUpdateParameter extends SegmentUpdateParametar {

    private BlacklistRepositoryHolder         _blacklistRepositoryHolder;
    /**
     * Like the other Boolean wrapper fields, this can hold null as well as true or false;
     * isCommited returns the wrapper, so unboxing an unset value into a boolean throws
     * NullPointerException.
     */
    private Boolean                           _commited;
    /**
     * Primitive flag, false until set; createSimpleParameter sets it to false explicitly.
     */
    private boolean                           _commitRequest;
    private DocumentSegmentHolder             _documentSegmentHolder;
    private XliffSegmentEditStatus            _editStatus;
    /**
     * Null until set, which keeps "no engine" apart from an id of zero.
     */
    private Integer                           _engineId;
    private GlossaryRepositoryHolder          _glossaryRepositoryHolder;
    /**
     * Stored by reference through the setter, not copied, so later changes by the caller show
     * through; null until set.
     */
    private Map<String, String>               _gradeAndScore;
    /**
     * Kept as the array given, not copied; null until set, so readers must check before iterating.
     */
    private String[]                          _ignoredTranscheckErrors;
    private boolean                           _ignoreTranscheck;
    private Boolean                           _lockedSegment;
    private MarkTargetStatePhaseType          _markTargetStateForPhase;
    @Deprecated
    private MistranslationConfig              _mistranslationConfig;
    private boolean                           _nextSegmentNavigation;
    private Boolean                           _repetition;
    /**
     * The constructor puts an empty ArrayList here, so callers can add to the list from
     * getReplacementTypes without a null check, unless setReplacementTypes has replaced it, null
     * included.
     */
    private List<XliffTargetReplacement>      _replacementTypes;
    private String                            _reviewNote;
    /**
     * Integer wrapper, null until set, so an unset score stays distinct from a score of zero.
     */
    private Integer                           _score;
    private Boolean                           _secondaryTmMatch;
    /**
     * The constructor fills this with a new SegmentEditingTimeAddition, so it is not null unless a
     * caller sets null.
     */
    private SegmentEditingTimeAddition        _segmentEditingTimeAddition;
    private boolean                           _segmentManuallyEdited;
    /**
     * False by default; the constructor and createSimpleParameter both write false here as well.
     */
    private boolean                           _skipParagraphUpdating;
    private boolean                           _skipTargetStateUpdating;
    private SpellcheckRepositoryHolder        _spellcheckRepositoryHolder;
    private TargetStateQualifier              _targetStateQualifier;
    private boolean                           _toggleTargetState;
    private TranscheckProjectConfigurationItem _transcheckItem;
    private boolean                           _transcheckRequest;
    private Boolean                           _unconfirmed;
    private boolean                           _useFreshParagraphForUpdate;
    /**
     * Set only in the constructor through a private setter, so this holder can't be replaced after
     * construction.
     */
    private XliffDocumentHolder               _xliffHolder;

    /**
     * Builds a parameter that writes the given content to the target: after the constructor's
     * defaults it again sets skip-paragraph-updating to false and the scope to TARGET, stores the
     * content through the inherited setContent, and turns the commit and transcheck requests off.
     * All other fields keep the constructor's values, e.g. a null score, a null edit status and an
     * empty replacement list.
     */
    public static DocumentUpdateParameter createSimpleParameter(DocumentSegmentHolder holder, TranslatableContentBuilder.TranslatableContent content, XliffDocumentHolder xliffHolder) {
        DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(holder, xliffHolder);
        updateParameter.setCommitRequest(false);
        updateParameter.setSkipParagraphUpdating(false);
        updateParameter.setContent(content);
        updateParameter.setContentScope(TranslatableContentScope.TARGET);
        updateParameter.setTranscheckRequest(false);

        return updateParameter;
    }

    /**
     * The holder's segment goes to the superclass first, so a null documentSegmentHolder throws
     * NullPointerException before anything is stored; after that both holders are fixed, the
     * content scope is set to TARGET, and the replacement list and editing-time addition get
     * non-null defaults.
     */
    public DocumentUpdateParameter(DocumentSegmentHolder documentSegmentHolder, XliffDocumentHolder xliffHolder) {
        super(documentSegmentHolder.getSegment());
        setDocumentSegmentHolder(documentSegmentHolder);
        setXliffHolder(xliffHolder);
        setSkipParagraphUpdating(false);
        setContentScope(TranslatableContentScope.TARGET);
        setReplacementTypes(new ArrayList<XliffTargetReplacement>());
        setSegmentEditingTimeAddition(new SegmentEditingTimeAddition());
    }

    public BlacklistRepositoryHolder getBlacklistRepositoryHolder() {
        return _blacklistRepositoryHolder;
    }

    public DocumentSegmentHolder getDocumentSegmentHolder() {
        return _documentSegmentHolder;
    }

    public XliffSegmentEditStatus getEditStatus() {
        return _editStatus;
    }

    public Integer getEngineId() {
        return _engineId;
    }

    public GlossaryRepositoryHolder getGlossaryRepositoryHolder() {
        return _glossaryRepositoryHolder;
    }

    public Map<String, String> getGradeAndScore() {
        return _gradeAndScore;
    }

    public String[] getIgnoredTranscheckErrors() {
        return _ignoredTranscheckErrors;
    }

    public Boolean getLockedSegment() {
        return _lockedSegment;
    }

    public MarkTargetStatePhaseType getMarkTargetStateForPhase() {
        return _markTargetStateForPhase;
    }

    public MistranslationConfig getMistranslationConfig() {
        return _mistranslationConfig;
    }

    public Boolean getRepetition() {
        return _repetition;
    }

    public List<XliffTargetReplacement> getReplacementTypes() {
        return _replacementTypes;
    }

    public String getReviewNote() {
        return _reviewNote;
    }

    public Integer getScore() {
        return _score;
    }

    public SegmentEditingTimeAddition getSegmentEditingTimeAddition() {
        return _segmentEditingTimeAddition;
    }

    public SpellcheckRepositoryHolder getSpellcheckRepositoryHolder() {
        return _spellcheckRepositoryHolder;
    }

    public TargetStateQualifier getTargetStateQualifier() {
        return _targetStateQualifier;
    }

    public TranscheckProjectConfigurationItem getTranscheckItem() {
        return _transcheckItem;
    }

    public Boolean getUnconfirmed() {
        return _unconfirmed;
    }

    public XliffDocumentHolder getXliffHolder() {
        return _xliffHolder;
    }

    /**
     * Returns the wrapper unchanged, which is null when setCommited was never called.
     */
    public Boolean isCommited() {
        return _commited;
    }

    public boolean isCommitRequest() {
        return _commitRequest;
    }

    public boolean isIgnoreTranscheck() {
        return _ignoreTranscheck;
    }

    public boolean isNextSegmentNavigation() {
        return _nextSegmentNavigation;
    }

    /**
     * Returns null when setSecondaryTmMatch was never called.
     */
    public Boolean isSecondaryTmMatch() {
        return _secondaryTmMatch;
    }

    public boolean isSegmentManuallyEdited() {
        return _segmentManuallyEdited;
    }

    public boolean isSkipParagraphUpdating() {
        return _skipParagraphUpdating;
    }

    public boolean isSkipTargetStateUpdating() {
        return _skipTargetStateUpdating;
    }

    public boolean isToggleTargetState() {
        return _toggleTargetState;
    }

    public boolean isTranscheckRequest() {
        return _transcheckRequest;
    }

    public boolean isUseFreshParagraphForUpdate() {
        return _useFreshParagraphForUpdate;
    }

    public void setBlacklistRepositoryHolder(BlacklistRepositoryHolder blacklistRepositoryHolder) {
        _blacklistRepositoryHolder = blacklistRepositoryHolder;
    }

    public void setCommited(Boolean commited) {
        _commited = commited;
    }

    public void setCommitRequest(boolean commitRequest) {
        _commitRequest = commitRequest;
    }

    public void setEditStatus(XliffSegmentEditStatus editStatus) {
        _editStatus = editStatus;
    }

    public void setEngineId(Integer engineId) {
        _engineId = engineId;
    }

    public void setGlossaryRepositoryHolder(GlossaryRepositoryHolder glossaryRepositoryHolder) {
        _glossaryRepositoryHolder = glossaryRepositoryHolder;
    }

    public void setGradeAndScore(Map<String, String> gradeAndScore) {
        _gradeAndScore = gradeAndScore;
    }

    public void setIgnoredTranscheckErrors(String[] ignoredTranscheckErrors) {
        _ignoredTranscheckErrors = ignoredTranscheckErrors;
    }

    public void setIgnoreTranscheck(boolean ignoreTranscheck) {
        _ignoreTranscheck = ignoreTranscheck;
    }

    public void setLockedSegment(Boolean lockedSegment) {
        _lockedSegment = lockedSegment;
    }

    public void setMarkTargetStateForPhase(MarkTargetStatePhaseType markTargetStateForPhase) {
        _markTargetStateForPhase = markTargetStateForPhase;
    }

    public void setMistranslationConfig(MistranslationConfig mistranslationConfig) {
        _mistranslationConfig = mistranslationConfig;
    }

    public void setNextSegmentNavigation(boolean nextSegmentNavigation) {
        _nextSegmentNavigation = nextSegmentNavigation;
    }

    public void setRepetition(Boolean repetition) {
        _repetition = repetition;
    }

    /**
     * Replaces the list made by the constructor; passing null removes that non-null default.
     */
    public void setReplacementTypes(List<XliffTargetReplacement> replacementTypes) {
        _replacementTypes = replacementTypes;
    }

    public void setReviewNote(String reviewNote) {
        _reviewNote = reviewNote;
    }

    public void setScore(Integer score) {
        _score = score;
    }

    public void setSecondaryTmMatch(Boolean secondaryTmMatch) {
        _secondaryTmMatch = secondaryTmMatch;
    }

    public void setSegmentEditingTimeAddition(SegmentEditingTimeAddition segmentEditingTimeAddition) {
        _segmentEditingTimeAddition = segmentEditingTimeAddition;
    }

    public void setSegmentManuallyEdited(boolean segmentManuallyEdited) {
        _segmentManuallyEdited = segmentManuallyEdited;
    }

    /**
     * True means the paragraph update is skipped.
     */
    public void setSkipParagraphUpdating(boolean skipParagraphUpdating) {
        _skipParagraphUpdating = skipParagraphUpdating;
    }

    public void setSkipTargetStateUpdating(boolean skipTargetStateUpdating) {
        _skipTargetStateUpdating = skipTargetStateUpdating;
    }

    public void setSpellcheckRepositoryHolder(SpellcheckRepositoryHolder spellcheckRepositoryHolder) {
        _spellcheckRepositoryHolder = spellcheckRepositoryHolder;
    }

    public void setTargetStateQualifier(TargetStateQualifier targetStateQualifier) {
        _targetStateQualifier = targetStateQualifier;
    }

    public void setToggleTargetState(boolean toggleTargetState) {
        _toggleTargetState = toggleTargetState;
    }

    public void setTranscheckItem(TranscheckProjectConfigurationItem transcheckItem) {
        _transcheckItem = transcheckItem;
    }

    public void setTranscheckRequest(boolean transcheckRequest) {
        _transcheckRequest = transcheckRequest;
    }

    public void setUnconfirmed(Boolean unconfirmed) {
        _unconfirmed = unconfirmed;
    }

    public void setUseFreshParagraphForUpdate(boolean useFreshParagraphForUpdate) {
        _useFreshParagraphForUpdate = useFreshParagraphForUpdate;
    }

    /**
     * Private, so this holder, like the XLIFF holder, is set only by the constructor.
     */
    private void setDocumentSegmentHolder(DocumentSegmentHolder documentSegmentHolder) {
        _documentSegmentHolder = documentSegmentHolder;
    }

    private void setXliffHolder(XliffDocumentHolder xliffHolder) {
        _xliffHolder = xliffHolder;
    }
}
