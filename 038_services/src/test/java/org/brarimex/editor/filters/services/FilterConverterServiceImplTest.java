/*
 * Tests FilterConverterServiceImpl both ways: a filter in the JSON the dialog sends is converted
 * to FilterConfigurationData, then to a map. Each property's value type is mapped to a web field
 * type in that map. A filter without fileFormat is refused with a fixed message.
 */
package org.brarimex.editor.filters.services;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.filters.services.config.FilterConfigurationData;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * A filter configuration sent by the filters dialog is read and sent back with the web field
 * types the dialog shows.
 */
class FilterConverterServiceImplTest {

    /**
     * Three properties: BOOLEAN and STRING ones with supported values, and an INT one without.
     */
    private static final String FILTER = "{\"fileFormat\":\"Text\",\"configName\":\"My text\",\"primaryFilter\":true,"
            + "\"config\":[{\"name\":\"a.bool\",\"fieldLabel\":\"Flag\",\"valueHolderType\":\"BOOLEAN\","
            + "\"currentValue\":\"true\",\"supportedValues\":[\"true\",\"false\"]},"
            + "{\"name\":\"a.enc\",\"fieldLabel\":\"Encoding\",\"valueHolderType\":\"STRING\","
            + "\"currentValue\":\"UTF-8\",\"supportedValues\":[\"UTF-8\",\"UTF-16\"]},"
            + "{\"name\":\"a.size\",\"fieldLabel\":\"Size\",\"valueHolderType\":\"INT\",\"currentValue\":\"3\"}]}";

    @Test
    @SuppressWarnings("unchecked")
    void dialogFilterRoundTripsWithWebFieldTypes() {
        FilterConverterServiceImpl converter = new FilterConverterServiceImpl();
        FilterConfigurationData filter = converter.convertToFilter(JsonParser.parseString(FILTER).getAsJsonObject());

        // The map is built from the parsed filter, so it checks the round trip, not the JSON
        // directly.
        Map<String, Object> map = converter.convertToMap(filter);
        assertEquals("My text", map.get("configName"));
        assertEquals("Text", map.get("fileFormat"));
        // "primaryFilter":true comes back as a Boolean under PRIMARY_FILTER.
        assertEquals(Boolean.TRUE, map.get(FilterConstants.PRIMARY_FILTER));

        List<Object> config = (List<Object>) map.get("config");
        assertEquals(3, config.size());
        for (Object o : config) {
            Map<String, Object> property = (Map<String, Object>) o;
            // BOOLEAN becomes TYPE_CHECK with its supported values dropped, STRING with supported
            // values becomes TYPE_COMBO keeping the list, and INT becomes TYPE_NUMBER.
            switch ((String) property.get("name")) {
            case "a.bool":
                assertEquals(FilterConstants.TYPE_CHECK, property.get(FilterConstants.TYPE));
                assertFalse(property.containsKey(FilterConstants.SUPPORTED_VALUES));
                break;
            case "a.enc":
                assertEquals(FilterConstants.TYPE_COMBO, property.get(FilterConstants.TYPE));
                assertEquals(List.of("UTF-8", "UTF-16"), property.get(FilterConstants.SUPPORTED_VALUES));
                break;
            // With exactly three entries, only a.size reaches this branch; its current value stays
            // the string "3".
            default:
                assertEquals(FilterConstants.TYPE_NUMBER, property.get(FilterConstants.TYPE));
                assertEquals("3", property.get(FilterConstants.CURRENT_VALUE));
            }
        }
    }

    @Test
    void filterWithoutFileFormatIsRefused() {
        // The JSON has a config name and an empty config, but no fileFormat.
        JsonObject noFormat = JsonParser.parseString("{\"configName\":\"x\",\"config\":[]}").getAsJsonObject();
        FilterConverterServiceException e = assertThrows(FilterConverterServiceException.class,
                () -> new FilterConverterServiceImpl().convertToFilter(noFormat));
        // The exception carries exactly the class's FILE_FORMAT_MISSING message.
        assertEquals(FilterConverterServiceImpl.FILE_FORMAT_MISSING, e.getMessage());
    }
}
