// Stand-in for the maker's tm3 transcheck library: runs the registered checks that a configuration
// turns on.
package org.brarimex.tm3.transcheck;

import java.util.List;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.tm3.api.transcheck.SegmentError;

public interface TransCheckManager {

    void registerComponent(TransCheckComponent component);

    List<TransCheckComponent> getRegisteredComponents();

    /** The errors the checks the configuration names find in the segment. */
    List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config);
}
