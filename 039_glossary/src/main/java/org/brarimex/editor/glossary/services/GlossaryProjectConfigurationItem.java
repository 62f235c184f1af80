/*
 * Extends a project's glossary configuration with a map from glossary id to ConnectionInfo and a
 * GlossaryRepositoriesProvider. Connection infos are added, looked up, listed and removed by
 * glossary id, with a warning logged when an id is overwritten or missing. canAddDescriptor
 * decides whether a descriptor may join the inherited descriptor set, and containsGlossary scans
 * that set by equality. Only a changed repositories provider marks the item modified.
 */
package org.brarimex.editor.glossary.services;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.project.services.BlProjectConfigurationItem;
import org.brarimex.tm3.api.ConnectionInfo;
import org.brarimex.tm3.commonlayer.GlossaryRepositoriesProvider;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlossaryProjectConfigurationItem extends GlossaryConfigurationItem implements BlProjectConfigurationItem{

  private static final Logger LOG = LoggerFactory
      .getLogger(GlossaryProjectConfigurationItem.class);

  /**
   * Keyed by glossary id, so there is at most one ConnectionInfo per id and a later put replaces
   * the earlier one.
   */
  private final Map<String, ConnectionInfo> _connectionInfos = new HashMap<>();

  private GlossaryRepositoriesProvider _repositoriesProvider;

  public void addNewConnectionInfo(String glossaryId, ConnectionInfo connInfo) {
    if (getConnectionInfos().containsKey(glossaryId)) {
      LOG.warn(String.format("overwritting connection with ID %s", glossaryId));
    }

    getConnectionInfos().put(glossaryId, connInfo);
  }

  @Override
  public boolean canAddDescriptor(
      GlossaryConnectionDescriptor newDesc,
      GlossaryConnectionDescriptor descFromMap) {

    final boolean addDescriptor;

    // Accepts when no descriptor is stored for this id, and also when the stored one differs by
    // equals, logging that case. It rejects only when the stored descriptor equals the new one.
    if (descFromMap == null) {
      addDescriptor = true;
    }
    else if (!descFromMap.equals(newDesc)) {
      addDescriptor = true;
      logGlossaryAlreadyExist("there is already glossary with the same id" + newDesc.getGlossaryId(),
          newDesc, descFromMap);
    }
    else {
      addDescriptor = false;
      logGlossaryAlreadyExist("there is already the same glossary" + newDesc.getGlossaryId(),
          newDesc, descFromMap);
    }

    return addDescriptor;
  }

  public boolean containsGlossary(GlossaryConnectionDescriptor descriptor) {
    boolean found = false;

    final Set<String> keys = getGlossaryIds();
    // Linear scan over every stored id comparing by equals, so a match is found whatever key it
    // sits under; it stops at the first hit.
    for (String key : keys) {
      final GlossaryConnectionDescriptor descriptorFromItem = getGlossaryConnectionDescriptorById(key);
      if (descriptorFromItem.equals(descriptor)) {
        found = true;
        break;
      }
    }

    return found;
  }

  public ConnectionInfo getConnectionInfo(String descriptorId) {
    return getConnectionInfos().get(descriptorId);
  }

  public GlossaryRepositoriesProvider getRepositoriesProvider() {
    return _repositoriesProvider;
  }

  public boolean glossaryConnectionExists() {
    return !getConnectionInfos().isEmpty();
  }

  /**
   * Returns a new list of the current values, so later changes to the map do not show in it.
   */
  public List<ConnectionInfo> provideConnectionInfos() {
    return new ArrayList<>(getConnectionInfos().values());
  }

  public void removeAllConnectionInfos() {
    getConnectionInfos().clear();
  }

  public void removeConnectionInfo(String glossaryId) {
    if (getConnectionInfos().containsKey(glossaryId)) {
      getConnectionInfos().remove(glossaryId);
    }
    else if (LOG.isWarnEnabled()) {
      LOG.warn(
          String.format(
              "connectionInfo for glossary with ID %s is not available",
              glossaryId));
    }
  }

  public void setRepositoriesProvider(GlossaryRepositoriesProvider repositoriesProvider) {
    // Objects.equals handles null on either side, so setting the same provider again, null
    // included, does not mark the item modified.
    if (!Objects.equals(repositoriesProvider, getRepositoriesProvider())) {
      _repositoriesProvider = repositoriesProvider;
      setModified(true);
    }
  }

  private Map<String, ConnectionInfo> getConnectionInfos() {
    return _connectionInfos;
  }

  private void logGlossaryAlreadyExist(String message, GlossaryConnectionDescriptor newDescriptor,
  GlossaryConnectionDescriptor oldDescriptor) {

    // The message is built only when debug logging is enabled, which avoids the string work
    // otherwise.
    if (LOG.isDebugEnabled()) {
      final StringBuilder builder = new StringBuilder();
      builder.append(message);
      builder.append("\n oldDesc: ");
      builder.append(oldDescriptor);
      builder.append("\n newDesc: ");
      builder.append(newDescriptor);
      LOG.debug(builder.toString());
    }
  }
}
