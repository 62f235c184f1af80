/*
 * Carries the configuration holder, the changed item and the event type to listeners. The setters
 * are private and called only from the constructor, so an instance's values cannot change after it
 * is built.
 */
package org.brarimex.editor.project.manager.impl;

import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.ProjectConfigurationEvent;
import org.brarimex.editor.project.services.ProjectConfigurationEventType;

/**
 * Standard implementation for project configuration event.
 */
public class ProjectConfigurationEventImpl implements ProjectConfigurationEvent {

    private ConfigurationItemHolder _configurationItemHolder;

    private ProjectConfigurationEventType _eventType;

    private ConfigurationItem _projectConfigurationItem;

    /**
     * Stores the arguments as given, with no null checks. ListenerManager builds one instance per
     * notified item and passes the same instance to every listener of that item's class.
     */
    public ProjectConfigurationEventImpl(final ConfigurationItemHolder configurationItemHolder,
            final ConfigurationItem projectConfigurationItem, final ProjectConfigurationEventType type) {
        setConfigurationItemHolder(configurationItemHolder);
        setProjectConfigurationItem(projectConfigurationItem);
        setEventType(type);
    }

    public ConfigurationItemHolder getConfigurationItemHolder() {
        return _configurationItemHolder;
    }

    public ProjectConfigurationEventType getProjectConfigurationEventType() {
        return _eventType;
    }

    public ConfigurationItem getProjectConfigurationItem() {
        return _projectConfigurationItem;
    }

    private void setConfigurationItemHolder(final ConfigurationItemHolder configurationItemHolder) {
        _configurationItemHolder = configurationItemHolder;
    }

    private void setEventType(final ProjectConfigurationEventType eventType) {
        _eventType = eventType;
    }

    private void setProjectConfigurationItem(final ConfigurationItem projectConfigurationItem) {
        _projectConfigurationItem = projectConfigurationItem;
    }
}
