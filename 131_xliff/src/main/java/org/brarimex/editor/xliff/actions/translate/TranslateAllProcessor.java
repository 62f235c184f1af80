/*
 * Fills segment targets from translation memory for every segment the iteration visits, without
 * stopping at a particular match type. processSegment skips locked segments,
 * processSegmentInternal queries the TM service and chooses between copying the source, writing an
 * empty target or leveraging matches, and updateSegment turns the first match into a single
 * document update. The shared IterationResults carries any TM error message across segments, and a
 * non-empty message ends the iteration.
 */
package org.brarimex.editor.xliff.actions.translate;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.preferences.services.items.EditorLayoutConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.tm.services.TmOptionsConfigurationItem;
import org.brarimex.editor.tm.services.TmProjectConfigurationItem;
import org.brarimex.editor.tm.services.TmSegmentConfiguration;
import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.tm.services.TmServiceResult;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.copysource.CopySourceTypeUtils;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.segment.SegmentStatusUtils;
import org.brarimex.editor.xliff.services.CopySourceServiceType;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TargetStateQualifier;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.editor.xliff.utils.SegmentUtils;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetReplacement;
import org.brarimex.tm3.api.XliffTmSegment;
import org.brarimex.tm3.leveragesupport.LeverageSupport;

public class TranslateAllProcessor extends AbstractTmTranslateProcessor {

   /**
    * Score recorded when there is no match and an empty target is written.
    */
   protected static final int MIN_SCORE_VALUE = 0;

   public TranslateAllProcessor(SegmentUpdaterService segmentUpdaterService, TmService tmService) {
      super(segmentUpdaterService, tmService);
   }

   /**
    * Locked segments are never changed by this processor.
    */
   private boolean isContentChangingForbiden(DocumentSegmentHolder segmentHolder) {
      return segmentHolder.getSegment().isLocked();
   }

   /**
    * Treats both a missing target and one whose own isEmpty reports true as empty.
    */
   private boolean isTargetEmpty(XliffTarget target) {
      return target == null || target.isEmpty();
   }

   /**
    * Returns true only when a copy or update reported the segment as modified; a TM error is
    * recorded in iterationResults, but processing still goes on with whatever result the search
    * returned.
    */
   private boolean processSegmentInternal(DocumentSegmentHolder segmentHolder,
                                          Map<Class<? extends ConfigurationItem>, ConfigurationItem> items,
                                          MlProject mlProject, IterationResults iterationResults) {

      boolean segmentChanged = false;
      XliffDocumentHolderExtended container = (XliffDocumentHolderExtended) getXliffContainer();

      XliffSegment xliffSegment = segmentHolder.getSegment();
      TmProjectConfigurationItem tmItem = (TmProjectConfigurationItem) items.get(TmProjectConfigurationItem.class);

      String filename = segmentHolder.getFilename();

      // The search needs the document, the segment, its ordinal from the container's
      // UUID-to-ordinal map and the file name; the container must be an
      // XliffDocumentHolderExtended or the cast above fails.
      TmSegmentConfiguration tmSegmentConfiguration = new TmSegmentConfiguration();
      tmSegmentConfiguration.setDocument(container.getDocument());
      tmSegmentConfiguration.setSegment(xliffSegment);
      tmSegmentConfiguration.setDocOrdinal(container.getSegmentIdMap()
                                                    .get(SegmentUtils.getSegmentUUID(xliffSegment)));
      tmSegmentConfiguration.setFileName(filename);

      TmServiceResult<List<XliffTmSegment>> tmSearchResult = getTmService().search(tmSegmentConfiguration, tmItem,
                                                                                   mlProject);
      // An error does not return early; the message and TM ids are stored so that processSegment
      // ends the run after this segment.
      if (tmSearchResult.isErrorOccurred()) {
         String errorMessage = prepareTmErrorMessage(tmSearchResult);
         iterationResults.setErrorMessage(errorMessage);
         iterationResults.setTmIds(tmSearchResult.getTmIds());
      }
      List<XliffTmSegment> tmSegments = tmSearchResult.getResult();

      XliffTarget target = xliffSegment.getTarget();
      EditorLayoutConfigurationItem editorLayoutItem = mlProject.getProjectConfigurationItem(EditorLayoutConfigurationItem.class);
      XliffSegmentEditStatus editStatus = xliffSegment.getEditStatus();

      /*
       * Perform leverage if: - "Automatically complete next segments" is activated AND - editStatus is not
       * AUTO_PROPAGATED AND - editStatus is not MODIFIED
       */
      boolean leverageBestMatch = editorLayoutItem.isAutomaticallyLeverageNextSegment()
                                  && editStatus != XliffSegmentEditStatus.AUTO_PROPAGATED
                                  && editStatus != XliffSegmentEditStatus.MODIFIED;

      // Emptiness is judged here on the target's XLIFF content rather than on its isEmpty.
      boolean emptyTarget = target == null || target.getXliffContent() == null || target.getXliffContent()
                                                                                       .isEmpty();
      // A filled target is left alone unless auto-leverage applies. Example: a MODIFIED segment
      // with text is skipped even with auto-leverage on, while an empty one always goes on to the
      // match checks.
      if (emptyTarget || leverageBestMatch) {
         // CollectionUtils.isEmpty treats a null result list the same as an empty one.
         if (CollectionUtils.isEmpty(tmSegments)) {
            TmOptionsConfigurationItem tmOptions = (TmOptionsConfigurationItem) items.get(TmOptionsConfigurationItem.class);
            LeverageSupport leverageSupport = container.getLeverageSupport();
            String text = xliffSegment.getSource().getTextWithWhite();
            // A source that LeverageSupport recognises as a number is copied even when
            // copy-source-on-no-match is off; for example an empty target with no matches and a
            // number-only source gets the source copied in.
            boolean sourceContentIsNumber = leverageSupport.isNumber(text);
            if (tmOptions.getLeverageOptions()
                         .isCopySourceOnNoMatch() || sourceContentIsNumber) {
               CopySourceServiceType copySourceOption = CopySourceTypeUtils.convertToServiceCopySource(tmOptions.getLeverageOptions()
                                                                                                                 .getCopySourceOption());
               segmentChanged = copySource(segmentHolder, getXliffContainer(), copySourceOption);
            } else {
               // Without matches or copying, only an empty target is touched, and updateSegment
               // then writes empty content at the minimum score; a filled target that reached here
               // through auto-leverage keeps its text.
               if (emptyTarget) {
                  segmentChanged = updateSegment(segmentHolder, tmSegments, getXliffContainer());
               }
            }
         } else {
            // With matches, updateSegment itself decides whether the best match may replace
            // existing text.
            segmentChanged = updateSegment(segmentHolder, tmSegments, getXliffContainer());
         }
      }

      return segmentChanged;
   }

