/*
 * Keeps glossaries in two maps that must stay in step: one from generated ID to unique path, which
 * is the glossary URL, and one from unique path to a holder pairing the descriptor with a project
 * name. Adding draws an ID for each glossary and stores it only when its URL is new. Listing,
 * lookup and removal all resolve an ID to its path and then to the holder. A lookup that misses is
 * logged as an error and returns null.
 */
package org.brarimex.editor.quicktools.grids.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.quicktools.grids.GlossaryGridExchanger;
import org.brarimex.editor.quicktools.services.model.GlossaryConnectionDescriptorHolder;

public class GlossaryGridExchangerImpl implements GlossaryGridExchanger {

	private static final Log LOG = LogFactory
			.getLog(GlossaryGridExchangerImpl.class);

	/**
	 * Insertion-ordered, so getGlossaries lists glossaries in the order they were added.
	 */
	private final Map<String, String> _glossaryIdMap;

	private final UniqueIdGenerator _glossaryIdsGenerator = new UniqueIdGenerator();

	private final Map<String, GlossaryConnectionDescriptorHolder> _glossaryUniquePathMap;

	public GlossaryGridExchangerImpl() {
		_glossaryIdMap = new LinkedHashMap<String, String>();
		_glossaryUniquePathMap = new HashMap<String, GlossaryConnectionDescriptorHolder>();
	}

	@Override
	public Map<String, GlossaryConnectionDescriptorHolder> addGlossaries(
			List<GlossaryConnectionDescriptor> glossaries, String projectName) {
		Map<String, GlossaryConnectionDescriptorHolder> addedGlossaries = new LinkedHashMap<String, GlossaryConnectionDescriptorHolder>();
		for (GlossaryConnectionDescriptor glossary : glossaries) {
			// Drawn before the duplicate check, so a rejected glossary still uses up an ID.
			String id = getGlossaryIdsGenerator().getNextId();
			String uniquePath = null;

			if (addGlossary(id, glossary, projectName)) {
				// Reads the holder back through the maps just written, so the returned map holds
				// the wrapped descriptor, in input order for the glossaries accepted.
				uniquePath = getGlossaryUniquePath(id);
				addedGlossaries.put(id,
						getGlossaryDescriptorByUniquePath(uniquePath));
			} else if (LOG.isWarnEnabled()) {
				LOG.warn(String
						.format("\"%s\" glossary not added.", glossary.getUrl())); //$NON-NLS-1$
			}
		}
		return addedGlossaries;
	}

	@Override
	public Map<String, GlossaryConnectionDescriptorHolder> getGlossaries() {
		Map<String, GlossaryConnectionDescriptorHolder> map = new LinkedHashMap<String, GlossaryConnectionDescriptorHolder>();
		for (Map.Entry<String, String> idUniquePathEntry : getGlossaryIdMapInternal()
				.entrySet()) {
			map.put(idUniquePathEntry.getKey(),
					getGlossaryDescriptorByUniquePath(idUniquePathEntry
							.getValue()));
		}
		return map;
	}

	@Override
	public GlossaryConnectionDescriptor getGlossaryById(String id) {
		String uniquePath = getGlossaryUniquePath(id);
		GlossaryConnectionDescriptor desc = null;

		if (uniquePath != null) {
			GlossaryConnectionDescriptorHolder descExtended = getGlossaryUniquePathMapInternal()
					.get(uniquePath);
			// The path came from the ID map, and both maps are written and cleared together, so a
			// holder is expected for it here.
			desc = descExtended.getDescriptor();
		}

		if (desc == null)
			LOG.error(String
					.format("No glossary found with id: %s", id)); //$NON-NLS-1$

		return desc;
	}

	@Override
	public List<String> removeGlossaries(List<String> glossaryIds) {
		List<String> removedGlossaries = new ArrayList<String>();
		for (String id : glossaryIds) {
			String uniquePath = getGlossaryUniquePath(id);
			GlossaryConnectionDescriptorHolder desc = null;

			// An unknown ID gives a null path, which is already logged, and is skipped, so the
			// returned list holds only the IDs actually removed.
			if (StringUtils.isNotEmpty(uniquePath)) {
				desc = getGlossaryDescriptorByUniquePath(uniquePath);

				if (desc != null) {
					getGlossaryUniquePathMapInternal().remove(uniquePath);
					getGlossaryIdMapInternal().remove(id);
					removedGlossaries.add(id);
				}
			}
		}
		return removedGlossaries;
	}

	private boolean addGlossary(String id,
			GlossaryConnectionDescriptor glossary, String projectName) {
		boolean added = false;
		// The URL alone is the duplicate key, so the same URL under another project name is still
		// rejected. Example: adding URL u for project P1 and then u for P2 stores only the first.
		String uniquePath = glossary.getUrl();

		// A project name that StringUtils.isEmpty flags is replaced by the empty string before it
		// goes into the holder.
		if (StringUtils.isEmpty(projectName))
			projectName = ""; //$NON-NLS-1$

		boolean canBeAdded = false;

		if (!getGlossaryIdMapInternal().containsKey(id)
				&& !getGlossaryUniquePathMapInternal().containsKey(uniquePath)) {
			canBeAdded = true;
		}

		if (canBeAdded) {
			GlossaryConnectionDescriptorHolder glossaryExtended = new GlossaryConnectionDescriptorHolder(
					projectName, glossary);
			getGlossaryIdMapInternal().put(id, uniquePath);
			getGlossaryUniquePathMapInternal().put(uniquePath, glossaryExtended);
			added = true;
		}

		return added;
	}

	private GlossaryConnectionDescriptorHolder getGlossaryDescriptorByUniquePath(
			String uniquePath) {
		GlossaryConnectionDescriptorHolder descriptor = getGlossaryUniquePathMapInternal()
				.get(uniquePath);

		if (descriptor == null) {
			LOG.error(String
					.format("No glossary found with uniquePath: %s", uniquePath)); //$NON-NLS-1$
		}
		return descriptor;
	}

	private Map<String, String> getGlossaryIdMapInternal() {
		return _glossaryIdMap;
	}

	private UniqueIdGenerator getGlossaryIdsGenerator() {
		return _glossaryIdsGenerator;
	}

	private String getGlossaryUniquePath(String id) {
		// The containsKey check guards the get, so an unknown ID returns null and is logged here.
		// Callers such as removeGlossaries rely on that null.
		String uniquePath = getGlossaryIdMapInternal().containsKey(id) ? getGlossaryIdMapInternal()
				.get(id) : null;

		if (uniquePath == null) {
			LOG.error(String
					.format("No glossary uniquePath found for id: %s", id)); //$NON-NLS-1$
		}
		return uniquePath;
	}

	private Map<String, GlossaryConnectionDescriptorHolder> getGlossaryUniquePathMapInternal() {
		return _glossaryUniquePathMap;
	}
}
