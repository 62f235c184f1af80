/*
 * Keeps the glossary connection descriptors for a configuration, keyed by generated ids, with a
 * second map from each symbolic name to its id. Adding, updating and removing descriptors go
 * through the subclass's canAddDescriptor check and set the item's own modified flag. isModified
 * also reports a change in any single descriptor, and clearModified resets both levels. Both maps
 * are LinkedHashMaps, so iteration follows insertion order.
 */
package org.brarimex.editor.glossary.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.RemoteGlossaryConnectionDescriptor;
import org.brarimex.editor.project.services.ConfigurationItem;

public abstract class GlossaryConfigurationItem implements ConfigurationItem {

	private static final String CANNOT_ADD_NULL_DESCRIPTOR = "Cannot add null descriptor";

	private static final String CANNOT_FIND_GLOSSARY_WITH_ID = "Cannot find glossary with id: ";

	/**
	 * The id-to-descriptor map that every lookup, filter and removal uses.
	 */
	private final Map<String, GlossaryConnectionDescriptor> _glossaries;
	
	/**
	 * Maps a symbolic name to a glossary id. A later add with the same name overwrites the earlier
	 * id.
	 */
	private final Map<String, String> _glossaryIdsWithSymbolicNameAsKey;

	private final UniqueIdGenerator _idGenerator;
	/**
	 * This flag covers only changes to the item's own maps. Changes inside a descriptor are found
	 * by isAnyDescriptorModified.
	 */
	private boolean _modified;

	protected GlossaryConfigurationItem() {
		_glossaries = new LinkedHashMap<String, GlossaryConnectionDescriptor>();
		_glossaryIdsWithSymbolicNameAsKey = new LinkedHashMap<String, String>();
		_idGenerator = new UniqueIdGenerator();
	}

	/**
	 * Returns the newly generated id. Returns null if canAddDescriptor rejects the descriptor, and
	 * in that case nothing is stored and the modified flag is left alone.
	 */
	public String addGlossaryConnectionDescriptor(GlossaryConnectionDescriptor newDesc) {
		if (newDesc == null) {
			throw new IllegalArgumentException(CANNOT_ADD_NULL_DESCRIPTOR);
		}

		String glossaryId = null;
		GlossaryConnectionDescriptor desc = getGlossariesInternal().get(glossaryId);

		if (canAddDescriptor(newDesc, desc)) {
			glossaryId = getIdGenerator().getNextId();

			// The id is written into both maps and into the descriptor itself, which keeps the
			// three consistent.
			getGlossariesInternal().put(glossaryId, newDesc);
			newDesc.setGlossaryId(glossaryId);
			getGlossaryIdsWithSymbolicNameAsKey().put(newDesc.getSymbolicName(), glossaryId);
			setModified(true);
		}

		return glossaryId;
	}

	/**
	 * Checks if the new descriptor may be stored in place of the old one.
	 * 
	 * @param newDesc
	 *            - new descriptor
	 * @param desc
	 *            - old descriptor
	 * @return true if the new descriptor can be stored
	 */
	public abstract boolean canAddDescriptor(GlossaryConnectionDescriptor newDesc, GlossaryConnectionDescriptor desc);

	/**
	 * Clears the descriptors first and then the item flag; after both steps isModified returns
	 * false.
	 */
	public void clearModified() {
		clearModifiedDescriptors();
		setModified(false);
	}