   @Override
   protected SegmentProcessResult processSegment(DocumentSegmentHolder segmentHolder,
                                                 Map<Class<? extends ConfigurationItem>, ConfigurationItem> items,
                                                 MlProject mlProject, IterationResults iterationResults) {
      boolean segmentChanged = false;

      if (!isContentChangingForbiden(segmentHolder)) {
         segmentChanged = processSegmentInternal(segmentHolder, items, mlProject, iterationResults);
      }

      // finalEnd reads the shared results, so an error recorded for this or an earlier segment
      // stops the iteration; the run is never broken off or restarted otherwise.
      boolean finalEnd = StringUtils.isNotEmpty(iterationResults.getErrorMessage());
      boolean breakEnd = false;
      boolean startFromBeginging = false;

      return new SegmentProcessResult(finalEnd, breakEnd, startFromBeginging, segmentChanged);
   }

   @Override
   protected boolean updateSegment(DocumentSegmentHolder segmentHolder, List<XliffTmSegment> tmSegments,
                                   XliffDocumentHolder xliffHolder) {
      // Builds at most one update. Example: with matches the first list entry is taken as the best
      // match, and it replaces the target only if the target is empty or the TM score beats the
      // segment's current one.
      boolean updated = false;
      Integer score = null;
      boolean targetChanged = false;
      boolean noMatch = tmSegments.isEmpty();
      TranslatableContentBuilder.TranslatableContent translatableContent = null;
      XliffTmSegment bestMatch = null;
      boolean secondaryTm = false;
      Integer engineId = null;
      List<XliffTargetReplacement> replacementTypes = new ArrayList<XliffTargetReplacement>();

      XliffSegment segment = segmentHolder.getSegment();
      XliffTarget originalTarget = segment.getTarget();
      DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);
      XliffSegmentEditStatus status = segment.getEditStatus();

      // No match: the target is reset to the updater's empty content, scored 0 and marked
      // LEVERAGED.
      if (noMatch) {
         translatableContent = getSegmentUpdaterService().provideEmptyTargetContent();
         score = MIN_SCORE_VALUE;
         status = XliffSegmentEditStatus.LEVERAGED;
         targetChanged = true;
      } else {
         bestMatch = tmSegments.get(0);
         XliffTarget bestMatchTarget = bestMatch.getTarget();
         // The best match's target and score must be non-null, as the score is read before any
         // other check.
         int bestMatchTargetScore = bestMatchTarget.getScore()
                                                   .getValue();
         engineId = getEngineId(bestMatch, xliffHolder);
         boolean targetEmpty = isTargetEmpty(originalTarget);

         if (targetEmpty || SegmentUtils.isTmScoreBetter(segment, bestMatch)) {
            translatableContent = getSegmentUpdaterService().createTranslatableContent(bestMatchTarget);
            // A machine translation match supplies text but leaves score null, secondary false and
            // the replacement types empty.
            if (bestMatch.isMt() == false) {
               score = bestMatchTargetScore;
               secondaryTm = bestMatch.isSecondary();
               replacementTypes = bestMatch.getAutoCorrectionTypes();
            }
            status = XliffSegmentEditStatus.LEVERAGED;
            targetChanged = true;
         }
      }

      // When the best match is not better and the target has text, nothing is written and false is
      // returned.
      if (targetChanged) {

         // bestMatch is null in the no-match case, so the state is generated from null there.
         TargetStateQualifier stateQualifier = SegmentStatusUtils.generateAppropriateTargetState(bestMatch);

         updateParameter.setScore(score);
         updateParameter.setContent(translatableContent);
         updateParameter.setContentScope(TranslatableContentScope.TARGET);
         updateParameter.setEditStatus(status);
         updateParameter.setTargetStateQualifier(stateQualifier);
         updateParameter.setSecondaryTmMatch(secondaryTm);
         updateParameter.setEngineId(engineId);
         updateParameter.setReplacementTypes(replacementTypes);

         UpdateResult updateResult = getSegmentUpdaterService().updateDocumentSegment(updateParameter);
         // The result reflects whether the updater reported an actual modification, not merely
         // that an update was attempted.
         updated = updateResult.isSegmentModified();
      }
      return updated;
   }
}
