/*
 * Applies a requested edit to one XLIFF segment and carries its effects through the editor in a
 * fixed sequence of steps. updateDocumentSegment first takes snapshots of the segment's statistics
 * and its previous source and target into a SegmentUpdaterResult created for that call. It then
 * runs the content, status, transcheck, TM commit, review, target state, stamping, revision,
 * editing time, diff, statistics, paragraph, history, index and document-modified steps, each
 * reading flags that earlier steps set on that shared result. updateTmSegmentContent runs only the
 * content step, and the other public methods build TranslatableContent from items, reference
 * segments or targets. Collaborating services are bound and unbound through the add/remove methods
 * and read through accessors.
 */
package org.brarimex.editor.xliff.segment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.apache.commons.lang.BooleanUtils;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.branding.services.BrandingService;
import org.brarimex.editor.commons.constants.SegmentConstants;
import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.DevelopmentFeatureSwitch;
import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.UserContext;
import org.brarimex.editor.glossary.services.GlossaryOptionsConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.index.services.PlainIndex;
import org.brarimex.editor.index.services.SegmentContent;
import org.brarimex.editor.mastersettings.constants.CommentsAndRatingsConfig;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.preferences.services.items.CommittedSegmentStateOptionsItem;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.preferences.services.items.ReviewedSegmentStateOptionsConfigurationItem;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.configuration.MlSharedDataConfigurationItem;
import org.brarimex.editor.project.services.statistics.TranslationStatistics;
import org.brarimex.editor.project.services.statistics.TranslationStatisticsService;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;
import org.brarimex.editor.tm.services.CleanupOptions;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmRestrictionsService;
import org.brarimex.editor.tm.services.TmSegmentConfiguration;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceException;
import org.brarimex.editor.tm.services.TmServiceResult;
import org.brarimex.editor.tm.services.project.config.MarkSegmentStateTmOptionsItem;
import org.brarimex.editor.transcheck.services.TranscheckSegmentServiceConfiguration;
import org.brarimex.editor.transcheck.services.TranscheckService;
import org.brarimex.editor.transcheck.services.config.TranscheckRepositoriesHolder;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.xliff.command.CommandManagerExecutor;
import org.brarimex.editor.xliff.command.impl.UCommandSegment;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.filter.IndexContentCreator;
import org.brarimex.editor.xliff.project.config.FileStatusEnum;
import org.brarimex.editor.xliff.project.config.XliffDocumentDescriptor;
import org.brarimex.editor.xliff.project.config.XliffFilesProjectConfigurationItem;
import org.brarimex.editor.xliff.segment.revision.FirstContentUpdateInSessionDetector;
import org.brarimex.editor.xliff.segment.revision.ReviewRevisionCreator;
import org.brarimex.editor.xliff.segment.revision.ReviewRevisionResult;
import org.brarimex.editor.xliff.segment.revision.SourceRevisionCreator;
import org.brarimex.editor.xliff.segment.revision.SourceRevisionResult;
import org.brarimex.editor.xliff.segment.revision.TargetRevisionCreator;
import org.brarimex.editor.xliff.segment.revision.TargetRevisionResult;
import org.brarimex.editor.xliff.services.CommitRestrictionService;
import org.brarimex.editor.xliff.services.CopySourceService;
import org.brarimex.editor.xliff.services.CopySourceServiceType;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TargetStateQualifier;
import org.brarimex.editor.xliff.services.TranslatableContentItem;
import org.brarimex.editor.xliff.services.TranslatableContentItemConverter;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.TranslationStatisticChanges;
import org.brarimex.editor.xliff.services.TranslationStatisticsUpdater;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.operator.Autopropagator;
import org.brarimex.editor.xliff.services.segment.SegmentDifferenceService;
import org.brarimex.editor.xliff.services.segment.SegmentEditingTimeAddition;
import org.brarimex.editor.xliff.services.segment.SegmentUpdateParametar;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.services.segment.TranslatableContentCreationResult;
import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateConfiguration;
import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateResult;
import org.brarimex.editor.xliff.services.targetstate.ChangeTargetStateService;
import org.brarimex.editor.xliff.standalone.XliffSegmentWrapper;
import org.brarimex.editor.xliff.taghandler.TagHandler;
import org.brarimex.editor.xliff.taghandler.TagHandlerConfig;
import org.brarimex.editor.xliff.taghandler.TagHandlerResult;
import org.brarimex.editor.xliff.transcheck.TranscheckSegmentUtils;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContent;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder.TranslatableContentType;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffAltTranslation;
import org.brarimex.foundation3.xliff.model.XliffDocument;
import org.brarimex.foundation3.xliff.model.XliffParagraph;
import org.brarimex.foundation3.xliff.model.XliffReview;
import org.brarimex.foundation3.xliff.model.XliffReviewGrade;
import org.brarimex.foundation3.xliff.model.XliffReviewNote;
import org.brarimex.foundation3.xliff.model.XliffScore;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffSegmentNoteType;
import org.brarimex.foundation3.xliff.model.XliffSource;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetReplacement;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.brarimex.tm3.api.configuration.segmenter.WordCountConfiguration;
import org.brarimex.tm3.api.configuration.tokenization.TokenizationConfiguration;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Keeps nothing about a single update in its fields: everything computed during an update lives in
 * the SegmentUpdaterResult created for that call. Concurrent updates therefore share only the
 * injected services and the three revision creators.
 */
public class SegmentUpdaterImpl implements SegmentUpdaterService {

    private static final Logger LOG = LoggerFactory.getLogger(SegmentUpdaterImpl.class);

    /**
     * Temp attribute names that survive a change of target content; tempAttributesProcessing
     * removes every other temp attribute from the segment. The list is built once when the class
     * loads and wrapped as unmodifiable.
     */
    private static List<String> nonResetableAttributes = getNonResetableTempAttributeNames();

    private static final String NULL_SEGMENT_PARAMETER = "Null segment parameter";

    protected static final String USERNAME_UNKNOWN = "unknown";

    /**
     * Covers the transcheck results, the two first-update-in-session markers, the dirty bit, the
     * diff, terminology and glossary data, painting and paragraph marks, note dates, ordinals, the
     * verifiable and rating markers and the split/merge status. Adding a name here keeps that
     * attribute across target edits; removing one makes it cleared on the next target change.
     */
    private static List<String> getNonResetableTempAttributeNames() {
        List<String> attributesToKeep = new ArrayList<>();
        attributesToKeep.add("transcheckErrors");
        attributesToKeep.add("transcheckErrorExists");
        attributesToKeep.add("ignoredTranscheckErrors");
        attributesToKeep.add(FirstContentUpdateInSessionDetector.FirstContentUpdateInSessionAttribute.FIRST_SOURCE_CONTENT_UPDATE_IN_SESSION
                .getName());
        attributesToKeep.add(FirstContentUpdateInSessionDetector.FirstContentUpdateInSessionAttribute.FIRST_TARGET_CONTENT_UPDATE_IN_SESSION
                .getName());
        attributesToKeep.add("dirtyBit");
        attributesToKeep.add("segmentDiff");
        attributesToKeep.add("terminologyRangeSource");
        attributesToKeep.add("glossarySourceData");
        attributesToKeep.add("paragraphPainting");
        attributesToKeep.add("paragraphMark");
        attributesToKeep.add("noteDates");
        attributesToKeep.add("fileId");
        attributesToKeep.add("segmentDisplayOrdinal");
        attributesToKeep.add("segmentVerifiable");
        attributesToKeep.add("ratingMissing");
        attributesToKeep.add("splitMergeStatus");
        return Collections.unmodifiableList(attributesToKeep);
    }

    private BrandingService _brandingService;

    private ChangeTargetStateService _changeTargetStateService;

    private CommandManagerExecutor _commandManagerExecutor;

    private CommitRestrictionService _commitRestrictionService;

    private CopySourceService _copySourceService;

    private MasterSettingsService _masterSettingsService;

    private ReviewRevisionCreator _reviewRevisionCreator;

    private SegmentDifferenceService _segmentDifferenceService;

    private SourceRevisionCreator _sourceRevisionCreator;

    private TargetRevisionCreator _targetRevisionCreator;

    private TmRestrictionsService _tmRestrictionsService;

    private TmService _tmService;

    private TranscheckService _transcheckService;

    private TranslationStatisticsService _translationStatisticsService;

    private WuiElementHolder _wuiElementHolder;

    /**
     * The three revision creators are created here rather than injected and have no add/remove
     * methods, so each instance keeps its own creators for its whole lifetime.
     */
    public SegmentUpdaterImpl() {
        setSourceRevisionCreator(new SourceRevisionCreator());
        setTargetRevisionCreator(new TargetRevisionCreator());
        setReviewRevisionCreator(new ReviewRevisionCreator());
    }

    @Override
    public TranslatableContent createTranslatableContent(AbstractXliffContent content)
            throws SegmentUpdaterException {
        if (content == null) {
            return null;
        }

        return SegmentUtils.getTranslatableContent(content);
    }

    @Override
    public TranslatableContentCreationResult createTranslatableContent(TranslatableContentItem[] items,
            AbstractXliffContent referenceContent,
            boolean fixTagErrors) throws SegmentUpdaterException {
        // The ALLOW_DUPLICATE_PH_TAGS master setting decides whether repeated placeholder tags are
        // accepted, and it is read again on every call.
        Boolean allowDuplicatePhTags = getMasterSettingsService()
                .getConfiguration(TagHandlerConfig.ALLOW_DUPLICATE_PH_TAGS_PROPERTY);

        TagHandler tagHandler = new TagHandler();
        TagHandlerResult tagHandlerResult = tagHandler.createTranslatableContent(items, referenceContent,
                fixTagErrors,
                allowDuplicatePhTags);

        TranslatableContentCreationResult creationResult = null;

        // Created content means success and carries the fixed-errors flag; otherwise the result
        // carries the two error lists, tags without a closing pair and tags without a reference,
        // so callers can report which tags broke the build.
        if (tagHandlerResult.getCreatedContent() != null) {
            creationResult = new TranslatableContentCreationResult(tagHandlerResult.getCreatedContent(),
                    tagHandlerResult.isFixedTagErrors());
        } else {
            creationResult = new TranslatableContentCreationResult(tagHandlerResult.getNoClosingPair(),
                    tagHandlerResult.getNoRefTag());
        }

        return creationResult;
    }

    @Override
    public TranslatableContent createTranslatableContent(XliffDocumentHolder documentHolder, XliffSegment segment,
            CopySourceServiceType copySourceOption) throws SegmentUpdaterException {
        if (documentHolder == null) {
            throw new SegmentUpdaterException("Null documentHolder parameter");
        }

        if (segment == null) {
            throw new SegmentUpdaterException(NULL_SEGMENT_PARAMETER);
        }

        if (copySourceOption == null) {
            throw new SegmentUpdaterException("Null copyingType parameter");
        }

        // Glossary project settings come from the bilingual project, while glossary options and
        // editor layout come from its multilingual parent project.
        BlProject blProject = documentHolder.getBlProject();

        GlossaryProjectConfigurationItem glossaryItem =
                blProject.getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);

        GlossaryOptionsConfigurationItem optionsItem =
                blProject.getMlProject().getProjectConfigurationItem(GlossaryOptionsConfigurationItem.class);

        EditorLayoutConfigurationItem editorLayoutConfigItem =
                blProject.getMlProject().getProjectConfigurationItem(EditorLayoutConfigurationItem.class);

