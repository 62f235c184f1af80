/*
 * Keeps one properties object per check class in a map filled during construction, and combines
 * their modified state with a flag of its own. isModified is true if that flag or any stored entry
 * reports a change, and clearModified resets every entry and then the flag. Callers fetch one
 * check's settings by its class through getTranscheckTestProperty, or read the whole map through a
 * read-only view. The class is abstract, and subclasses add their own settings and record changes
 * with setModified.
 */
package org.brarimex.editor.transcheck.services.item;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.project.services.ConfigurationItem;
import org.brarimex.editor.transcheck.services.config.properties.BlacklistTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.CapitalizationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.CopiedSourceTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.EditedContextTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.EditedExactTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.EditedSourceTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.EmptyTargetTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.ForbiddenCharsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.MistranslatedTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.NotesTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.NumbersTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.PunctuationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.RepeatedWordsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SegmentLengthTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SmartPunctuationTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SourceConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.SpellingTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TagsTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TargetConsistencyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TerminologyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.TranscheckTestProperties;
import org.brarimex.editor.transcheck.services.config.properties.UnconfirmedTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedAlignedTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedClientTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedExactTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedFuzzyTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UneditedMtTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UntranslatableTextTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.UntranslatedTextTranscheckProperties;
import org.brarimex.editor.transcheck.services.config.properties.WhitespaceTranscheckProperties;

public abstract class TranscheckConfigurationItem implements ConfigurationItem {

    /**
     * Covers only changes recorded directly on this item, while changes inside the entries are
     * tracked by the entries themselves and read each time isModified runs.
     */
    private boolean _modified;
    
    /**
     * Each key is paired with an instance of exactly that class, so the cast in
     * getTranscheckTestProperty succeeds for every registered key. The map itself is final and
     * never replaced, and entries are added only in populateTranscheckPropertiesMap.
     */
    private final Map<Class<? extends TranscheckTestProperties>, TranscheckTestProperties> _transcheckTestProperties = 
            new HashMap<Class<? extends TranscheckTestProperties>, TranscheckTestProperties>();
    
    /**
     * The map is filled here, before any subclass constructor body runs, so subclass constructors
     * can already look up and change check settings.
     */
    protected TranscheckConfigurationItem() {
        populateTranscheckPropertiesMap();
    }

    /**
     * Entries are cleared first and the own flag last, so afterwards isModified returns false
     * until some setter records a new change.
     */
    @Override
    public void clearModified() {
        for (TranscheckTestProperties TranscheckTestProperties : getTranscheckPropertiesInternal().values()) {
            TranscheckTestProperties.setModified(Boolean.FALSE);
        }
        setModified(Boolean.FALSE);
    }

    /**
     * The view rejects put and remove with UnsupportedOperationException and reflects the backing
     * map. The values are the same objects the item holds, so changing them through this view
     * still shows up in isModified.
     */
    public Map<Class<? extends TranscheckTestProperties>, TranscheckTestProperties> getAllTranscheckProperties() {
        return Collections.unmodifiableMap(getTranscheckPropertiesInternal());
    }

    /**
     * Lookup uses the exact class as key, so a class that was never registered, such as
     * TranscheckTestProperties itself, yields null because Class.cast passes null through. A
     * ClassCastException could arise only if a key were paired with an object of another class,
     * which the population code avoids.
     */
    @SuppressWarnings("unchecked")
    public <T extends TranscheckTestProperties> T getTranscheckTestProperty(
            Class<T> property) {
        return property.cast(getTranscheckPropertiesInternal()
                .get(property));
    }

    /**
     * Example: with the own flag false, calling setExcludeExactMatches(true) on the whitespace
     * entry makes this return true through isAnyPropertyModified.
     */
    @Override
    public boolean isModified() {
        return _modified || isAnyPropertyModified();
    }

    /**
     * Touches only the own flag, so passing false here does not reset the entries and isModified
     * may stay true; clearModified resets both.
     */
    public void setModified(boolean modified) {
        _modified = modified;
    }

    private Map<Class<? extends TranscheckTestProperties>, TranscheckTestProperties> getTranscheckPropertiesInternal() {
        return _transcheckTestProperties;
    }

    /**
     * Stops at the first modified entry, and returns false when no entry is modified or the map is
     * empty.
     */
    private boolean isAnyPropertyModified() {
        boolean modified = false;
        for (TranscheckTestProperties TranscheckTestProperties : getTranscheckPropertiesInternal().values()) {
            if (TranscheckTestProperties.isModified()) {
                modified = true;
                break;
            }
        }
        return modified;
    }
    
    /**
     * Registers a fresh instance under each check class, each paired with its own class so later
     * casts hold. HashMap keeps no order, so the order of these calls has no effect. A new check
     * class needs its own put here, or getTranscheckTestProperty returns null for it. Being
     * private, this method cannot be overridden by subclasses even though the constructor calls
     * it.
     */
    private final void populateTranscheckPropertiesMap(){
        getTranscheckPropertiesInternal().put(BlacklistTranscheckProperties.class,
                new BlacklistTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                CapitalizationTranscheckProperties.class,
                new CapitalizationTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                EditedContextTranscheckProperties.class,
                new EditedContextTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                EditedExactTranscheckProperties.class,
                new EditedExactTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                EditedSourceTranscheckProperties.class,
                new EditedSourceTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                EmptyTargetTranscheckProperties.class,
                new EmptyTargetTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                ForbiddenCharsTranscheckProperties.class,
                new ForbiddenCharsTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                MistranslatedTranscheckProperties.class,
                new MistranslatedTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                NotesTranscheckProperties.class,
                new NotesTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                NumbersTranscheckProperties.class,
                new NumbersTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                PunctuationTranscheckProperties.class,
                new PunctuationTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                RepeatedWordsTranscheckProperties.class,
                new RepeatedWordsTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                SegmentLengthTranscheckProperties.class,
                new SegmentLengthTranscheckProperties());
        getTranscheckPropertiesInternal()
                .put(SmartPunctuationTranscheckProperties.class,
                        new SmartPunctuationTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                SourceConsistencyTranscheckProperties.class,
                new SourceConsistencyTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                CopiedSourceTranscheckProperties.class,
                new CopiedSourceTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                SpellingTranscheckProperties.class,
                new SpellingTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                TagsTranscheckProperties.class,
                new TagsTranscheckProperties());
        getTranscheckPropertiesInternal()
                .put(TargetConsistencyTranscheckProperties.class,
                        new TargetConsistencyTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                TerminologyTranscheckProperties.class,
                new TerminologyTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                UnconfirmedTranscheckProperties.class,
                new UnconfirmedTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                UneditedAlignedTranscheckProperties.class,
                new UneditedAlignedTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                UneditedClientTranscheckProperties.class,
                new UneditedClientTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                UneditedExactTranscheckProperties.class,
                new UneditedExactTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                UneditedFuzzyTranscheckProperties.class,
                new UneditedFuzzyTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                UneditedMtTranscheckProperties.class,
                new UneditedMtTranscheckProperties());
        getTranscheckPropertiesInternal()
                .put(UntranslatableTextTranscheckProperties.class,
                        new UntranslatableTextTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                UntranslatedTextTranscheckProperties.class,
                new UntranslatedTextTranscheckProperties());
        getTranscheckPropertiesInternal().put(
                WhitespaceTranscheckProperties.class,
                new WhitespaceTranscheckProperties());
    }
}
