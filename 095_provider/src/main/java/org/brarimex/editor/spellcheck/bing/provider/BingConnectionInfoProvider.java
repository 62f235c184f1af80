/*
 * Builds connection details for a Bing-based spell-check backend. For a locale, it takes the Bing
 * API key from the opened project's spell-check configuration and a text length from a master
 * settings service, and combines them with the fixed SPELL mode. The settings service is attached
 * and detached from outside through the add and remove methods. Building connection info expects
 * both a service to be attached and a project to be open.
 */
package org.brarimex.editor.spellcheck.bing.provider;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.services.MasterSettingsService;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.spellcheck.services.SpellCheckProvider;
import org.brarimex.editor.spellcheck.services.SpellcheckProviderException;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.tm3.api.spellcheck.SpellCheckConnectionInfo;
import org.brarimex.tm3.spellcheck.bing.BingSpellMode;
import org.brarimex.tm3.spellcheck.bing.BingSpellcheckConnectionInfo;

public class BingConnectionInfoProvider implements SpellCheckProvider {

    /**
     * Master setting whose integer value becomes the text length in every connection info built
     * here.
     */
    private static final IntegerSettingsKey DEFAULT_SPELLCHECK_TEXT_LENGTH = new IntegerSettingsKey(
            "spellcheck.bing.default.length");

    private static final String BING_ID = "bing";

    private static final String BING_NAME = "Bing";

    private final static BingSpellMode BING_SPELL_MODE = BingSpellMode.SPELL;

    private MasterSettingsService _masterSettingsService;

    public void addMasterSettingsService(MasterSettingsService service) {
        setMasterSettingsService(service);
    }

    @Override
    public String getId() {
        return BING_ID;
    }

    @Override
    public String getName() {
        return BING_NAME;
    }

    @Override
    public int getPriority() {
        return 3;
    }

    @Override
    public SpellCheckConnectionInfo provideSpellCheckConnectionInfo(String localeCode)
            throws SpellcheckProviderException {
        // The project is looked up through the global context on each call, so the result follows
        // whichever project is open at that moment.
        final ProjectManagerService projectManager = ContextHolder.getContext().getProjectManager();
        SpellcheckOptionsConfigurationItem spellcheckOptionsConfigurationItem = projectManager
                .getOpenedMlProject().getProjectConfigurationItem(SpellcheckOptionsConfigurationItem.class);

        return new BingSpellcheckConnectionInfo(spellcheckOptionsConfigurationItem.getBingApiKey(), localeCode,
                BING_SPELL_MODE, getSpellcheckTextLength());
    }

    /**
     * Clears the field only when the given service equals the one held, so removing a different
     * instance keeps the current one.
     */
    public void removeMasterSettingsService(MasterSettingsService service) {
        if (service.equals(getMasterSettingsService())) {
            setMasterSettingsService(null);
        }
    }

    private synchronized MasterSettingsService getMasterSettingsService() {
        return _masterSettingsService;
    }

    /**
     * The value is read from settings on every call, not cached.
     */
    private int getSpellcheckTextLength() {
        return getMasterSettingsService().getConfiguration(DEFAULT_SPELLCHECK_TEXT_LENGTH);
    }

    /**
     * Getter and setter share this object's lock, so attaching and reading the service from
     * different threads see a consistent field.
     */
    private synchronized void setMasterSettingsService(MasterSettingsService masterSettingsService) {
        _masterSettingsService = masterSettingsService;
    }
}
