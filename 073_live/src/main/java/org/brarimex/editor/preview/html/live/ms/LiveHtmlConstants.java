/*
 * Holds the shared names for the live preview: settings keys for image scaling, Office file size
 * limits and the timeout, file and folder names for generated output, and the prefixes used to
 * build sheet, slide and segment references.
 */
package org.brarimex.editor.preview.html.live.ms;

import org.brarimex.editor.mastersettings.model.BooleanSettingsKey;
import org.brarimex.editor.mastersettings.model.IntegerSettingsKey;
import org.brarimex.editor.mastersettings.model.LongSettingsKey;

public class LiveHtmlConstants {

	public static final IntegerSettingsKey IMAGE_SCALE_PERCENTAGE = new IntegerSettingsKey(
			"live.preview.image.scale.percentage"); //$NON-NLS-1$
	/**
	 * Passed as the images folder alias to the Excel, PowerPoint and Word previewer options.
	 */
	public static final String IMAGES_FOLDER_ALIAS = "image=images";													//$NON-NLS-1$
	public static final String JSON_PREVIEW_TARGET_FILE = "JSONTarget.";												//$NON-NLS-1$
	public static final String JSON_HTML_PREVIEW_HTML = "JSONHtmlPreview.html";											//$NON-NLS-1$
	public static final String LIVE_JSON_HTML_PREVIEW = "liveJSONHtmlPreview";
	public static final String LIVE_MARKDOWN_HTML_PREVIEW = "liveMarkdownHtmlPreview";
	public static final BooleanSettingsKey LIVE_PREVIEW_OFFICE_FILESIZE_LIMITED = new BooleanSettingsKey(
			"live.preview.office.filesize.limited"); //$NON-NLS-1$
	public static final String MARKDOWN_HTML_PREVIEW_HTML = "MarkdownHtmlPreview.html"; //$NON-NLS-1$
	public static final String MARKDOWN_PREVIEW_TARGET_FILE = "MarkdownTarget.md";	//$NON-NLS-1$
	public static final IntegerSettingsKey MAX_OFFICE_PREVIEW_FILESIZE_MB = new IntegerSettingsKey(
			"live.preview.office.max.filesize.mb"); //$NON-NLS-1$

	public static final int MAX_SCALING_RATIO = 1;
	public static final LongSettingsKey MIN_IMAGE_SIZE_FOR_SCALING = new LongSettingsKey(
			"live.preview.image.scaling.min.size"); //$NON-NLS-1$
	public static final int MIN_POSSIBLE_SCALING_SIZE = 0;
	public static final int MIN_SCALING_RATIO = 0;
	public static final String PREVIEW_FOLDER_NAME = "liveMSHtmlPreview"; //$NON-NLS-1$
	/**
	 * The Word output file name; an existing file with this name in the target folder is deleted
	 * and recreated before each render.
	 */
	public static final String PREVIEW_HTML_FILE_NAME = "WordHtmlPreview.html";//$NON-NLS-1$
	public static final String PREVIEW_IMAGES_FOLDER_NAME = "imagesForMSHtmlPreview"; //$NON-NLS-1$
	/**
	 * A segment URL is this prefix followed by the offset-adjusted ordinal, for example
	 * docOrdinal=105.
	 */
	public static final String SEGMENT_URL_PREFIX = "docOrdinal="; //$NON-NLS-1$
	/**
	 * Sheet and slide files are named prefix plus number plus .html, for example sheet3.html or
	 * slide3.html.
	 */
	public static final String SHEET_NAME_PREFIX = "sheet"; //$NON-NLS-1$
	public static final String SLIDE_NAME_PREFIX = "slide"; //$NON-NLS-1$
	public static final String XLIFF_COPY_FOLDER = "livePreviewXliffCopy";//$NON-NLS-1$

	public static final IntegerSettingsKey TIME_LIMIT = new IntegerSettingsKey("live.preview.timeout"); //$NON-NLS-1$
	/**
	 * The default paired with the TIME_LIMIT settings key.
	 */
	public static final int TIME_LIMIT_DEFAULT_VALUE = 300;

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private LiveHtmlConstants() {
	}
}
