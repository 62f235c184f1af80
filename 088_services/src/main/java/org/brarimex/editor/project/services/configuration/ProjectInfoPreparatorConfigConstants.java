/*
 * Format strings for a multi-line project information log, each ending in the platform line
 * separator so that formatted pieces can be concatenated line by line. Placeholders must be given
 * in order and with matching kinds: a %d needs an integral argument, or String.format throws
 * IllegalFormatConversionException. XLIFF_FILE_INFO_LOG, for instance, takes four %s values
 * followed by four %d values.
 */
package org.brarimex.editor.project.services.configuration;

import org.brarimex.editor.commons.utils.StringUtils;

public class ProjectInfoPreparatorConfigConstants {

    public final static String BL_PROJECT_INFO_LOG = "blProject: %s -> %s" + StringUtils.PLATFORM_NEWLINE;

    public final static String BLACKLISTS_LOG_FORMAT =
            "Blacklist id: %s, location: %s, selected: %s, read-only: %s" + StringUtils.PLATFORM_NEWLINE;

    public final static String BLACKLISTS_LOG_INFO = "%s blacklists:" + StringUtils.PLATFORM_NEWLINE;

    public final static String GLOSSARIES_LOG_FORMAT =
            "Glossary id: %s, location: %s, selected: %s, read-only: %s" + StringUtils.PLATFORM_NEWLINE;

    public final static String GLOSSARIES_LOG_INFO = "%s glossaries:" + StringUtils.PLATFORM_NEWLINE;

    public final static String GLP_FILE_INFO_LOG = "Importing glp [%s, %d KB]" + StringUtils.PLATFORM_NEWLINE;

    /**
     * Bytes per kilobyte for the %d KB placeholders; for example, 3072 bytes divided by KB gives
     * 3.
     */
    public final static int KB = 1024;

    public final static String ML_PROJECT_INFO_LOG = "mlProject: %s" + StringUtils.PLATFORM_NEWLINE;

    public final static String REFERENCE_FILE_INFO_LOG = "[%s %d KB]" + StringUtils.PLATFORM_NEWLINE;

    public final static String REFERENCE_FILES_LOG = "%d reference files:" + StringUtils.PLATFORM_NEWLINE;

    public final static String SOURCE_FILE_INFO_LOG = "[%s %d KB]" + StringUtils.PLATFORM_NEWLINE;

    public final static String SOURCE_FILES_LOG = "%d source files:" + StringUtils.PLATFORM_NEWLINE;

    public final static String TMS_LOG_FORMAT =
            "TM id: %s, location: %s, primary: %s, selected: %s, read-only: %s" + StringUtils.PLATFORM_NEWLINE;

    public final static String TMS_LOG_INFO = "%s tms:" + StringUtils.PLATFORM_NEWLINE;

    public final static String USER_ROLE_INFO_LOG = "User role : %s" + StringUtils.PLATFORM_NEWLINE;

    public final static String XLIFF_FILE_INFO_LOG =
            "[%s, %s, %s->%s %d words seg: %d/%d %d KB]" + StringUtils.PLATFORM_NEWLINE;

    public final static String XLIFF_FILES_LOG = "%d xliff files:" + StringUtils.PLATFORM_NEWLINE;

    /**
     * Throws, so the class cannot be instantiated, not even through reflection.
     */
    private ProjectInfoPreparatorConfigConstants() {
        throw new IllegalStateException("Utility class");
    }
}