        return getCopySourceService().getTranslatableContent(glossaryItem, optionsItem, copySourceOption, segment,
                editorLayoutConfigItem);
    }

    @Override
    public TranslatableContentCreationResult createTranslatableContent(XliffSource referenceSource,
            TranslatableContentItem[] referenceTargetContent, XliffSegment segmentToTranslate)
            throws SegmentUpdaterException {
        if (referenceSource == null) {
            throw new SegmentUpdaterException("Null referenceSource parameter");
        }

        if (referenceTargetContent == null) {
            throw new SegmentUpdaterException("Null referenceTargetContent parameter");
        }

        if (segmentToTranslate == null) {
            throw new SegmentUpdaterException("Null segmentToTranslate parameter");
        }

        XliffSource source = segmentToTranslate.getSource();
        TranslatableContentItem[] targetContent = createTargetContent(referenceSource, referenceTargetContent,
                source);

        Boolean allowDuplicatePhTags = getMasterSettingsService()
                .getConfiguration(TagHandlerConfig.ALLOW_DUPLICATE_PH_TAGS_PROPERTY);

        TagHandler tagHandler = new TagHandler();
        TagHandlerResult tagHandlerResult = tagHandler.createTranslatableContent(targetContent, source,
                false,
                allowDuplicatePhTags);

        TranslatableContentCreationResult creationResult = null;

        if (tagHandlerResult.getCreatedContent() != null) {
            creationResult = new TranslatableContentCreationResult(tagHandlerResult.getCreatedContent(),
                    tagHandlerResult.isFixedTagErrors());
        } else {
            creationResult = new TranslatableContentCreationResult(tagHandlerResult.getNoClosingPair(),
                    tagHandlerResult.getNoRefTag());
        }

        return creationResult;
    }

    @Override
    public String extractText(TranslatableContentItem[] items) {
        StringBuilder builder = new StringBuilder();
        for (TranslatableContentItem part : items) {
            if (!part.isTag()) {
                String text = part.getValue();
                if (StringUtils.isEmpty(text)) {
                    LOG.warn("TranslatableContentItem (text) is empty"); // $NON-NLS-1$
                } else {
                    builder.append(text);
                }
            }
        }
        return builder.toString();
    }

    @Override
    public synchronized ChangeTargetStateService getChangeTargetStateService() {
        return _changeTargetStateService;
    }

    @Override
    public synchronized CommandManagerExecutor getCommandManagerExecutor() {
        return _commandManagerExecutor;
    }

    @Override
    public TranslatableContent provideEmptyTargetContent() throws SegmentUpdaterException {
        return SegmentUtils.getTranslatableContent(null);
    }

    @Override
    public TranslatableContent provideTargetContentWithoutTags(XliffDocumentHolder documentHolder, XliffSegment segment)
            throws SegmentUpdaterException {
        if (documentHolder == null) {
            throw new SegmentUpdaterException("Null documentHolder parameter");
        }

        if (segment == null) {
            throw new SegmentUpdaterException(NULL_SEGMENT_PARAMETER);
        }

        XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(TranslatableContentType.SEGMENT);

        XliffTarget target = segment.getTarget();
        if (target != null) {
            AbstractXliffContent.TextHolderIterator it = target.getTextHolderIterator();
            while (it.hasNext()) {
                TextHolder th = it.next();
                if (!(th instanceof TypedPlaceable)) {
                    String text = th.getText();
                    if (text != null) {
                        builder.addText(text);
                    }
                }
            }
        }

        return builder.getTranslatableContent();
    }

    @Override
    public UpdateResult updateDocumentSegment(DocumentUpdateParameter parameter) throws SegmentUpdaterException {
        checkDocumentSegmentParameter(parameter);

        // One result object per call collects the previous segment state and every updated flag;
        // it is the only channel between the steps.
        SegmentUpdaterResult internal = new SegmentUpdaterResult();
        storingCurrentTranslationStatistics(parameter, internal);
        contentUpdateProcessing(parameter, internal);
        statusUpdateProcessing(parameter, internal);
        transcheckProcessing(parameter, internal);
        commitProcessing(parameter, internal);
        reviewProcessing(parameter, internal);
        targetStateProcessing(parameter, internal);
        segmentModificationAttributesProcessing(parameter, internal);
        revisionProcessing(parameter, internal);
        segmentEditingTimeProcessing(parameter, internal);
        segmentDifferenceProcessing(parameter, internal);
        translationStatisticsProcessing(parameter, internal);
        paragraphUpdating(parameter, internal);
        historyUpdating(parameter, internal);
        indexUpdating(parameter, internal);
        documentModificationProcessing(parameter, internal);

        return createResult(parameter, internal);
    }

    public UpdateResult updateTmSegmentContent(SegmentUpdateParametar parameter) {
        // TM-side variant: it checks only the segment, then applies content without status,
        // revisions, statistics, paragraph or index work. Because the parameter is not a
        // DocumentUpdateParameter, a source change skips the autopropagator and a target change
        // sets no dirty bit. The method declares no exception although its checks throw
        // SegmentUpdaterException, so that exception type is unchecked.
        checkSegmentParameter(parameter);

        SegmentUpdaterResult internal = new SegmentUpdaterResult();
        contentUpdateProcessing(parameter, internal);

        return createResult(parameter, internal);
    }

    /**
     * A null suggestion becomes -1; updateScore only calls this with a non-null value, so there it
     * simply unboxes.
     */
    private int calculateScore(Integer suggestedScore) {
        int score;
        if (suggestedScore != null) {
            score = suggestedScore;
        } else {
            score = -1;
        }

        return score;
    }

    /**
     * A segment with an empty target never commits. Otherwise its edit status picks the rule:
     * MODIFIED always qualifies; AUTO_PROPAGATED qualifies unless it is a fuzzy match without both
     * unedited-fuzzy options; LEVERAGED defers to the cleanup options for each match type; any
     * other status fails. Without an edit status, only aligned or client-provided targets can
     * qualify, through their own options. An unconfirmed segment is refused in every case.
     */
    private boolean canCommitSegment(XliffSegment segment, TmOptionsConfigurationItem tmOptions) {
        boolean canCommitSegment = false;

        if (!SegmentUtils.isTargetEmpty(segment)) {
            boolean statusFilter = false;
            boolean alignedSegment = isAppropriateTargetStateQualifier(segment.getTarget(),
                    XliffTargetStateQualifierEnum.ALIGNED);
            boolean clientProvided = isAppropriateTargetStateQualifier(segment.getTarget(),
                    XliffTargetStateQualifierEnum.CLIENT_PROVIDED);
            CleanupOptions cleanupOptions = tmOptions.getCleanupOptions();
            XliffSegmentEditStatus status = segment.getEditStatus();
            if (status != null) {
                switch (status) {
                case MODIFIED:
                    statusFilter = true;
                    break;

                case AUTO_PROPAGATED:
                    statusFilter = true;
                    if (isAppropriateTargetStateQualifier(segment.getTarget(),
                            XliffTargetStateQualifierEnum.FUZZY_MATCH)) {
                        // Example: an auto-propagated fuzzy match with write-unedited-fuzzy on but
                        // write-unedited-autopropagated-fuzzy off is not committed.
                        statusFilter = cleanupOptions.isWriteUneditedFuzzy() &&
                                cleanupOptions.isWriteUneditedAutopropagatedFuzzy();
                    }
                    break;

                case LEVERAGED:
                    statusFilter = canLeveragedSegmentBeCommitted(segment, tmOptions);
                    break;

                default:
                    statusFilter = false;
                }
            } else if (alignedSegment) {
                statusFilter = cleanupOptions.isWriteUneditedAligned();
            } else if (clientProvided) {
                statusFilter = cleanupOptions.isWriteUneditedClientProvided();
            }

            boolean uncofirmed = segment.isUnconfirmed();
            canCommitSegment = statusFilter && !uncofirmed;
        }

        return canCommitSegment;
    }

    /**
     * A NO_MATCH qualifier commits regardless of options. Otherwise each enabled cleanup option
     * admits one qualifier (exact, in-context, fuzzy, MT suggestion, aligned or client-provided),
     * and the segment commits if its target's qualifier matches any enabled one. Example: a
     * GOLDEN_MATCH target matches none of these and never commits here.
     */
    private boolean canLeveragedSegmentBeCommitted(XliffSegment segment, TmOptionsConfigurationItem tmOptions) {
        boolean canCommit;

        boolean noMatch = isAppropriateTargetStateQualifier(segment.getTarget(), XliffTargetStateQualifierEnum.NO_MATCH);
        if (noMatch) {
            canCommit = noMatch;
        } else {
            boolean canCommitExactMatch = false;
            boolean canCommitContextMatch = false;
            boolean canCommitFuzzy = false;
            boolean canCommitMt = false;
            boolean canCommitAligned = false;
            boolean canCommitClientProvided = false;

            CleanupOptions cleanupOptions = tmOptions.getCleanupOptions();

            if (cleanupOptions.isWriteUneditedFuzzy()) {
                canCommitFuzzy = isAppropriateTargetStateQualifier(segment.getTarget(),
                        XliffTargetStateQualifierEnum.FUZZY_MATCH);
            }

            if (cleanupOptions.isWriteUneditedExactMatches()) {
                canCommitExactMatch = canUneditedExactMatchBeCommitted(segment);
            }

            if (cleanupOptions.isWriteUneditedContextMatches()) {
                canCommitContextMatch = canUneditedContextMatchBeCommitted(segment);
            }

            if (cleanupOptions.isWriteUneditedMt()) {
                canCommitMt = isAppropriateTargetStateQualifier(segment.getTarget(),
                        XliffTargetStateQualifierEnum.MT_SUGGESTION);
            }

            if (cleanupOptions.isWriteUneditedAligned()) {
                canCommitAligned = isAppropriateTargetStateQualifier(segment.getTarget(),
                        XliffTargetStateQualifierEnum.ALIGNED);
            }

            if (cleanupOptions.isWriteUneditedClientProvided()) {
                canCommitClientProvided = isAppropriateTargetStateQualifier(segment.getTarget(),
                        XliffTargetStateQualifierEnum.CLIENT_PROVIDED);
            }

            canCommit = canCommitExactMatch || canCommitContextMatch || canCommitFuzzy || canCommitMt ||
                    canCommitAligned || canCommitClientProvided;
        }

        return canCommit;
    }

    private boolean canUneditedContextMatchBeCommitted(XliffSegment segment) {
        return isAppropriateTargetStateQualifier(segment.getTarget(), XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH);
    }

    private boolean canUneditedExactMatchBeCommitted(XliffSegment segment) {
        return isAppropriateTargetStateQualifier(segment.getTarget(), XliffTargetStateQualifierEnum.EXACT_MATCH);
    }

    /**
     * Throws before any work for a null parameter, segment or document holder, so every later step
     * may dereference all three.
     */
    private void checkDocumentSegmentParameter(DocumentUpdateParameter parameter) throws SegmentUpdaterException {
        if (parameter == null) {
            throw new SegmentUpdaterException("Null parameter");
        }

        XliffSegment segment = parameter.getSegment();
        XliffDocumentHolder holder = parameter.getXliffHolder();

        if (segment == null) {
            throw new SegmentUpdaterException(NULL_SEGMENT_PARAMETER);
        }

        if (holder == null) {
            throw new SegmentUpdaterException("Null holder parameter");
        }
    }

    /**
     * Only the segment is required here, since the TM path never touches a document holder.
     */
    private void checkSegmentParameter(SegmentUpdateParametar parameter) throws SegmentUpdaterException {
        if (parameter == null) {
            throw new SegmentUpdaterException("Null parameter");
        }

        XliffSegment segment = parameter.getSegment();

        if (segment == null) {
            throw new SegmentUpdaterException(NULL_SEGMENT_PARAMETER);
        }
    }

    /**
     * Called after a successful commit. It asks the restrictions service to disconnect restricted
     * TMs, measured with the local TM size calculator. A message it reports is stored on the
     * result for the caller; no exception is raised.
     */
    private void checkTmsAfterAddingTu(TmProjectConfigurationItem tmItem, ProcessMonitor monitor,
            SegmentUpdaterResult internal, TmOptionsConfigurationItem tmOptionsItem) {
        ObjectHolder<String> errorMessage = new ObjectHolder();

        getTmRestrictionsService().disconnectRestrictedTms(tmItem, getTmService().getLocalTmSizeCalculator(),
                errorMessage, monitor,
                tmOptionsItem);

        if (errorMessage.isNotNull()) {
            internal.setRestrictionMessage(errorMessage.getObject());
        }

    }

    /**
     * Writes the segment to the project's TMs. A true result marks the segment committed and runs
     * the restriction check; a false one leaves the commit mark as it is. TM errors, the general
     * message and the IDs of disconnected TMs are copied to the result only when errors occurred.
     * TmServiceException is rewrapped as SegmentUpdaterException.
     */
    private void commitDocumentSegment(TmSegmentConfiguration tmSegmentConfiguration,
            TmProjectConfigurationItem tmItem, SegmentUpdaterResult internal,
            TmOptionsConfigurationItem tmOptionsItem, ProcessMonitor monitor) throws SegmentUpdaterException {

        boolean committed = false;
        XliffSegment segment = tmSegmentConfiguration.getSegment();
        try {
            TmServiceResult<Boolean> commitingResult = getTmService().update(tmSegmentConfiguration, tmItem,
                    tmOptionsItem);
            TmServiceResult<Boolean> sourceCommitErrors = commitLastSourceRevision();

            commitingResult.addErrors(sourceCommitErrors);

            // BooleanUtils.toBoolean treats a null result as false, so a missing answer counts as
            // not committed.
            committed = BooleanUtils.toBoolean(commitingResult.getResult());

            if (committed) {
                updateCommitedStatus(segment, true);
                checkTmsAfterAddingTu(tmItem, monitor, internal, tmOptionsItem);
            } else if (LOG.isDebugEnabled()) {
                LOG.debug("Segment or some segment reversion wasn't committed to tm"); // $NON-NLS-1$
            }
            internal.setCommited(committed);

            if (commitingResult.isErrorOccurred()) {
                internal.setTmErrors(commitingResult.getTmErrors());
                internal.setGeneralTranslationErrorMessage(commitingResult.getGeneralErrorMessage());
                internal.setDisconnectedTmIds(commitingResult.getTmIds());
            }
        } catch (TmServiceException e) {
            throw new SegmentUpdaterException(e);
        }
    }

    private TmServiceResult<Boolean> commitLastSourceRevision() {
        // source revisions are not committed separately
        return null;
    }

    /**
     * Runs only on an explicit commit request. Transcheck errors found earlier in this call block
     * the commit unless the caller chose to ignore transcheck. The TM options come from the
     * multilingual project, and the TM list comes from the bilingual project.
     */
    private void commitProcessing(DocumentUpdateParameter parameter, SegmentUpdaterResult internal) {
        if (!parameter.isCommitRequest()) {
            return;
        }

        if (internal.getTranscheckErrors() != null && !internal.getTranscheckErrors().isEmpty()
                && !parameter.isIgnoreTranscheck()) {
            return;
        }

        // A no-op monitor: this path reports no progress.
        ProcessMonitor monitor = new DummyProcessMonitor();

        BlProject blProject = parameter.getXliffHolder().getBlProject();

        TmOptionsConfigurationItem tmOptionsItem = blProject.getMlProject()
                .getProjectConfigurationItem(TmOptionsConfigurationItem.class);

        XliffSegment segment = parameter.getSegment();

        if (canCommitSegment(segment, tmOptionsItem)) {
            XliffDocumentHolder documentHolder = parameter.getXliffHolder();

            TmSegmentConfiguration tmSegmentConfiguration = new TmSegmentConfiguration();
            // The document ordinal is looked up in the holder's segment id map by the segment
            // UUID.
            tmSegmentConfiguration
                    .setDocOrdinal(documentHolder.getSegmentIdMap().get(SegmentUtils.getSegmentUUID(segment)));
            tmSegmentConfiguration.setSegment(segment);
            tmSegmentConfiguration.setDocument(documentHolder.getDocument());

            TmProjectConfigurationItem tmItem = blProject
                    .getProjectConfigurationItem(TmProjectConfigurationItem.class);

            commitDocumentSegment(tmSegmentConfiguration, tmItem, internal, tmOptionsItem, monitor);
        }
    }

    /**
     * A null current phase name counts as the same phase as before, so targetRevisionProcessing
     * then receives true.
     */
    private boolean comparePhases(DocumentUpdateParameter parameter, SegmentState previousSegmentState) {
        String currentPhaseName = getCurrentPhaseName(parameter);
        String previousPhaseName = previousSegmentState.getTargetSpecificAttributes().getPhaseName();

        return currentPhaseName == null || currentPhaseName.equals(previousPhaseName);
    }

    /**
     * Takes snapshots of the previous source and target before anything else, even when no content
     * is supplied, because the later revision steps read them. A locked segment, or content
     * identical to what is stored, is left untouched and no content flag is set.
     */
    private void contentUpdateProcessing(SegmentUpdateParametar parameter, SegmentUpdaterResult updaterResult)
            throws SegmentUpdaterException {
        XliffSegment segment = parameter.getSegment();

        setPreviousSourceToResult(updaterResult, segment);
        setPreviousTargetToResult(updaterResult, segment);

        TranslatableContent content = parameter.getContent();

        if (content == null) {
            return;
        }

        TranslatableContentScope scope = parameter.getContentScope();
        if (scope == null) {
            throw new SegmentUpdaterException("Unable to update content, scope is not defined");
        }

        if (!segment.isLocked()) {
            boolean sameContent = isSameContent(content, segment, scope);

            // an empty content still has to be applied while the segment keeps whitespace around it
            boolean fixWStags =
                    DevelopmentFeatureSwitch.FIX_WS_TAGS && content.isEmpty()
                            && (segment.getBeforeWhitespace() != null || segment.getAfterWhitespace() != null);

            // When the feature switch is on, empty content on a segment with surrounding
            // whitespace is applied even if it is equal to the stored content. For the target
            // scope, updateTargetContent then updates only the whitespace and skips replacing the
            // target itself.
            if (!sameContent || fixWStags) {
                try {
                    if (scope == TranslatableContentScope.TARGET) {
                        updateTargetContent(segment, content, parameter, updaterResult, sameContent);
                    } else {
                        updateSourceContent(segment, content, parameter, updaterResult);
                    }
                } catch (SegmentUpdaterException e) {
                    LOG.error(e.getMessage(), e);
                    throw new SegmentUpdaterException(e.getMessage(), e.isViewable());
                } catch (RuntimeException e) {
                    // hide from the UI all types of exceptions, except
                    // SegmentUpdaterException
                    LOG.error(e.getMessage(), e);
                    throw new SegmentUpdaterException(Messages.getString("SegmentUpdaterImpl.4"), true);
                }
            }
        }
    }

    /**
     * Folds the internal flags into the public UpdateResult. The segment counts as modified when
     * persisting or temporary content changed in this call, or when the caller declared it
     * premodified. A null transcheck list becomes an empty list, so callers can iterate it
     * directly.
     */
    private UpdateResult createResult(SegmentUpdateParametar parameter, SegmentUpdaterResult segmentUpdaterResult) {
        UpdateResult result = new UpdateResult();
        boolean segmentModified = isPersistingContentModified(segmentUpdaterResult)
                || isTempContentModified(segmentUpdaterResult)
                || parameter.isPersistingContentPremodified()
                || parameter.isTempContentPremodified();

        result.setSegmentModified(segmentModified);

        result.setReviewRevisionAdded(segmentUpdaterResult.isReviewRevisionAdded());

        SegmentUpdatedState segmentUpdatedState = segmentUpdaterResult.getSegmentUpdatedState();

        result.setSourceContentModified(segmentUpdatedState.isSourceContentUpdated());
        result.setTargetContentModified(segmentUpdatedState.isTargetContentUpdated());
        result.setReviewUpdated(segmentUpdatedState.isReviewUpdated());
        result.setTranscheckErrors(segmentUpdaterResult.getTranscheckErrors() == null ?
                Collections.emptyList() : segmentUpdaterResult.getTranscheckErrors());
        result.setCommited(segmentUpdaterResult.isCommited());
        result.setTmErrors(segmentUpdaterResult.getTmErrors());
        result.setDiconnectedTmIds(segmentUpdaterResult.getDisconnectedTmIds());

        result.setGeneralTranslationErrorMessage(segmentUpdaterResult.getGeneralTranslationErrorMessage());
        result.setRestrictionMessage(segmentUpdaterResult.getRestrictionMessage());

        result.setChangeTargetStateResult(segmentUpdaterResult.getChangeTargetStateResult());

        return result;
    }

    /**
     * Walks the reference source and the new source in lockstep, mapping each reference tag index
     * to the tag at the same position in the new source. Both sources must share the same sequence
     * of text and tag holders, or the cast to TypedPlaceable fails. Reference target tags are then
     * replaced by their mapped tags and text items are kept. An unmapped tag survives only if it
     * is a formatting tag; any other unmapped tag throws.
     */
    private TranslatableContentItem[] createTargetContent(XliffSource referenceSource,
            TranslatableContentItem[] referenceTargetContent, XliffSource source)
            throws SegmentUpdaterException {
        // The output has exactly one item per reference target item, in the same order.
        TranslatableContentItem[] targetContent = new TranslatableContentItem[referenceTargetContent.length];

        TranslatableContentItemConverter translatableContentItemConverter =
                new TranslatableContentItemConverter();

        AbstractXliffContent.TextHolderIterator thIter = source.getTextHolderIterator();
        Map<String, TypedPlaceable> refTagsForTarget = new HashMap<>();
        for (TextHolder th : referenceSource.getTextHolderIterator()) {
            if (th instanceof TypedPlaceable) {
                TypedPlaceable refTag = (TypedPlaceable) th;
                TypedPlaceable sourceTag = (TypedPlaceable) thIter.next();
                refTagsForTarget.put(refTag.getIndex(), sourceTag);
            } else {
                thIter.next();
            }
        }

        int i = 0;

        for (TranslatableContentItem translatableContentItem : referenceTargetContent) {
            if (translatableContentItem.isTag()) {
                // Example: if tag index 1 sits at the third position of the reference source, the
                // tag at the third position of the new source is converted and used wherever the
                // reference target held tag 1.
                TypedPlaceable tagToCopy = refTagsForTarget.get(translatableContentItem.getTagId());

                if (tagToCopy == null) {
                    if (isFormattingTag(translatableContentItem)) {
                        targetContent[i] = translatableContentItem;
                    } else {
                        throw new SegmentUpdaterException("Invalid tag to copy!");
                    }
                } else {
                    targetContent[i] = translatableContentItemConverter.convert(tagToCopy);
                }
            } else {
                targetContent[i] = translatableContentItem;
            }
            i = i + 1;
        }

        return targetContent;
    }

    /**
     * Marks the document modified only when the paragraph was rewritten and persisting content
     * changed or was premodified. Temporary-only changes, such as transcheck results, the commit
     * mark or the rating-missing marker, never set the flag.
     */
    private void documentModificationProcessing(DocumentUpdateParameter parameter,
            SegmentUpdaterResult internal) {
        boolean persistentContentModified = internal.isParagraphUpdated() &&
                (isPersistingContentModified(internal) || parameter.isPersistingContentPremodified());

        if (persistentContentModified) {
            int documentOrdinal = parameter.getDocumentSegmentHolder().getDocumentOrdinal();
            parameter.getXliffHolder().getDocument().setDocumentModified(documentOrdinal);
        }
    }

    /**
     * Any scope other than TARGET is treated as the source.
     */
    private AbstractXliffContent extractAbstractContent(XliffSegment segment, TranslatableContentScope scope) {
        AbstractXliffContent xliffContent;

        if (scope == TranslatableContentScope.TARGET) {
            xliffContent = segment.getTarget();
        } else {
            xliffContent = segment.getSource();
        }

        return xliffContent;
    }

    private BrandingService getBrandingService() {
        return _brandingService;
    }

    private synchronized CommitRestrictionService getCommitRestrictionService() {
        return _commitRestrictionService;
    }

    private UserContext getContext() {
        return ContextHolder.getContext();
    }

    private synchronized CopySourceService getCopySourceService() {
        return _copySourceService;
    }

    /**
     * Each call reads the clock again, so timestamps stamped by separate steps of one update can
     * differ slightly.
     */
    private Date getCurrentDate() {
        return new Date(getCurrentTimestamp());
    }

    /**
     * The phase is taken from the document at the segment's ordinal, so segments in different
     * subdocuments can report different phases.
     */
    private String getCurrentPhaseName(DocumentUpdateParameter parameter) {
        int documentOrdinal = parameter.getDocumentSegmentHolder().getDocumentOrdinal();
        return parameter.getXliffHolder().getDocument().getCurrentPhase(documentOrdinal).getName();
    }

    private long getCurrentTimestamp() {
        return System.currentTimeMillis();
    }

    /**
     * A container document is narrowed to the subdocument at the segment's ordinal, so statistics
     * are read and written per subdocument; a plain document is used as it is.
     */
    private Bilingment getDocumentForUpdating(DocumentUpdateParameter parameter) {
        Bilingment document = parameter.getXliffHolder().getDocument();
        if (document.containsSubdocuments()) {
            document = document.getSubdocument(parameter.getDocumentSegmentHolder().getDocumentOrdinal());
        }
        return document;
    }

    private ProjectManagerService getProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    private ReviewRevisionCreator getReviewRevisionCreator() {
        return _reviewRevisionCreator;
    }

    private synchronized SegmentDifferenceService getSegmentDifferenceService() {
        return _segmentDifferenceService;
    }

    private SourceRevisionCreator getSourceRevisionCreator() {
        return _sourceRevisionCreator;
    }

    /**
     * A missing target yields null, which isAppropriateTargetStateQualifier treats as matching
     * nothing.
     */
    private XliffTargetStateQualifierEnum getStateQualifier(XliffTarget target) {
        XliffTargetStateQualifierEnum stateQualifier = null;

        if (target != null) {
            stateQualifier = target.getStateQualifier();
        }

        return stateQualifier;
    }

    private TargetRevisionCreator getTargetRevisionCreator() {
        return _targetRevisionCreator;
    }

    private synchronized TmRestrictionsService getTmRestrictionsService() {
        return _tmRestrictionsService;
    }

    private synchronized TmService getTmService() {
        return _tmService;
    }

    private synchronized TranscheckService getTranscheckService() {
        return _transcheckService;
    }

    private synchronized TranslationStatisticsService getTranslationStatisticsService() {
        return _translationStatisticsService;
    }

    private String getUsername() {
        return getContext().getUsername();
    }

    /**
     * Runs only after paragraphUpdating has rewritten the paragraph. Every XLIFF file descriptor
     * of the holder is marked MODIFIED, and a UCommandSegment is recorded with the holder's
     * command manager context.
     */
    private void historyUpdating(DocumentUpdateParameter parameter, SegmentUpdaterResult internal) {
        if (!internal.isParagraphUpdated()) {
            return;
        }

        XliffDocumentHolder holder = parameter.getXliffHolder();
        DocumentSegmentHolder segmentHolder = parameter.getDocumentSegmentHolder();

        XliffFilesProjectConfigurationItem xliffFilesProjectConfigurationItem =
                holder.getBlProject().getProjectConfigurationItem(XliffFilesProjectConfigurationItem.class);

        for (String id : holder.getXliffIds()) {
            XliffDocumentDescriptor documentDescriptor = xliffFilesProjectConfigurationItem
                    .getXliffDescriptorById(id);
            documentDescriptor.setTranslationStatus(FileStatusEnum.MODIFIED);
        }

        UCommandSegment command = new UCommandSegment(holder, segmentHolder);
        getCommandManagerExecutor().executedCommand(command, holder.getCommandManagerContext());
    }

    /**
     * Adds this session's editing time and breaks to the stored values. Inactivity time is added
     * only when the target had no breaks yet and the addition brings at least one. For example,
     * SET 1000 with 0 breaks plus 500 and 2 breaks stores 1500 plus the inactivity limit, with 2
     * breaks; the same addition on a target with 1 break stores 1500 with 3 breaks.
     */
    private void incrementTargetEditingData(XliffTarget target, SegmentEditingTimeAddition segmentEditingTimeAddition) {
        boolean includeInactivityTime = target.getSETBreaks() < 1 &&
                segmentEditingTimeAddition.getKnownEditingBreaksCount() > 0;
        int segmentEditingTime = target.getSET() + segmentEditingTimeAddition.getEditingTime();
        int knownEditingBreaksCount = target.getSETBreaks() + segmentEditingTimeAddition.getKnownEditingBreaksCount();
        updateTargetEditingData(target, includeInactivityTime, segmentEditingTime, knownEditingBreaksCount);
    }

    /**
     * Skips unless the paragraph was rewritten and the ordinal is known; -1 means none. The holder
     * must be an XliffDocumentHolderExtended, because the index, the autopropagator and the
     * history option come from it. A fresh SegmentContent is created and stored at the segment's
     * ordinal.
     */
    private void indexUpdating(DocumentUpdateParameter parameter, SegmentUpdaterResult internal) {
        if (!internal.isParagraphUpdated()) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Segment is not modified, skipping index updating"); // $NON-NLS-1$

            }

            return;
        }

        int ordinal = parameter.getDocumentSegmentHolder().getDocumentOrdinal();
        if (ordinal == -1) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("No segment ordinal specified"); // $NON-NLS-1$
            }

            return;
        }

        XliffDocumentHolderExtended xliffHolder = (XliffDocumentHolderExtended) parameter
                .getXliffHolder();
        PlainIndex index = xliffHolder.getPlainIndex();
        SegmentContent segmentContent =
                IndexContentCreator.getInstance().createContent(parameter.getSegment(),
                        xliffHolder.getAutopropagator(), xliffHolder.getSegmentHistoryOption());
        index.update(ordinal, segmentContent);
    }

    /**
     * The null check makes a target without a qualifier, or no target at all, compare false even
     * when the wanted qualifier is null.
     */
    private boolean isAppropriateTargetStateQualifier(XliffTarget target,
            XliffTargetStateQualifierEnum wantedStateQualifier) {
        XliffTargetStateQualifierEnum stateQualifier = getStateQualifier(target);

        return stateQualifier != null && stateQualifier == wantedStateQualifier;
    }

    /**
     * A formatting tag has an empty value and one of seven fixed ctype names: bold, italic,
     * underlined, x-strike-through, x-double-strike, x-sub or x-sup. Such tags are carried into
     * the new target even when the new source has no matching tag.
     */
    private boolean isFormattingTag(TranslatableContentItem tagContentItem) {
        String ctype = tagContentItem.getCtype();
        String content = tagContentItem.getValue();

        return StringUtils.isEmpty(content) && StringUtils.isNotEmpty(ctype) &&
                ("bold".equals(ctype) || "italic".equals(ctype) || "underlined".equals(ctype) || //$NON-NLS-1$ //$NON-NLS-2$
                        "x-strike-through".equals(ctype) || "x-double-strike".equals(ctype) || //$NON-NLS-1$ //$NON-NLS-2$
                        "x-sub".equals(ctype) || "x-sup".equals(ctype)); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Reads the editor options at index 0 of the document, whatever the segment's ordinal.
     */
    private boolean isMandatoryRating(DocumentUpdateParameter parameter) {
        return parameter.getXliffHolder().getDocument().getEditorOptions(0).isMandatoryGradeAndScore();
    }

    /**
     * Persisting changes here are content, regular status, standalone status, review, engine id or
     * target state. Score, qualifier, secondary match and commit changes enter through
     * isStatusUpdated; a replacement change alone is not counted.
     */
    private boolean isPersistingContentModified(SegmentUpdaterResult updaterResult) {
        SegmentUpdatedState segmentUpdatedState = updaterResult.getSegmentUpdatedState();

        return segmentUpdatedState.isSourceContentUpdated() ||
                segmentUpdatedState.isTargetContentUpdated() ||
                updaterResult.isStatusUpdated() ||
                updaterResult.isStandaloneStatusUpdated() ||
                segmentUpdatedState.isReviewUpdated() ||
                segmentUpdatedState.isEngineIdUpdated() ||
                updaterResult.isTargetStateUpdated();
    }

    /**
     * Compares the serialized XLIFF strings, so equal text with differently shaped tags counts as
     * different. When the segment lacks that side, for example has no target yet, content is the
     * same only if the new content is null too.
     */
    private boolean isSameContent(TranslatableContent content, XliffSegment segment, TranslatableContentScope scope) {
        AbstractXliffContent previousXliffContent = extractAbstractContent(segment, scope);

        String previousStringContent = null;
        if (previousXliffContent != null) {
            previousStringContent = previousXliffContent.getXliffContent();
        }

        String newStringContent = null;
        if (content != null) {
            newStringContent = content.getContent();
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("old: \"%s\", new: \"%s\"", previousStringContent, newStringContent)); // $NON-NLS-1$
        }

        boolean ret = false;

        if (previousXliffContent == null) {
            ret = content == null;
        } else {
            ret = previousStringContent.equals(newStringContent);
        }

        return ret;
    }

    /**
     * Temporary changes are transcheck results, the commit mark and the rating-missing attribute;
     * they trigger a paragraph update but not the document-modified flag.
     */
    private boolean isTempContentModified(SegmentUpdaterResult internal) {
        return internal.isTranscheckUpdated() || internal.isCommited() || internal.isRatingMissingUpdated();
    }

    /**
     * Rewrites the paragraph when anything persisting or temporary changed, or the target state
     * moved, unless the caller asked to skip it. With a fresh paragraph, the segment is placed
     * into the document's current paragraph with the same id. Otherwise its own paragraph is
     * refreshed, updating whitespace first when the feature switch is on. Setting
     * isParagraphUpdated gates history, index and document marking.
     */
    private void paragraphUpdating(DocumentUpdateParameter parameter, SegmentUpdaterResult internal) {
        boolean persistentContentModified = isPersistingContentModified(internal) ||
                parameter.isPersistingContentPremodified();

        boolean tempContentModified = isTempContentModified(internal) ||
                parameter.isTempContentPremodified();

        if (!parameter.isSkipParagraphUpdating() &&
                (persistentContentModified || tempContentModified || internal.isTargetStateUpdated())) {
            XliffSegment segment = parameter.getSegment();

            if (parameter.isUseFreshParagraphForUpdate()) {
                updateSegmentUsingFreshParagraph(segment);
            } else {
                XliffParagraph paragraph = segment.getParagraph();
                if (DevelopmentFeatureSwitch.FIX_WS_TAGS) {
                    paragraph.updateFEWhitespace();
                }
                paragraph.update();
            }

            internal.setParagraphUpdated(true);
        }
    }

    /**
     * Builds a new XliffReview from the current one before any change, used as the earlier state
     * for the review revision; null when no review exists.
     */
    private XliffReview prepareReviewRevision(XliffSegment segment) {
        return segment.getSegmentReview() == null ? null : new XliffReview(segment.getSegmentReview());
    }

    /**
     * Describes what the target state service may do. A segment counts as modified only if it is
     * not committed and its content, review or status changed in this call. Sign-off on moving to
     * the next segment applies only without a commit request and without skipped paragraph
     * updating.
     */
    private ChangeTargetStateConfiguration preprateChangeTargetStateConfiguration(DocumentUpdateParameter parameter,
            SegmentUpdaterResult internal, XliffSegment segment) {
        ChangeTargetStateConfiguration config = new ChangeTargetStateConfiguration();

        config.setSegment(segment);

        boolean segmentCommited = SegmentStatusUtils.isCommited(segment);

        boolean segmentModified = !segmentCommited && (internal.getSegmentUpdatedState().isTargetContentUpdated() ||
                internal.getSegmentUpdatedState().isSourceContentUpdated() ||
                internal.getSegmentUpdatedState().isReviewUpdated() || internal.isStatusUpdated());

        config.setUpdateSegmentAsModified(segmentModified);

        ReviewedSegmentStateOptionsConfigurationItem reviewedSegmentStateOptionsItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(ReviewedSegmentStateOptionsConfigurationItem.class);
        if (reviewedSegmentStateOptionsItem != null) {
            config.setUpdateNonCommitedSegmentsAsSignedOff(
                    reviewedSegmentStateOptionsItem.isMarkAsSignedOffOnNextSegmentWithoutCommit() &&
                            parameter.isNextSegmentNavigation() &&
                            !parameter.isCommitRequest() &&
                            !parameter.isSkipParagraphUpdating());
        }

        CommittedSegmentStateOptionsItem committedSegmentTranslatedStateItem = getProjectManager()
                .getCurrentApplicationConfigurationItemHolder()
                .getProjectConfigurationItem(CommittedSegmentStateOptionsItem.class);

        boolean commitRequest = parameter.isCommitRequest();
        boolean ignoreTranscheck = parameter.isIgnoreTranscheck();
        List<SegmentError> transcheckErrors = internal.getTranscheckErrors();
        List<? extends ErrorMessageHolder> tmErrors = internal.getTmErrors();

        // A clean commit request, with transcheck errors ignored or absent and no TM errors, picks
        // the translated option; empty targets use their own option. For example, an empty
        // committed segment becomes translated only if marking empty segments is enabled.
        // Otherwise, a modified segment whose requested edit status is LEVERAGED or
        // AUTO_PROPAGATED takes its translated options from the multilingual project's TM marking
        // settings.
        if (commitRequest && (ignoreTranscheck || CollectionUtils.isEmpty(transcheckErrors))
                && CollectionUtils.isEmpty(tmErrors)) {
            if (committedSegmentTranslatedStateItem != null) {
                if (SegmentUtils.isTargetEmpty(segment)) {
                    config.setUpdateCommitedSegmentsAsTranslated(
                            committedSegmentTranslatedStateItem.isMarkEmptySegmentsAsTranslated());
                } else {
                    config.setUpdateCommitedSegmentsAsTranslated(
                            committedSegmentTranslatedStateItem.isMarkCommitedSegmentsAsTranslated());
                }
            }

        } else if (segmentModified && parameter.getEditStatus() == XliffSegmentEditStatus.LEVERAGED) {

            XliffDocumentHolder xliffDocumentHolder = parameter.getXliffHolder();
            MlProject mlProject = xliffDocumentHolder.getBlProject().getMlProject();
            MarkSegmentStateTmOptionsItem markSegmentStateTmOptionsItem = mlProject
                    .getProjectConfigurationItem(MarkSegmentStateTmOptionsItem.class);
            if (markSegmentStateTmOptionsItem != null) {
                config.setUpdateContextMatchesAsTranslated(
                        markSegmentStateTmOptionsItem.isMarkContextMatchesAsTranslated());
                config.setUpdateExactMatchesAsTranslated(
                        markSegmentStateTmOptionsItem.isMarkExactMatchesAsTranslated());
            }

        } else if (segmentModified && parameter.getEditStatus() == XliffSegmentEditStatus.AUTO_PROPAGATED) {

            XliffDocumentHolder xliffDocumentHolder = parameter.getXliffHolder();
            MlProject mlProject = xliffDocumentHolder.getBlProject().getMlProject();
            MarkSegmentStateTmOptionsItem markSegmentStateTmOptionsItem = mlProject
                    .getProjectConfigurationItem(MarkSegmentStateTmOptionsItem.class);
            if (markSegmentStateTmOptionsItem != null) {
                config.setUpdateAutopropagatedSegmentsAsTranslated(
                        markSegmentStateTmOptionsItem.isMarkAutopropagatedSegmentsAsTranslated());
            }
        }

        return config;
    }

    /**
     * Applies a requested review note and/or grades. When no review exists yet, one is created
     * only if the note is non-empty or grades are given; an existing review has its note and
     * grades updated separately. Any change restamps author, time, tool and phase, and records the
     * review as it was before the change for the revision step.
     */
    private void reviewProcessing(DocumentUpdateParameter parameter, SegmentUpdaterResult updaterResult) {
        Map<String, String> requestedGradeAndScore = parameter.getGradeAndScore();
        String requestedReviewNote = parameter.getReviewNote();
        XliffSegment segment = parameter.getSegment();

        if (requestedGradeAndScore != null || requestedReviewNote != null) {

            XliffReview commentAndRattingsBeforeUpdate = prepareReviewRevision(segment);

            boolean reviewUpdated = false;

            XliffReview segmentReview = segment.getSegmentReview();

            if (segmentReview == null) {
                // Example: an empty note with an empty map on a segment without a review creates
                // nothing and reports no review change.
                if (StringUtils.isNotEmpty(requestedReviewNote)
                        || requestedGradeAndScore != null && requestedGradeAndScore.size() > 0) {
                    segmentReview = segment.addSegmentReview(
                            getUsername(), getCurrentDate(), requestedGradeAndScore,
                            XliffSegmentNoteType.REVIEW, requestedReviewNote);

                    reviewUpdated = true;
                }

            } else {

                if (requestedReviewNote != null) {
                    boolean noteUpdated = updateReviewNote(segmentReview, requestedReviewNote);
                    // The note result is assigned first and the grade result is OR-ed in, so
                    // either change marks the review updated.
                    reviewUpdated = noteUpdated;
                }

                if (requestedGradeAndScore != null) {
                    boolean gsUpdated = updateGradeAndScore(segmentReview,
                            requestedGradeAndScore);
                    reviewUpdated = reviewUpdated || gsUpdated;
                }
            }

            updaterResult.getSegmentUpdatedState().setReviewUpdated(reviewUpdated);

            if (reviewUpdated) {
                segmentReview.setFrom(getUsername());
                segmentReview.setTimestamp(getCurrentDate());
                segmentReview.setToolName(getBrandingService().getSignatureToolName());
                segmentReview.setToolVersion(getBrandingService().getProductVersion());
                segmentReview.setPhaseName(getCurrentPhaseName(parameter));

                updaterResult.getPreviousSegmentState().setCommentsAndRatings(commentAndRattingsBeforeUpdate);
            }
        }

        // In review mode the rating-missing temp attribute is refreshed on every call, even when
        // no review data was requested.
        if (parameter.getXliffHolder().isReviewMode()) {
            updateRatingMissingAttribute(parameter, segment, updaterResult);
        }
    }

    /**
     * The creator decides from the previous state and the updated flags whether a review revision
     * is due; only the created flag is kept.
     */
    private void reviewRevisionProcessing(SegmentUpdaterResult updaterResult, XliffSegment segment) {
        SegmentState previousSegmentState = updaterResult.getPreviousSegmentState();
        SegmentUpdatedState segmentUpdatedState = updaterResult.getSegmentUpdatedState();

        ReviewRevisionResult result = getReviewRevisionCreator().createRevisionIfConditionsFulfilled(
                previousSegmentState, segmentUpdatedState, segment);

        updaterResult.setReviewRevisionAdded(result.isReviewRevisionCreated());
    }

    /**
     * The three creators receive the snapshot taken in contentUpdateProcessing and
     * reviewProcessing, the file's last save time and whether the phase stayed the same.
     */
    private void revisionProcessing(DocumentUpdateParameter parameter, SegmentUpdaterResult updaterResult) {
        XliffSegment segment = parameter.getSegment();
        long lastSaveFileTimestamp = parameter.getXliffHolder().getDateOfSavingFile();
        boolean samePhases = comparePhases(parameter, updaterResult.getPreviousSegmentState());

        sourceRevisionProcessing(updaterResult, segment, lastSaveFileTimestamp);
        targetRevisionProcessing(updaterResult, segment, lastSaveFileTimestamp, samePhases);
        reviewRevisionProcessing(updaterResult, segment);
    }

    /**
     * Recomputes the segment diff only when it is requested, a service is bound, and content,
     * revisions or target state changed in this call; with no bound service the step is silently
     * skipped.
     */
    private void segmentDifferenceProcessing(DocumentUpdateParameter parameter, SegmentUpdaterResult updaterResult) {
        SegmentDifferenceService segmentDifferenceService = getSegmentDifferenceService();

        if (parameter.isUpdateSegmentDiff() && segmentDifferenceService != null) {

            SegmentUpdatedState segmentUpdatedState = updaterResult.getSegmentUpdatedState();
            if (segmentUpdatedState.isSourceContentUpdated() || segmentUpdatedState.isTargetContentUpdated()
                    || updaterResult.isSourceRevisionAdded() || updaterResult.getTargetRevision() != null
                    || updaterResult.isTargetStateUpdated()) {

                segmentDifferenceService.process(parameter.getSegment(),
                        parameter.getXliffHolder().getSegmentHistoryOption());
            }
        }

    }

    /**
     * With a new target revision, the target's accumulated editing totals move onto that revision
     * and the target is reset to this session's values. Without one, a target content change adds
     * this session's values to the totals. With no addition, or in neither case, the editing data
     * stays untouched.
     */
    private void segmentEditingTimeProcessing(DocumentUpdateParameter parameter, SegmentUpdaterResult updaterResult) {
        XliffTarget target = parameter.getSegment().getTarget();
        SegmentEditingTimeAddition segmentEditingTimeAddition = parameter.getSegmentEditingTimeAddition();

        if (segmentEditingTimeAddition != null) {
            XliffAltTranslation targetRevision = updaterResult.getTargetRevision();
            if (targetRevision != null) {
                setTargetRevisionEditingData(targetRevision, target);
                setTargetEditingData(target, segmentEditingTimeAddition);
            } else if (target != null && updaterResult.getSegmentUpdatedState().isTargetContentUpdated()) {
                incrementTargetEditingData(target, segmentEditingTimeAddition);
            }
        }
    }

    /**
     * Stamps phase, user, time and tool on the side that changed. A source change takes
     * precedence: when source and target both changed, only the source is stamped. Target stamping
     * also follows status or target state changes, and a segment without a target is skipped.
     */
    private void segmentModificationAttributesProcessing(DocumentUpdateParameter parameter,
            SegmentUpdaterResult updaterResult) {
        XliffSegment segment = parameter.getSegment();
        SegmentUpdatedState segmentUpdatedState = updaterResult.getSegmentUpdatedState();

        if (segmentUpdatedState.isSourceContentUpdated()) {
            XliffSource source = segment.getSource();
            source.updatePhaseName(getCurrentPhaseName(parameter));
            source.updateUserName(getUsername());
            source.updateTimestamp(getCurrentDate());
            source.updateToolName(getBrandingService().getSignatureToolName());
            source.updateToolVersion(getBrandingService().getProductVersion());

        } else if (segmentUpdatedState.isTargetContentUpdated() || updaterResult.isStatusUpdated() ||
                updaterResult.isStandaloneStatusUpdated() ||
                segmentUpdatedState.isTargetStateUpdated()) {
            XliffTarget updatedTarget = segment.getTarget();
            if (updatedTarget != null) {
                updatedTarget.updatePhaseName(getCurrentPhaseName(parameter));
                updatedTarget.updateUserName(getUsername());
                updatedTarget.updateTimestamp(getCurrentDate());
                updatedTarget.updateToolName(getBrandingService().getSignatureToolName());
                updatedTarget.updateToolVersion(getBrandingService().getProductVersion());

                // the modified target no longer carries the action and profile info
                updatedTarget.getSegInfo().removeSegInfoAttribute("actionid");
                updatedTarget.getSegInfo().removeSegInfoAttribute("profileid");
                updatedTarget.getSegInfo().removeSegInfoAttribute("profileName");
            }
        }
    }

    private void setBrandingService(BrandingService brandingService) {
        _brandingService = brandingService;
    }

    private synchronized void setChangeTargetStateService(ChangeTargetStateService changeTargetStateService) {
        _changeTargetStateService = changeTargetStateService;
    }

    private synchronized void setCommandManagerExecutor(CommandManagerExecutor commandManager) {
        _commandManagerExecutor = commandManager;
    }

    private synchronized void setCommitRestrictionService(CommitRestrictionService commitRestrictionService) {
        _commitRestrictionService = commitRestrictionService;
    }

    private synchronized void setCopySourceService(CopySourceService copySourceService) {
        _copySourceService = copySourceService;
    }

    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }

    /**
     * Records the source before any change, both content and metadata, for the revision steps; a
     * segment without a source records nothing.
     */
    private void setPreviousSourceToResult(SegmentUpdaterResult updaterResult, XliffSegment segment) {
        SegmentState segmentState = updaterResult.getPreviousSegmentState();
        SegmentContentAttributes sourceSpecificAttributes = segmentState.getSourceSpecificAttributes();

        XliffSource source = segment.getSource();

        if (source != null) {
            segmentState.setSourceContent(SegmentUtils.getTranslatableContent(source));
            sourceSpecificAttributes.setUsername(source.getUserName());
            sourceSpecificAttributes.setDate(source.getTimestamp());
            sourceSpecificAttributes.setPhaseName(source.getPhaseName());
            sourceSpecificAttributes.setToolName(source.getToolName());
            sourceSpecificAttributes.setToolVersion(source.getToolVersion());
            sourceSpecificAttributes.setSplitMergeType(source.getSplitMergeType());
        }

    }

    /**
     * Records the target before any change: content, metadata, score (null when there is no score
     * element), qualifier, engine, state, replacements, and the seg-info action and profile
     * attributes that later stamping removes. Nothing is recorded for a segment without a target.
     */
    private void setPreviousTargetToResult(SegmentUpdaterResult updaterResult, XliffSegment segment) {
        SegmentState segmentState = updaterResult.getPreviousSegmentState();
        SegmentContentAttributes targetSpecificAttributes = segmentState.getTargetSpecificAttributes();

        XliffTarget target = segment.getTarget();

        if (target != null) {
            segmentState.setTargetContent(SegmentUtils.getTranslatableContent(target));
            targetSpecificAttributes.setUsername(target.getUserName());
            targetSpecificAttributes.setDate(target.getTimestamp());
            targetSpecificAttributes.setPhaseName(target.getPhaseName());
            targetSpecificAttributes.setToolName(target.getToolName());
            targetSpecificAttributes.setToolVersion(target.getToolVersion());
            targetSpecificAttributes.setSplitMergeType(target.getSplitMergeType());

            XliffScore xliffScore = target.getScore();
            Integer score = xliffScore == null ? null : Integer.valueOf(xliffScore.getValue());
            targetSpecificAttributes.setScore(score);

            targetSpecificAttributes.setSecondaryTmMatch(target.isSecondaryTmMatch());
            targetSpecificAttributes.setStateQualifier(target.getStateQualifier());
            targetSpecificAttributes.setEngine(target.getEngine());
            targetSpecificAttributes.setTargetState(target.getState());

            targetSpecificAttributes.setReplacementTypes(target.getReplacementTypes());

            targetSpecificAttributes
                    .setActionId(target.getSegInfo().getSegInfoAttribute("actionid"));
            targetSpecificAttributes
                    .setProfileId(target.getSegInfo().getSegInfoAttribute("profileid"));
            targetSpecificAttributes.setProfileName(
                    target.getSegInfo().getSegInfoAttribute("profileName"));

        }

    }

    private void setReviewRevisionCreator(ReviewRevisionCreator reviewRevisionCreator) {
        _reviewRevisionCreator = reviewRevisionCreator;
    }

    /**
     * Stores the segment's edit status, lock and unconfirmed flags before statusUpdateProcessing
     * changes them.
     */
    private SegmentAttributes setSegmentAttributes(SegmentUpdaterResult updaterResult, XliffSegment segment) {
        SegmentAttributes segmentAttributeData = updaterResult.getPreviousSegmentState().getSegmentAttributes();
        segmentAttributeData.setEditStatus(segment.getEditStatus());
        segmentAttributeData.setLocked(segment.isLocked());
        segmentAttributeData.setUnconfirmed(segment.isUnconfirmed());
        return segmentAttributeData;
    }

    private synchronized void setSegmentDifferenceService(SegmentDifferenceService segmentDifferenceService) {
        _segmentDifferenceService = segmentDifferenceService;
    }

    private void setSourceRevisionCreator(SourceRevisionCreator sourceRevisionCreator) {
        _sourceRevisionCreator = sourceRevisionCreator;
    }

    /**
     * Replaces rather than adds: the target gets only this session's time and breaks, with
     * inactivity time added when the session had at least one break.
     */
    private void setTargetEditingData(XliffTarget target, SegmentEditingTimeAddition segmentEditingTimeAddition) {
        boolean includeInactivityTime = segmentEditingTimeAddition.getKnownEditingBreaksCount() > 0;
        int segmentEditingTime = segmentEditingTimeAddition.getEditingTime();
        int knownEditingBreaksCount = segmentEditingTimeAddition.getKnownEditingBreaksCount();
        updateTargetEditingData(target, includeInactivityTime, segmentEditingTime, knownEditingBreaksCount);
    }

    private void setTargetRevisionCreator(TargetRevisionCreator targetRevisionCreator) {
        _targetRevisionCreator = targetRevisionCreator;
    }

    /**
     * Carries the target's accumulated time and breaks over to the new revision before the
     * target's values are reset.
     */
    private void setTargetRevisionEditingData(XliffAltTranslation targetRevision, XliffTarget target) {
        targetRevision.updateSET(target.getSET());
        targetRevision.updateSETBreaks(target.getSETBreaks());
    }

    private synchronized void setTmRestrictionsService(TmRestrictionsService tmRestrictionsService) {
        _tmRestrictionsService = tmRestrictionsService;
    }

    private synchronized void setTmService(TmService tmService) {
        _tmService = tmService;
    }

    private synchronized void setTranscheckService(TranscheckService transcheckService) {
        _transcheckService = transcheckService;
    }

    private synchronized void setTranslationStatisticsService(
            TranslationStatisticsService translationStatisticsService) {
        _translationStatisticsService = translationStatisticsService;
    }

    private synchronized void setWuiElementHolder(WuiElementHolder wuiElementHolder) {
        _wuiElementHolder = wuiElementHolder;
    }

    /**
     * Only whether a source revision was created is kept; segmentDifferenceProcessing reads it.
     */
    private void sourceRevisionProcessing(SegmentUpdaterResult updaterResult, XliffSegment segment,
            long lastSaveFileTimestamp) {
        SegmentState previousSegmentState = updaterResult.getPreviousSegmentState();
        SegmentUpdatedState segmentUpdatedState = updaterResult.getSegmentUpdatedState();

        SourceRevisionResult sourceRevisionResult = getSourceRevisionCreator().createRevisionIfConditionsFulfilled(
                previousSegmentState, segmentUpdatedState, segment,
                lastSaveFileTimestamp,
                getUsername());

        updaterResult.setSourceRevisionAdded(sourceRevisionResult.isSourceRevisionCreated());
    }

    /**
     * Locked segments keep their edit status, qualifier, score and engine id. Secondary TM match,
     * unconfirmed, repetition, lock and commit mark are still applied. Because the lock is checked
     * first, a request that unlocks a segment applies none of the blocked changes in the same
     * call.
     */
    private void statusUpdateProcessing(DocumentUpdateParameter parameter, SegmentUpdaterResult updaterResult)
            throws SegmentUpdaterException {
        XliffSegment segment = parameter.getSegment();
        SegmentUpdatedState segmentUpdatedState = updaterResult.getSegmentUpdatedState();

        setSegmentAttributes(updaterResult, segment);

        XliffSegmentEditStatus requestedEditStatus = parameter.getEditStatus();
        TargetStateQualifier stateQualifier = parameter.getTargetStateQualifier();
        Integer suggestedScore = parameter.getScore();
        Boolean unconfirmed = parameter.getUnconfirmed();
        Boolean lockedSegment = parameter.getLockedSegment();
        Boolean repetition = parameter.getRepetition();
        Boolean secondaryTmMatch = parameter.isSecondaryTmMatch();
        Integer engineId = parameter.getEngineId();
        List<XliffTargetReplacement> replacementTypes = parameter.getReplacementTypes();

        boolean editStatusUpdated = false;
        boolean stateQualifierUpdated = false;
        boolean scoreUpdated = false;
        boolean engineIdUpdated = false;
        boolean secondaryTmMatchUpdated = false;

        if (!segment.isLocked()) {
            editStatusUpdated = updateEditStatus(segment, segment.getEditStatus(), requestedEditStatus);
            segmentUpdatedState.setEditStatusUpdated(editStatusUpdated);

            stateQualifierUpdated = updateStateQualifier(segment, stateQualifier);
            segmentUpdatedState.setStateQualifierUpdated(stateQualifierUpdated);

            scoreUpdated = updateScore(segment, suggestedScore);
            segmentUpdatedState.setScoreUpdated(scoreUpdated);

            engineIdUpdated = updateEngineId(segment, engineId);
            segmentUpdatedState.setEngineIdUpdated(engineIdUpdated);
        }

        secondaryTmMatchUpdated =
                updateSecondaryTmMatch(segment, secondaryTmMatch);
        segmentUpdatedState.setSecondaryTmMatchUpdated(secondaryTmMatchUpdated);

        boolean unconfirmedUpdated = false;
        // A null request leaves the flag alone; the updated state is set only when the value
        // flips.
        if (unconfirmed != null && !unconfirmed.equals(segment.isUnconfirmed())) {
            segment.setUnconfirmed(unconfirmed);
            unconfirmedUpdated = true;

            segmentUpdatedState.setUnconfirmedUpdated(unconfirmedUpdated);
        }

        boolean repetitionUpdated = false;
        if (repetition != null && !repetition.equals(segment.isRepetition())) {
            segment.updateRepetition(repetition);
            repetitionUpdated = true;
        }

        boolean lockedSegmentUpdated = false;
        if (lockedSegment != null && !lockedSegment.equals(segment.isLocked())) {
            segment.updateLocked(lockedSegment);
            lockedSegmentUpdated = true;

            segmentUpdatedState.setLockedSegmentUpdated(lockedSegmentUpdated);
        }

        boolean commitedStatusUpdated = false;
        // An explicit commit value wins. Otherwise, any content, score, edit status, qualifier or
        // secondary-match change clears the commit mark. For example, editing a committed target's
        // text clears its mark, and that counts as a status change.
        if (parameter.isCommited() != null) {
            commitedStatusUpdated = updateCommitedStatus(segment, parameter.isCommited());
        } else if (segmentUpdatedState.isSourceContentUpdated() || segmentUpdatedState.isTargetContentUpdated() ||
                scoreUpdated || editStatusUpdated || stateQualifierUpdated || secondaryTmMatchUpdated) {
            commitedStatusUpdated = updateCommitedStatus(segment, false);
        }

        boolean replacementUpdated = updateReplacement(segment, replacementTypes);
        segmentUpdatedState.setReplacementUpdated(replacementUpdated);

        // Unconfirmed, repetition and lock are standalone statuses; they feed
        // isPersistingContentModified separately from regular status changes.
        boolean standaloneStatusesUpdated = unconfirmedUpdated || repetitionUpdated || lockedSegmentUpdated;
        boolean statusUpdated = scoreUpdated || secondaryTmMatchUpdated ||
                editStatusUpdated || stateQualifierUpdated || commitedStatusUpdated;

        updaterResult.setStatusUpdated(statusUpdated);
        updaterResult.setStandaloneStatusUpdated(standaloneStatusesUpdated);

        virtualStatusUpdateProcessing(parameter, updaterResult);
    }

    /**
     * Captures the translated, reviewed and signed-off flags and freshly computed segment
     * statistics before anything changes, using the project's word count, tokenization and
     * countable-token settings. translationStatisticsProcessing compares against this snapshot.
     */
    private void storingCurrentTranslationStatistics(DocumentUpdateParameter parameter,
            SegmentUpdaterResult internal) {
        XliffSegment segment = parameter.getSegment();
        boolean segmentTranslated = getTranslationStatisticsService().isSegmentTranslated(
                segment);
        boolean segmentReviewed = getTranslationStatisticsService().isSegmentReviewed(segment);
        boolean segmentSignedOff = getTranslationStatisticsService().isSegmentSignedOff(segment);

        TmOptionsConfigurationItem tmOptionsConfigurationItem = parameter.getXliffHolder().getBlProject()
                .getMlProject().getProjectConfigurationItem(TmOptionsConfigurationItem.class);

        WordCountConfiguration wordCountConfiguration = tmOptionsConfigurationItem.getWordCountConfiguration();
        TokenizationConfiguration tokenizationConfiguration = tmOptionsConfigurationItem
                .getLeverageOptions().getTokenizationConfiguration();
        List<String> countableTokens = tmOptionsConfigurationItem
                .getLeverageOptions().getCountableTokens();

        TranslationStatistics segmentStatistics = getTranslationStatisticsService()
                .recalculateSegmentTranslationStatistics(segment, wordCountConfiguration, tokenizationConfiguration,
                        countableTokens);

        TranslationStatisticChanges translationStatisticsState = new TranslationStatisticChanges(
                segmentStatistics, parameter.getContentScope(), segmentTranslated, segmentReviewed,
                segmentSignedOff);
        internal.setSegTranslatedBeforeUpdate(translationStatisticsState);
    }

    /**
     * The created revision, or null, is kept because the editing time and diff steps test it.
     */
    private void targetRevisionProcessing(SegmentUpdaterResult updaterResult, XliffSegment segment,
            long lastSaveFileTimestamp, boolean samePhases) {
        SegmentState previousSegmentState = updaterResult.getPreviousSegmentState();
        SegmentUpdatedState segmentUpdatedState = updaterResult.getSegmentUpdatedState();

        TargetRevisionResult targetRevisionResult = getTargetRevisionCreator().createRevisionIfConditionsFulfilled(
                previousSegmentState, segmentUpdatedState, segment,
                lastSaveFileTimestamp,
                getUsername(), samePhases);

        updaterResult.setTargetRevision(targetRevisionResult.getTargetRevision());
    }

    /**
     * Skipped for locked segments or on request. Toggling takes precedence over marking for a
     * phase, which takes precedence over the configuration-driven update. A result counts as a
     * change only when it was not forbidden and carries a state.
     */
    private void targetStateProcessing(DocumentUpdateParameter parameter, SegmentUpdaterResult internal) {

        XliffSegment segment = parameter.getSegment();

        if (!parameter.isSkipTargetStateUpdating() && !segment.isLocked()) {
            ChangeTargetStateResult changeTargetStateResult = null;
            if (parameter.isToggleTargetState()) {
                changeTargetStateResult = getChangeTargetStateService().toggleTargetState(segment);
            } else if (parameter.getMarkTargetStateForPhase() != null) {
                changeTargetStateResult = getChangeTargetStateService().markTargetState(segment,
                        parameter.getMarkTargetStateForPhase());
            } else {
                ChangeTargetStateConfiguration config = preprateChangeTargetStateConfiguration(parameter, internal,
                        segment);
                changeTargetStateResult = getChangeTargetStateService().updateTargetState(config);
            }

            internal.setChangeTargetStateResult(changeTargetStateResult);

            if (!changeTargetStateResult.isChangeForbidden() && changeTargetStateResult.getState() != null) {
                internal.setTargetStateUpdated(true);
                internal.getSegmentUpdatedState().setTargetStateUpdated(true);
            }
        }
    }

    /**
     * Removes every temp attribute not on the keep list; for example, a segment holding dirtyBit
     * and another key keeps dirtyBit and loses the other.
     */
    private void tempAttributesProcessing(XliffSegment segment, Map<String, String> tempAttributes) {
        for (String tempAttribute : tempAttributes.keySet()) {
            if (!nonResetableAttributes.contains(tempAttribute)) {
                segment.removeTempAttribte(tempAttribute);
            }
        }
    }

    /**
     * Applies the errors the caller chose to ignore first, marking transcheck as updated. Then it
     * optionally re-runs the check with the repositories supplied in the parameter and the
     * MT-score setting of the opened multilingual project.
     */
    private void transcheckProcessing(DocumentUpdateParameter parameter, SegmentUpdaterResult internal) {
        String[] ignoredTranscheckErrrors = parameter.getIgnoredTranscheckErrors();
        XliffSegment segment = parameter.getSegment();

        if (ignoredTranscheckErrrors != null) {
            TranscheckSegmentUtils.ignoreTranscheckErrors(segment, ignoredTranscheckErrrors);
            internal.setTranscheckUpdated(true);
        }

        if (parameter.isTranscheckRequest()) {

            GlossaryRepositoryHolder glossaryRepositoryHolder = parameter.getGlossaryRepositoryHolder();
            BlacklistRepositoryHolder blacklistRepositoryHolder = parameter.getBlacklistRepositoryHolder();
            SpellcheckRepositoryHolder spellcheckRepositoryHolder = parameter
                    .getSpellcheckRepositoryHolder();

            MlProject mlProject = getProjectManager().getOpenedMlProject();
            MlSharedDataConfigurationItem sharedItem = mlProject
                    .getProjectConfigurationItem(MlSharedDataConfigurationItem.class);

            TranscheckProjectConfigurationItem transcheckItem = parameter.getTranscheckItem();

            TranscheckRepositoriesHolder repositoriesHolder = new TranscheckRepositoriesHolder();
            repositoriesHolder.setBlacklistRepositoryHolder(blacklistRepositoryHolder);
            repositoriesHolder.setGlossaryRepositoryHolder(glossaryRepositoryHolder);
            repositoriesHolder.setSpellcheckRepositoryHolder(spellcheckRepositoryHolder);
            transcheckSegment(segment, transcheckItem, repositoriesHolder, internal, sharedItem);
        }
    }

    /**
     * Runs the check and rewrites the segment's error data: errors found are stored and only the
     * non-ignored ones are returned, while an empty result clears earlier errors. The non-ignored
     * list, null when nothing was found, is what blocks commitProcessing. Any failure of the
     * service is logged and rethrown as SegmentUpdaterException.
     */
    private void transcheckSegment(XliffSegment segment, TranscheckProjectConfigurationItem transcheckItem,
            TranscheckRepositoriesHolder repositoryHolder, SegmentUpdaterResult internal,
            MlSharedDataConfigurationItem sharedItem) {
        List<SegmentError> notIgnoredTranscheckErrors = null;

        boolean hadTranscheckErrors = TranscheckSegmentUtils.containErrors(segment);
        boolean transcheckErrorsModified = false;

        TranscheckSegmentServiceConfiguration config = new TranscheckSegmentServiceConfiguration();
        config.setSegment(segment);
        config.setTranscheckItem(transcheckItem);
        config.setRepositoriesHolder(repositoryHolder);
        config.setHideMtScore(sharedItem.isHideMtScore());

        List<SegmentError> transcheckErrors;
        try {
            transcheckErrors = getTranscheckService().checkSegment(config);
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
            throw new SegmentUpdaterException(e);
        }

        boolean errorsFound = CollectionUtils.isNotEmpty(transcheckErrors);

        if (errorsFound) {
            notIgnoredTranscheckErrors = TranscheckSegmentUtils.addErrorsToSegment(segment, transcheckErrors);
            transcheckErrorsModified = true;
        } else if (hadTranscheckErrors) {
            TranscheckSegmentUtils.removeErrorsFromSegment(segment);
            transcheckErrorsModified = true;
        }

        internal.setTranscheckErrors(notIgnoredTranscheckErrors);
        // OR-ed with the earlier flag, so errors ignored by the caller still count as an update.
        internal.setTranscheckUpdated(internal.isTranscheckUpdated() || transcheckErrorsModified);
    }

    /**
     * Adjusts document and filtered statistics step by step instead of recounting them. Work
     * happens only when the segment's translated, reviewed or signed-off status changed, or the
     * source was edited. Word counts change only when the snapshot counters were valid; segment
     * counts are always written.
     */
    private void translationStatisticsProcessing(DocumentUpdateParameter parameter, SegmentUpdaterResult internal) {
        XliffSegment segment = parameter.getSegment();
        boolean segmentTranslated = getTranslationStatisticsService().isSegmentTranslated(
                segment);
        boolean segmentReviewed = getTranslationStatisticsService().isSegmentReviewed(segment);
        boolean segmentSignedOff = getTranslationStatisticsService().isSegmentSignedOff(segment);

        TranslationStatisticChanges statsBeforeUpdate = internal.getSegTranslatedBeforeUpdate();
        TranslationStatistics originalSegStatistics = statsBeforeUpdate.getStatistics();
        boolean validWordCounters = originalSegStatistics.isValid();

        boolean segmentTranslationStatusChanged = segmentTranslated != statsBeforeUpdate
                .isSegmentTranslated();
        boolean segmentReviewedStatusChanged = segmentReviewed != statsBeforeUpdate
                .isSegmentReviewed();
        boolean segmentSignedOffStatusChanged = segmentSignedOff != statsBeforeUpdate
                .isSegmentSignedOff();

        boolean segmentStatusChanged = segmentTranslationStatusChanged || segmentReviewedStatusChanged
                || segmentSignedOffStatusChanged;

        if (segmentStatusChanged || parameter.getContentScope() == TranslatableContentScope.SOURCE) {

            TranslationStatisticsUpdater statisticsUpdater = parameter.getXliffHolder()
                    .getTranslationStatisticsUpdater();
            Bilingment document = getDocumentForUpdating(parameter);

            TranslationStatistics documentStatistics = statisticsUpdater.getDocumentStatistics(document);

            int totalWords = documentStatistics.getTotalWordsCount();
            int translatedWords = documentStatistics.getTranslatedWordsCount();
            int reviewedWords = documentStatistics.getReviewedWordsCount();
            int signedOffWords = documentStatistics.getSignedOffWordsCount();
            int translatedSegments = documentStatistics.getTranslatedSegmentsCount();

            TranslationStatistics filteredDocumentStatistics = statisticsUpdater
                    .getFilteredTranslationStatistics();

            // Without filtered statistics, the filtered counters start at 0 and are never written
            // back.
            int filteredTotalWords = filteredDocumentStatistics != null ? filteredDocumentStatistics
                    .getTotalWordsCount() : 0;
            int filteredTranslatedWords = filteredDocumentStatistics != null ? filteredDocumentStatistics
                    .getTranslatedWordsCount() : 0;
            int filteredReviewedWords = filteredDocumentStatistics != null ? filteredDocumentStatistics
                    .getReviewedWordsCount() : 0;
            int filteredSignedOffWords = filteredDocumentStatistics != null ? filteredDocumentStatistics
                    .getSignedOffWordsCount() : 0;
            int filteredTranslatedSegments = filteredDocumentStatistics != null ? filteredDocumentStatistics
                    .getTranslatedSegmentsCount() : 0;

            // Source edits change the segment's word total, so the segment is recounted and the
            // differences from the snapshot are applied. Example: 10 words before and 12 after
            // give a difference of 2, added to the document and filtered totals; translated,
            // reviewed and signed-off words move by their own differences.
            if (parameter.getContentScope() == TranslatableContentScope.SOURCE) {
                TmOptionsConfigurationItem tmOptionsConfigurationItem = parameter.getXliffHolder().getBlProject()
                        .getMlProject().getProjectConfigurationItem(TmOptionsConfigurationItem.class);

                WordCountConfiguration wordCountConfiguration = tmOptionsConfigurationItem
                        .getWordCountConfiguration();
                TokenizationConfiguration tokenizationConfiguration = tmOptionsConfigurationItem
                        .getLeverageOptions().getTokenizationConfiguration();
                List<String> countableTokens = tmOptionsConfigurationItem
                        .getLeverageOptions().getCountableTokens();

                TranslationStatistics segStatistics = getTranslationStatisticsService()
                        .recalculateSegmentTranslationStatistics(segment, wordCountConfiguration,
                                tokenizationConfiguration, countableTokens);

                int totalWordCountDiff =
                        segStatistics.getTotalWordsCount() - originalSegStatistics.getTotalWordsCount();
                int translatedWordCountDiff =
                        segStatistics.getTranslatedWordsCount()
                                - originalSegStatistics.getTranslatedWordsCount();
                int reviewedWordCountDiff =
                        segStatistics.getReviewedWordsCount()
                                - originalSegStatistics.getReviewedWordsCount();
                int signedOffWordCountDiff =
                        segStatistics.getSignedOffWordsCount()
                                - originalSegStatistics.getSignedOffWordsCount();

                if (totalWordCountDiff != 0 || segmentStatusChanged) {
                    if (validWordCounters) {
                        totalWords += totalWordCountDiff;
                        filteredTotalWords += totalWordCountDiff;

                        translatedWords += translatedWordCountDiff;
                        reviewedWords += reviewedWordCountDiff;
                        signedOffWords += signedOffWordCountDiff;

                        filteredTranslatedWords += translatedWordCountDiff;
                        filteredReviewedWords += reviewedWordCountDiff;
                        filteredSignedOffWords += signedOffWordCountDiff;
                    }

                    // Only a change to translated alters the segment count in this branch.
                    if (segmentTranslationStatusChanged && segmentTranslated) {
                        translatedSegments++;
                        filteredTranslatedSegments++;
                    }

                    // The recounted total is stored on the segment, where target-scope updates
                    // read it.
                    segment.setWordCount(segStatistics.getTotalWordsCount());
                }
            } else {
                // Target-side changes move the segment's stored word count between counters.
                // Subtraction stops at zero: with a word count of 12, 100 translated words become
                // 88, but 12 or fewer become 0.
                int wordCount = segment.getWordCount();

                if (validWordCounters) {
                    if (segmentTranslationStatusChanged) {
                        if (segmentTranslated) {
                            translatedWords += wordCount;
                            translatedSegments += 1;

                            filteredTranslatedWords += wordCount;
                            filteredTranslatedSegments += 1;
                        } else {
                            translatedWords = translatedWords > wordCount ? translatedWords - wordCount : 0;
                            translatedSegments -= 1;

                            filteredTranslatedWords =
                                    filteredTranslatedWords > wordCount ? filteredTranslatedWords - wordCount : 0;
                            filteredTranslatedSegments -= 1;
                        }
                    }

                    if (segmentReviewedStatusChanged) {
                        if (segmentReviewed) {
                            reviewedWords += wordCount;
                            filteredReviewedWords += wordCount;
                        } else {
                            reviewedWords = reviewedWords > wordCount ? reviewedWords - wordCount : 0;
                            filteredReviewedWords =
                                    filteredReviewedWords > wordCount ? filteredReviewedWords - wordCount : 0;
                        }
                    }

                    if (segmentSignedOffStatusChanged) {
                        if (segmentSignedOff) {
                            signedOffWords += wordCount;
                            filteredSignedOffWords += wordCount;
                        } else {
                            signedOffWords = signedOffWords > wordCount ? signedOffWords - wordCount : 0;
                            filteredSignedOffWords =
                                    filteredSignedOffWords > wordCount ? filteredSignedOffWords - wordCount : 0;
                        }
                    }
                }
            }

            updateDocumentTranslationStatistics(validWordCounters, statisticsUpdater, document,
                    documentStatistics, totalWords, translatedWords, reviewedWords, signedOffWords,
                    translatedSegments);

            if (filteredDocumentStatistics != null) {
                updateFilteredTranslationStatistics(validWordCounters, statisticsUpdater,
                        filteredDocumentStatistics, filteredTotalWords, filteredTranslatedWords,
                        filteredReviewedWords, filteredSignedOffWords, filteredTranslatedSegments);
            }
        }
    }

    /**
     * Hands the source as read before and after the update, together with the document ordinal, to
     * the holder's autopropagator; a refused update is only logged and does not fail the edit.
     */
    private void updateAutopropagator(DocumentUpdateParameter parameter, XliffSource oldSource,
            XliffSource newSource) {
        XliffDocumentHolder holder = parameter.getXliffHolder();
        Autopropagator autopropagator = ((XliffDocumentHolderExtended) holder).getAutopropagator();
        boolean autopropagationSuccedsd = autopropagator.update(oldSource, newSource,
                parameter.getDocumentSegmentHolder().getDocumentOrdinal());

        if (!autopropagationSuccedsd) {
            LOG.error("Unable to update autopropagator"); //$NON-NLS-1$
        }
    }

    /**
     * Returns true only on a change of state; requesting the current state changes nothing.
     */
    private boolean updateCommitedStatus(XliffSegment segment, boolean commited) {
        boolean changed = false;

        if (commited && !SegmentStatusUtils.isCommited(segment)) {
            SegmentStatusUtils.setCommited(segment, true);
            changed = true;

        } else if (!commited && SegmentStatusUtils.isCommited(segment)) {
            SegmentStatusUtils.clearCommitedStatus(segment);
            changed = true;
        }

        return changed;
    }

    private void updateDirtyBitAttribute(XliffSegment segment) {
        new XliffSegmentWrapper(segment).setDirtyBitAttribute(true);
    }

    /**
     * Word counters are written only when valid, each against the same new total; segment counts
     * are written regardless, using the stored total segment count.
     */
    private void updateDocumentTranslationStatistics(boolean validWordCounters,
            TranslationStatisticsUpdater statisticsUpdater, Bilingment document,
            TranslationStatistics documentStatistics, int totalWords, int translatedWords,
            int reviewedWords, int signedOffWords, int translatedSegments) {
        if (validWordCounters) {
            statisticsUpdater.updateTranslatedWordCount(document, totalWords, translatedWords);
            statisticsUpdater.updateReviewedWordCount(document, totalWords, reviewedWords);
            statisticsUpdater.updateSignedOffWordCount(document, totalWords, signedOffWords);
        }

        statisticsUpdater.updateSegmentsCountStatistics(document,
                documentStatistics.getTotalSegmentsCount(),
                translatedSegments);
    }

    /**
     * A null request, or the current status, leaves the segment alone.
     */
    private boolean updateEditStatus(XliffSegment segment, XliffSegmentEditStatus current,
            XliffSegmentEditStatus requested) {
        boolean changed = false;
        if (requested != null && requested != current) {
            changed = true;
            segment.setEditStatus(requested);

            if (LOG.isDebugEnabled()) {
                LOG.debug("Set status {}", requested); // $NON-NLS-1$
            }

        } else if (LOG.isDebugEnabled()) {
            LOG.debug("Segment edit status unchanged"); //$NON-NLS-1$
        }

        return changed;
    }

    /**
     * Compares the stored int engine with the requested Integer after unboxing; a null request or
     * a missing target changes nothing.
     */
    private boolean updateEngineId(XliffSegment segment, Integer engineId) {
        boolean updated = false;
        XliffTarget target = segment.getTarget();
        if (target != null) {
            int oldEngineId = target.getEngine();
            if (engineId != null && oldEngineId != engineId) {
                target.updateEngine(engineId);
                updated = true;
            }
        }
        return updated;
    }

    private void updateFilteredTranslationStatistics(boolean validWordCounters,
            TranslationStatisticsUpdater statisticsUpdater, TranslationStatistics filteredDocumentStatistics,
            int filteredTotalWords, int filteredTranslatedWords, int filteredReviewedWords,
            int filteredSignedOffWords, int filteredTranslatedSegments) {
        if (validWordCounters) {
            statisticsUpdater.updateFilteredTranslatedWordCount(filteredTotalWords,
                    filteredTranslatedWords);
            statisticsUpdater.updateFilteredReviewedWordCount(filteredTotalWords,
                    filteredReviewedWords);
            statisticsUpdater.updateFilteredSignedOffWordCount(filteredTotalWords,
                    filteredSignedOffWords);
        }

        statisticsUpdater.updateFilteredSegmentsCountStatistics(
                filteredDocumentStatistics.getTotalSegmentsCount(),
                filteredTranslatedSegments);
    }

    /**
     * Grades are replaced as a whole, never merged. No change is detected only when both have the
     * same size and each stored grade maps to an equal score. For example, stored A:1,B:2 against
     * requested A:1,B:3 removes both and adds the requested pair, while an empty request just
     * clears all grades.
     */
    private boolean updateGradeAndScore(XliffReview segmentReview, Map<String, String> requestedGradeAndScore) {

        boolean reviewUpdated = false;
        List<XliffReviewGrade> segmentReviewGrades = segmentReview.getGrades();

        boolean changeGrade = false;

        if (requestedGradeAndScore.size() == segmentReviewGrades.size()) {
            for (XliffReviewGrade singleReviewGrade : segmentReviewGrades) {
                String requestedScore = requestedGradeAndScore.get(singleReviewGrade.getGrade());
                if (!requestedGradeAndScore.containsKey(singleReviewGrade.getGrade()) ||
                        !StringUtils.isEquals(singleReviewGrade.getScore(), requestedScore)) {
                    changeGrade = true;
                    break;
                }
            }
        } else {
            changeGrade = true;
        }

        if (changeGrade) {
            // remove all existing grades
            segmentReview.removeAllGrades();

            if (requestedGradeAndScore.size() > 0) {
                // add new grades and score
                segmentReview.addGrades(requestedGradeAndScore);
            }

            reviewUpdated = true;
        }

        return reviewUpdated;
    }

    /**
     * Applies only in documents with mandatory rating and to segments carrying the dirty bit. The
     * computed flag is compared as text with the stored temp attribute. For example, an absent
     * attribute with a false result writes "false" and reports a change, while a repeated equal
     * value reports none.
     */
    private void updateRatingMissingAttribute(DocumentUpdateParameter parameter, XliffSegment segment,
            SegmentUpdaterResult internal) {

        if (isMandatoryRating(parameter)) {
            XliffSegmentWrapper xliffSegmentWrapper = new XliffSegmentWrapper(segment);

            if (xliffSegmentWrapper.getDirtyBitAttribute()) {
                Boolean commentsMandatory = getMasterSettingsService()
                        .getConfiguration(CommentsAndRatingsConfig.MANDATORY_COMMENTS);
                boolean ratingMissing = xliffSegmentWrapper.isRatingMissing(commentsMandatory);
                String ratingMissingTempAttribute = segment.getTempAttribute("ratingMissing");
                String ratingMissingString = Boolean.toString(ratingMissing);

                if (!ratingMissingString.equals(ratingMissingTempAttribute)) {
                    segment.setTempAttribute("ratingMissing", ratingMissingString);
                    internal.setRatingMissingUpdated(true);
                }
            }
        }
    }

    /**
     * Compares as multisets, so the same replacement types in a different order are not a change;
     * a null request leaves the target alone.
     */
    private boolean updateReplacement(XliffSegment segment, List<XliffTargetReplacement> replacementTypes) {
        boolean updated = false;

        XliffTarget target = segment.getTarget();

        if (target != null && replacementTypes != null) {
            List<XliffTargetReplacement> currentTargetReplacementTypes = target.getReplacementTypes();
            if (!CollectionUtils.isEqualCollection(replacementTypes, currentTargetReplacementTypes)) {
                target.updateReplacement(replacementTypes);
                updated = true;
            }
        }

        return updated;
    }

    /**
     * An absent note is added only for non-empty text. A differing existing note is removed and
     * replaced, or simply removed when the new text is empty. For example, stored "x" with
     * requested "" leaves no note and reports an update.
     */
    private boolean updateReviewNote(XliffReview segmentReview, String requestedReviewNote) {
        boolean reviewUpdated = false;
        XliffReviewNote reviewNote = segmentReview.getNote();

        if (reviewNote == null) {
            if (StringUtils.isNotEmpty(requestedReviewNote)) {
                segmentReview.addNote(XliffSegmentNoteType.REVIEW, requestedReviewNote);
                reviewUpdated = true;
            }
        } else if (reviewNote.getNote() == null || !reviewNote.getNote().equals(requestedReviewNote)) {
            segmentReview.removeNote();

            if (StringUtils.isNotEmpty(requestedReviewNote)) {
                segmentReview.addNote(XliffSegmentNoteType.REVIEW, requestedReviewNote);
            }
            reviewUpdated = true;
        }

        return reviewUpdated;
    }

    /**
     * Skipped for a null suggestion, a missing target or an MT suggestion target. A missing score
     * counts as 0, and both 0 and -1 mean no match. The score is written only when it differs and
     * either side is a match, or the target is aligned or client-provided with score 0. Example: 0
     * to 85 updates; 0 to -1 on a fuzzy target does not; 0 to -1 on an aligned target does.
     */
    private boolean updateScore(XliffSegment segment, Integer suggestedScore) {
        boolean updated = false;

        XliffTarget target = segment.getTarget();

        if (suggestedScore != null && target != null
                && target.getStateQualifier() != XliffTargetStateQualifierEnum.MT_SUGGESTION) {
            XliffScore oldScore = target.getScore();
            int oldScoreValue = oldScore == null ? 0 : oldScore.getValue();
            int suggestedScoreValue = calculateScore(suggestedScore);

            boolean oldScoreHasMatch = oldScoreValue != 0 && oldScoreValue != -1;
            boolean suggestedScoreHasMatch = suggestedScoreValue != 0
                    && suggestedScoreValue != -1;

            boolean oldScoreAlignedAndNoMatch = target.getStateQualifier() == XliffTargetStateQualifierEnum.ALIGNED
                    && oldScoreValue == 0;

            boolean oldScoreClientAndNoMatch = target.getStateQualifier() == XliffTargetStateQualifierEnum.CLIENT_PROVIDED
                    && oldScoreValue == 0;

            if (((oldScoreHasMatch || suggestedScoreHasMatch || oldScoreAlignedAndNoMatch || oldScoreClientAndNoMatch)
                    && oldScoreValue != suggestedScoreValue)) {
                target.updateScore(suggestedScoreValue);
                updated = true;
            }
        }

        return updated;
    }

    /**
     * Needs both a requested value and a target, and reports a change only when the flag actually
     * flips.
     */
    private boolean updateSecondaryTmMatch(XliffSegment segment, Boolean secondaryTmMatch) {
        boolean updated = false;

        if (secondaryTmMatch != null) {
            XliffTarget target = segment.getTarget();

            if (target != null) {
                boolean oldSecondaryTmMatch = target.isSecondaryTmMatch();
                if (oldSecondaryTmMatch != secondaryTmMatch.booleanValue()) {
                    target.updateSecondaryTmMatch(secondaryTmMatch);
                    updated = true;
                }
            }
        }

        return updated;
    }

    /**
     * Looks up the document's paragraph with the same id as the segment's own paragraph, puts the
     * segment into it and refreshes that paragraph.
     */
    private void updateSegmentUsingFreshParagraph(XliffSegment segment) {
        XliffParagraph paragraph = segment.getParagraph();
        XliffDocument document = paragraph.getDocument();

        XliffParagraph freshParagraph = document.getParagraphById(paragraph.getId());
        freshParagraph.replaceSegment(segment);
        freshParagraph.update();
    }

    /**
     * Marks the source updated whenever it is called. Only document updates notify the
     * autopropagator, using the source references read before and after the update.
     */
    private void updateSourceContent(XliffSegment segment, TranslatableContent content,
            SegmentUpdateParametar parameter, SegmentUpdaterResult updaterResult) {
        updaterResult.getSegmentUpdatedState().setSourceContentUpdated(true);

        XliffSource oldSource = segment.getSource();
        segment.getSource().update(content);

        if (parameter instanceof DocumentUpdateParameter) {
            DocumentUpdateParameter documentUpdateParameter = (DocumentUpdateParameter) parameter;
            XliffSource newSource = segment.getSource();
            updateAutopropagator(documentUpdateParameter, oldSource, newSource);
        }
    }

    /**
     * A null request means no change, and NONE removes an existing qualifier. Moving between exact
     * and golden match is not treated as a change; for example, EXACT_MATCH requested on a
     * GOLDEN_MATCH target keeps GOLDEN_MATCH. Otherwise the stored qualifier is mapped back to the
     * editor enum and written only when it differs.
     */
    private boolean updateStateQualifier(XliffSegment segment, TargetStateQualifier stateQualifier) {
        boolean changed = false;

        if (stateQualifier == null) {
            return changed;
        }

        XliffTarget target = segment.getTarget();

        if (target == null) {
            if (LOG.isWarnEnabled()) {
                LOG.warn("Cannot update target state qualifier if target does not exit"); // $NON-NLS-1$
            }
        } else {
            XliffTargetStateQualifierEnum oldStateQualifier = target.getStateQualifier();

            if (TargetStateQualifier.NONE == stateQualifier) {
                if (oldStateQualifier != null) {
                    target.removeStateQualifier();
                    changed = true;
                }
            } else if (oldStateQualifier != null
                    && (stateQualifier == TargetStateQualifier.EXACT_MATCH
                            && oldStateQualifier == XliffTargetStateQualifierEnum.GOLDEN_MATCH)
                    || (stateQualifier == TargetStateQualifier.GOLDEN_MATCH
                            && oldStateQualifier == XliffTargetStateQualifierEnum.EXACT_MATCH)) {
                changed = false;
            } else {
                TargetStateQualifier oldEditorTargetStateQualifier = oldStateQualifier == null ? null
                        : TargetStateQualifier
                                .provideTargetStateQualifier(oldStateQualifier);

                if (!stateQualifier.equals(oldEditorTargetStateQualifier)) {
                    target.updateStateQualifier(stateQualifier.getXliffTargetStateQualifier());
                    changed = true;
                }
            }
        }

        return changed;
    }

    /**
     * Temp attributes are reset before the target changes. sameContent is true only in the
     * whitespace case, where only the whitespace is updated. The target-updated flag is set either
     * way, and only document updates set the dirty bit that updateRatingMissingAttribute later
     * checks.
     */
    private void updateTargetContent(XliffSegment segment, TranslatableContent newTargetcontent,
            SegmentUpdateParametar parameter, SegmentUpdaterResult updaterResult, boolean sameContent) {
        if (DevelopmentFeatureSwitch.FIX_WS_TAGS) {
            segment.updateBeforeWhitespace(newTargetcontent);
            segment.updateAfterWhitespace(newTargetcontent);
        }

        updaterResult.getSegmentUpdatedState().setTargetContentUpdated(true);

        Map<String, String> tempAttributes = segment.getTempAttributes();
        if (tempAttributes.size() != 0) {
            tempAttributesProcessing(segment, tempAttributes);
        }

        if (!sameContent) {
            segment.updateTarget(newTargetcontent);
        }

        if (parameter instanceof DocumentUpdateParameter) {
            updateDirtyBitAttribute(segment);
        }
    }

    private void updateTargetEditingData(XliffTarget target, boolean includeInactivityTime, int segmentEditingTime,
            int knownEditingBreaksCount) {
        // The editing inactivity limit (3000) is added when inactivity counts, e.g. SET 4000 plus an
        // addition of 2000 with a first known break gives 9000.
        int inactivityTime = includeInactivityTime ? SegmentConstants.DEFAULT_SEGMENT_EDITING_INACTIVITY_LIMIT
                : 0;
        target.updateSET(segmentEditingTime + inactivityTime);
        target.updateSETBreaks((short) knownEditingBreaksCount);
    }

    /**
     * Any regular or standalone status change refreshes the segmentVerifiable temp attribute,
     * which is on the keep list, so target edits do not clear it.
     */
    private void virtualStatusUpdateProcessing(DocumentUpdateParameter parameter, SegmentUpdaterResult internal) {
        if (internal.isStatusUpdated() || internal.isStandaloneStatusUpdated()) {
            new XliffSegmentWrapper(parameter.getSegment()).updateSegmentVerifiableTempAttr();
        }
    }

    /**
     * Binding methods: each add stores the given service, replacing any previous one.
     */
    protected void addBrandingService(BrandingService service) {
        setBrandingService(service);
    }

    protected void addChangeTargetStateService(ChangeTargetStateService changeTargetStateService) {
        setChangeTargetStateService(changeTargetStateService);
    }

    protected void addCommandManagerExecutor(CommandManagerExecutor service) {
        setCommandManagerExecutor(service);
    }

    protected void addCommitRestrictionService(CommitRestrictionService service) {
        setCommitRestrictionService(service);
    }

    protected void addCopySourceService(CopySourceService service) {
        setCopySourceService(service);
    }

    protected void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    protected void addSegmentDifferenceService(SegmentDifferenceService service) {
        setSegmentDifferenceService(service);
    }

    protected void addTmRestrictionsService(TmRestrictionsService service) {
        setTmRestrictionsService(service);
    }

    protected void addTmService(TmService service) {
        setTmService(service);
    }

    protected void addTranscheckService(TranscheckService service) {
        setTranscheckService(service);
    }

    protected void addTranslationStatisticsService(TranslationStatisticsService service) {
        setTranslationStatisticsService(service);
    }

    protected void addWuiElementHolder(WuiElementHolder service) {
        setWuiElementHolder(service);
    }

    /**
     * Read for the duplicate placeholder tag setting and the mandatory comments setting.
     */
    protected synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    protected synchronized WuiElementHolder getWuiElementHolder() {
        return _wuiElementHolder;
    }

    /**
     * Unbinding clears the field only when the given service equals the bound one, so removing an
     * old instance after a rebind leaves the new one in place.
     */
    protected void removeBrandingService(BrandingService service) {
        if (service.equals(getBrandingService())) {
            setBrandingService(null);
        }
    }

    /**
     * Checks the bound service for null first, and a null argument simply leaves the field
     * unchanged.
     */
    protected void removeChangeTargetStateService(ChangeTargetStateService changeTargetStateService) {
        if (getChangeTargetStateService() != null
                && getChangeTargetStateService().equals(changeTargetStateService)) {
            setChangeTargetStateService(null);
        }
    }

    protected void removeCommandManagerExecutor(CommandManagerExecutor service) {
        if (service.equals(getCommandManagerExecutor())) {
            setCommandManagerExecutor(null);
        }
    }

    protected void removeCommitRestrictionService(CommitRestrictionService service) {
        if (service.equals(getCommitRestrictionService())) {
            setCommitRestrictionService(null);
        }
    }

    protected void removeCopySourceService(CopySourceService service) {
        if (service.equals(getCopySourceService())) {
            setCopySourceService(null);
        }
    }

    protected void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    protected void removeSegmentDifferenceService(SegmentDifferenceService service) {
        if (service.equals(getSegmentDifferenceService())) {
            setSegmentDifferenceService(null);
        }
    }

    protected void removeTmRestrictionsService(TmRestrictionsService service) {
        if (service.equals(getTmRestrictionsService())) {
            setTmRestrictionsService(null);
        }
    }

    protected void removeTmService(TmService service) {
        if (service.equals(getTmService())) {
            setTmService(null);
        }
    }

    protected void removeTranscheckService(TranscheckService service) {
        if (service.equals(getTranscheckService())) {
            setTranscheckService(null);
        }
    }

    protected void removeTranslationStatisticsService(TranslationStatisticsService service) {
        if (service.equals(getTranslationStatisticsService())) {
            setTranslationStatisticsService(null);
        }
    }

    protected void removeWuiElementHolder(WuiElementHolder service) {
        if (service.equals(getWuiElementHolder())) {
            setWuiElementHolder(null);
        }
    }
}
