/*
 * Declares a store of TM connection descriptors under generated IDs. Descriptors are added for a
 * project name, fetched one by ID, listed as holders, or removed by ID.
 */
package org.brarimex.editor.quicktools.grids;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;

public interface TmGridExchanger {

	Map<String, TmConnectionDescriptorHolder> addTms(
			List<TmConnectionDescriptor> tms, String projectName);

	TmConnectionDescriptor getTmById(String id);

	Map<String, TmConnectionDescriptorHolder> getTms();

	List<String> removeTms(List<String> tmIds);
}
