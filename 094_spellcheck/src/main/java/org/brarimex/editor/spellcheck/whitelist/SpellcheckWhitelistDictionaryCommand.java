/*
 * Provides an OSGi console command that either clears the shared whitelist cache or prints the
 * cached words for one locale. The first argument selects the subcommand, and "list" also needs a
 * locale code as its second argument. An unknown or missing subcommand, or a rejected locale code,
 * appends nothing, so the help text is printed instead.
 */
package org.brarimex.editor.spellcheck.whitelist;

import java.io.File;
import java.io.IOException;
import java.util.Set;

import org.eclipse.osgi.framework.console.CommandInterpreter;
import org.eclipse.osgi.framework.console.CommandProvider;
import org.brarimex.foundation.locale.Locale;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpellcheckWhitelistDictionaryCommand implements CommandProvider {

    private static final String COMMAND_CACHE_CLEAR = "clear-cache";

    private static final String COMMAND_LIST = "list";

    private static final Logger LOG = LoggerFactory.getLogger(SpellcheckWhitelistDictionaryCommand.class);

    /**
     * The leading underscore follows the Equinox CommandProvider convention, so this method runs
     * for the console command ignored_list.
     */
    public void _ignored_list(CommandInterpreter interpreter) {

        StringBuilder builder = new StringBuilder();

        String command = interpreter.nextArgument();
        // A missing argument becomes "" so that neither subcommand matches and the help fallback
        // is used.
        if (command == null) {
            command = "";
        }

        if (COMMAND_CACHE_CLEAR.equals(command)) {
            executeClearCommand(builder);
        } else if (COMMAND_LIST.equals(command)) {
            Locale locale = null;
            String localeCode = interpreter.nextArgument();
            // If checkLocale rejects the code, locale stays null, the list is skipped, and the
            // output falls back to help.
            if (Locale.checkLocale(localeCode)) {
                locale = Locale.makeLocale(localeCode);
            }

            if (locale != null) {
                executeListCommand(builder, locale);
            }
        }

        if (builder.length() == 0) {
            builder.append(getHelp());
        }

        builder.append("\n");
        interpreter.print(builder);
    }

    @Override
    public String getHelp() {
        StringBuilder builder = new StringBuilder();
        builder.append("---Spellcheck ignored list - Help---");
        builder.append("\n\t");
        builder.append("ignored_list list locale_code - all words from spellcheck ignored list for requested locale_code");
        builder.append("\n\t");
        builder.append("ignored_list clear-cache - clears all spellcheck ignored lists");
        return builder.toString();
    }

    private void executeClearCommand(StringBuilder builder) {
        CachedWhitelistReader.getInstance().clearCache();
        builder.append("---Spellcheck ignored list cache cleared---");
    }

    private void executeListCommand(StringBuilder builder, Locale locale) {
        builder.append(String.format("---List of spellcheck ignored list for %s---", locale.getCode()));

        Set<String> whitelist = null;

        try {
            // Passing a null file means load never reads from disk. Only a set already cached for
            // the locale, by a manipulator's initialize or addToDictionary, is shown; otherwise
            // load returns null.
            File personalDictionaryFile = null;
            whitelist = CachedWhitelistReader.getInstance().load(locale, personalDictionaryFile);
        } catch (IOException e) {
            LOG.error(e.getMessage(), e);
        }

        // A null set covers both an uncached locale and a caught IOException, and both print "List
        // is empty.".
        if (whitelist != null && !whitelist.isEmpty()) {
            for (String word : whitelist) {
                builder.append("\n\t");
                builder.append(word);
            }
        } else {
            builder.append("\n\t");
            builder.append("List is empty.");
        }
    }
}
