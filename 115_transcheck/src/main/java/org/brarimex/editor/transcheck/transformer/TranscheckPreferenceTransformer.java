/*
 * Bridges the transcheck options held in a project's configuration item and the preferences UI in
 * both directions. getPreferences reads the TranscheckOptionsConfigurationItem and returns a map
 * with the converted test list plus two flags. updatePreferences parses the incoming JSON and
 * rebuilds the item: it clears it, sets the active flag, adds the tests and merges the
 * mistranslation test in place, then writes the item back. For user-level preferences it then
 * tries to connect spellcheckers for the active BlProjects. The three services arrive through the
 * add/remove callbacks and are called without null checks, so they must be set before either
 * public method runs.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.commons.services.ExceptionConverterService;
import org.brarimex.editor.preferences.services.AbstractSinglePreferenceTransformer;
import org.brarimex.editor.preferences.services.PreferencesTransformerException;
import org.brarimex.editor.preferences.services.PreferencesType;
import org.brarimex.editor.preferences.services.TransformerErrorMessageHolder;
import org.brarimex.editor.preferences.services.TransformerGetPreferencesConfiguration;
import org.brarimex.editor.preferences.services.TransformerUpdatePreferencesConfiguration;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.ConfigurationItemHolder;
import org.brarimex.editor.project.services.MlProjectException;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceException;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.transcheck.services.TranscheckConverterService;
import org.brarimex.editor.transcheck.services.config.SingleTranscheckTestConfiguration;
import org.brarimex.editor.transcheck.services.config.TranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckOptionsConfigurationItem;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;

/**
 * Only the mistranslation test gets special handling; every other test from the UI is added to the
 * item as received.
 */
public class TranscheckPreferenceTransformer extends AbstractSinglePreferenceTransformer {

    private static final Log LOG = LogFactory.getLog(TranscheckPreferenceTransformer.class);

    public static final String TRANSCHECKS = "transchecks";

    /**
     * Key used both in the map sent to the UI and in the JSON read back from it.
     */
    protected static final String ENABLED = "enabled";

    protected static final String ERROR_IGNORED_LIST = "An error occurred while initializing spellcheck ignored list.";

    /**
     * Key for the list of per-test settings, both outgoing and incoming.
     */
    protected static final String SETTINGS = "settings";

    /**
     * Output-only key: updatePreferences never reads it back from the JSON.
     */
    protected static final String SHOW_DOWNLOAD_TRANSCHECK = "showDownloadTranscheck";

    /**
     * Viewable message handed to the exception converter when a spellchecker cannot be connected.
     */
    protected static final String SPELLCHECK_NOT_AVAILABLE_VIEWABLE = Messages
            .getString("TranscheckPreferenceTransformer.1");

    /**
     * This field and the transcheck converter are read and written only through synchronized
     * accessors; the spellcheck service accessors are not synchronized.
     */
    private ExceptionConverterService _exceptionConverterService;

    private SpellcheckService _spellcheckService;

    private TranscheckConverterService _transcheckConverterService;

