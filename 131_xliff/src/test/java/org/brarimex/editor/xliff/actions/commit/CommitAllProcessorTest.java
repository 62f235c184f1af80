/*
 * Runs CommitAllProcessor over a one-segment document whose segment updater throws on every call,
 * and expects the run to end with SegmentProcessorException rather than finish as committed.
 * Dynamic proxies stand in for the document, project and updater, and each answers only the one
 * method the test names.
 */
package org.brarimex.editor.xliff.actions.commit;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.lang.reflect.Proxy;
import java.util.Collections;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.xliff.actions.IterationActionParameter;
import org.brarimex.editor.xliff.actions.IterationType;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.iteration.IterationResults;
import org.brarimex.editor.xliff.iteration.SegmentProcessorException;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterException;
import org.brarimex.editor.xliff.services.segment.SegmentUpdaterService;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.junit.jupiter.api.Test;

/**
 * A segment whose commit fails makes the commit-all run fail instead of passing as committed.
 */
class CommitAllProcessorTest {

    /** Answers the one named method, every other with null. */
    private Object proxy(Class<?> type, String name, Object answer) {
        // Methods are matched by name alone, so every overload of that name gets the same answer.
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { type },
                (proxy, method, args) -> name.equals(method.getName()) ? answer : null);
    }

    @Test
    void aFailedSegmentCommitFailsTheRun() {
        // An empty anonymous subclass, used only as the object the document hands out for any
        // index.
        XliffSegment segment = new XliffSegment() {
        };
        // This proxy only has to exist so that getMlProject can return it; no method has an empty
        // name, so all of its calls get null.
        MlProject mlProject = (MlProject) proxy(MlProject.class, "", null);
        XliffDocumentHolderExtended holder = new XliffDocumentHolderExtended(
                (Bilingment) proxy(Bilingment.class, "getSegment", segment), "doc", null, null);
        holder.setBlProject((BlProject) proxy(BlProject.class, "getMlProject", mlProject));
        IndexResult indexResult = new IndexResult();
        // Ordinal 0 maps to segment 0 in both directions, and a count of 1 gives the run exactly
        // one segment to visit.
        indexResult.segments = new int[] { 0 };
        indexResult.inverted = new int[] { 0 };
        indexResult.segmentCount = 1;
        holder.setIndexResults(indexResult);
        SegmentUpdaterService updater = (SegmentUpdaterService) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[] { SegmentUpdaterService.class },
                (proxy, method, args) -> {
                    // Every updater call fails, so the first commit attempt fails.
                    throw new SegmentUpdaterException("TM not reachable");
                });
        IterationActionParameter param = new IterationActionParameter();
        param.setStartingSegmentIndex(0);

        CommitAllProcessor processor = new CommitAllProcessor(updater, null);

        // The assertion fails if iterate returns normally or throws any other exception type.
        assertThrows(SegmentProcessorException.class, () -> processor.iterate(holder, param, null,
                Collections.emptyMap(), IterationType.COMMIT_ALL, new IterationResults()));
    }
}
