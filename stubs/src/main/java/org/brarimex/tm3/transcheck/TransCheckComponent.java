// Stand-in for the maker's tm3 transcheck library: one quality check. It is named by its check type,
// offers its options as settings, and finds the errors of a segment. Every check leaves out exact and
// context matches when its "Exlude...Matches" options say so.
package org.brarimex.tm3.transcheck;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.brarimex.foundation3.xliff.model.XliffTargetStateQualifierEnum;
import org.brarimex.tm3.api.transcheck.ConfigurationTypesEnum;
import org.brarimex.tm3.api.transcheck.ConfigurationValueHolder;
import org.brarimex.tm3.api.transcheck.SegmentError;
import org.brarimex.tm3.api.transcheck.ValidationCheckType;

public abstract class TransCheckComponent {

    private final ValidationCheckType _type;

    protected TransCheckComponent(ValidationCheckType type) {
        _type = type;
    }

    public ValidationCheckType getType() {
        return _type;
    }

    public String getName() {
        return _type.type();
    }

    public String getDisplayName() {
        return _type.getDescription();
    }

    /** The check's options by setting name, with their types, names shown and defaults. */
    public Map<String, ConfigurationValueHolder> getPossibleConfigurations() {
        Map<String, ConfigurationValueHolder> configurations = new LinkedHashMap<>();
        String[] properties = TransCheckConfig.COMPONENT_PROPERTIES.get(getName());
        if (properties == null) {
            return configurations;
        }
        TransCheckConfig defaults = new TransCheckConfig();
        for (String property : properties) {
            Object value = defaults.getOption(property);
            ConfigurationTypesEnum type;
            if (value instanceof Boolean) {
                type = ConfigurationTypesEnum.BOOLEAN;
            } else if (value instanceof Integer) {
                type = ConfigurationTypesEnum.INT;
            } else if (value instanceof List) {
                type = ConfigurationTypesEnum.LIST;
                value = String.join(",", toStrings((List<?>) value));
            } else if (value instanceof Map) {
                type = ConfigurationTypesEnum.PUNCTUATIONMAP;
            } else {
                type = property.endsWith("Regexp") ? ConfigurationTypesEnum.REGEXP : ConfigurationTypesEnum.STRING;
            }
            configurations.put(TransCheckConfig.propertyId(property), new ConfigurationValueHolder(type, prettyName(property), value));
        }
        return configurations;
    }

    private static List<String> toStrings(List<?> values) {
        List<String> strings = new ArrayList<>();
        for (Object value : values) {
            strings.add(String.valueOf(value));
        }
        return strings;
    }

    /** "capitalizationCheckAllCapsMisMatch" gives "All caps mis match". */
    private static String prettyName(String property) {
        int check = property.indexOf("Check");
        String name = check >= 0 ? property.substring(check + 5) : property;
        String words = name.replaceAll("([a-z])([A-Z])", "$1 $2").toLowerCase();
        return words.isEmpty() ? property : Character.toUpperCase(words.charAt(0)) + words.substring(1);
    }

    /** The errors of the segment under the configuration. */
    public List<SegmentError> check(XliffSegment segment, TransCheckConfig config) {
        if (isExcluded(segment, config)) {
            return new ArrayList<>();
        }
        return checkSegment(segment, config);
    }

    protected abstract List<SegmentError> checkSegment(XliffSegment segment, TransCheckConfig config);

    private boolean isExcluded(XliffSegment segment, TransCheckConfig config) {
        String[] properties = TransCheckConfig.COMPONENT_PROPERTIES.get(getName());
        XliffTarget target = segment.getTarget();
        if (properties == null || properties.length < 2 || !properties[0].endsWith("ExludeContextMatches")
                || target == null) {
            return false;
        }
        XliffTargetStateQualifierEnum qualifier = target.getStateQualifier();
        int score = target.getScore() == null ? -1 : target.getScore().getValue();
        boolean context = qualifier == XliffTargetStateQualifierEnum.IN_CONTEXT_MATCH || score > 100;
        boolean exact = !context && (qualifier == XliffTargetStateQualifierEnum.EXACT_MATCH || score == 100);
        return context && Boolean.TRUE.equals(config.getOption(properties[0]))
                || exact && Boolean.TRUE.equals(config.getOption(properties[1]));
    }

    /** An error of this check at the position of the target text (-1 for the whole segment). */
    protected SegmentError error(int position, String comment) {
        return new SegmentError(_type, position, comment, _type.getDescription());
    }
}
