/*
 * Converts transcheck test settings between configuration objects and the nested map and list form
 * used by a UI form, and back again from the JSON that form returns. Outbound,
 * convertTranscheckOptionsForUI turns each configured test into a checkbox map. convertToList then
 * builds that map's formConfig through the process* helpers and finalizeElement, which nests each
 * non-checkbox property under the latest checkbox property. Inbound, extractJsonToList calls
 * processTranscheckTest for each array element, and processFormConfig rebuilds a flat
 * TranscheckProperties. It recurses into nested formConfig arrays under BOOLEAN items, so
 * sub-checks land in the same properties object that convertToList later re-nests.
 */
package org.brarimex.editor.transcheck.services.impl;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.collections.MapUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.transcheck.services.TranscheckConverterService;
import org.brarimex.editor.transcheck.services.TranscheckConverterServiceException;
import org.brarimex.editor.transcheck.services.TranscheckTestType;
import org.brarimex.editor.transcheck.services.config.SingleTranscheckTestConfiguration;
import org.brarimex.editor.transcheck.services.config.TranscheckProperties;
import org.brarimex.editor.transcheck.services.config.TranscheckProperty;
import org.brarimex.editor.transcheck.services.config.TranscheckPropertyType;
import org.brarimex.editor.transcheck.services.item.TranscheckOptionsConfigurationItem;

public class TranscheckConverterServiceImpl implements TranscheckConverterService {

    /**
     * Column labels placed in a grid's config entry; COLUMN_1 always appears and COLUMN_2 only for
     * two-column grids.
     */
    private static final String COLUMN_1                  = "column 1";

    private static final String COLUMN_2                  = "column 2";

    /**
     * Keys of each grid row map in currentValue; extractListFromJson and extractMapFromJson read
     * rows back by value order, so a row built with these keys yields first columnOne then
     * columnTwo.
     */
    private static final String COLUMN_ONE                = "columnOne";

    private static final String COLUMN_TWO                = "columnTwo";

    private static final String COLUMNS                   = "columns";

    private static final String CONFIG                    = "config";

    private static final Log    LOG                       = LogFactory.getLog(TranscheckConverterServiceImpl.class);

    @Override
    public List<Object> convertTranscheckOptionsForUI(TranscheckOptionsConfigurationItem item) {
        // Output order follows TranscheckTestType.sortedValues(), and test ids the item has no
        // configuration for are left out rather than emitted as empty entries.
        List<Object> transcheckList = new ArrayList<>();
        String[] transcheckTestTypes = TranscheckTestType.sortedValues();
        for (String testId : transcheckTestTypes) {
            SingleTranscheckTestConfiguration transcheckTest = item.getTranscheckTest(testId);
            if (transcheckTest != null) {
                Map<String, Object> transcheckMap = convertSingleTranscheckToMap(transcheckTest);
                transcheckList.add(transcheckMap);
            }
        }
        return transcheckList;
    }

    @Override
    public List<SingleTranscheckTestConfiguration> extractJsonToList(JsonElement settingsAsJsonElement) {
        // Expects a JSON array whose elements are all objects; any other element makes Gson's
        // getAsJsonObject throw before later tests are read.
        List<SingleTranscheckTestConfiguration> transchecksList = new ArrayList<>();
        JsonArray asJsonArray = settingsAsJsonElement.getAsJsonArray();
        for (JsonElement jsonElement : asJsonArray) {
            JsonObject asJsonObject = jsonElement.getAsJsonObject();
            processTranscheckTest(transchecksList, asJsonObject);
        }
        return transchecksList;
    }

    private LinkedHashMap<String, String> convertJsonObjectToMap(JsonObject asJsonObject) {
        // Round-trips the object through a JSON string so that Gson builds a LinkedHashMap,
        // keeping the object's key order for the callers that read values by position.
        Gson gson = new Gson();
        String json = gson.toJson(asJsonObject);
        return gson.fromJson(json, LinkedHashMap.class);
    }

    private Map<String, Object> convertSingleTranscheckToMap(SingleTranscheckTestConfiguration transcheck) {
        String displayName = transcheck.getDisplayName();
        String testId = transcheck.getTestId();
        // LinkedHashMap keeps the keys in insertion order in the serialized result; a top-level
        // test is always rendered as a checkbox whose current value is its enabled flag.
        Map<String, Object> transcheckMap = new LinkedHashMap<>();
        transcheckMap.put("boxLabel", displayName);
        transcheckMap.put("name", testId);
        transcheckMap.put("valueHolderType", "BOOLEAN");
        transcheckMap.put("type", UIFieldType.CHECK.getValue());
        transcheckMap.put("handler", "transcheckCheckboxHandler");
        transcheckMap.put("currentValue", transcheck.isEnabled());
        TranscheckProperties properties = transcheck.getProperties();
        List<Object> propertiesSet = convertToList(properties);
        transcheckMap.put("formConfig", propertiesSet);
        return transcheckMap;
    }

