/*
 * Maps each transcheck test properties class to the converter that turns it into a UI form and
 * back. The constructor fills a fixed registry of converters once, and no other code here changes
 * it afterwards. convertTranscheckTests walks a configuration item's properties and has the
 * matching converter convert each one, giving one list element per property. updateItem goes the
 * other way: it first flattens a JSON settings array into a map from check name to object. Then,
 * for every registered converter, it fetches the item's property of that class and the JSON under
 * the converter's check name, and passes both to updateProperties.
 */
package org.brarimex.editor.transcheck.converter;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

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
import org.brarimex.editor.transcheck.services.item.TranscheckConfigurationItem;
import org.brarimex.editor.transcheck.transformer.BlacklistTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.CapitalizationTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.CopiedSourceTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.EditedContextTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.EditedExactTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.EditedSourceTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.EmptyTargetTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.ForbiddenCharsTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.MistranslatedTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.NotesTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.NumbersTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.PunctuationTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.RepeatedWordsTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.SegmentLengthTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.SmartPunctuationTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.SourceConsistencyTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.SpellingTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.TagsTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.TargetConsistencyTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.TerminologyTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.TranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.UnconfirmedTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.UneditedAlignedTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.UneditedClientTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.UneditedExactTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.UneditedFuzzyTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.UneditedMtTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.UntranslatableTextTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.UntranslatedTextTranscheckTestUIConverter;
import org.brarimex.editor.transcheck.transformer.WhitespaceTranscheckTestUIConverter;

public class TranscheckTestsUIConverter {

    /**
     * Registry keyed by the exact properties class, so a lookup matches only that class and not a
     * subclass or superclass of it; each key has one converter instance, reused for every call.
     */
    private final Map<Class<? extends TranscheckTestProperties>, TranscheckTestUIConverter> _transcheckUIConverters = new HashMap<>();

    public TranscheckTestsUIConverter() {
        // Must run before any other method, since both conversion directions read the registry and
        // an unfilled map would make every lookup return null.
        prepareTranscheckUIConverters();
    }

    /**
     * The result has one element per entry that the item returns from getAllTranscheckProperties,
     * in that map's iteration order. Elements are typed Object because each converter decides its
     * own output. An empty properties map gives an empty list.
     */
    public List<Object> convertTranscheckTests(final TranscheckConfigurationItem item) {
        List<Object> transcheckList = new ArrayList<>();
        item.getAllTranscheckProperties().forEach((propertyClass, property) -> {
            // The property class must be registered in prepareTranscheckUIConverters; an
            // unregistered class makes get return null, so the convert call throws
            // NullPointerException and the whole conversion stops.
            transcheckList.add(_transcheckUIConverters.get(propertyClass).convert(property));
        });
        return transcheckList;
    }

    public Map<Class<? extends TranscheckTestProperties>, TranscheckTestUIConverter> getTranscheckUIConverters() {
        // Returns a shallow copy: callers may add or remove keys without touching the registry,
        // but the converter objects are the same instances this class uses.
        return new HashMap<>(_transcheckUIConverters);
    }

    /**
     * Driven by the registry, not by the JSON: every registered converter is visited even when the
     * settings mention only some checks, and JSON entries whose name matches no converter's check
     * name are ignored.
     */
    public void updateItem(final TranscheckConfigurationItem item, final JsonElement settings) {
        Map<String, JsonObject> convertedJson = extractJsonElements(settings);
        _transcheckUIConverters.forEach((propertyClass, converter) -> {
            // The item is expected to hold a property for each registered class; what it returns
            // otherwise depends on TranscheckConfigurationItem.
            final TranscheckTestProperties testProperty = item.getTranscheckTestProperty(propertyClass);
            // Null when the settings array had no element keyed by this check name; that null is
            // passed on to updateProperties as is.
            final JsonObject json = convertedJson.get(converter.getCheckName());
            converter.updateProperties(testProperty, json);
        });
    }

    /**
     * Expects a JSON array of objects: Gson throws IllegalStateException from getAsJsonArray when
     * settings is not an array, and from getAsJsonObject when an element or its first value is not
     * an object. Example: [{A:{x:1},B:{}},{},{A:{y:2}}] gives {A:{y:2}}. B is dropped because it
     * is a second entry, the empty object adds nothing, and the later A replaces the earlier one
     * through HashMap.put.
     */
    private Map<String, JsonObject> extractJsonElements(final JsonElement jsonElements) {
        final JsonArray asJsonArray = jsonElements.getAsJsonArray();
        Map<String, JsonObject> convertedJson = new HashMap<>();

        // Each array element is an object keyed by check name; only its first entry is used.
        asJsonArray.forEach(jsonElem -> {
            // A Gson JsonObject keeps its entries in insertion order, so the first key as written
            // in the parsed JSON is the one taken.
            final Iterator<Map.Entry<String, JsonElement>> iterator = jsonElem.getAsJsonObject().entrySet().iterator();
            // Skips an empty object instead of failing, so no check gets JSON from that element.
            if (iterator.hasNext()) {
                final Map.Entry<String, JsonElement> next = iterator.next();
                convertedJson.put(next.getKey(), next.getValue().getAsJsonObject());
            }
        });
        return convertedJson;
    }

