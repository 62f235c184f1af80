/*
 * Keeps TM connection descriptors in an insertion-ordered map keyed by ids from a per-instance
 * generator. Subclasses decide through canAddDescriptor whether a descriptor may be added or
 * swapped in. Lookups by id, symbolic name or URL, and the readable and writable checks, walk the
 * map in insertion order. The item counts as modified when its own flag was raised by an add,
 * update or removal, or when any stored descriptor reports itself modified. clearModified lowers
 * both.
 */
package org.brarimex.editor.tm.services;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.project.services.ConfigurationItem;

public abstract class TmConfigurationItem implements ConfigurationItem {

  private static final String CANNOT_ADD_NULL_DESCRIPTOR =
      "Cannot add null descriptor";

  private static final String CANNOT_FIND_TM_WITH_ID =
      "Cannot find tm with id: ";

  private boolean _modified;

  private final Map<String, TmConnectionDescriptor> _tms = new LinkedHashMap<String, TmConnectionDescriptor>();

  private final UniqueIdGenerator _uniqueIdGenerator =
      new UniqueIdGenerator();

  protected TmConfigurationItem() {
    super();
  }

  /**
   * Returns the id assigned to the descriptor, which is also written into it with setTmId, or null
   * when the subclass rejects it; a fresh id is drawn only after acceptance.
   */
  public String addTmConnectionDescriptor(TmConnectionDescriptor newDesc) {
    if (newDesc == null) {
      throw new IllegalArgumentException(CANNOT_ADD_NULL_DESCRIPTOR);
    }
    String tmId = null;
    TmConnectionDescriptor desc = getTmsInternal().get(tmId);
    if (canAddDescriptor(newDesc, desc)) {
      tmId = getIdGenerator().getNextId();
      getTmsInternal().put(tmId, newDesc);
      newDesc.setTmId(tmId);
      setModified(true);
    }
    return tmId;
  }

  public abstract boolean canAddDescriptor(TmConnectionDescriptor newDesc,
      TmConnectionDescriptor oldDesc);

  @Override
  public void clearModified() {
    clearModifiedDescriptors();
    setModified(false);
  }

  public abstract boolean containsTm(
      TmConnectionDescriptor tmConnectionDescriptor);

  /**
   * Symbolic names are compared null-safely; a null tmIdToExclude excludes nothing, since
   * equals(null) is false.
   */
  public boolean containsTmWithSimbolicName(String symbolicName,
      String tmIdToExclude) {
    return getTmIds().stream().map(this::getTmConnectionDescriptorById)
        .anyMatch(desc -> Objects.equals(symbolicName, desc.getSymbolicName())
            && !desc.getTmId().equals(tmIdToExclude));
  }

  public boolean containsTmWithUrl(String tmUrl, String tmIdToExclude) {
    return getTmConnectionDestriptorByTmUrl(tmUrl, tmIdToExclude) != null;
  }

  public TmConnectionDescriptor getTmConnectionDescriptorById(String tmId) {
    return getTmsInternal().get(tmId);
  }

  public Collection<TmConnectionDescriptor> getTmConnectionDescriptors() {
    return getTmsInternal().values();
  }

  /**
   * Returns the first descriptor, in insertion order, whose URL matches and whose id is not
   * tmIdToExclude, or null if there is none. Local descriptors compare both values wrapped in
   * FileNameString, while other descriptors compare the raw strings with StringUtils.isEquals.
   */
  public TmConnectionDescriptor getTmConnectionDestriptorByTmUrl(String tmUrl,
      String tmIdToExclude) {
    TmConnectionDescriptor result = null;
    Set<String> keys = getTmIds();
    for (String key : keys)

    {
      TmConnectionDescriptor descriptorFromItem = getTmConnectionDescriptorById(key);
      if (StringUtils.isEquals(key, tmIdToExclude)) {
        continue;
      }
      String url = descriptorFromItem.getUrl();
      if (descriptorFromItem instanceof LocalTmConnectionDescriptor) {
        FileNameString urlFileName = new FileNameString(url);
        FileNameString tmPathFileName = new FileNameString(tmUrl);
        if (!Objects.equals(urlFileName, tmPathFileName)) {
          continue;
        }
        result = descriptorFromItem;
      } else {
        if (!StringUtils.isEquals(url, tmUrl)) {
          continue;
        }
        result = descriptorFromItem;
      }
      // Reached only after a match, so the loop stops at the first hit.
      break;
    }
    return result;
  }