    private List<Object> convertToList(TranscheckProperties transcheckProperties) {
        List<Object> propertyList = new ArrayList<Object>();
        // Holds the latest checkbox property still waiting to be added, so that the non-checkbox
        // properties after it can be nested in its formConfig before it is appended.
        Map<String, Object> subcheckParentPropertyMap = null;
        for (TranscheckProperty tcProperty : transcheckProperties.getTranscheckProperties().values()) {
            // MISTRANSLATED_CONFIG properties are never sent to the UI, and processFormConfig
            // likewise drops them when they come back as non-primitive values.
            if (TranscheckPropertyType.MISTRANSLATED_CONFIG != tcProperty.getPropertyType()) {
                Map<String, Object> propertyMap = new HashMap<>();

                processNameArea(tcProperty, propertyMap);

                TranscheckPropertyType propertyType = processPropertyType(tcProperty, propertyMap);

                String uiType = processUIType(propertyMap, propertyType);

                processCurrentValue(tcProperty, propertyMap, propertyType, uiType);

                subcheckParentPropertyMap = finalizeElement(propertyList, subcheckParentPropertyMap, propertyMap, uiType);
            }
        }
        // The last pending checkbox is only added here, since finalizeElement adds a parent only
        // when the next checkbox replaces it.
        if (subcheckParentPropertyMap != null) {
            propertyList.add(subcheckParentPropertyMap);
        }
        return propertyList;
    }

    private void determineGridColumns(Map<String, Object> propertyMap, TranscheckPropertyType propertyType) {
        List<String> columnNames = new ArrayList<>();
        columnNames.add(COLUMN_1);
        // LIST and CHARLIST hold plain values and get one column; every other grid type holds
        // key/value pairs and gets two, for example {columns: ["column 1", "column 2"]}.
        if (TranscheckPropertyType.LIST != propertyType && TranscheckPropertyType.CHARLIST != propertyType) {
            columnNames.add(COLUMN_2);
        }

        Map<String, List<String>> columns = new HashMap<>();
        columns.put(COLUMNS, columnNames);
        propertyMap.put(CONFIG, columns);
    }

    private List<String> extractListFromJson(JsonElement jsonElement) {
        List<String> listObjectValue = new ArrayList<>();
        JsonArray asJsonArray = jsonElement.getAsJsonArray();
        for (JsonElement element : asJsonArray) {
            // Null array entries are skipped, and each object adds all of its values in key order;
            // for example [{"columnOne":"a"},{"columnOne":"b"}] gives ["a","b"].
            if (!JsonNull.INSTANCE.equals(element)) {
                JsonObject asJsonObject = element.getAsJsonObject();
                LinkedHashMap<String, String> map = convertJsonObjectToMap(asJsonObject);
                if (MapUtils.isNotEmpty(map)) {
                    List<String> list = new ArrayList<>(map.values());
                    list.forEach(value -> listObjectValue.add(value));
                }
            }
        }
        return listObjectValue;
    }

    private Map<String, String> extractMapFromJson(JsonElement jsonElement) {
        JsonArray asJsonArray = jsonElement.getAsJsonArray();
        Map<String, String> stringValueMap = new HashMap<>();
        for (JsonElement element : asJsonArray) {
            if (!JsonNull.INSTANCE.equals(element)) {
                JsonObject asJsonObject = element.getAsJsonObject();
                LinkedHashMap<String, String> map = convertJsonObjectToMap(asJsonObject);
                if (MapUtils.isNotEmpty(map)) {
                    List<String> list = new ArrayList<>(map.values());
                    // values come in key/value pairs
                    for (Iterator<String> valueIterator = list.iterator(); valueIterator.hasNext();) {
                        String key = valueIterator.next();
                        // With an odd number of values the last key gets an empty string; for
                        // example {"columnOne":"x"} gives x -> "", while
                        // {"columnOne":".","columnTwo":","} gives "." -> ",". A repeated key
                        // across rows keeps the later value.
                        String value = valueIterator.hasNext() ? valueIterator.next() : "";
                        stringValueMap.put(key, value);
                    }
                }
            }
        }
        return stringValueMap;
    }

