/*
 * Reacts to project configuration events for SpellcheckConfigurationItem: it connects the
 * spellcheck service when a BlProject activates and disconnects when it deactivates.
 * configurationChanged dispatches on the event type. Activation reads the options and transcheck
 * items from the owning ML project to decide whether a connection is needed, while deactivation
 * only disconnects items that are already connected. Failures from the service are logged and not
 * thrown, so activation still returns a result. The exception converter and spellcheck service are
 * bound through add/remove hooks backed by synchronized accessors.
 */
package org.brarimex.editor.spellcheck.project;

import java.io.IOException;

import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.services.ExceptionConverterService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.ConfigurationListenerException;
import org.brarimex.editor.project.services.ProjectConfigurationEvent;
import org.brarimex.editor.project.services.ProjectConfigurationListener;
import org.brarimex.editor.project.services.ProjectConfigurationListenerResult;
import org.brarimex.editor.spellcheck.services.SpellcheckIgnoreConfiguration;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceException;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpellcheckProjectConfigurationListener implements ProjectConfigurationListener {
    private static final Logger LOG = LoggerFactory.getLogger(SpellcheckProjectConfigurationListener.class);

    protected static final String DISABLE_SPELLCHECK_ERROR_VIAWABLE = Messages
        .getString("SpellcheckProjectConfigurationListener.0"); //$NON-NLS-1$
    protected static final String ERROR_IGNORED_LIST = "An error occurred while initializing spellcheck ignored list."; //$NON-NLS-1$
    /**
     * Localized text passed to the converter when a connect fails; here the converted message is
     * only logged.
     */
    protected static final String SPELLCHECK_NOT_AVAILABLE_VIEWABLE = Messages
        .getString("SpellcheckProjectConfigurationListener.1"); //$NON-NLS-1$

    private ExceptionConverterService _exceptionConverterService;

    private SpellcheckService _spellcheckService;

    @Override
    public ProjectConfigurationListenerResult configurationChanged(ProjectConfigurationEvent event,
        ProcessMonitor monitor)
        throws ConfigurationListenerException {

        // Stays null for deactivation and for every other event type; only activation returns a
        // result object.
        ProjectConfigurationListenerResult listenerResult = null;

        ConfigurationItem item = event.getProjectConfigurationItem();

        // The cast assumes the event carries the item type declared by getItemClass; any other
        // type throws ClassCastException here.
        SpellcheckConfigurationItem spellcheckConfigurationItem = (SpellcheckConfigurationItem) item;

        switch (event.getProjectConfigurationEventType()) {
        case BL_ACTIVATING:
            // Throws ConfigurationListenerException when the event's holder is not a BlProject.
            BlProject blProject = provideBlProject(event);
            listenerResult = processActivating(spellcheckConfigurationItem, blProject);
            break;
        case BL_DEACTIVATING:
            processDeactivating(spellcheckConfigurationItem);
            break;
        default:
            break;
        }
        return listenerResult;
    }

    @Override
    public Class<? extends ConfigurationItem> getItemClass() {
        return SpellcheckConfigurationItem.class;
    }

    private void checkConfigurationItemHolder(ConfigurationItemHolder configurationItemHolder) {
        if (!(configurationItemHolder instanceof BlProject)) {
            throw new ConfigurationListenerException("ConfigurationItemHolder must be an instance of a BlProject"); //$NON-NLS-1$
        }
    }

    private synchronized ExceptionConverterService getExceptionConverterService() {
        return _exceptionConverterService;
    }

    private synchronized SpellcheckService getSpellcheckService() {
        return _spellcheckService;
    }

    /**
     * Connects only when spellcheck is enabled and either spell-as-you-type or the transcheck
     * spelling test is on. For example, enabled=true, spellAsYouType=false and transcheck spelling
     * enabled=true still connects, while enabled=false never connects. The returned result is
     * always a new, empty-constructed object, whatever the outcome.
     */
    private ProjectConfigurationListenerResult processActivating(SpellcheckConfigurationItem item, BlProject blProject) {
        ProjectConfigurationListenerResult listenerResult = new ProjectConfigurationListenerResult();

        SpellcheckOptionsConfigurationItem spellcheckItem = blProject
            .getMlProject().getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);

        TranscheckProjectConfigurationItem transcheckItem = blProject
            .getMlProject().getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);

        boolean transcheckSpellcheck = transcheckItem
            .getTranscheckTestProperty(SpellingTranscheckProperties.class).isEnabled();

        if (spellcheckItem.isEnabled() && (spellcheckItem.isSpellAsYouType() || transcheckSpellcheck)) {
            try {
                // Reading the ignore configuration sits inside the try, so an IOException from
                // this block is logged as an ignored-list error and activation carries on.
                SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration = transcheckItem
                    .getTranscheckTestProperty(SpellingTranscheckProperties.class).getSpellcheckIgnoreConfiguration();

                getSpellcheckService().connect(
                    spellcheckItem,
                    item,
                    spellcheckIgnoreConfiguration,
                    blProject.getTargetLanguage());
            } catch (IOException e) {
                LOG.error(ERROR_IGNORED_LIST, e);
            } catch (SpellcheckServiceException e) {
                // The converter builds a ConfigurationListenerException only to obtain its
                // localized message; the exception is logged, not thrown.
                String message = getExceptionConverterService().convert(
                    e, SPELLCHECK_NOT_AVAILABLE_VIEWABLE, ConfigurationListenerException.class, true)
                    .getMessage();
                LOG.error(message, e);
            }
        }

        return listenerResult;
    }

    /**
     * Only items that report connected are disconnected, and a service error is logged, so
     * deactivation never fails from here.
     */
    private void processDeactivating(SpellcheckConfigurationItem item) {
        if (item.isConnected()) {
            try {
                getSpellcheckService().disconnect(item);
            } catch (SpellcheckServiceException e) {
                // Just log exception
                LOG.error(e.getMessage(), e);
            }
        }
    }

    private BlProject provideBlProject(ProjectConfigurationEvent event) {
        ConfigurationItemHolder configurationItemHolder = event.getConfigurationItemHolder();

        checkConfigurationItemHolder(configurationItemHolder);

        return (BlProject) configurationItemHolder;
    }

    private synchronized void setExceptionConverterService(ExceptionConverterService exceptionConverterService) {
        this._exceptionConverterService = exceptionConverterService;
    }

    private synchronized void setSpellcheckService(SpellcheckService spellcheckService) {
        _spellcheckService = spellcheckService;
    }

    protected void addExceptionConverterService(ExceptionConverterService service) {
        setExceptionConverterService(service);
    }

    protected void addSpellcheckService(SpellcheckService service) {
        setSpellcheckService(service);
    }

    /**
     * Clears a reference only when the given service equals the one held; passing null throws
     * NullPointerException from the equals call.
     */
    protected void removeExceptionConverterService(ExceptionConverterService service) {
        if (service.equals(getExceptionConverterService())) {
            setExceptionConverterService(null);
        }
    }

    protected void removeSpellcheckService(SpellcheckService service) {
        if (service.equals(getSpellcheckService())) {
            setSpellcheckService(null);
        }
    }
}
