/*
 * Describes a GLP file load with a submission id, with loading type "glpLoading" and file type
 * always "glp", so callers pass only name and size.
 */
package org.brarimex.editor.statistics.services;

public class GlpFileStatisticItem extends FileStatisticItem {

    private static final String GLP = "glp";

    public GlpFileStatisticItem(String httpSessionId, String httpUser, String submissionId, long timestamp,
            String fileName, Long fileSize) {

        super(httpSessionId, httpUser, submissionId, timestamp, GlpLoadingStatisticType.GLP_LOADING.getType(), fileName,
                fileSize, GLP);
    }

}
