/*
 * Describes a file loaded as GLP content, with loading type "glpContent" and the file type taken
 * from the enum (XLIFF gives "xliff"); fileType must be non-null.
 */
package org.brarimex.editor.statistics.services;

public class GlpContentFileStatisticItem extends FileStatisticItem {

    public GlpContentFileStatisticItem(String httpSessionId, String httpUser, long timestamp, String fileName,
            Long fileSize, StatisticGlpContentFileType fileType) {

        super(httpSessionId, httpUser, timestamp, GlpLoadingStatisticType.GLP_CONTENT.getType(), fileName, fileSize,
                fileType.getType());
    }
}
