package org.brarimex.editor.preview.ms.html;

import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.LongSettingsKey;

public class LiveHtmlConstants {

    /**
     * This is used to scale down the images before using in the live preview.
     */
    public static final IntegerSettingsKey IMAGE_SCALE_PERCENTAGE = new IntegerSettingsKey(
            "live.preview.image.scale.percentage");

    /**
     * Passed as the images folder alias to both the Word and PowerPoint previewers.
     */
    public static final String IMAGES_FOLDER_ALIAS = "image=images";

    /**
     * This is used to define scaling ratio that will be applied when preparing
     * images for use in live preview
     */
    public static final int MAX_SCALING_RATIO = 1;

    /**
     * This is a key to global settings that defines min size of the image
     * (width X height in pixels) suitable for scaling.
     */
    public static final LongSettingsKey MIN_IMAGE_SIZE_FOR_SCALING = new LongSettingsKey(
            "live.preview.image.scaling.min.size");

    /**
     * The minimum possible scaling size (width X height) of the image
     */
    public static final int MIN_POSSIBLE_SCALING_SIZE = 0;

    /**
     * This is used to define scaling ratio that will be applied when preparing
     * images for use in live preview
     */
    public static final int MIN_SCALING_RATIO = 0;

    public static final String PREVIEW_FOLDER_NAME = "liveWordHtmlPreview";

    public static final String PREVIEW_HTML_FILE_NAME = "WordHtmlPreview.html";

    public static final String PREVIEW_IMAGES_FOLDER_NAME = "imagesForWordHtmlPreview";

    /**
     * Followed by the offset-adjusted segment ordinal, e.g. offset 100 and ordinal 5 give
     * "docOrdinal=105".
     */
    public static final String SEGMENT_URL_PREFIX = "docOrdinal=";

    /**
     * Prefix for the slide name
     */
    public static final String SLIDE_NAME_PREFIX = "slide";

    public static final String XLIFF_COPY_FOLDER = "livePreviewXliffCopy";

    /**
     * Holds constants only and is never instantiated.
     */
    private LiveHtmlConstants() {

    }

}
