package org.brarimex.editor.tm.services;

import java.util.List;
import java.util.Map;

/**
 * Builds view objects (plain maps for JSON) from one or many TM descriptors.
 */
public interface TmJsonConvertorService {

    Map<String, Object> toJSON(TmConnectionDescriptor tmConnectionDescriptor);

    List<Object> toJSONArray(List<TmConnectionDescriptor> tmConnectionDescriptors);
}
