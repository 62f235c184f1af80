/*
 * Supplies the stop rules and the match choice for translating until a segment cannot be filled
 * with an exact match. updateSegment applies only the first match scored exactly 100. isFinalEnd
 * and isProcessDone both treat an empty target that stayed unchanged as the stopping point, and
 * copySource forces a final end.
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

public class TranslateUntilFuzzyProcessor extends AbstractTmTranslateUntilProcessor {

   public TranslateUntilFuzzyProcessor(SegmentUpdaterService segmentUpdaterService, TmService tmService) {
      super(segmentUpdaterService, tmService);
   }

   /**
    * A segment counts as fuzzy here purely when nothing was changed; the match list is not looked
    * at.
    */
   private boolean isFuzzy(boolean segmentChanged) {
      boolean fuzzyInd = false;
      if (!segmentChanged) {
         fuzzyInd = true;
      }
      return fuzzyInd;
   }

   @Override
   protected boolean isFinalEnd(List<XliffTmSegment> tmSegments, boolean emptyTarget, boolean segmentChanged,
                                boolean copySource) {
      boolean finalEndInd = false;
      // Copying the source always ends the run; otherwise only an empty target that was not
      // changed does, and a filled target never does.
      if (copySource) {
         finalEndInd = true;
      } else if (emptyTarget) {
         finalEndInd = isFuzzy(segmentChanged);
      }

      return finalEndInd;
   }

   @Override
   protected boolean isProcessDone(List<XliffTmSegment> tmSegments, boolean emptyTarget, boolean segmentChanged) {
      boolean processDoneInd = false;
      if (emptyTarget) {
         processDoneInd = isFuzzy(segmentChanged);
      }
      // Returns false only for an empty target left unchanged; for example an empty target filled
      // by a 100 match, or any filled target, gives true.
      return !processDoneInd;
   }

   @Override
   protected boolean updateSegment(DocumentSegmentHolder segmentHolder, List<XliffTmSegment> tmSegments,
                                   XliffDocumentHolder xliffHolder) {
      boolean updated = false;

      // Entries are tried in list order, and the first with a target scored exactly 100 is applied
      // before the loop stops. Example: scores 98, 100, 100 apply the second entry, while a lone
      // 99 updates nothing and returns false.
      for (XliffTmSegment tmSegment : tmSegments) {
         if (tmSegment.getTarget() == null) {
            continue;
         }

         XliffScore score = tmSegment.getTarget()
                                     .getScore();
         if (score == null || score.getValue() != 100) {
            continue;
         }

         boolean secondaryTm = tmSegment.isSecondary();

         TranslatableContentBuilder.TranslatableContent translatableContent = getSegmentUpdaterService().createTranslatableContent(tmSegment.getTarget());
         DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, xliffHolder);

         updateParameter.setContent(translatableContent);
         updateParameter.setContentScope(TranslatableContentScope.TARGET);
         updateParameter.setEditStatus(XliffSegmentEditStatus.LEVERAGED);

         TargetStateQualifier targetState = SegmentStatusUtils.generateAppropriateTargetState(tmSegment);
         updateParameter.setTargetStateQualifier(targetState);
         // The score is fixed at 100, matching the filter above.
         updateParameter.setScore(100);
         updateParameter.setSecondaryTmMatch(secondaryTm);
         Integer engineId = getEngineId(tmSegment, xliffHolder);
         updateParameter.setEngineId(engineId);
         updateParameter.setReplacementTypes(tmSegment.getAutoCorrectionTypes());
         UpdateResult updateResult = getSegmentUpdaterService().updateDocumentSegment(updateParameter);

         updated = updateResult.isSegmentModified();
         break;
      }

      return updated;
   }
}
