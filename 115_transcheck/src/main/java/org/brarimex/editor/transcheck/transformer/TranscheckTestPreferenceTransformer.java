/*
 * Reads and writes the project's transcheck preferences for the UI and re-establishes spellchecker
 * connections after user-level changes. getPreferences turns the transcheck configuration item
 * into a map with settings, an enabled flag and a wrapped download-button flag, delegating
 * per-test settings to TranscheckTestsUIConverter. updatePreferences applies the JSON back onto
 * the item, stores it in the holder, and for USER preferences tries to connect spellcheckers for
 * each active project. The exception converter and spellcheck service are injected through add and
 * remove methods and read through synchronized accessors.
 */
package org.brarimex.editor.transcheck.transformer;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
import org.brarimex.editor.spellcheck.services.SpellcheckIgnoreConfiguration;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceException;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.transcheck.converter.TranscheckTestsUIConverter;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.item.TranscheckProjectConfigurationItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TranscheckTestPreferenceTransformer extends AbstractSinglePreferenceTransformer
{

    /**
     * Public key, unlike the protected keys below, which are used only by this class and
     * subclasses.
     */
    public static final String TRANSCHECKS = "transchecks";

    private static final Logger LOG = LoggerFactory.getLogger(TranscheckTestPreferenceTransformer.class);

    protected static final String ENABLED = "enabled";
    /**
     * Logged when connecting a spellchecker fails with IOException; that failure is not reported
     * to the caller.
     */
    protected static final String ERROR_IGNORED_LIST = "An error occurred while initializing spellcheck ignored list.";
    protected static final String SETTINGS = "settings";
    protected static final String SHOW_DOWNLOAD_TRANSCHECK = "showDownloadTranscheck";
    /**
     * Read once when the class is initialized and used as the user-facing message when a
     * spellcheck connection fails.
     */
    protected static final String SPELLCHECK_NOT_AVAILABLE_VIEWABLE = Messages.getString("TranscheckPreferenceTransformer.1");
    protected static final String VALUE = "value";

    private ExceptionConverterService _exceptionConverterService;

    private SpellcheckService _spellcheckService;

    /**
     * Created with the transformer and shared by getPreferences and updatePreferences.
     */
    private final TranscheckTestsUIConverter _transcheckTestsUIConverter = new TranscheckTestsUIConverter();

    @Override
    public Map<String, Object> getPreferences(TransformerGetPreferencesConfiguration config)
            throws PreferencesTransformerException
    {
        ConfigurationItemHolder itemHolder = config.getItemHolder();
        TranscheckProjectConfigurationItem item = itemHolder.getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);
        // Without a transcheck item there is nothing to convert, so the call fails rather than
        // returning a partial map.
        if (item == null)
        {
            throw new PreferencesTransformerException("No TranscheckConfigurationItem found");
        }
        Map<String, Object> objectMap = new HashMap<String, Object>();
        // Per-test settings come from the tests converter, while ENABLED is a plain boolean.
        objectMap.put(SETTINGS, getTranscheckTestsUIConverter().convertTranscheckTests(item));
        objectMap.put(ENABLED, item.isActiveTranscheck());
        // Wrapped into a single-entry map, for example true becomes {"value": true}.
        objectMap.put(SHOW_DOWNLOAD_TRANSCHECK, convertSingleProperty(item.isShowDownloadTranscheckButton()));
        return objectMap;
    }

    @Override
    public List<TransformerErrorMessageHolder> updatePreferences(TransformerUpdatePreferencesConfiguration config)
            throws PreferencesTransformerException
    {
        List<TransformerErrorMessageHolder> errors = new ArrayList<TransformerErrorMessageHolder>();
        UpdatableConfigurationItemHolder itemHolder = config.getItemHolder();
        TranscheckProjectConfigurationItem item = itemHolder.getProjectConfigurationItem(TranscheckProjectConfigurationItem.class);
        // Precondition: the JSON preferences must be an object, otherwise the cast throws
        // ClassCastException.
        JsonObject jsonPreferences = (JsonObject) config.getJsonPreferences();
        JsonElement enabled = jsonPreferences.get(ENABLED);
        // An absent or JSON-null "enabled" leaves the item's active flag unchanged.
        if (!isJsonElementNull(enabled))
        {
            item.setActiveTranscheck(enabled.getAsBoolean());
        }
        // A missing or null "settings" entry is only logged; the rest of the update still proceeds
        // and no error is returned for it.
        if (jsonPreferences.has(SETTINGS))
        {
            JsonElement settings = jsonPreferences.get(SETTINGS);
            if (!isJsonElementNull(settings))
            {
                getTranscheckTestsUIConverter().updateItem(item, settings);
            }
            else
            {
                LOG.error("Null value for key " + SETTINGS);
            }
        }
        else
        {
            LOG.error("Missing key " + SETTINGS);
        }

        // The item is written back even when neither key changed it, and this happens before any
        // spellcheck connection is attempted, so a connection error does not undo the stored
        // update.
        itemHolder.updateProjectConfigurationItem(item);
        // Spellchecker connections are checked only for USER preferences; other preference types
        // return an empty error list.
        if (PreferencesType.USER == config.getType())
        {
            TransformerErrorMessageHolder error = checkSpellcheckConnections(item, itemHolder, config);
            if (error != null)
            {
                errors.add(error);
            }
        }
        return errors;
    }

    private TransformerErrorMessageHolder checkSpellcheckConnections(TranscheckProjectConfigurationItem transcheckItem,
            UpdatableConfigurationItemHolder itemHolder, TransformerUpdatePreferencesConfiguration config)
            throws SpellcheckServiceException, MlProjectException
    {
        TransformerErrorMessageHolder spellcheckConnectionError = null;
        SpellcheckOptionsConfigurationItem spellcheckOptionsItem = itemHolder.getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);
        // Connects only when an ML project is open, the list of active projects exists,
        // spellchecking is enabled in the options item, and the spelling transcheck test is
        // enabled; otherwise null is returned.
        if ((config.getOpenedMlProject() != null) && (config.getActiveBlProjects() != null)
                && spellcheckOptionsItem.isEnabled()
                && transcheckItem.getTranscheckTestProperty(SpellingTranscheckProperties.class).isEnabled())
        {
            spellcheckConnectionError = connectToSpellcheckers(config, transcheckItem, spellcheckOptionsItem);
        }
        return spellcheckConnectionError;
    }

    private TransformerErrorMessageHolder connectToSpellcheckers(TransformerUpdatePreferencesConfiguration config,
            TranscheckProjectConfigurationItem transcheckUtem, SpellcheckOptionsConfigurationItem spellcheckOptionsItem)
    {
        TransformerErrorMessageHolder error = null;
        // A failure for one project does not stop the loop, so each active project gets a
        // connection attempt.
        for (BlProject blProject : config.getActiveBlProjects())
        {
            // Projects without a spellcheck configuration item are skipped.
            SpellcheckConfigurationItem spellcheckConfigurationItem = blProject.getProjectConfigurationItem(SpellcheckConfigurationItem.class);
            if (spellcheckConfigurationItem != null)
            {
                SpellcheckIgnoreConfiguration spellcheckIgnoreConfiguration = transcheckUtem.getTranscheckTestProperty(
                        SpellingTranscheckProperties.class).getSpellcheckIgnoreConfiguration();

                try
                {
                    // Each project is connected with its own target language and configuration,
                    // but all share the same options item and ignore configuration.
                    getSpellcheckService().connect(spellcheckOptionsItem, spellcheckConfigurationItem,
                            spellcheckIgnoreConfiguration, blProject.getTargetLanguage());
                }
                catch (IOException e)
                {
                    LOG.error(ERROR_IGNORED_LIST, e);
                }
                catch (SpellcheckServiceException e)
                {
                    // The service exception is converted, with the not-available message, into a
                    // PreferencesTransformerException whose message becomes the error; if several
                    // projects fail, only the last one's error is returned.
                    PreferencesTransformerException exception = getExceptionConverterService().convert(e,
                            SPELLCHECK_NOT_AVAILABLE_VIEWABLE, PreferencesTransformerException.class, true);
                    error = new TransformerErrorMessageHolder(exception.getMessage(), null);
                }
            }
        }
        return error;
    }

    /**
     * The synchronized getters and setters make a service swapped by add or remove visible to
     * threads running updatePreferences.
     */
    private synchronized ExceptionConverterService getExceptionConverterService()
    {
        return _exceptionConverterService;
    }

    private synchronized SpellcheckService getSpellcheckService()
    {
        return _spellcheckService;
    }

    /**
     * Treats both a missing key (Java null) and an explicit JSON null as absent.
     */
    private boolean isJsonElementNull(JsonElement jsonElement)
    {
        return jsonElement == null || jsonElement.isJsonNull();
    }

    private synchronized void setExceptionConverterService(ExceptionConverterService exceptionConverterService)
    {
        _exceptionConverterService = exceptionConverterService;
    }

    private synchronized void setSpellcheckService(SpellcheckService spellcheckService)
    {
        _spellcheckService = spellcheckService;
    }

    protected void addExceptionConverterService(ExceptionConverterService service)
    {
        setExceptionConverterService(service);
    }

    protected void addSpellcheckService(SpellcheckService service)
    {
        setSpellcheckService(service);
    }

    /**
     * Wraps a value in a single-entry map under "value", the shape the UI reads for options such
     * as showDownloadTranscheck.
     */
    protected Map<String, Object> convertSingleProperty(Object value)
    {
        HashMap<String, Object> propertyValue = new HashMap<String, Object>();
        propertyValue.put(VALUE, value);
        return propertyValue;
    }

    protected TranscheckTestsUIConverter getTranscheckTestsUIConverter()
    {
        return _transcheckTestsUIConverter;
    }

    protected void removeExceptionConverterService(ExceptionConverterService service)
    {
        // Clears the reference only when the removed service equals the one held, so removing a
        // stale service leaves a newer one in place.
        if (service.equals(getExceptionConverterService()))
        {
            setExceptionConverterService(null);
        }
    }

    protected void removeSpellcheckService(SpellcheckService service)
    {
        // Same rule as removeExceptionConverterService: only the service that is currently held is
        // cleared.
        if (service.equals(getSpellcheckService()))
        {
            setSpellcheckService(null);
        }
    }
}
