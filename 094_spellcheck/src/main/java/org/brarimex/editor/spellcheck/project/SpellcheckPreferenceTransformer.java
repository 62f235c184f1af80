/*
 * Maps the project's spellcheck options item to and from a flat preferences map keyed by enabled,
 * selectedEngine, spellAsYouType and an API key. getPreferences reads the options item from the
 * holder and copies four values into a new map. updatePreferences merges a JSON object into that
 * same item, writes it back, and then, depending on the preferences type, reconnects or
 * disconnects spellcheckers for active BlProject instances and pushes the flags to the open editor
 * views. Collaborator services are bound through add/remove hooks backed by synchronized
 * accessors, so any of them can be null between a removal and the next add.
 */
package org.brarimex.editor.spellcheck.project;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.services.ExceptionConverterService;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferenceTransformerHelper;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.MlProjectException;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.spellcheck.services.SpellCheckProvider;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceException;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.wui.elements.XliffEditor;
import org.brarimex.editor.wui.helper.StateHelper;
import org.brarimex.editor.wui.services.NonlinearQueue;
import org.brarimex.editor.wui.services.WuiElement;
import org.brarimex.editor.wui.services.WuiElementHolder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpellcheckPreferenceTransformer extends AbstractSinglePreferenceTransformer {
    private static final Logger LOG = LoggerFactory.getLogger(SpellcheckPreferenceTransformer.class);

    /**
     * Static, so a single helper is shared by every transformer instance; subclasses reach it
     * through getStateHelper.
     */
    private static StateHelper stateHelper = new StateHelper();

    protected static final String ENABLED = "enabled";
    protected static final String ERROR_IGNORED_LIST = "An error occurred while initializing spellcheck ignored list.";
    protected static final String SELECTED_ENGINE = "selectedEngine";
    protected static final String SPELL_AS_YOU_TYPE = "spellAsYouType";
    protected static final String BING_API_KEY = "bingApiKey";
    protected static final String SPELL_ENGINE_ID = "spellEngineId";
    protected static final String SPELLCHECK = "spellcheck";

    /**
     * Resolved once when the class loads; used as the user-facing text when a connect failure is
     * converted into an error message.
     */
    protected static final String SPELLCHECK_NOT_AVAILABLE_VIEWABLE = Messages.getString("SpellcheckPreferenceTransformer.1"); //$NON-NLS-1$

    /**
     * These references are assigned and cleared only by the add/remove hooks, and every read and
     * write goes through a synchronized accessor, so a caller sees the latest assignment.
     */
    private ExceptionConverterService _exceptionConverterService;
    private NonlinearQueue _nonlinearQueue;
    private SpellcheckService _spellcheckService;
    private WuiElementHolder _wuiElementHolder;

    protected static StateHelper getStateHelper() {
        return stateHelper;
    }

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
        throws PreferencesTransformerException {
        // A new map is built on each call, so callers can change it without affecting the item.
        Map<String, Object> spellcheckOptions = new HashMap<String, Object>();

        ConfigurationItemHolder itemHolder = config.getItemHolder();

        SpellcheckOptionsConfigurationItem item = itemHolder
            .getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);

        // Throws PreferencesTransformerException when the holder has no options item, before any
        // getter is called on it.
        checkSpellcheckItem(item);

        spellcheckOptions.put(ENABLED, item.isEnabled());
        spellcheckOptions.put(SELECTED_ENGINE, item.getCurrentSpellcheckerId());
        spellcheckOptions.put(SPELL_AS_YOU_TYPE, item.isSpellAsYouType());
        spellcheckOptions.put(BING_API_KEY, item.getBingApiKey());
        return spellcheckOptions;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
        throws PreferencesTransformerException {
        List<TransformerErrorMessageHolder> errors = new ArrayList<TransformerErrorMessageHolder>();
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();

        Object obj = config.getJsonPreferences();
        PreferencesType type = config.getType();

        SpellcheckOptionsConfigurationItem item = itemHolder
            .getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);

        checkSpellcheckItem(item);

        // getJsonPreferences returns Object, so any value that is not a JsonObject fails here with
        // ClassCastException.
        JsonObject json = (JsonObject) obj;

        // The item's current flag is passed as the default value for the lookup.
        item.setEnabled(PreferenceTransformerHelper.getBoolean(json, ENABLED, item.isEnabled()));

        // Unlike the other keys there is no fallback: an absent or empty engine id aborts the
        // update before the item is written back, although the enabled flag has already been set
        // on the in-memory item.
        String engineId = PreferenceTransformerHelper.getString(json, SELECTED_ENGINE, null);

        if (StringUtils.isEmpty(engineId)) {
            throw new PreferencesTransformerException("Empty selectedEngine"); //$NON-NLS-1$
        }

        // An id the item has no provider for leaves the current spellchecker as it was instead of
        // failing.
        SpellCheckProvider provider = item.getProvider(engineId);

        if (provider != null) {
            item.setCurrentSpellchecker(provider);
        }

        item.setSpellAsYouType(PreferenceTransformerHelper.getBoolean(json, SPELL_AS_YOU_TYPE, item.isSpellAsYouType()));

        // An empty key from the JSON is skipped by the check below, so sending "" keeps the stored
        // key rather than clearing it.
        String bingApiKey = PreferenceTransformerHelper.getString(json, BING_API_KEY, item.getBingApiKey());

        if (StringUtils.isNotEmpty(bingApiKey)) {
            item.setBingApiKey(bingApiKey);
        }

        // The merged item is written back before any connection changes; a MlProjectException is
        // wrapped, and none of the steps below run.
        try {
            itemHolder.updateProjectConfigurationItem(item);
        } catch (MlProjectException e) {
            throw new PreferencesTransformerException(e);
        }

        // Only USER preferences touch live connections, and problems from reconnecting come back
        // as error holders instead of being thrown.
        if (PreferencesType.USER == type) {
            errors.addAll(processSpellcheckers(item, config));
        }

        // Every type except FACTORY and DUMMY updates the editor views, USER included.
        if ((PreferencesType.FACTORY != type) && (PreferencesType.DUMMY != type)) {
            wuiProcessing(item);
        }

        return errors;
    }

    private void checkSpellcheckItem(SpellcheckOptionsConfigurationItem item) {
        if (item == null) {
            throw new PreferencesTransformerException("No SpellcheckConfigurationItem found"); //$NON-NLS-1$
        }
    }

    /**
     * Disconnects each active project whose SpellcheckConfigurationItem reports connected; a
     * failure for one project is logged and the loop moves on to the next.
     */
    private void disconnectSpellcheckers(List<BlProject> activeBlProjects) {
        for (BlProject active : activeBlProjects) {
            try {
                SpellcheckConfigurationItem projectConfigurationItem = active
                    .getProjectConfigurationItem(SpellcheckConfigurationItem.class);
                if (projectConfigurationItem.isConnected()) {
                    getSpellcheckService().disconnect(projectConfigurationItem);
                }
            } catch (SpellcheckServiceException e) {
                LOG.error(e.getMessage(), e);
            }
        }
    }

    private synchronized ExceptionConverterService getExceptionConverterService() {
        return _exceptionConverterService;
    }

    private synchronized NonlinearQueue getNonlinearQueue() {
        return _nonlinearQueue;
    }

    private synchronized SpellcheckService getSpellcheckService() {
        return _spellcheckService;
    }

    /**
     * Does nothing unless an ML project is open and the active list is non-null. When both enabled
     * and spell-as-you-type are on, every active project is reconnected; otherwise all of them are
     * disconnected. The returned list holds at most one entry.
     */
    private List<TransformerErrorMessageHolder> processSpellcheckers(SpellcheckOptionsConfigurationItem configurationItem,
                                                                     TransformerUpdatePreferencesConfiguration config)
        throws SpellcheckServiceException, MlProjectException {
        List<TransformerErrorMessageHolder> errors = new ArrayList<TransformerErrorMessageHolder>();

        List<BlProject> activeBlProjects = config.getActiveBlProjects();

        if ((config.getOpenedMlProject() != null) && (activeBlProjects != null)) {
            if (configurationItem.isEnabled() && configurationItem.isSpellAsYouType()) {
                TransformerErrorMessageHolder error = reconnectSpellcheckers(configurationItem, activeBlProjects);

                if (error != null) {
                    errors.add(error);
                }
            } else {
                disconnectSpellcheckers(activeBlProjects);
            }
        }

        return errors;
    }

    /**
     * Connects each active project using the shared options, that project's own item, the ignore
     * configuration from its ML project's spelling transcheck properties, and its target language.
     * An IOException is only logged. A SpellcheckServiceException is converted into a localized
     * message, and each later failure overwrites the held error: if the second and third of three
     * projects fail, only the third's text is returned.
     */
    private TransformerErrorMessageHolder reconnectSpellcheckers(SpellcheckOptionsConfigurationItem configurationItem,
        List<BlProject> activeBlProjects) {
        TransformerErrorMessageHolder error = null;
        for (BlProject active : activeBlProjects) {
            try {
                getSpellcheckService().connect(
                    configurationItem,
                    active.getProjectConfigurationItem(SpellcheckConfigurationItem.class),
                    active.getMlProject()
                        .getProjectConfigurationItem(TranscheckProjectConfigurationItem.class)
                            .getTranscheckTestProperty(SpellingTranscheckProperties.class)
                                .getSpellcheckIgnoreConfiguration(),
                    active.getTargetLanguage());
            } catch (IOException e) {
                LOG.error(ERROR_IGNORED_LIST, e);
            } catch (SpellcheckServiceException e) {
                LOG.error(e.getMessage(), e);
                PreferencesTransformerException exception = getExceptionConverterService()
                    .convert(
                        e,
                        SPELLCHECK_NOT_AVAILABLE_VIEWABLE,
                        PreferencesTransformerException.class,
                        true);
                error = new TransformerErrorMessageHolder(exception.getMessage(), null);
            }
        }
        return error;
    }

    private synchronized void setExceptionConverterService(ExceptionConverterService exceptionConverterService) {
        this._exceptionConverterService = exceptionConverterService;
    }

    private synchronized void setNonlinearQueue(NonlinearQueue nonlinearQueue) {
        _nonlinearQueue = nonlinearQueue;
    }

    private synchronized void setSpellcheckService(SpellcheckService spellcheckService) {
        _spellcheckService = spellcheckService;
    }

    private synchronized void setWuiElementHolder(WuiElementHolder wuiElementHolder) {
        _wuiElementHolder = wuiElementHolder;
    }

    /**
     * Copies both flags from the options item onto every SingleXliffEditor under the XliffEditor
     * element, then records state for the whole editor; this needs the WuiElementHolder to be
     * bound, or the lookup dereferences null.
     */
    private void wuiProcessing(SpellcheckOptionsConfigurationItem configurationItem) {
        XliffEditor editor = getWuiElementHolder().getElement(XliffEditor.class);

        List<SingleXliffEditor> editors = editor.getSubElements();

        for (SingleXliffEditor singleXliffEditor : editors) {
            singleXliffEditor.setSpellAsYouType(configurationItem.isSpellAsYouType());
            singleXliffEditor.setSpellcheckEnabled(configurationItem.isEnabled());
        }

        // Create State
        createState(editor);
    }

    /**
     * Each add hook stores the service. The matching remove hook clears it only when that same
     * instance (by equals) is still held, so removing an older service does not drop a newer one.
     */
    protected void addExceptionConverterService(ExceptionConverterService service) {
        setExceptionConverterService(service);
    }

    protected void addNonlinearQueue(NonlinearQueue service) {
        setNonlinearQueue(service);
    }

    protected void addSpellcheckService(SpellcheckService service) {
        setSpellcheckService(service);
    }

    protected void addWuiElementHolder(WuiElementHolder service) {
        setWuiElementHolder(service);
    }

    /**
     * Delegates to the shared static helper with the currently bound queue, which is null if the
     * queue has been removed.
     */
    protected void createState(WuiElement perspective) {
        getStateHelper().createState(getNonlinearQueue(), perspective);
    }

    protected synchronized WuiElementHolder getWuiElementHolder() {
        return _wuiElementHolder;
    }

    /**
     * Looks up the project manager from the global context on each call instead of keeping a
     * reference; final, so subclasses cannot replace the lookup.
     */
    protected final ProjectManagerService provideProjectManager() {
        return ContextHolder.getContext().getProjectManager();
    }

    /**
     * Calls equals on the argument, so passing null throws NullPointerException.
     */
    protected void removeExceptionConverterService(ExceptionConverterService service) {
        if (service.equals(getExceptionConverterService())) {
            setExceptionConverterService(null);
        }
    }

    protected void removeNonlinearQueue(NonlinearQueue service) {
        if (service.equals(getNonlinearQueue())) {
            setNonlinearQueue(null);
        }
    }

    protected void removeSpellcheckService(SpellcheckService service) {
        if (service.equals(getSpellcheckService())) {
            setSpellcheckService(null);
        }
    }

    protected void removeWuiElementHolder(WuiElementHolder service) {
        if (service.equals(getWuiElementHolder())) {
            setWuiElementHolder(null);
        }
    }
}
