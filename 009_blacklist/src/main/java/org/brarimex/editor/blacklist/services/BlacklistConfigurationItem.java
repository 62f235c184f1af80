/*
 * Keeps blacklist connection descriptors in a map keyed by generated ids and tracks whether the
 * collection or any descriptor in it changed. Add and update both defer to the subclass's
 * canAddDescriptor before touching the map, and accepted descriptors learn their id through
 * setBlacklistId. The item's own flag records structural changes while isModified also polls every
 * descriptor, so clearModified resets both levels.
 */
package org.brarimex.editor.blacklist.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.brarimex.editor.blacklist.descriptors.LocalBlacklistConnectionDescriptor;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.project.services.ConfigurationItem;

@SuppressWarnings("squid:S00107")
public abstract class BlacklistConfigurationItem implements ConfigurationItem {

	private static final String CANNOT_ADD_NULL_DESCRIPTOR = "Cannot add null descriptor";

	private static final String CANNOT_FIND_BLACKLIST_WITH_ID = "Cannot find blacklist with id: ";

	/**
	 * LinkedHashMap keeps insertion order, and an update's put on an existing key keeps that
	 * entry's position.
	 */
	private final Map<String, BlacklistConnectionDescriptor> _connectionDescriptors = new LinkedHashMap<>();

	private boolean _modified;

	private final UniqueIdGenerator _uniqueIdGenerator;

	protected BlacklistConfigurationItem() {
		_uniqueIdGenerator = new UniqueIdGenerator();
	}

	/**
	 * Returns the new id, or null when canAddDescriptor refuses; a refusal stores nothing and
	 * draws no id from the generator.
	 */
	public String addBlacklistConnectionDescriptor(BlacklistConnectionDescriptor newDesc) {
		if (newDesc == null) {
			throw new IllegalArgumentException(CANNOT_ADD_NULL_DESCRIPTOR);
		}

		String blacklistId = null;

		BlacklistConnectionDescriptor descFromMap = getBlacklistsInternal().get(blacklistId);

		if (canAddDescriptor(newDesc, descFromMap)) {
			blacklistId = _uniqueIdGenerator.getNextId();
			getBlacklistsInternal().put(blacklistId, newDesc);
			newDesc.setBlacklistId(blacklistId);
			setModified(true);
		}

		return blacklistId;
	}

	/**
	 * Policy hook for add and update; false leaves the map unchanged. On update the second
	 * argument is the descriptor now stored under the id.
	 */
	public abstract boolean canAddDescriptor(BlacklistConnectionDescriptor newDescriptor,
			BlacklistConnectionDescriptor existingDescriptor);

	public void clearModified() {
		clearDescriptorsModified();
		setModified(false);
	}

	/**
	 * True when an entry under another id has exactly the same name (case-sensitive); passing the
	 * edited entry's id lets it keep its own name.
	 */
	public boolean containsBlacklistWithSimbolicName(String symbolicName, String blacklistId) {
		boolean founded = false;

		Set<String> keys = getBlacklistIds();
		for (String key : keys) {
			BlacklistConnectionDescriptor descriptorFromItem = getBlacklistConnectionDescriptorById(key);
			String symbolicNameFromItem = descriptorFromItem.getSymbolicName();
			if (symbolicNameFromItem.equals(symbolicName) && !key.equals(blacklistId)) {
				founded = true;
				break;
			}
		}

		return founded;
	}

	/**
	 * Skips the entry under blacklistIdToExclude; local descriptors are compared as FileNameString
	 * objects via equals, all others by exact string match, so "a?b" matches only "a?b".
	 */
	public boolean containsBlacklistWithUrl(String blacklistUrl, String blacklistIdToExclude) {
		boolean founded = false;

		Set<String> keys = getBlacklistIds();
		for (String key : keys) {
			BlacklistConnectionDescriptor descriptorFromItem = getBlacklistConnectionDescriptorById(key);
			if (Objects.equals(key, blacklistIdToExclude)) {
				continue;
			}
			String url = descriptorFromItem.getUrl();
			if (descriptorFromItem instanceof LocalBlacklistConnectionDescriptor) {
				FileNameString urlFileName = new FileNameString(url);
				FileNameString blacklistPathFileName = new FileNameString(blacklistUrl);
				if (Objects.equals(urlFileName, blacklistPathFileName)) {
					founded = true;
					break;
				}
			} else if (Objects.equals(url, blacklistUrl)) {
				founded = true;
				break;
			}
		}

		return founded;
	}

