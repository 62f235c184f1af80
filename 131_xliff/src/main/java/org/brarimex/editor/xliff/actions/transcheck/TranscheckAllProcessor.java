/*
 * Runs a translation check over the document's segments in batches and gathers the errors it
 * reports into the iteration results. On initialize, the project configuration is used to build a
 * cached glossary repository provider, and also a cached blacklist one when the blacklist service
 * uses a remote connection. Each batch's segments are handed to those caches before the segments
 * are processed. processEnd disconnects the glossary cache and processingDone clears both caches'
 * results. Each segment goes to the segment updater as a transcheck request, and every returned
 * error is filled with the segment's source, target, score, notes and status.
 */
package org.brarimex.editor.xliff.actions.transcheck;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.blacklist.services.BlacklistService;
import org.brarimex.editor.blacklist.services.BlacklistServiceProvider;
import org.brarimex.editor.blacklist.services.CachedBlacklistRepositoriesProvider;
import org.brarimex.editor.glossary.services.CachedGlossaryRepositoriesProvider;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryService;
import org.brarimex.editor.glossary.services.GlossaryServiceProvider;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.actions.IterationType;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.iteration.SegmentProcessorException;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentNote;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.tm3.api.TmException;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.commonlayer.BlacklistRepositoriesProvider;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;
import org.brarimex.tm3.transcheck.components.TerminologySegmentError;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranscheckAllProcessor extends AbstractSegmentsProcessor {

  private static final Logger LOG = LoggerFactory.getLogger(TranscheckAllProcessor.class);

  private final BlacklistServiceProvider _blacklistServiceProvider;
  /**
   * Set only while preparing the caches; stays null when the project has no blacklist provider or
   * no remote connection is used, and null makes each segment fall back to the project's own
   * blacklist provider.
   */
  private CachedBlacklistRepositoriesProvider _cachedBlacklistRepositoriesProvider;
  /**
   * Stays null if building the cache throws TmException; the batch, end and done hooks then skip
   * it, while processSegment passes the field, null or not, into a GlossaryRepositoryHolder.
   */
  private CachedGlossaryRepositoriesProvider _cachedGlossaryRepositoriesProvider;
  private final GlossaryServiceProvider _glossaryServiceProvider;

  public TranscheckAllProcessor(SegmentUpdaterService segmentUpdaterService, int segmentBatchSize,
                                GlossaryServiceProvider glossaryServiceProvider,
                                BlacklistServiceProvider blacklistServiceProvider) {
    super(segmentUpdaterService);
    setSegmentsBatchSize(segmentBatchSize);

    _glossaryServiceProvider = glossaryServiceProvider;
    _blacklistServiceProvider = blacklistServiceProvider;
  }

  private BlacklistServiceProvider getBlacklistServiceProvider() {
    return _blacklistServiceProvider;
  }

  private CachedBlacklistRepositoriesProvider getCachedBlacklistRepositoriesProvider() {
    return _cachedBlacklistRepositoriesProvider;
  }

  private CachedGlossaryRepositoriesProvider getCachedGlossaryRepositoriesProvider() {
    return _cachedGlossaryRepositoriesProvider;
  }

  private GlossaryServiceProvider getGlossaryServiceProvider() {
    return _glossaryServiceProvider;
  }

  /**
   * Reads the glossary and blacklist items from the document's project; a glossary failure is only
   * logged, so the blacklist cache is still set up afterwards.
   */
  private void prepareCachedRepositoriesProviders(XliffDocumentHolder documentContainer) {
    BlProject blProject = documentContainer.getBlProject();
    GlossaryProjectConfigurationItem glossaryProjectItem = blProject
        .getProjectConfigurationItem(GlossaryProjectConfigurationItem.class);
    GlossaryRepositoriesProvider glossaryRepositoriesProvider = glossaryProjectItem.getRepositoriesProvider();

    GlossaryService glossaryService = getGlossaryServiceProvider().provideGlossary();

    CachedGlossaryRepositoriesProvider cachedRepositoriesProvider = null;
    try {
      cachedRepositoriesProvider = glossaryService
          .provideCachedRepository(new GlossaryRepositoryHolder(glossaryRepositoriesProvider), glossaryProjectItem);
      setCachedGlossaryRepositoriesProvider(cachedRepositoriesProvider);
    } catch (TmException e) {
      LOG.error(e.getMessage(), e);
    }

    BlacklistProjectConfigurationItem blacklistItem = blProject
        .getProjectConfigurationItem(BlacklistProjectConfigurationItem.class);
    BlacklistRepositoriesProvider blacklistRepositoriesProvider = blacklistItem.getRepositoriesProvider();
    // Without a blacklist provider no blacklist cache is made and the field keeps its previous
    // value.
    if (blacklistRepositoriesProvider != null) {
      BlacklistService blacklistService = getBlacklistServiceProvider().provideBlacklist();
      BlacklistRepositoryHolder repositoryHolder = new BlacklistRepositoryHolder(blacklistRepositoriesProvider);
      // The blacklist cache is only created for a remote connection; local repositories are used
      // directly through the configuration map per segment.
      if (blacklistService.isRemoteConnectionUsed(repositoryHolder)) {
        CachedBlacklistRepositoriesProvider cachedRep = blacklistService.provideCachedRepository(repositoryHolder);
        setCachedBlacklistRepositoriesProvider(cachedRep);
      }
    }
  }

  /**
   * Prefers the cached provider; otherwise the map must hold a BlacklistProjectConfigurationItem,
   * whose provider, possibly null, is wrapped as it is.
   */
  private BlacklistRepositoryHolder provideBlacklistRepositoryHolder(
      Map<Class<? extends ConfigurationItem>, ConfigurationItem> items,
      CachedBlacklistRepositoriesProvider cachedBlRep) {
    BlacklistRepositoriesProvider repositoriesProvider;
    if (cachedBlRep == null) {
      BlacklistProjectConfigurationItem blacklistItem = (BlacklistProjectConfigurationItem) items
          .get(BlacklistProjectConfigurationItem.class);
      repositoriesProvider = blacklistItem.getRepositoriesProvider();
    } else {
      repositoriesProvider = cachedBlRep;
    }

    return new BlacklistRepositoryHolder(repositoriesProvider);
  }

  /**
   * Expects a SpellcheckConfigurationItem in the map and combines its repositories provider with
   * its whitelist dictionary manipulator.
   */
  private SpellcheckRepositoryHolder provideSpellcheckRepositoryHolder(
      Map<Class<? extends ConfigurationItem>, ConfigurationItem> items) {
    SpellcheckConfigurationItem spellcheckItem = (SpellcheckConfigurationItem) items
        .get(SpellcheckConfigurationItem.class);
    return new SpellcheckRepositoryHolder(spellcheckItem.getRepositoriesProvider(),
        spellcheckItem.getWhitelistDictionaryManipulator());
  }

  private void
      setCachedBlacklistRepositoriesProvider(CachedBlacklistRepositoriesProvider cachedBlacklistRepositoriesProvider) {
    _cachedBlacklistRepositoriesProvider = cachedBlacklistRepositoriesProvider;
  }

  private void
      setCachedGlossaryRepositoriesProvider(CachedGlossaryRepositoriesProvider cachedGlossaryRepositoriesProvider) {
    _cachedGlossaryRepositoriesProvider = cachedGlossaryRepositoriesProvider;
  }

  @Override
  protected void initialize(XliffDocumentHolder container, IterationActionParameter iterationParameter) {
    // The superclass runs first, and the caches are then built from the document returned by
    // getXliffContainer() rather than from the argument.
    super.initialize(container, iterationParameter);

    prepareCachedRepositoriesProviders(getXliffContainer());
  }

  /**
   * Each existing cache gets its own fresh list of the batch's segments in batch order; for
   * example, a batch of 50 holders gives each cache a list of 50 segments before any of them is
   * processed.
   */
  @Override
  protected void preprocessBatch(List<DocumentSegmentHolder> segmentsBatch) {
    CachedGlossaryRepositoriesProvider cachedGlRep = getCachedGlossaryRepositoriesProvider();
    if (cachedGlRep != null) {
      List<XliffSegment> segments = new ArrayList<>(segmentsBatch.size());
      segmentsBatch.forEach((segmentHolder) -> {
        segments.add(segmentHolder.getSegment());
      });

      cachedGlRep.setIncommingSegments(segments);
    }

    CachedBlacklistRepositoriesProvider cachedBlRep = getCachedBlacklistRepositoriesProvider();
    if (cachedBlRep != null) {
      List<XliffSegment> segments = new ArrayList<>(segmentsBatch.size());
      segmentsBatch.forEach((segmentHolder) -> {
        segments.add(segmentHolder.getSegment());
      });

      cachedBlRep.setIncommingSegments(segments);
    }
  }

  /**
   * Only the glossary cache is disconnected here; the blacklist cache is left as it is.
   */
  @Override
  protected void processEnd(IterationType iterationType) {
    super.processEnd(iterationType);

    CachedGlossaryRepositoriesProvider cachedGlRep = getCachedGlossaryRepositoriesProvider();
    if (cachedGlRep != null) {
      cachedGlRep.disconnect();
    }
  }

  /**
   * Both caches drop their stored results, but the cache objects themselves stay in the fields.
   */
  @Override
  protected void processingDone() {
    CachedGlossaryRepositoriesProvider cachedGlRep = getCachedGlossaryRepositoriesProvider();
    if (cachedGlRep != null) {
      cachedGlRep.clearCachedResults();
    }

    CachedBlacklistRepositoriesProvider cachedBlRep = getCachedBlacklistRepositoriesProvider();
    if (cachedBlRep != null) {
      cachedBlRep.clearCachedResults();
    }
  }

  @Override
  protected SegmentProcessResult processSegment(DocumentSegmentHolder segmentHolder,
                                                Map<Class<? extends ConfigurationItem>, ConfigurationItem> items,
                                                MlProject mlProject, IterationResults iterationResults) {

    // The parameter asks the updater for a transcheck on a fresh paragraph without updating the
    // target state, using the project's transcheck item.
    DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, getXliffContainer());
    updateParameter.setTranscheckRequest(true);
    updateParameter.setUseFreshParagraphForUpdate(true);
    updateParameter.setSkipTargetStateUpdating(true);

    TranscheckProjectConfigurationItem transcheckItem = mlProject
        .getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);
    updateParameter.setTranscheckItem(transcheckItem);

    // Blacklist lookups use the cache or the project provider, glossary lookups always use the
    // cache field, and spellcheck uses the per-segment configuration map.
    BlacklistRepositoryHolder blacklistRepositoryHolder = provideBlacklistRepositoryHolder(items,
        getCachedBlacklistRepositoriesProvider());
    GlossaryRepositoryHolder glossaryRepositoryHolder = new GlossaryRepositoryHolder(
        getCachedGlossaryRepositoriesProvider());
    SpellcheckRepositoryHolder spellcheckRepositoryHolder = provideSpellcheckRepositoryHolder(items);
    updateParameter.setBlacklistRepositoryHolder(blacklistRepositoryHolder);
    updateParameter.setGlossaryRepositoryHolder(glossaryRepositoryHolder);
    updateParameter.setSpellcheckRepositoryHolder(spellcheckRepositoryHolder);

    UpdateResult result;
    // An updater failure is logged and rethrown as SegmentProcessorException, so no errors from
    // this segment reach the iteration results.
    try {
      result = getSegmentUpdaterService().updateDocumentSegment(updateParameter);
    } catch (SegmentUpdaterException e) {
      LOG.error(e.getMessage(), e);
      throw new SegmentProcessorException(e);
    }

    List<SegmentError> transcheckErrors = result.getTranscheckErrors();
    for (SegmentError transcheckError : transcheckErrors) {
      // The same segment data is read again for each error in the list, so every error from one
      // segment carries identical source, target and notes.
      XliffSegment segment = segmentHolder.getSegment();
      String source = segment.getSource().getXliffContent();
      XliffTarget xliffTarget = segment.getTarget();
      List<XliffSegmentNote> notes = segment.getSegmentNotes();

      transcheckError.setSource(source);
      // The display ordinal comes from a temporary segment attribute and is copied as it is, even
      // when that attribute is not set.
      transcheckError.setWfpId(segment.getTempAttribute("segmentDisplayOrdinal"));

      if (transcheckError instanceof TerminologySegmentError) {
        TerminologySegmentError terminologyTranscheckError = (TerminologySegmentError) transcheckError;
        // Terminology errors show the document ordinal plus one; for example, a holder with
        // document ordinal 4 gives segment ordinal 5.
        int displayDocOrdinal = segmentHolder.getDocumentOrdinal() + 1;
        terminologyTranscheckError.setSegmentOrdinal(displayDocOrdinal);
      }

      transcheckError.setBlockId(segment.getId());
      transcheckError.setNotes(notes);

      if (xliffTarget != null) {
        transcheckError.setTarget(xliffTarget.getXliffContent());

        // A target without a score object gets -1, and otherwise gets the score's integer value.
        int score = xliffTarget.getScore() == null ? -1 : xliffTarget.getScore().getValue();
        transcheckError.setScore(score);

        transcheckError.setStateQualifier(xliffTarget.getStateQualifier());
      } else {
        // With no target, the error gets an empty target and score -1, and its state qualifier is
        // not set.
        transcheckError.setTarget("");
        transcheckError.setScore(-1);
      }

      transcheckError.setEditStatus(segment.getEditStatus());
    }

    // Every error from this segment, or none, is appended to the shared extra info of the
    // iteration results.
    iterationResults.getIterationExtraInfo().addAll(transcheckErrors);

    // The first three flags are always false; only the last one reports whether the updater
    // modified the segment.
    return new SegmentProcessResult(false, false, false, result.isSegmentModified());
  }

}