    private Map<String, Object> finalizeElement(List<Object> properties, Map<String, Object> subcheckParentPropertyMap,
            Map<String, Object> propertyMap, String uiPropertyType) {
        // A checkbox starts a new group: the previous pending parent, if any, is added to the list
        // first, then this property becomes the pending parent.
        if (uiPropertyType.equals(UIFieldType.CHECK.getValue())) {
            if (subcheckParentPropertyMap != null) {
                properties.add(subcheckParentPropertyMap);
            }
            subcheckParentPropertyMap = propertyMap;
        } else {
            if (subcheckParentPropertyMap != null) {
                List<Object> subcheckOptions;
                // The first child turns the parent into an expandable checkbox by giving it a
                // formConfig list and the checkbox handler; later children reuse that list.
                if (!subcheckParentPropertyMap.containsKey("formConfig")) {
                    subcheckOptions = new ArrayList<>();
                    subcheckParentPropertyMap.put("formConfig", subcheckOptions);
                    subcheckParentPropertyMap.put("handler", "transcheckCheckboxHandler");
                } else {
                    subcheckOptions = (List<Object>) subcheckParentPropertyMap.get("formConfig");
                }
                subcheckOptions.add(propertyMap);
            } else {
                // Non-checkbox properties seen before any checkbox have no parent and go straight
                // into the top-level list.
                properties.add(propertyMap);
            }
        }
        return subcheckParentPropertyMap;
    }

    private void processCurrentValue(TranscheckProperty tcProperty, Map<String, Object> propertyMap, TranscheckPropertyType propertyType,
            String uiType) {
        Object currentValueObj = tcProperty.getCurrentValue();
        if (uiType.equals(UIFieldType.CHECK.getValue())) {
            Boolean currentValue = Boolean.FALSE;
            if (currentValueObj != null) {
                // Boolean.valueOf is true only for the text "true" in any letter case, so any
                // other value, like null, shows as unchecked.
                currentValue = Boolean.valueOf(currentValueObj.toString());
            }
            propertyMap.put("currentValue", currentValue);
        } else if (!uiType.equals(UIFieldType.GRID.getValue())) {
            String currentValue = "";
            if (currentValueObj != null) {
                currentValue = currentValueObj.toString();
            }
            propertyMap.put("currentValue", currentValue);
        } else {
            determineGridColumns(propertyMap, propertyType);
            List<Object> dataList = new ArrayList<>();

            // Grid data must match the column count: LIST and CHARLIST expect a List of strings,
            // one row each, and other grid types expect a Map, one row per entry. A value of any
            // other shape gives an empty grid.
            if (TranscheckPropertyType.LIST == propertyType || TranscheckPropertyType.CHARLIST == propertyType) {
                if (currentValueObj instanceof List) {
                    List<String> singleColumnGridData = (List<String>) currentValueObj;
                    for (String rowValue : singleColumnGridData) {
                        Map<String, String> row = new HashMap<>(1);
                        row.put(COLUMN_ONE, rowValue);
                        dataList.add(row);
                    }
                }
            } else {
                if (currentValueObj instanceof Map) {
                    Map<String, String> twoColumnsGridData = (Map<String, String>) currentValueObj;
                    for (Map.Entry<String, String> twoColumnsGridEntry : twoColumnsGridData.entrySet()) {
                        // LinkedHashMap keeps columnOne ahead of columnTwo, the order
                        // extractMapFromJson relies on when it pairs values back into keys.
                        Map<String, String> row = new LinkedHashMap<>(2);
                        row.put(COLUMN_ONE, twoColumnsGridEntry.getKey());
                        row.put(COLUMN_TWO, twoColumnsGridEntry.getValue());
                        dataList.add(row);
                    }
                }
            }
            propertyMap.put("currentValue", dataList);
        }
    }