    /**
     * Registers 29 converters, one per properties class. A new check needs both its properties
     * class and an entry here; otherwise convertTranscheckTests fails on it and updateItem never
     * updates it. Putting the same class twice would keep only the later converter.
     */
    private void prepareTranscheckUIConverters() {
        _transcheckUIConverters.put(BlacklistTranscheckProperties.class, new BlacklistTranscheckTestUIConverter());
        _transcheckUIConverters.put(CapitalizationTranscheckProperties.class, new CapitalizationTranscheckTestUIConverter());
        _transcheckUIConverters.put(CopiedSourceTranscheckProperties.class, new CopiedSourceTranscheckTestUIConverter());
        _transcheckUIConverters.put(EditedContextTranscheckProperties.class, new EditedContextTranscheckTestUIConverter());
        _transcheckUIConverters.put(EditedExactTranscheckProperties.class, new EditedExactTranscheckTestUIConverter());
        _transcheckUIConverters.put(EditedSourceTranscheckProperties.class, new EditedSourceTranscheckTestUIConverter());
        _transcheckUIConverters.put(EmptyTargetTranscheckProperties.class, new EmptyTargetTranscheckTestUIConverter());
        _transcheckUIConverters.put(ForbiddenCharsTranscheckProperties.class, new ForbiddenCharsTranscheckTestUIConverter());
        _transcheckUIConverters.put(MistranslatedTranscheckProperties.class, new MistranslatedTranscheckTestUIConverter());
        _transcheckUIConverters.put(NotesTranscheckProperties.class, new NotesTranscheckTestUIConverter());
        _transcheckUIConverters.put(NumbersTranscheckProperties.class, new NumbersTranscheckTestUIConverter());
        _transcheckUIConverters.put(PunctuationTranscheckProperties.class, new PunctuationTranscheckTestUIConverter());
        _transcheckUIConverters.put(RepeatedWordsTranscheckProperties.class, new RepeatedWordsTranscheckTestUIConverter());
        _transcheckUIConverters.put(SegmentLengthTranscheckProperties.class, new SegmentLengthTranscheckTestUIConverter());
        _transcheckUIConverters.put(SmartPunctuationTranscheckProperties.class, new SmartPunctuationTranscheckTestUIConverter());
        _transcheckUIConverters.put(SourceConsistencyTranscheckProperties.class, new SourceConsistencyTranscheckTestUIConverter());
        _transcheckUIConverters.put(SpellingTranscheckProperties.class, new SpellingTranscheckTestUIConverter());
        _transcheckUIConverters.put(TagsTranscheckProperties.class, new TagsTranscheckTestUIConverter());
        _transcheckUIConverters.put(TargetConsistencyTranscheckProperties.class, new TargetConsistencyTranscheckTestUIConverter());
        _transcheckUIConverters.put(TerminologyTranscheckProperties.class, new TerminologyTranscheckTestUIConverter());
        _transcheckUIConverters.put(UnconfirmedTranscheckProperties.class, new UnconfirmedTranscheckTestUIConverter());
        _transcheckUIConverters.put(UneditedAlignedTranscheckProperties.class, new UneditedAlignedTranscheckTestUIConverter());
        _transcheckUIConverters.put(UneditedClientTranscheckProperties.class, new UneditedClientTranscheckTestUIConverter());
        _transcheckUIConverters.put(UneditedExactTranscheckProperties.class, new UneditedExactTranscheckTestUIConverter());
        _transcheckUIConverters.put(UneditedFuzzyTranscheckProperties.class, new UneditedFuzzyTranscheckTestUIConverter());
        _transcheckUIConverters.put(UneditedMtTranscheckProperties.class, new UneditedMtTranscheckTestUIConverter());
        _transcheckUIConverters.put(UntranslatableTextTranscheckProperties.class, new UntranslatableTextTranscheckTestUIConverter());
        _transcheckUIConverters.put(UntranslatedTextTranscheckProperties.class, new UntranslatedTextTranscheckTestUIConverter());
        _transcheckUIConverters.put(WhitespaceTranscheckProperties.class, new WhitespaceTranscheckTestUIConverter());

    }
}
