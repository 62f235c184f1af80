/*
 * Describes a remotely loaded GLP content file, with loading type "glpContentRemote", the enum's
 * file-type string and no submission id, so that stays null.
 */
package org.brarimex.editor.statistics.services;

public class GlpContentRemoteFileStatisticItem extends FileStatisticItem {

    public GlpContentRemoteFileStatisticItem(String httpSessionId, String httpUser, long timestamp, String fileName,
            Long fileSize, StatisticGlpContentFileType fileType) {

        super(httpSessionId, httpUser, timestamp, GlpLoadingStatisticType.GLP_CONTENT_REMOTE.getType(), fileName,
                fileSize, fileType.getType());
    }

}