	/**
	 * The exclusion compares the descriptor's own glossaryId. For example, with
	 * glossaryIdToExclude "g1", a name held only by g1 gives false, but the same name on g2 gives
	 * true.
	 */
	public boolean containsGlossaryWithSimbolicName(String symbolicName, String glossaryIdToExclude) {
		boolean found = false;
		Set<String> keys = getGlossaryIds();
		for (String key : keys) {
			GlossaryConnectionDescriptor descriptorFromItem = getGlossaryConnectionDescriptorById(key);
			String symbolicNameFromItem = descriptorFromItem.getSymbolicName();
			String glossaryIdFromItem = descriptorFromItem.getGlossaryId();
			if (symbolicNameFromItem.equals(symbolicName)) {
				if (!glossaryIdFromItem.equals(glossaryIdToExclude)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	/**
	 * Local descriptors compare as FileNameString values and remote ones by exact string equality.
	 * A null glossaryIdToExclude skips nothing, because key.equals(null) is false.
	 */
	public boolean containsGlossaryWithUrl(String glossaryUrl, String glossaryIdToExclude) {
		boolean found = false;
		Set<String> keys = getGlossaryIds();

		for (String key : keys) {
			GlossaryConnectionDescriptor descriptorFromItem = getGlossaryConnectionDescriptorById(key);

			if (key.equals(glossaryIdToExclude)) {
				continue;
			}

			String url = descriptorFromItem.getUrl();

			if (descriptorFromItem instanceof LocalGlossaryConnectionDescriptor) {
				FileNameString urlFileName = new FileNameString(url);
				FileNameString glossaryUrlFileName = new FileNameString(glossaryUrl);

				found = urlFileName.equals(glossaryUrlFileName);
			} else {
				found = url.equals(glossaryUrl);
			}

			if (found) {
				break;
			}
		}
		return found;
	}

	public GlossaryConnectionDescriptor getGlossaryConnectionDescriptorById(String specifiedGlossaryId) {
		return getGlossariesInternal().get(specifiedGlossaryId);
	}

	public Collection<GlossaryConnectionDescriptor> getGlossaryConnectionDescriptors() {
		return getGlossariesInternal().values();
	}

	/**
	 * Returns the live key view, so removals made through it also change the map.
	 */
	public Set<String> getGlossaryIds() {
		return getGlossariesInternal().keySet();
	}
	
	/**
	 * Returns the map itself rather than a copy, so callers can change it directly.
	 */
	public Map<String, String> getGlossaryIdsWithSymbolicNameAsKey() {
		return _glossaryIdsWithSymbolicNameAsKey;
	}

	/**
	 * Keeps descriptors that are valid, not read-only and selected, in insertion order.
	 */
	public List<GlossaryConnectionDescriptor> getWriteableDescriptors() {
		return getGlossaryIds().stream().map(this::getGlossaryConnectionDescriptorById).filter(
				desc -> desc.isValid() && !desc.isReadOnly() && desc.isSelected()).collect(Collectors.toList());
	}

	/**
	 * Returns true if the item flag is set or any single descriptor reports a change.
	 */
	public boolean isModified() {
		return _modified || isAnyDescriptorModified();
	}

	@Deprecated
	public void markInvalidDescriptor(String name, String errorMessage) {
		Set<String> glossaryKeys = getGlossaryIds();
		Map<String, GlossaryConnectionDescriptor> connectionDescriptors = getGlossariesInternal();

		for (String glossaryId : glossaryKeys) {
			GlossaryConnectionDescriptor descriptor = connectionDescriptors.get(glossaryId);
			if (descriptor.getSymbolicName().equals(name)) {
				descriptor.setValid(false);
				descriptor.setSelected(false);
				descriptor.setErrorMessage(errorMessage);
			}
		}
	}

	/**
	 * Stream.toList returns an unmodifiable list.
	 */
	public List<GlossaryConnectionDescriptor> provideSelectedValidDescriptors() {
		return getGlossaryConnectionDescriptors().stream()
				.filter(desc -> desc.isValid() && desc.isSelected())
				.toList();
	}

	public List<GlossaryConnectionDescriptor> provideSelectedValidRemoteDescriptors() {
		Predicate<? super GlossaryConnectionDescriptor> filter = desc -> desc.isValid() && desc.isSelected()
				&& desc instanceof RemoteGlossaryConnectionDescriptor;
		return getGlossaryConnectionDescriptors().stream().filter(filter).toList();
	}

	/**
	 * Clears both maps and marks the item modified, even when they were already empty.
	 */
	public void removeAllConnectionDescritors() {
		getGlossariesInternal().clear();
		getGlossaryIdsWithSymbolicNameAsKey().clear();
		setModified(true);
	}

	public void removeGlossaryConnectionDescriptor(String glossaryId) {
		removeGlossaryConnectionDescriptors(Arrays.asList(glossaryId));
	}

	/**
	 * Ids that are unknown are skipped silently, and only the ids actually removed are returned.
	 * values().remove drops just one name entry that maps to the id.
	 */
	public List<String> removeGlossaryConnectionDescriptors(List<String> glossaryIds) {
		List<String> removedGlossaries = new ArrayList<String>();
		for (String glossaryId : glossaryIds) {
			GlossaryConnectionDescriptor removedGlossaryDesc = getGlossariesInternal().remove(glossaryId);
			if (removedGlossaryDesc != null) {
				removedGlossaries.add(glossaryId);
				getGlossaryIdsWithSymbolicNameAsKey().values().remove(glossaryId);
				setModified(true);
			}
		}

		return removedGlossaries;
	}

	/**
	 * Throws on a null descriptor or an unknown id. On success only the descriptor map changes,
	 * and the name map keeps its existing entry.
	 */
	public boolean updateGlossaryConnectionDescriptor(String glossaryId, GlossaryConnectionDescriptor desc) {
		boolean updated = false;

		if (desc == null) {
			throw new IllegalArgumentException(CANNOT_ADD_NULL_DESCRIPTOR);
		}

		if (!getGlossariesInternal().containsKey(glossaryId)) {
			throw new IllegalArgumentException(CANNOT_FIND_GLOSSARY_WITH_ID + glossaryId);
		}

		if (canAddDescriptor(desc, getGlossaryConnectionDescriptorById(glossaryId))) {
			desc.setGlossaryId(glossaryId);
			getGlossariesInternal().put(glossaryId, desc);
			updated = true;
			setModified(true);
		}

		return updated;
	}

	private void clearModifiedDescriptors() {
		getGlossaryConnectionDescriptors().forEach(GlossaryConnectionDescriptor::clearModified);
	}

	private Map<String, GlossaryConnectionDescriptor> getGlossariesInternal() {
		return _glossaries;
	}

	private UniqueIdGenerator getIdGenerator() {
		return _idGenerator;
	}

	private boolean isAnyDescriptorModified() {
		return getGlossaryConnectionDescriptors().stream().anyMatch(GlossaryConnectionDescriptor::isModified);
	}

	protected void setModified(boolean modified) {
		_modified = modified;
	}

}