	public BlacklistConnectionDescriptor getBlacklistConnectionDescriptorById(String specifiedBlacklistId) {
		return getBlacklistsInternal().get(specifiedBlacklistId);
	}

	/**
	 * keySet and values are live views of the map, not copies.
	 */
	public Collection<BlacklistConnectionDescriptor> getBlacklistConnectionDescriptors() {
		return getBlacklistsInternal().values();
	}

	public Set<String> getBlacklistIds() {
		return getBlacklistsInternal().keySet();
	}

	public boolean isModified() {
		return _modified || isAnyDescriptorModified();
	}

	/**
	 * Affects every entry with that name, not only the first. Only the valid and selected changes
	 * flag the descriptor modified, which in turn makes isModified true; the message alone does
	 * not.
	 */
	public void markInvalidDescriptor(String name, String errorMessage) {
		Set<String> blacklistKeys = getBlacklistIds();
		Map<String, BlacklistConnectionDescriptor> connectionDescriptors = getBlacklistsInternal();

		for (String id : blacklistKeys) {
			BlacklistConnectionDescriptor descriptor = connectionDescriptors.get(id);
			if (descriptor.getSymbolicName().equals(name)) {
				descriptor.setValid(false);
				descriptor.setSelected(false);
				descriptor.setErrorMessage(errorMessage);
			}
		}
	}

	public void removeAllConnectionDescritors() {
		getBlacklistsInternal().clear();
		setModified(true);
	}

	public void removeBlacklistConnectionDescriptor(String blacklistId) {
		removeBlacklistConnectionDescriptors(Arrays.asList(blacklistId));
	}

	/**
	 * Returns only ids actually removed, in input order: with only "a" present, ["a", "a", "x"]
	 * yields ["a"], because the second remove finds nothing.
	 */
	public List<String> removeBlacklistConnectionDescriptors(List<String> blacklistIds) {
		List<String> removedBlacklists = new ArrayList<>();
		for (String blacklistId : blacklistIds) {
			BlacklistConnectionDescriptor removedBlacklistDesc = getBlacklistsInternal().remove(blacklistId);
			if (removedBlacklistDesc != null) {
				removedBlacklists.add(blacklistId);
				setModified(true);
			}
		}

		return removedBlacklists;
	}

	public void setModified(boolean modified) {
		_modified = modified;
	}

	/**
	 * Throws for a null descriptor or an unknown id; a refusal by canAddDescriptor returns false
	 * and changes nothing. On acceptance desc gets the existing id and replaces the old entry.
	 */
	public boolean updateBlacklistConnectionDescriptor(String blacklistId, BlacklistConnectionDescriptor desc) {
		boolean updated = false;

		if (desc == null) {
			throw new IllegalArgumentException(CANNOT_ADD_NULL_DESCRIPTOR);
		}

		if (!getBlacklistsInternal().containsKey(blacklistId)) {
			throw new IllegalArgumentException(CANNOT_FIND_BLACKLIST_WITH_ID + blacklistId);
		}

		if (canAddDescriptor(desc, getBlacklistConnectionDescriptorById(blacklistId))) {
			desc.setBlacklistId(blacklistId);
			getBlacklistsInternal().put(blacklistId, desc);
			updated = true;
			setModified(true);
		}
		return updated;
	}

	private void clearDescriptorsModified() {
		getBlacklistConnectionDescriptors().forEach(BlacklistConnectionDescriptor::clearModified);
	}

	private Map<String, BlacklistConnectionDescriptor> getBlacklistsInternal() {
		return _connectionDescriptors;
	}

	private boolean isAnyDescriptorModified() {
		return getBlacklistConnectionDescriptors().stream()
				.anyMatch(BlacklistConnectionDescriptor::isModified);
	}
}
