/*
 * Walks the document's segments in the direction given to the base class and sends each one
 * through the segment updater as a transcheck request, so that the run ends at the first segment
 * that has transcheck errors. For each segment it builds an update parameter that carries the
 * project's transcheck settings and new glossary, blacklist and spellcheck repository holders made
 * from the configuration item map. Segments that the updater reports as modified are added to the
 * iteration results, which must then be a TranscheckIterationResult. The SegmentProcessResult it
 * returns never asks for a break or a restart from the beginning.
 */
package org.brarimex.editor.xliff.actions.transcheck;

import java.util.List;
import java.util.Map;

import org.apache.commons.collections.CollectionUtils;
import org.brarimex.editor.blacklist.services.BlacklistProjectConfigurationItem;
import org.brarimex.editor.blacklist.services.BlacklistRepositoryHolder;
import org.brarimex.editor.glossary.services.GlossaryProjectConfigurationItem;
import org.brarimex.editor.glossary.services.GlossaryRepositoryHolder;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.spellcheck.services.SpellcheckRepositoryHolder;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.iteration.AbstractSegmentsProcessor;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessResult;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.tm3.api.transcheck.SegmentError;

public class FindTranscheckErrorProcessor extends AbstractSegmentsProcessor {

    /**
     * directionDown goes to the base class, while skipCurrentSegment is applied through its setter
     * only after the base constructor has run.
     */
    public FindTranscheckErrorProcessor(SegmentUpdaterService segmentUpdaterService, boolean skipCurrentSegment,
            boolean directionDown) {
        super(segmentUpdaterService, directionDown);
        setSkipCurrentSegment(skipCurrentSegment);
    }

    private BlacklistRepositoryHolder
            provideBlacklistRepositoryHolder(Map<Class<? extends ConfigurationItem>, ConfigurationItem> items) {

        // The map must hold a BlacklistProjectConfigurationItem under its own class key; a missing
        // entry gives null here and the getRepositoriesProvider call then throws.
        BlacklistProjectConfigurationItem blacklistItem = (BlacklistProjectConfigurationItem) items
                .get(BlacklistProjectConfigurationItem.class);

        return new BlacklistRepositoryHolder(blacklistItem.getRepositoriesProvider());
    }

    private GlossaryRepositoryHolder
            provideGlossaryRepositoryHolder(Map<Class<? extends ConfigurationItem>, ConfigurationItem> items) {

        GlossaryProjectConfigurationItem glossaryItem = (GlossaryProjectConfigurationItem) items
                .get(GlossaryProjectConfigurationItem.class);

        return new GlossaryRepositoryHolder(glossaryItem.getRepositoriesProvider());
    }

    private SpellcheckRepositoryHolder
            provideSpellcheckRepositoryHolder(Map<Class<? extends ConfigurationItem>, ConfigurationItem> items) {
        // Unlike the other two holders, the spellcheck holder also needs the item's whitelist
        // dictionary manipulator along with the repositories provider.
        SpellcheckConfigurationItem spellcheckItem = (SpellcheckConfigurationItem) items
                .get(SpellcheckConfigurationItem.class);
        return new SpellcheckRepositoryHolder(spellcheckItem.getRepositoriesProvider(),
                spellcheckItem.getWhitelistDictionaryManipulator());
    }

    @Override
    protected void initialize(XliffDocumentHolder container, IterationActionParameter iterationParameter) {
        super.initialize(container, iterationParameter);
    }

    @Override
    protected SegmentProcessResult processSegment(DocumentSegmentHolder segmentHolder,
            Map<Class<? extends ConfigurationItem>, ConfigurationItem> items, MlProject mlProject,
            IterationResults iterationResults) {
        // update segments
        DocumentUpdateParameter updateParameter = new DocumentUpdateParameter(segmentHolder, getXliffContainer());
        // Marks the update as a transcheck run and tells the updater not to change the segment's
        // target state while checking.
        updateParameter.setTranscheckRequest(true);
        updateParameter.setSkipTargetStateUpdating(true);

        // The transcheck settings come from the project itself rather than from the items map that
        // supplies the repository holders.
        TranscheckProjectConfigurationItem transcheckItem = mlProject
                .getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);
        updateParameter.setTranscheckItem(transcheckItem);

        // New repository holders are built for every segment, so nothing is carried over from the
        // previous segment's check.
        GlossaryRepositoryHolder glossaryRepositoryHolder = provideGlossaryRepositoryHolder(items);
        updateParameter.setGlossaryRepositoryHolder(glossaryRepositoryHolder);

        BlacklistRepositoryHolder blacklistRepositoryHolder = provideBlacklistRepositoryHolder(items);
        updateParameter.setBlacklistRepositoryHolder(blacklistRepositoryHolder);

        SpellcheckRepositoryHolder spellcheckRepositoryHolder = provideSpellcheckRepositoryHolder(items);
        updateParameter.setSpellcheckRepositoryHolder(spellcheckRepositoryHolder);

        UpdateResult result = getSegmentUpdaterService().updateDocumentSegment(updateParameter);

        boolean segmentModified = result.isSegmentModified();
        if (segmentModified) {
            // The cast relies on the iteration having been started with a
            // TranscheckIterationResult; any other results type fails here, but only when a
            // segment was modified.
            TranscheckIterationResult transcheckResult = (TranscheckIterationResult) iterationResults;
            transcheckResult.addUpdatedSegment(segmentHolder);
        }

        List<SegmentError> transcheckErrors = result.getTranscheckErrors();
        // isNotEmpty treats both null and an empty list as having no errors, so only a segment
        // with at least one error sets the final-end flag.
        boolean finalEnd = CollectionUtils.isNotEmpty(transcheckErrors);
        boolean breakEnd = false;
        boolean startFromBegining = false;
        // The modified flag is passed on as well, so the caller learns of changes even from
        // segments that have no errors.
        return new SegmentProcessResult(finalEnd, breakEnd, startFromBegining, segmentModified);
    }

}