    /**
     * Returns a map with exactly three keys: the converted test list under "settings", the active
     * flag under "enabled" and the download-button flag under "showDownloadTranscheck".
     */
    @Override
    public Map<String, Object> getPreferences(final TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException {
        final ConfigurationItemHolder itemHolder = config.getItemHolder();
        final TranscheckOptionsConfigurationItem item = itemHolder
                .getProjectConfigurationItem(TranscheckOptionsConfigurationItem.class);

        // Without the options item there is nothing to convert, so the call fails instead of
        // returning a partial map.
        if (item == null) {
            throw new PreferencesTransformerException("No TranscheckOptionsConfigurationItem found");
        }

        final List<Object> transcheckList = getTranscheckConverterService().convertTranscheckOptionsForUI(item);

        final Map<String, Object> objectMap = new HashMap<>();

        objectMap.put(SETTINGS, transcheckList);
        objectMap.put(ENABLED, item.isActiveTranscheck());
        objectMap.put(SHOW_DOWNLOAD_TRANSCHECK, item.isShowDownloadTranscheckButton());

        return objectMap;
    }

    /**
     * Returns an empty list on success; because only the spellcheck step can add an entry, the
     * list holds at most one error.
     */
    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(final TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException {
        final List<TransformerErrorMessageHolder> errors = new ArrayList<>();
        final UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
        final TranscheckOptionsConfigurationItem item = itemHolder
                .getProjectConfigurationItem(TranscheckOptionsConfigurationItem.class);

        // The cast assumes the JSON root is an object; any other JSON type throws
        // ClassCastException here.
        final JsonObject jsonPreferences = (JsonObject) config.getJsonPreferences();
        final JsonElement enabled = jsonPreferences.get(ENABLED);
        // A missing or JSON-null "enabled" switches transcheck off rather than keeping the stored
        // value.
        boolean isActive = false;
        if (!isJsonElementNull(enabled)) {
            isActive = enabled.getAsBoolean();
        }

        // If "settings" is missing or null, only a log entry is written and the empty list is
        // used, so the rebuilt item gets no tests from the UI.
        List<SingleTranscheckTestConfiguration> transchecksList = new ArrayList<>();

        if (jsonPreferences.has(SETTINGS)) {
            final JsonElement settings = jsonPreferences.get(SETTINGS);
            if (!isJsonElementNull(settings)) {
                transchecksList = getTranscheckConverterService().extractJsonToList(settings);
            } else {
                LOG.error("Null value for key " + SETTINGS);
            }
        } else {

            LOG.error("Missing key " + SETTINGS);

        }

        // Order matters: the item is cleared and repopulated in full before
        // updateProjectConfigurationItem stores it, and the spellcheck step afterwards reads this
        // updated item.
        item.clearItem();
        item.setActiveTranscheck(isActive);
        // The mistranslation test is not added as a whole; populateItem merges its properties into
        // the item's existing configuration of that test.
        final ValidationCheckType skippedOverridingTest = ValidationCheckType.CHECKMISTRANSLATED;

        populateItem(item, transchecksList, skippedOverridingTest);
        itemHolder.updateProjectConfigurationItem(item);

        // Spellcheckers are connected only when user preferences are saved; other preference types
        // return no error.
        if (PreferencesType.USER == config.getType()) {
            final TransformerErrorMessageHolder error = checkSpellcheckConnections(item, itemHolder, config);
            if (error != null) {
                errors.add(error);
            }
        }

        return errors;
    }

    /**
     * Returns null unless four conditions all hold: an ML project is open, the active BlProjects
     * list is not null, spellchecking is enabled in the options item and the spelling test is
     * enabled in the transcheck item.
     */
    private TransformerErrorMessageHolder checkSpellcheckConnections(final TranscheckOptionsConfigurationItem item,
            final UpdatableConfigurationItemHolder itemHolder, final TransformerUpdatePreferencesConfiguration config)
            throws SpellcheckServiceException, MlProjectException {
        TransformerErrorMessageHolder spellcheckConnectionError = null;
        final SpellcheckOptionsConfigurationItem spellcheckOptionsItem = itemHolder
                .getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);

        if ((config.getOpenedMlProject() != null) && (config.getActiveBlProjects() != null)
                && spellcheckOptionsItem.isEnabled() && item.isEnabledTranscheckTest(ValidationCheckType.CHECKSPELLING)) {

            spellcheckConnectionError = connectToSpellcheckers(config, spellcheckOptionsItem);

        }

        return spellcheckConnectionError;
    }

    /**
     * Tries every active BlProject without stopping at a failure. An IOException is only logged. A
     * SpellcheckServiceException becomes an error message, and each later failure overwrites the
     * earlier one. Example: if projects A and B both fail, only B's message is returned.
     */
    private TransformerErrorMessageHolder connectToSpellcheckers(final TransformerUpdatePreferencesConfiguration config,
            final SpellcheckOptionsConfigurationItem spellcheckOptionsItem) {
        TransformerErrorMessageHolder error = null;

        for (final BlProject blProject : config.getActiveBlProjects()) {
            final SpellcheckConfigurationItem spellcheckConfigurationItem = blProject
                    .getProjectConfigurationItem(SpellcheckConfigurationItem.class);

            // Projects without a spellcheck configuration item, or whose item is already
            // connected, are skipped.
            if ((spellcheckConfigurationItem != null) && !spellcheckConfigurationItem.isConnected()) {
                try {
                    // The options item holds no spelling test properties, so the spelling
                    // test's factory ignore settings are used.
                    getSpellcheckService().connect(spellcheckOptionsItem, spellcheckConfigurationItem,
                            new SpellingTranscheckProperties().getSpellcheckIgnoreConfiguration(),
                            blProject.getTargetLanguage());
                } catch (final IOException e) {
                    LOG.error(ERROR_IGNORED_LIST, e);
                } catch (final SpellcheckServiceException e) {
                    final PreferencesTransformerException exception = getExceptionConverterService().convert(e,
                            SPELLCHECK_NOT_AVAILABLE_VIEWABLE, PreferencesTransformerException.class, true);
                    error = new TransformerErrorMessageHolder(exception.getMessage(), null);
                }
            }
        }
        return error;
    }

    private synchronized ExceptionConverterService getExceptionConverterService() {
        return _exceptionConverterService;
    }

    private SpellcheckService getSpellcheckService() {
        return _spellcheckService;
    }

    private synchronized TranscheckConverterService getTranscheckConverterService() {
        return _transcheckConverterService;
    }

    /**
     * Treats an absent key and an explicit JSON null the same way.
     */
    private boolean isJsonElementNull(final JsonElement jsonElement) {
        return (jsonElement == null) || jsonElement.isJsonNull();
    }

    /**
     * Example: incoming tests X, Y and the mistranslation test. X and Y are added to the item, but
     * the mistranslation entry is not. The first mistranslation entry's properties are copied onto
     * the item's current mistranslation configuration, and its enabled flag is copied too. If
     * either side has no mistranslation test, nothing about that test changes.
     */
    private void populateItem(final TranscheckOptionsConfigurationItem item,
            final List<SingleTranscheckTestConfiguration> transchecksList,
            final ValidationCheckType skippedOverridingTest) {
        final String mistranslationTranscheckTestId = skippedOverridingTest.type();
        transchecksList.stream().filter(entry -> !entry.getTestId().equals(mistranslationTranscheckTestId))
                .forEach(entry -> item.addTranscheckTest(entry));

        final SingleTranscheckTestConfiguration mistranslationTestConfiguration = transchecksList.stream()
                .filter(entry -> entry.getTestId().equals(mistranslationTranscheckTestId)).findFirst().orElse(null);

        final SingleTranscheckTestConfiguration currentMistranslationTestConfiguration = item
                .getTranscheckTest(mistranslationTranscheckTestId);
        if ((mistranslationTestConfiguration != null) && (currentMistranslationTestConfiguration != null)) {

            final TranscheckProperties transcheckProperties = mistranslationTestConfiguration.getProperties();
            final TranscheckProperties currentTransheckProperties = currentMistranslationTestConfiguration
                    .getProperties();
            // Each incoming property is passed to addTranscheckProperty on the current
            // configuration, so the incoming properties are merged in rather than replacing the
            // whole properties object.
            transcheckProperties.getTranscheckProperties().values().stream().forEach(transcheckProperty -> {
                currentTransheckProperties.addTranscheckProperty(transcheckProperty);
            });
            currentMistranslationTestConfiguration.setEnabled(mistranslationTestConfiguration.isEnabled());
        }
    }

    private synchronized void setExceptionConverterService(
            final ExceptionConverterService exceptionConverterService) {
        _exceptionConverterService = exceptionConverterService;
    }

    private void setSpellcheckService(final SpellcheckService spellcheckService) {
        _spellcheckService = spellcheckService;
    }

    private synchronized void setTranscheckConverterService(
            final TranscheckConverterService transcheckConverterService) {
        _transcheckConverterService = transcheckConverterService;
    }

    /**
     * Injection callback: a newly added service replaces whatever instance was held before.
     */
    protected void addExceptionConverterService(final ExceptionConverterService service) {
        setExceptionConverterService(service);
    }

    protected void addSpellcheckService(final SpellcheckService service) {
        setSpellcheckService(service);
    }

    protected void addTranscheckConverterService(final TranscheckConverterService service) {
        setTranscheckConverterService(service);
    }

    /**
     * Clears the field only when the removed service equals the held one. This way, removing an
     * older instance after a newer one was added leaves the newer one in place.
     */
    protected void removeExceptionConverterService(final ExceptionConverterService service) {
        if (service.equals(getExceptionConverterService())) {
            setExceptionConverterService(null);
        }
    }

    protected void removeSpellcheckService(final SpellcheckService service) {
        if (service.equals(getSpellcheckService())) {
            setSpellcheckService(null);
        }
    }

    protected void removeTranscheckConverterService(final TranscheckConverterService service) {
        if (service.equals(getTranscheckConverterService())) {
            setTranscheckConverterService(null);
        }
    }

}
