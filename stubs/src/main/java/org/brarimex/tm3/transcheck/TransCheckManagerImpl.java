// Stand-in for the maker's tm3 transcheck library: the checks in the order they were registered; each
// error gets the segment's data the reports show.
package org.brarimex.tm3.transcheck;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.tm3.api.transcheck.SegmentError;

public class TransCheckManagerImpl implements TransCheckManager {

    private final List<TransCheckComponent> _components = new CopyOnWriteArrayList<>();

    @Override
    public void registerComponent(TransCheckComponent component) {
        _components.add(component);
    }

    @Override
    public List<TransCheckComponent> getRegisteredComponents() {
        return new ArrayList<>(_components);
    }

    @Override
    public List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config) {
        List<SegmentError> errors = new ArrayList<>();
        for (TransCheckComponent component : _components) {
            if (config.getValidationChecks().containsKey(component.getType())) {
                errors.addAll(component.check(segment, config));
            }
        }
        for (SegmentError error : errors) {
            describe(error, segment);
        }
        return errors;
    }

    /** Puts the segment's source, target, id, notes, score and state beside the error. */
    static void describe(SegmentError error, XliffSegment segment) {
        error.setSource(segment.getSource().getXliffContent());
        error.setBlockId(segment.getId());
        error.setNotes(segment.getSegmentNotes());
        error.setEditStatus(segment.getEditStatus());
        XliffTarget target = segment.getTarget();
        error.setTarget(target == null ? "" : target.getXliffContent());
        error.setScore(target == null || target.getScore() == null ? -1 : target.getScore().getValue());
        if (target != null) {
            error.setStateQualifier(target.getStateQualifier());
        }
    }
}
