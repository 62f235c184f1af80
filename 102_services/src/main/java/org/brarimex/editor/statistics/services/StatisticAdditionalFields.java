/*
 * Groups constant key strings for additional statistic fields. Since addField rejects a repeated
 * name, each key can be set at most once per item.
 */
package org.brarimex.editor.statistics.services;

public class StatisticAdditionalFields {
    public static final String EXECUTION_TIME = "executionTime";
    public static final String RUNNABLE_START_TIME = "runnableStartTime";
    public static final String RUNNABLE_END_TIME = "runnableEndTime";
    public static final String FILE_DATA_TYPE = "fileDataType";
    public static final String HTTP_REMOTE_ADDRESS = "httpRemoteAddress";
    public static final String HTTP_USER_AGENT = "httpUserAgent";
    public static final String SOURCE_LOCALE = "sourceLocale";
    public static final String TARGET_LOCALE = "targetLocale";
    public static final String TOTAL_SEGMENTS = "totalSegments";
    public static final String TRANSLATED_SEGMENTS = "translatedSegments";
    public static final String WORD_COUNT = "wordCount";

    /**
     * Private so the class serves only as a holder of its constants and is never instantiated.
     */
    private StatisticAdditionalFields() {
    }

}
