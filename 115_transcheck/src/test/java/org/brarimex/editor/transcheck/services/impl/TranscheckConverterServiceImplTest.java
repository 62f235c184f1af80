/*
 * Tests that TranscheckConverterServiceImpl.extractJsonToList turns preferences JSON into check
 * configurations, using a punctuation map row whose second column is null.
 */
package org.brarimex.editor.transcheck.services.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.Map;

import org.brarimex.editor.transcheck.services.config.SingleTranscheckTestConfiguration;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;

/**
 * Check settings sent by the preferences screen are read back into the check configurations.
 */
class TranscheckConverterServiceImplTest {

    @Test
    void punctuationRowWithEmptySecondColumnIsKept() {
        // One test entry with a PUNCTUATIONMAP property of two rows, where the second row has null
        // in column2.
        String json = "[{\"name\":\"checkpunctuation\",\"boxLabel\":\"Punctuation\",\"currentValue\":true,"
                + "\"formConfig\":[{\"valueHolderType\":\"PUNCTUATIONMAP\",\"name\":\"map\",\"boxLabel\":\"Map\","
                + "\"currentValue\":[{\"column1\":\",\",\"column2\":\";\"},{\"column1\":\".\",\"column2\":null}]}]}]";

        List<SingleTranscheckTestConfiguration> tests = new TranscheckConverterServiceImpl()
                .extractJsonToList(JsonParser.parseString(json));

        Map<?, ?> map = (Map<?, ?>) tests.get(0).getProperties().getTranscheckProperty("map").getCurrentValue();
        // Both rows survive, because the null value becomes an empty string rather than dropping
        // the row.
        assertEquals(2, map.size());
        assertEquals("", map.get("."));
    }
}
