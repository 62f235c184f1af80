/*
 * Renders project details into a caller-supplied StringBuilder as log text, using format strings
 * from ProjectInfoPreparatorConfigConstants. Each list method first appends a header formatted
 * with the list's size, then one formatted line per element in list order. An empty list therefore
 * still yields its header, with a count of 0. The XLIFF method walks a nested shape instead: one
 * line for the multilingual project, then for each bilingual project a locale-pair line, a file
 * count and the file lines. The methods share no state, so they can be called in any order on the
 * same builder, and the text appears in call order.
 */
package org.brarimex.editor.project.info.builder.commons;

import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.BLACKLISTS_LOG_FORMAT;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.BLACKLISTS_LOG_INFO;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.BL_PROJECT_INFO_LOG;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.GLOSSARIES_LOG_FORMAT;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.GLOSSARIES_LOG_INFO;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.ML_PROJECT_INFO_LOG;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.REFERENCE_FILES_LOG;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.REFERENCE_FILE_INFO_LOG;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.SOURCE_FILES_LOG;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.SOURCE_FILE_INFO_LOG;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.TMS_LOG_FORMAT;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.TMS_LOG_INFO;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.XLIFF_FILES_LOG;
import static org.brarimex.editor.project.services.configuration.ProjectInfoPreparatorConfigConstants.XLIFF_FILE_INFO_LOG;

import java.util.List;

import org.brarimex.editor.project.services.model.BlProjectInfo;
import org.brarimex.editor.project.services.model.BlacklistInfo;
import org.brarimex.editor.project.services.model.GlossaryInfo;
import org.brarimex.editor.project.services.model.MlProjectInfo;
import org.brarimex.editor.project.services.model.ReferenceFileInfo;
import org.brarimex.editor.project.services.model.SourceFileInfo;
import org.brarimex.editor.project.services.model.TmInfo;
import org.brarimex.editor.project.services.model.XliffFileInfo;

public class ProjectInfoBuilderCommons {

    /**
     * Each blacklist line carries id, location, selected flag and read-only flag, in that order,
     * matching the placeholders of BLACKLISTS_LOG_FORMAT. A null list fails at size() before
     * anything is appended.
     */
    public void appendBlacklistsInfo(List<BlacklistInfo> blacklistsInfo, StringBuilder builder) {
        builder.append(String.format(BLACKLISTS_LOG_INFO, blacklistsInfo.size()));
        blacklistsInfo.forEach(info -> {
            builder.append(String.format(BLACKLISTS_LOG_FORMAT, info.getId(), info.getLocation(), info.isSelected(),
                    info.isReadOnly()));
        });
    }

    /**
     * Same header-then-entries layout as the blacklists, with glossary id, location, selected flag
     * and read-only flag.
     */
    public void appendGlossariesInfo(List<GlossaryInfo> glossariesInfo, StringBuilder builder) {
        builder.append(String.format(GLOSSARIES_LOG_INFO, glossariesInfo.size()));
        glossariesInfo.forEach(info -> {
            builder.append(String.format(GLOSSARIES_LOG_FORMAT, info.getId(), info.getLocation(), info.isSelected(),
                    info.isReadOnly()));
        });
    }

    /**
     * Sizes are divided by 1024, so the byte length taken from File.length() by the preparator is
     * shown in kilobytes; for example 5120 bytes prints as 5.
     */
    public void appendReferenceFilesInfo(List<ReferenceFileInfo> referenceFilesInfo, StringBuilder builder) {
        builder.append(String.format(REFERENCE_FILES_LOG, referenceFilesInfo.size()));
        referenceFilesInfo.forEach(referenceFileInfo -> builder
                .append(String.format(REFERENCE_FILE_INFO_LOG, referenceFileInfo.getName(), referenceFileInfo
                        .getSize() / 1024)));
    }

    public void appendSourceFilesInfo(List<SourceFileInfo> sourceFilesInfo, StringBuilder builder) {
        builder.append(String.format(SOURCE_FILES_LOG, sourceFilesInfo.size()));
        sourceFilesInfo.stream().forEach(info -> {
            builder.append(String.format(SOURCE_FILE_INFO_LOG, info.getName(), info.getSize() / 1024));
        });
    }

    /**
     * Translation memory lines add the primary flag before the selected and read-only flags, so
     * TMS_LOG_FORMAT takes five values where the blacklist and glossary formats take four.
     */
    public void appendTmsInfo(List<TmInfo> tmsInfo, StringBuilder builder) {
        builder.append(String.format(TMS_LOG_INFO, tmsInfo.size()));
        tmsInfo.stream().forEach(
                info -> {
                    builder.append(String.format(TMS_LOG_FORMAT, info.getId(), info.getLocation(),
                            info.isPrimary(), info.isSelected(), info.isReadOnly()));
                });
    }

    public void appendXliffFilesInfo(MlProjectInfo mlProjectInfo,
            StringBuilder builder) {
        builder.append(String.format(ML_PROJECT_INFO_LOG, mlProjectInfo
                .getProjectName()));

        // Files are grouped under their bilingual project, so each XLIFF count and file list
        // describes only that project's files, not the whole multilingual project.
        for (BlProjectInfo blProjectInfo : mlProjectInfo
                .getBlProjectInfos()) {
            builder.append(String.format(BL_PROJECT_INFO_LOG,
                    blProjectInfo.getSourceLocale(),
                    blProjectInfo.getTargetLocale()));
            List<XliffFileInfo> xliffFilesInfo = blProjectInfo
                    .getXliffFileInfos();
            builder.append(String.format(XLIFF_FILES_LOG,
                    xliffFilesInfo.size()));
            xliffFilesInfo.forEach(info -> {
                // Eight values per file, ending with the segment counts and the size in kilobytes;
                // their order must match XLIFF_FILE_INFO_LOG. For example, 300 of 400 segments
                // translated in a 10240-byte file prints 300, 400 and 10.
                builder.append(String.format(XLIFF_FILE_INFO_LOG,
                        info.getName(), info.getDataType(),
                        info.getSourceLocale(), info.getTargetLocale(),
                        info.getWordCount(), info.getTranslatedSegmentCount(),
                        info.getTotalSegmentCount(), info.getSize() / 1024));
            });
        }
    }
}
