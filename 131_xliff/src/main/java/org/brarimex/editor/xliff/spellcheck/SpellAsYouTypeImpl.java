/*
 * Checks the spelling of a segment's target text while the user types and wraps the outcome for
 * the editor. processAsYouType delegates to processSpellcheck, which reads the project's
 * spellcheck options and calls spellcheck only when both spellchecking and spell-as-you-type are
 * on. spellcheck connects the spellcheck service on demand, asks it for misspelled words, drops
 * words the iterable service reports as ignored, and packs each remaining hit into a map of
 * offset, length and suggestions. The three collaborating services are injected through add and
 * remove methods and held in fields. A failed connect or check switches spellchecking off in the
 * options item and returns an HTML error message instead of misspells.
 */
package org.brarimex.editor.xliff.spellcheck;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.commons.services.ExceptionConverterService;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.spellcheck.services.SpellcheckExceptionHolder;
import org.brarimex.editor.spellcheck.services.SpellcheckService;
import org.brarimex.editor.spellcheck.services.SpellcheckServiceException;
import org.brarimex.editor.spellcheck.services.item.SpellcheckConfigurationItem;
import org.brarimex.editor.spellcheck.services.item.SpellcheckOptionsConfigurationItem;
import org.brarimex.editor.xliff.services.DoAsYouTypeResult;
import org.brarimex.editor.xliff.services.DoAsYouTypeService;
import org.brarimex.editor.xliff.services.DoAsYouTypeServiceException;
import org.brarimex.editor.xliff.services.SpellAsYouTypeService;
import org.brarimex.editor.xliff.services.XliffDocumentHolder;
import org.brarimex.editor.xliff.services.spellcheck.IteratableSpellcheckService;
import org.brarimex.editor.xliff.standalone.AbstractDoAsYouTypeResult;
import org.brarimex.foundation.locale.Locale;
import org.brarimex.foundation3.xliff.differences.Range;
import org.brarimex.tm3.api.spellcheck.SegmentSuggestionHit;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SpellAsYouTypeImpl implements DoAsYouTypeService,
        SpellAsYouTypeService {

    private static final Logger LOG = LoggerFactory.getLogger(SpellAsYouTypeImpl.class);

    protected static final String DISABLE_SPELLCHECK_ERROR_VIEWABLE = Messages.getString("SpellAsYouTypeImpl.3"); //$NON-NLS-1$

    protected static final String ERROR_INITIALIZING_SPELLCHECK_VIEWABLE = Messages.getString("SpellAsYouTypeImpl.2"); //$NON-NLS-1$

    /**
     * Key for a misspelled word's length inside each map built by packListOfMisspells; OFFSET and
     * SUGGESTIONS are the other keys of that map.
     */
    protected static final String LENGTH = "length"; //$NON-NLS-1$

    protected static final String OFFSET = "offset"; //$NON-NLS-1$

    protected static final String PARAMETERS_CAN_NOT_BE_NULL = "Parameters can not be null"; //$NON-NLS-1$

    /**
     * Key of the list of misspell maps inside the data map that spellcheck returns.
     */
    protected static final String SENTENCE_MISSPELLS = "sentenceMisspells"; //$NON-NLS-1$

    protected static final String SPELL_AS_YOU_TYPE_OPTION_IS_DISABLED = "Spell as you type option is disabled"; //$NON-NLS-1$

    protected static final String SPELLCHECKER_OPTIONS_IS_DISABLED = "Spellchecker option is disabled"; //$NON-NLS-1$

    protected static final String SUGGESTIONS = "suggestions"; //$NON-NLS-1$

    protected static final String TEXT_TO_CHECK_IS_EMPTY = "textToCheck is empty"; //$NON-NLS-1$

    /**
     * Set by addExceptionConverterService and read and written only under this object's lock
     * through its synchronized accessors.
     */
    private ExceptionConverterService _exceptionConverterService;

    /**
     * Consulted by removeIgnored for every hit, so it must be added before any check runs.
     */
    private IteratableSpellcheckService _iteratableSpellcheckService;

    private SpellcheckService _spellcheckService;

    @Override
    public List<AbstractDoAsYouTypeResult> processAsYouType(XliffDocumentHolder documentHolder,
            int indexOrdinal, String targetText) throws DoAsYouTypeServiceException {

        AbstractDoAsYouTypeResult doAsYouTypeResult = processSpellcheck(documentHolder, targetText);
        // Stays null, not an empty list, when processSpellcheck returns null, so callers must
        // handle a null result.
        List<AbstractDoAsYouTypeResult> results = null;
        if (doAsYouTypeResult != null) {
            results = new ArrayList<AbstractDoAsYouTypeResult>();
            results.add(doAsYouTypeResult);
        }
        return results;
    }

    @Override
    public AbstractDoAsYouTypeResult processSpellcheck(XliffDocumentHolder documentHolder,
            String targetText) throws DoAsYouTypeServiceException {

        // Returned as null when spellchecking is disabled.
        DoAsYouTypeResult doAsYouTypeResult = null;
        BlProject blProject = documentHolder.getBlProject();
        // The options item comes from the project's getMlProject, while the spellcheck item below
        // comes from blProject itself.
        SpellcheckOptionsConfigurationItem optionsConfigurationItem = blProject.getMlProject().getProjectConfigurationItem(
                SpellcheckOptionsConfigurationItem.class);
        boolean asYouTypeEnabled = true;
        // Either switch being off suppresses the check; for example, enabled true but
        // spellAsYouType false still yields null.
        if (!optionsConfigurationItem.isEnabled() || !optionsConfigurationItem.isSpellAsYouType()) {
            asYouTypeEnabled = false;
        }
        if (asYouTypeEnabled) {
            SpellcheckConfigurationItem spellcheckItem = blProject.getProjectConfigurationItem(
                    SpellcheckConfigurationItem.class);
            // The target language is used for connecting, checking and the ignore lookup alike.
            Locale targetLocale = blProject.getTargetLanguage();
            doAsYouTypeResult = spellcheck(spellcheckItem, optionsConfigurationItem, targetLocale,
                    targetText);
        }
        return doAsYouTypeResult;
    }

    /**
     * Calls connect only when the item reports it is not connected, then returns the item's state
     * after that attempt; a connect that ends without throwing but leaves the item disconnected
     * returns false, and spellcheck then skips the check.
     */
    private boolean conditionalConnect(Locale locale, SpellcheckConfigurationItem spellcheckItem,
            SpellcheckOptionsConfigurationItem optionsConfigurationItem)
            throws IOException, SpellcheckServiceException {

        if (!spellcheckItem.isConnected()) {
            getSpellcheckService().connect(optionsConfigurationItem, spellcheckItem, null, locale);
        }
        return spellcheckItem.isConnected();
    }

    private synchronized ExceptionConverterService getExceptionConverterService() {
        return _exceptionConverterService;
    }

    private IteratableSpellcheckService getIteratableSpellcheckService() {
        return _iteratableSpellcheckService;
    }

    /**
     * A null input yields an empty list, never null; a hit at offset 4 with length 5 becomes the
     * map {offset=4, length=5, suggestions=...}.
     */
    private List<Object> packListOfMisspells(List<SegmentSuggestionHit> misspelledWords) {
        List<Object> list = new ArrayList<Object>();

        if (misspelledWords != null) {
            for (SegmentSuggestionHit misspellWord : misspelledWords) {
                Map<String, Object> item = new HashMap<String, Object>();
                Range range = misspellWord.getRange();
                item.put(LENGTH, range.getLength());
                item.put(OFFSET, range.getOffset());
                item.put(SUGGESTIONS, misspellWord.getSuggestions());

                list.add(item);
            }
        }
        return list;
    }

    private String
            prepareDisplayErrorMessage(String message) {
        // Turns "X" into "X<br/>" so the message can be shown in HTML.
        StringBuilder builder = new StringBuilder(message);
        builder.append("<br/>"); //$NON-NLS-1$
        return builder.toString();
    }

    private List<SegmentSuggestionHit> removeIgnored(List<SegmentSuggestionHit> suggestionInfos,
            String text, Locale locale) {

        // The list must be non-null, and every hit's range must lie inside text, or size or
        // substring throws.
        List<SegmentSuggestionHit> filtered = new ArrayList<SegmentSuggestionHit>(
                suggestionInfos.size());
        for (SegmentSuggestionHit hit : suggestionInfos) {
            String word = text.substring(hit.getRange().getOffset(), hit.getRange().getOffset()
                    + hit.getRange().getLength());
            if (!getIteratableSpellcheckService().isIgnored(word, locale)) {
                filtered.add(hit);
            }
        }
        return filtered;
    }

    private synchronized void setExceptionConverterService(
            ExceptionConverterService exceptionConverterService) {
        _exceptionConverterService = exceptionConverterService;
    }

    private void setIteratableSpellcheckService(
            IteratableSpellcheckService iteratableSpellcheckService) {
        _iteratableSpellcheckService = iteratableSpellcheckService;
    }

    private synchronized void setSpellcheckService(SpellcheckService spellcheckService) {
        _spellcheckService = spellcheckService;
    }

    private DoAsYouTypeResult spellcheck(SpellcheckConfigurationItem spellcheckItem,
            SpellcheckOptionsConfigurationItem optionsConfigurationItem, Locale targetLocale,
            String targetText) {

        // Stays empty when the service is not connected, so the caller gets a result without
        // SENTENCE_MISSPELLS or errorMessage.
        Map<String, Object> spellcheckDataResult = new HashMap<String, Object>();
        SpellcheckExceptionHolder spellcheckExceptionHolder = null;
        try {
            boolean connected = conditionalConnect(targetLocale, spellcheckItem,
                    optionsConfigurationItem);
            if (connected) {
                List<SegmentSuggestionHit> suggestionInfos = getSpellcheckService().getMisspelledWords(
                        targetText, spellcheckItem, targetLocale);
                // Filtering happens before packing, so ignored words never reach the editor.
                suggestionInfos = removeIgnored(suggestionInfos, targetText, targetLocale);
                List<Object> misspells = packListOfMisspells(suggestionInfos);
                spellcheckDataResult.put(SENTENCE_MISSPELLS, misspells);
            }
        } catch (SpellcheckServiceException e) {
            LOG.error(e.getMessage(), e);
            // The converter builds a DoAsYouTypeServiceException from the original error with the
            // viewable initialization message, and its message becomes the one shown to the user.
            DoAsYouTypeServiceException exception = getExceptionConverterService().convert(e,
                    ERROR_INITIALIZING_SPELLCHECK_VIEWABLE, DoAsYouTypeServiceException.class, true);
            String displayErrorMessage = prepareDisplayErrorMessage(exception.getMessage());
            spellcheckDataResult.put("errorMessage", displayErrorMessage); //$NON-NLS-1$
            // Switches spellchecking off in this options item, so later calls that read it return
            // null from processSpellcheck rather than failing again.
            optionsConfigurationItem.setEnabled(false);
            spellcheckExceptionHolder = new SpellcheckExceptionHolder(e, displayErrorMessage, null);
        } catch (IOException e) {
            // Here the fixed viewable message is shown, since the I/O error is not passed through
            // the converter.
            LOG.error(e.getMessage(), e);
            String displayErrorMessage = prepareDisplayErrorMessage(ERROR_INITIALIZING_SPELLCHECK_VIEWABLE);
            spellcheckDataResult.put("errorMessage", displayErrorMessage); //$NON-NLS-1$
            optionsConfigurationItem.setEnabled(false);
            spellcheckExceptionHolder = new SpellcheckExceptionHolder(e, displayErrorMessage, null);
        }
        // Always returns a result named spellcheckData; the exception holder is null unless one of
        // the catch blocks ran.
        return new DoAsYouTypeResult(spellcheckDataResult, "spellcheckData", //$NON-NLS-1$
                spellcheckExceptionHolder);
    }

    /**
     * Replaces whatever converter was held before; the same applies to the two other add methods.
     */
    protected void addExceptionConverterService(ExceptionConverterService service) {
        setExceptionConverterService(service);
    }

    protected void addIteratableSpellcheckService(IteratableSpellcheckService service) {
        setIteratableSpellcheckService(service);
    }

    protected void addSpellcheckService(SpellcheckService service) {
        setSpellcheckService(service);
    }

    /**
     * Returns null after removeSpellcheckService, in which case conditionalConnect and spellcheck
     * would throw NullPointerException.
     */
    protected synchronized SpellcheckService getSpellcheckService() {
        return _spellcheckService;
    }

    protected void removeExceptionConverterService(ExceptionConverterService service) {
        // Clears the field only when the given service equals the one held, so removing a
        // different instance changes nothing; a null argument throws NullPointerException.
        if (service.equals(getExceptionConverterService())) {
            setExceptionConverterService(null);
        }
    }

    protected void removeIteratableSpellcheckService(IteratableSpellcheckService service) {
        // Same equality rule as the other remove methods; after clearing, removeIgnored can no
        // longer run.
        if (service.equals(getIteratableSpellcheckService())) {
            setIteratableSpellcheckService(null);
        }
    }

    protected void removeSpellcheckService(SpellcheckService serivce) {
        if (serivce.equals(getSpellcheckService())) {
            setSpellcheckService(null);
        }
    }

}
