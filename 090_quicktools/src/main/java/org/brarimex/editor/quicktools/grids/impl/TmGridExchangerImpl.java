/*
 * Keeps a registry of TM connection descriptors under generated ids, using two maps that must stay
 * in step: id to url, and url to a holder that pairs the descriptor with a project name. addTms
 * gives each descriptor a fresh id and stores it only when its url is not yet registered, so every
 * url appears at most once. Lookups go from id to url to holder. Removal drops both entries
 * together. Unknown ids and urls are logged as errors rather than thrown.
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
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.tm.services.TmConnectionDescriptor;

public class TmGridExchangerImpl implements TmGridExchanger {
	private static final Log LOG = LogFactory.getLog(TmGridExchangerImpl.class);

	/**
	 * Insertion-ordered map from id to the descriptor's url. The url is the key into
	 * _tmUniquePathMap.
	 */
	private final Map<String, String> _tmIdMap;
	private final UniqueIdGenerator _tmIdsGenerator;
	/**
	 * Keyed by descriptor url. Key uniqueness is what rejects a second descriptor with the same
	 * url.
	 */
	private final Map<String, TmConnectionDescriptorHolder> _tmUniquePathMap;

	public TmGridExchangerImpl() {
		_tmIdsGenerator = new UniqueIdGenerator();
		_tmIdMap = new LinkedHashMap<String, String>();
		_tmUniquePathMap = new HashMap<String, TmConnectionDescriptorHolder>();
	}

	@Override
	public Map<String, TmConnectionDescriptorHolder> addTms(List<TmConnectionDescriptor> tms, String projectName) {
		Map<String, TmConnectionDescriptorHolder> addedTms = new LinkedHashMap<String, TmConnectionDescriptorHolder>();

		for (TmConnectionDescriptor tm : tms) {

			// An id is requested for every descriptor, including ones that addTm then rejects.
			String id = getTmIdsGenerator().getNextId();

			if (addTm(id, tm, projectName)) {
				// addTm has just stored id to url, so this lookup resolves to the holder created
				// for this descriptor.
				String uniquePath = getTmUniquePath(id);
				addedTms.put(id, getTmDescriptorByUniquePath(uniquePath));
			} else if (LOG.isWarnEnabled()) {
				LOG.warn(String.format("\"%s\" tm not added.", tm.getUrl()));
			}
		}

		return addedTms;
	}

	@Override
	public TmConnectionDescriptor getTmById(String id) {
		String uniquePath = getTmUniquePath(id);
		TmConnectionDescriptor desc = null;

		if (uniquePath != null) {
			TmConnectionDescriptorHolder descExtended = getTmUniquePathMapInternal().get(uniquePath);
			desc = descExtended.getDescriptor();
		}

		// Reached when the id is unknown; the caller gets null and an error is logged.
		if (desc == null) {
			LOG.error(String.format("No tm found with id: %s", id));
		}

		return desc;
	}

	@Override
	public Map<String, TmConnectionDescriptorHolder> getTms() {
		// Result is a plain HashMap, so the id order kept in _tmIdMap is not preserved here.
		Map<String, TmConnectionDescriptorHolder> map = new HashMap<String, TmConnectionDescriptorHolder>();

		for (Map.Entry<String, String> idUrlEntry : getTmIdMapInternal().entrySet()) {
			map.put(idUrlEntry.getKey(), getTmDescriptorByUniquePath(idUrlEntry.getValue()));
		}

		return map;
	}

	@Override
	public List<String> removeTms(List<String> tmIds) {
		List<String> removedTms = new ArrayList<String>();

		for (String id : tmIds) {

			String uniquePath = getTmUniquePath(id);

			// getTmUniquePath returns null for unknown ids (after logging). Such ids are skipped
			// and left out of the result.
			if (StringUtils.isNotEmpty(uniquePath)) {

				TmConnectionDescriptorHolder desc = getTmDescriptorByUniquePath(uniquePath);

				if (desc != null) {
					// Both maps are updated together so no id is left pointing at a removed url.
					getTmUniquePathMapInternal().remove(uniquePath);

					getTmIdMapInternal().remove(id);

					removedTms.add(id);
				}
			}
		}
		return removedTms;
	}

	private boolean addTm(String id, TmConnectionDescriptor tm, String projectName) {
		boolean added = false;

		String url = tm.getUrl();
		// A null or empty project name is stored as "" in the holder.
		if (StringUtils.isEmpty(projectName)) {
			projectName = "";
		}

		// Rejects a url that is already registered. For example, adding two descriptors with the
		// same url stores the first and returns false for the second, which addTms logs as a
		// warning.
		if (!getTmIdMapInternal().containsKey(id) && !getTmUniquePathMapInternal().containsKey(url)) {
			TmConnectionDescriptorHolder tmExtended = new TmConnectionDescriptorHolder(projectName, tm);

			getTmIdMapInternal().put(id, url);

			getTmUniquePathMapInternal().put(url, tmExtended);

			added = true;
		}

		return added;
	}

	private TmConnectionDescriptorHolder getTmDescriptorByUniquePath(String uniquePath) {
		TmConnectionDescriptorHolder descriptor;

		descriptor = getTmUniquePathMapInternal().get(uniquePath);

		if (descriptor == null) {
			LOG.error(String.format("No tm found with uniquePath: %s", uniquePath));
		}

		return descriptor;
	}

	private Map<String, String> getTmIdMapInternal() {
		return _tmIdMap;
	}

	private UniqueIdGenerator getTmIdsGenerator() {
		return _tmIdsGenerator;
	}

	/**
	 * Returns null and logs an error when the id was never added or has been removed.
	 */
	private String getTmUniquePath(String id) {
		String uniquePath;
		if (getTmIdMapInternal().containsKey(id)) {
			uniquePath = getTmIdMapInternal().get(id);
		} else {
			uniquePath = null;
		}

		if (uniquePath == null) {
			LOG.error(String.format("No uniquePath found for id: %s", id));
		}

		return uniquePath;
	}

	private Map<String, TmConnectionDescriptorHolder> getTmUniquePathMapInternal() {
		return _tmUniquePathMap;
	}
}
