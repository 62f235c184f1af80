/*
 * Supplies the stop rules and the match choice for translating until an empty segment gets no
 * usable match. updateSegment applies the first match with a positive score, at that score.
 * isFinalEnd and isProcessDone decide from the match list, target emptiness and whether the
 * segment changed, and copySource forces a final end.
 */
package org.brarimex.editor.xliff.actions.translate;

import java.util.List;

import org.brarimex.editor.tm.services.TmService;
import org.brarimex.editor.xliff.segment.SegmentStatusUtils;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.TargetStateQualifier;
import org.brarimex.editor.xliff.services.TranslatableContentScope;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.xliff.model.XliffScore;
import org.brarimex.foundation3.xliff.model.XliffSegmentEditStatus;
import org.brarimex.tm3.api.XliffTmSegment;

public class TranslateUntilNoMatchProcessor extends AbstractTmTranslateUntilProcessor {

   public TranslateUntilNoMatchProcessor(SegmentUpdaterService segmentUpdaterService, TmService tmService) {
      super(segmentUpdaterService, tmService);
   }

   @Override
   protected boolean isFinalEnd(List<XliffTmSegment> tmSegments, boolean emptyTarget, boolean segmentChanged,
                                boolean copySource) {
      boolean finalEndInd;

      if (copySource) {
         finalEndInd = true;
      } else {
         // Without copying, only an empty target can end the run, and it does so when the list is
         // null or empty or nothing changed. Example: an empty target whose matches are all scored
         // 0 stays unchanged and ends the run.
         finalEndInd = (tmSegments == null || tmSegments.isEmpty() || !segmentChanged) && emptyTarget;
      }

      return finalEndInd;
   }

   @Override
   protected boolean isProcessDone(List<XliffTmSegment> tmSegments, boolean emptyTarget, boolean segmentChanged) {
      boolean processDoneInd = false;
      // Stricter than isFinalEnd: returns false only when the target is empty, no matches came
      // back and nothing changed, so the all-zero-score example above still returns true here.
      if (emptyTarget && (tmSegments == null || tmSegments.isEmpty())
          && !segmentChanged) {
         processDoneInd = true;
      }
      return !processDoneInd;
   }

   @Override
   protected boolean updateSegment(DocumentSegmentHolder segmentHolder, List<XliffTmSegment> tmSegments,
                                   XliffDocumentHolder xliffHolder) {
      boolean updated = false;

      // Entries are tried in list order, skipping those without a target or score and those scored
      // 0 or below. Example: scores 0, 75, 100 apply the 75 entry, not the highest.
      for (XliffTmSegment tmSegment : tmSegments) {
         if (tmSegment.getTarget() == null) {
            continue;
         }

         XliffScore score = tmSegment.getTarget().getScore();

         if (score == null) {
            continue;
         }

         int intScore = score.getValue();

         if (intScore <= 0) {
            continue;
         }

         boolean secondaryTm = tmSegment.isSecondary();
         TranslatableContentBuilder.TranslatableContent translatableContent = getSegmentUpdaterService().createTranslatableContent(tmSegment.getTarget());
         DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);

         updateParameter.setContent(translatableContent);
         updateParameter.setContentScope(TranslatableContentScope.TARGET);
         updateParameter.setEditStatus(XliffSegmentEditStatus.LEVERAGED);

         TargetStateQualifier stateQualifier = SegmentStatusUtils.generateAppropriateTargetState(tmSegment);
         updateParameter.setTargetStateQualifier(stateQualifier);
         // Unlike the fuzzy variant, the match's own score is stored.
         updateParameter.setScore(intScore);
         updateParameter.setSecondaryTmMatch(secondaryTm);
         Integer engineId = getEngineId(tmSegment, xliffHolder);
         updateParameter.setEngineId(engineId);
         updateParameter.setReplacementTypes(tmSegment.getAutoCorrectionTypes());

         UpdateResult updateResult = getSegmentUpdaterService().updateDocumentSegment(updateParameter);

         updated = updateResult.isSegmentModified();
         // At most one match is applied per call; if none qualifies, false is returned.
         break;
      }

      return updated;
   }
}
