/*
 * Represents one BlProject. It holds a parent MlProject, a target locale, a source locale copied
 * from that MlProject when it is built, and an ItemContainer of configuration items. Reads and
 * public updates accept only BlProjectConfigurationItem types. updateProjectConfigurationItem
 * stores an item and then reports it through the creator link's updatedItem, while
 * setProjectConfigurationItemInternal stores it without reporting. ConfigurableProjectException
 * from the container is wrapped in BlProjectException in both paths.
 */
package org.brarimex.editor.project.manager.impl;

import java.util.List;

import org.brarimex.editor.project.manager.services.BlProjectCreatorLink;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.BlProjectConfigurationItem;
import org.brarimex.editor.project.services.BlProjectException;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.project.services.edit.ConfigurableProjectException;
import org.brarimex.editor.project.services.edit.ItemContainer;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Standard implementation for {@link BlProject}.
 * 
 */
public class StandardBlProject implements BlProject {

    private static final Logger LOG = LoggerFactory.getLogger(StandardBlProject.class);

    /**
     * Created empty by every constructor, so it is never null.
     */
    private ItemContainer _configurationItemHolder;

    private BlProjectCreatorLink _creatorLink;

    private MlProject _mlProject;

    /**
     * Not set by either constructor; it stays null until setPathInStore is called.
     */
    private String _pathInStore;

    private Locale _sourceLanguage;

    private Locale _targetLanguage;

    /**
     * Rejects a null MlProject or creator link. This constructor leaves both locales null.
     */
    protected StandardBlProject(final MlProject mlProject, final BlProjectCreatorLink creatorLink) throws BlProjectException {
        if (mlProject == null || creatorLink == null) {
            throw new BlProjectException("Null parameter(s)", false);
        }
        setCreatorLink(creatorLink);
        setMlProject(mlProject);
        setConfigurationItemHolder(new ItemContainer());
    }

    /**
     * The delegated checks run first, so a null MlProject is reported before a null target
     * language. The source locale is read once here, so later changes to the MlProject's source
     * locale are not reflected.
     */
    protected StandardBlProject(final MlProject mlProject, final BlProjectCreatorLink creatorLink, final Locale targetLanguage) throws BlProjectException {
        this(mlProject, creatorLink);
        if (targetLanguage == null) {
            throw new BlProjectException("Null target language ", false);
        }
        if (mlProject.getSourceLocale() == null) {
            throw new BlProjectException("No source locale defined in MlProject", false);
        }
        setSourceLanguage(mlProject.getSourceLocale());
        setTargetLanguage(targetLanguage);
    }

    @Override
    public MlProject getMlProject() {
        return _mlProject;
    }

    @Override
    public <T extends ConfigurationItem> T getProjectConfigurationItem(final Class<T> configItemClass)
            throws BlProjectException {
        // The type check uses the requested class and comes before any container access. For
        // example, asking for a class that does not implement BlProjectConfigurationItem throws
        // without a lookup.
        if (!BlProjectConfigurationItem.class.isAssignableFrom(configItemClass)) {
            throw new BlProjectException("Unsopported configuration item type requested: " + configItemClass.getName());
        }
        try {
            return getConfigurationItemHolder().getProjectConfigurationItem(configItemClass);
        } catch (ConfigurableProjectException e) {
            throw new BlProjectException(e);
        }
    }

    @Override
    public List<Class<? extends ConfigurationItem>> getProjectConfigurationItemClasses() {
        return getConfigurationItemHolder().getProjectConfigurationItemClasses();
    }

    @Override
    public Locale getSourceLanguage() {
        return _sourceLanguage;
    }

    @Override
    public Locale getTargetLanguage() {
        return _targetLanguage;
    }

    @Override
    public String toString() {
        // Joins the two toString values with a slash. An instance built with the two-argument
        // constructor prints null after the slash.
        return getMlProject() + "/" + getTargetLanguage();
    }

    @Override
    public <T extends ConfigurationItem> void updateProjectConfigurationItem(final T projectConfigurationItem)
            throws BlProjectException {
        if (projectConfigurationItem == null) {
            throw new BlProjectException("Null ProjectConfigurationItem");
        }
        // Checked after the null test, so this message appears only for a non-null item of the
        // wrong type.
        if (!(projectConfigurationItem instanceof BlProjectConfigurationItem)) {
            throw new BlProjectException("Unsopported configuration item type requested: "
                    + projectConfigurationItem.getClass().getName());
        }
        // The item is stored before the creator link is told. If storing fails, the exception
        // propagates and updatedItem is not called.
        setProjectConfigurationItemInternal(projectConfigurationItem);
        getCreatorLink().updatedItem(this, projectConfigurationItem);
    }

    private ItemContainer getConfigurationItemHolder() {
        return _configurationItemHolder;
    }

    private BlProjectCreatorLink getCreatorLink() {
        return _creatorLink;
    }

    private void setConfigurationItemHolder(final ItemContainer configurable) {
        _configurationItemHolder = configurable;
    }

    private void setCreatorLink(final BlProjectCreatorLink creatorLink) {
        _creatorLink = creatorLink;
    }

    private void setMlProject(final MlProject mlProject) {
        _mlProject = mlProject;
    }

    private void setSourceLanguage(final Locale sourceLanguage) {
        _sourceLanguage = sourceLanguage;
    }

    private void setTargetLanguage(final Locale targetLanguage) {
        _targetLanguage = targetLanguage;
    }

    protected String getPathInStore() {
        return _pathInStore;
    }

    protected void setPathInStore(final String pathInStore) {
        _pathInStore = pathInStore;
    }

    /**
     * Unlike updateProjectConfigurationItem, there is no type check and no updatedItem call.
     * Subclasses and same-package callers can use it to fill the container without producing
     * update notifications.
     */
    protected <T extends ConfigurationItem> void setProjectConfigurationItemInternal(final T projectConfigurationItem)
            throws BlProjectException {
        try {
            getConfigurationItemHolder().setProjectConfigurationItem(projectConfigurationItem);
        } catch (ConfigurableProjectException e) {
            throw new BlProjectException(e);
        }
        if (LOG.isDebugEnabled()) {
            LOG.debug(String.format("Set projectConfigurationItem: %s", projectConfigurationItem.getClass().getName()));
        }
    }
}