    private void processFormConfig(JsonObject asJsonObject, String prefBlockName, List<SingleTranscheckTestConfiguration> transchecksList,
            TranscheckProperties properties) {
        JsonArray formConfig = asJsonObject.getAsJsonArray("formConfig");
        for (JsonElement formItem : formConfig) {
            JsonObject formItemObject = formItem.getAsJsonObject();
            JsonElement valueHolderType = formItemObject.get("valueHolderType");
            // Only a missing member is caught here: Gson's get returns null when the name is
            // absent, while a member set to JSON null comes back as a JsonNull instance.
            throwExceptionForNull(valueHolderType);
            String propertyTypeString = valueHolderType.getAsString();
            TranscheckPropertyType propertyType = TranscheckPropertyType.getType(propertyTypeString);

            JsonElement propertyName = formItemObject.get("name");
            throwExceptionForNull(propertyName);
            String propertyNameString = propertyName.getAsString();
            JsonElement propertyPrettyName = formItemObject.get("boxLabel");
            throwExceptionForNull(propertyPrettyName);
            String propertyPrettyNameString = propertyPrettyName.getAsString();

            JsonElement currentValue = formItemObject.get("currentValue");
            throwExceptionForNull(currentValue);

            boolean addProperty = true;
            Object currentValueObj = null;

            boolean isPrimitive = currentValue.isJsonPrimitive();
            // Primitive values are kept as text, so a JSON true becomes the string "true"; the
            // type-specific parsing below applies only to arrays and objects.
            if (isPrimitive) {
                currentValueObj = currentValue.getAsString();
            } else {
                switch (propertyType) {
                case LIST:
                case CHARLIST:
                case STRING:
                    // STRING shares the list parsing here, so a non-primitive STRING value becomes
                    // a List of strings.
                    currentValueObj = extractListFromJson(currentValue);
                    break;
                case PUNCTUATIONMAP:
                case DIGITMAP:
                    currentValueObj = extractMapFromJson(currentValue);
                    break;
                case MISTRANSLATED_CONFIG:
                    addProperty = false;
                    break;
                default:
                    // Types without their own parsing keep the raw Gson JsonArray as the property
                    // value, which fails for a JSON object value since getAsJsonArray needs an
                    // array.
                    currentValueObj = currentValue.getAsJsonArray();
                }
            }
            if (addProperty) {
                TranscheckProperty singleProperty = new TranscheckProperty(propertyNameString, propertyPrettyNameString,
                        TranscheckPropertyType.getType(propertyType.toString()), currentValueObj);
                properties.addTranscheckProperty(singleProperty);

                // sub-checks for transcheck property
                if (propertyType == TranscheckPropertyType.BOOLEAN && formItemObject.has("formConfig")) {
                    processFormConfig(formItemObject, prefBlockName, transchecksList, properties);
                }
            }
        }
    }

    private void processNameArea(TranscheckProperty tcProperty, Map<String, Object> propertyMap) {
        propertyMap.put("name", tcProperty.getPropertyId());
        String propertyPrettyName = tcProperty.getDisplayName();
        propertyMap.put("boxLabel", propertyPrettyName);
    }

    private TranscheckPropertyType processPropertyType(TranscheckProperty tcProperty, Map<String, Object> propertyMap) {
        TranscheckPropertyType propertyType = tcProperty.getPropertyType();
        propertyMap.put("valueHolderType", propertyType.toString());
        return propertyType;
    }

    private String processUIType(Map<String, Object> propertyMap, TranscheckPropertyType propertyType) {
        // The UI field type string chosen here decides later steps: CHECK gets a Boolean value and
        // starts a group, GRID gets column config and row data, and the rest get a string.
        String uiType = UIFieldType.convertToUIFieldType(propertyType);
        propertyMap.put("type", uiType);
        return uiType;
    }

    private void throwExceptionForNull(Object objectForCheck) throws TranscheckConverterServiceException {
        if (null == objectForCheck) {
            // The same message is used for every missing member, so the exception does not say
            // which of name, boxLabel, valueHolderType or currentValue was absent.
            throw new TranscheckConverterServiceException("No TranscheckOptionsConfigurationItem found");
        }

    }

    /**
     * Reads one top-level test object; name, boxLabel and currentValue are required, and
     * currentValue must parse as a boolean to give the test's enabled flag.
     */
    protected void processTranscheckTest(List<SingleTranscheckTestConfiguration> transchecksList, JsonObject asJsonObject) {

        JsonElement transcheckName = asJsonObject.get("name");
        throwExceptionForNull(transcheckName);
        String prefBlockName = transcheckName.getAsString();
        JsonElement prettyName = asJsonObject.get("boxLabel");
        throwExceptionForNull(prettyName);
        String prettyNameString = prettyName.getAsString();
        JsonElement currentValue = asJsonObject.get("currentValue");
        throwExceptionForNull(currentValue);
        boolean isEnabled = currentValue.getAsBoolean();

        TranscheckProperties properties = new TranscheckProperties();
        // Properties are filled before the configuration object is built, so the test is appended
        // only after its whole formConfig, nested sub-checks included, has been read without an
        // exception.
        processFormConfig(asJsonObject, prefBlockName, transchecksList, properties);
        SingleTranscheckTestConfiguration newTranscheckTest = new SingleTranscheckTestConfiguration(prefBlockName, prettyNameString,
                properties, isEnabled);
        transchecksList.add(newTranscheckTest);
    }
}
