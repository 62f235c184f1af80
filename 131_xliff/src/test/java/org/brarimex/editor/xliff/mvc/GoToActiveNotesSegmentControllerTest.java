/*
 * Checks that GoToActiveNotesSegmentController, when jumping to a segment, redraws the segment
 * that was active before the jump and leaves the target active. The holder has three indexed
 * segments with ordinal 0 active. The preparator proxy makes each prepared segment the active one
 * and records the ordinal of every holder it is asked to redraw. The controller is an anonymous
 * subclass whose instance initializer wires in the service holder and the preparator before
 * extendedHandle runs.
 */
package org.brarimex.editor.xliff.mvc;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.brarimex.editor.actions.services.ControllerServiceHolder;
import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.index.services.IndexResult;
import org.brarimex.editor.preferences.services.items.UIWorkspaceConfigurationItem;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.wui.elements.WuiElementGroup;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorConfig;
import org.brarimex.editor.xliff.services.segment.SegmentPreparatorService;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.junit.jupiter.api.Test;

/**
 * Going to a notes segment redraws the segment that was active before the jump.
 */
class GoToActiveNotesSegmentControllerTest {

    @SuppressWarnings("unchecked")
    private static <T> T proxy(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(GoToActiveNotesSegmentControllerTest.class.getClassLoader(),
                new Class<?>[] { type }, handler);
    }

    @Test
    void theSegmentActiveBeforeTheJumpIsRedrawn() {
        XliffSegment segment = new XliffSegment() {
        };
        // Every index returns the same segment; all other document calls get null.
        Bilingment document = proxy(Bilingment.class, (p, m, a) -> "getSegment".equals(m.getName()) ? segment : null);
        // Any call on the project, whatever its name, returns a new workspace configuration item,
        // and any call on blProject returns this project.
        MlProject mlProject = proxy(MlProject.class, (p, m, a) -> new UIWorkspaceConfigurationItem());
        BlProject blProject = proxy(BlProject.class, (p, m, a) -> mlProject);
        XliffDocumentHolderExtended holder = new XliffDocumentHolderExtended(document, "doc", null, null);
        holder.setBlProject(blProject);
        holder.setWuiElementGroup(new WuiElementGroup());
        IndexResult indexResult = new IndexResult();
        // Identity mapping between ordinals and segment indexes 0, 1 and 2.
        indexResult.segments = new int[] { 0, 1, 2 };
        indexResult.inverted = new int[] { 0, 1, 2 };
        indexResult.segmentCount = 3;
        holder.setIndexResults(indexResult);
        // This is the ordinal the test later expects to see redrawn.
        holder.getActiveSegmentInfo().setActiveIndexOrdinal(0);

        List<Integer> redrawn = new ArrayList<>();
        SegmentPreparatorService preparator = proxy(SegmentPreparatorService.class, (p, m, a) -> {
            if ("prepareSegment".equals(m.getName())) {
                // Preparing a segment makes it the active one.
                holder.getActiveSegmentInfo().setActiveIndexOrdinal(
                        ((SegmentPreparatorConfig) a[0]).getDocumentSegmentHolder().getIndexOrdinal());
            } else if ("wuiUpdateSegments".equals(m.getName())) {
                // The third argument is the list of segment holders to redraw; each one's ordinal
                // is recorded in call order.
                for (Object h : (List<?>) a[2]) {
                    redrawn.add(((DocumentSegmentHolder) h).getIndexOrdinal());
                }
            }
            return null;
        });
        // getElements answers with an empty list; any other call returns a proxy of the class
        // passed as first argument, whose boolean methods answer false and all others null.
        WuiElementHolder elements = proxy(WuiElementHolder.class, (p, m, a) -> "getElements".equals(m.getName())
                ? Collections.emptyList()
                : proxy((Class<?>) a[0], (p2, m2, a2) -> m2.getReturnType() == boolean.class ? false : null));
        ControllerServiceHolder services = proxy(ControllerServiceHolder.class,
                (p, m, a) -> "getWuiElementHolder".equals(m.getName()) ? elements : null);
        // Services are added in an instance initializer, so they are in place before the
        // controller is used.
        GoToActiveNotesSegmentController controller = new GoToActiveNotesSegmentController() {
            {
                addControllerServiceHolder(services);
                addSegmentPreparatorService(preparator);
            }
        };
        GoToActiveNotesSegmentControllerParameters param = new GoToActiveNotesSegmentControllerParameters();
        param.setIndexOrdinal(2);

        controller.extendedHandle(param, holder);

        // Across all redraw calls only ordinal 0 is recorded, so neither the target nor any other
        // segment is redrawn.
        assertEquals(Collections.singletonList(0), redrawn);
        // The prepare hook has made the target, ordinal 2, the active one.
        assertEquals(2, holder.getActiveSegmentInfo().getActiveIndexOrdinal());
    }
}