  /**
   * This is the map's live key set: removing ids through it drops descriptors without raising the
   * modified flag.
   */
  public Set<String> getTmIds() {
    return getTmsInternal().keySet();
  }

  @Override
  public boolean isModified() {
    return _modified || isAnyDescriptorModified();
  }

  public boolean isThereAlreadyPrimaryTm() {
    return getTmConnectionDescriptors().stream()
        .anyMatch(TmConnectionDescriptor::isPrimary);
  }

  /**
   * Counts descriptors that are both selected and valid; with three selected descriptors of which
   * one is invalid, the result is 2.
   */
  public long readableTmAvailable() {
    return getTmIds().stream().map(this::getTmConnectionDescriptorById)
        .filter(desc -> desc.isSelected() && desc.isValid()).count();
  }

  public void removeAllTmConnectionDescriptors() {
    // Raises the flag even when the map was already empty.
    getTmsInternal().clear();
    setModified(true);

  }

  public void removeTmConnectionDescriptor(String tmId) {
    removeTmConnectionDescriptors(Arrays.asList(tmId));
  }

  /**
   * Returns only the ids actually removed, in the given order. Unknown ids are skipped, and a
   * duplicate id is listed once because its second removal finds nothing.
   */
  public List<String> removeTmConnectionDescriptors(List<String> tmIds) {
    List<String> removedTms = new ArrayList<String>();
    for (String tmId : tmIds) {
      TmConnectionDescriptor removedTmDesc = getTmsInternal().remove(tmId);
      if (removedTmDesc != null) {
        removedTms.add(tmId);
        setModified(true);
      }
    }
    return removedTms;
  }

  /**
   * Replaces the descriptor under an existing id and copies that id into the new one. A null
   * descriptor or unknown id throws, and a subclass rejection returns false with nothing changed.
   */
  public boolean updateTmConnectionDescriptor(String tmId,
      TmConnectionDescriptor desc) {
    boolean updated = false;
    if (desc == null) {
      throw new IllegalArgumentException(CANNOT_ADD_NULL_DESCRIPTOR);
    }
    if (!getTmsInternal().containsKey(tmId)) {
      throw new IllegalArgumentException(CANNOT_FIND_TM_WITH_ID + tmId);
    }
    if (canAddDescriptor(desc, getTmConnectionDescriptorById(tmId))) {
      desc.setTmId(tmId);
      getTmsInternal().put(tmId, desc);
      updated = true;
      setModified(true);
    }
    return updated;
  }

  /**
   * True as soon as one descriptor is selected, valid and not read-only.
   */
  public boolean writableTmAvailable() {
    return getTmIds().stream().map(this::getTmConnectionDescriptorById)
        .anyMatch(tmConnectionDescriptor -> !tmConnectionDescriptor
            .isReadOnly() && tmConnectionDescriptor.isSelected()
            && tmConnectionDescriptor.isValid());
  }

  private void clearModifiedDescriptors() {
    // Only descriptors still in the map are cleared; removed ones keep their flags.
    getTmConnectionDescriptors().forEach(TmConnectionDescriptor::clearModified);
  }

  private UniqueIdGenerator getIdGenerator() {
    return _uniqueIdGenerator;
  }

  private Map<String, TmConnectionDescriptor> getTmsInternal() {
    return _tms;
  }

  private boolean isAnyDescriptorModified() {
    return getTmConnectionDescriptors().stream()
        .anyMatch(TmConnectionDescriptor::isModified);
  }

  private void setModified(boolean modified) {
    _modified = modified;
  }

}
