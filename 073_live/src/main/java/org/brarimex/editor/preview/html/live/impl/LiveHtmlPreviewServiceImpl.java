/*
 * Builds live HTML previews for Word, PowerPoint, Excel, Markdown and JSON documents, giving each
 * format to its own creator. It passes the service itself, which also provides the bilingment
 * operator. For the three office formats the configuration is checked for its folders, the source
 * file size limit, the forbid service's verdict on the original file name and a positive time
 * limit. The creator then runs as a task on the shared multipurpose executor, and the caller waits
 * no longer than that limit. Markdown and JSON get only the folder check and run directly. The
 * bilingment operator and forbid service are swapped by the add and remove methods.
 */
package org.brarimex.editor.preview.html.live.impl;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.bilingment.services.BilingmentOperatorProvider;
import org.brarimex.editor.preview.html.live.json.LiveJSONHtmlPreviewCreator;
import org.brarimex.editor.preview.html.live.md.LiveMarkdownHtmlPreviewCreator;
import org.brarimex.editor.preview.html.live.ms.LiveExcelHtmlPreviewCreator;
import org.brarimex.editor.preview.html.live.ms.LiveHtmlConstants;
import org.brarimex.editor.preview.html.live.ms.LivePowerPointHtmlPreviewCreator;
import org.brarimex.editor.preview.html.live.ms.LiveWordHtmlPreviewCreator;
import org.brarimex.editor.preview.services.LiveHtmlExcelCreationResult;
import org.brarimex.editor.preview.services.LiveHtmlPowerPointCreationResult;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.LiveHtmlPreviewService;
import org.brarimex.editor.preview.services.LivePreviewForbidService;
import org.brarimex.editor.preview.services.PreviewException;
import org.brarimex.editor.thread.ExecutorId;
import org.brarimex.editor.thread.Executors;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LiveHtmlPreviewServiceImpl implements LiveHtmlPreviewService, BilingmentOperatorProvider {

	/**
	 * Texts built from Messages keys are shown or logged. The file-size one is a format string
	 * filled with the MB limit, and the time-limit one is an SLF4J pattern given the rejected
	 * value.
	 */
	protected static final String LIVE_PREVIEW_IS_FORBIDDEN = Messages.getString("LiveHtmlPreviewServiceImpl.1"); //$NON-NLS-1$
	protected static final String IMAGES_FOLDER_PARAMETER_IS_NOT_DIRECTORY = "targetFolder parameter is not a directory"; //$NON-NLS-1$
	protected static final String NULL_DOCUMENT_HOLDER_PARAMETER = "null documentHolder parameter"; //$NON-NLS-1$
	protected static final String NULL_IMAGES_FOLDER_PARAMETER = "null imagesFolder parameter"; //$NON-NLS-1$
	protected static final String NULL_TARGET_FOLDER_PARAMETER = "null targetFolder parameter"; //$NON-NLS-1$
	protected static final String SOURCE_FILE_EXCEEDS_THE_FILESIZE_LIMIT_ERROR_VIEWABLE = Messages
			.getString("LiveHtmlPreviewServiceImpl.0"); //$NON-NLS-1$
	protected static final String TIME_LIMIT_VALUE_NOT_ALLOWED = Messages.getString("LiveHtmlPreviewServiceImpl.2"); //$NON-NLS-1$
	protected static final String TARGET_FOLDER_PARAMETER_IS_NOT_DIRECTORY = "targetFolder parameter is not a directory"; //$NON-NLS-1$

	private static final Logger LOG = LoggerFactory.getLogger(LiveHtmlPreviewServiceImpl.class);

	/**
	 * Creates one creator per format. The protected constructor takes them ready-made and stores
	 * them unchecked, so a null one fails only when its format is requested.
	 */
	public LiveHtmlPreviewServiceImpl() {
		this(new LiveWordHtmlPreviewCreator(), new LivePowerPointHtmlPreviewCreator(),
				new LiveMarkdownHtmlPreviewCreator(), new LiveExcelHtmlPreviewCreator(),
				new LiveJSONHtmlPreviewCreator());
	}

	protected LiveHtmlPreviewServiceImpl(LiveWordHtmlPreviewCreator htmlWordCreator,
			LivePowerPointHtmlPreviewCreator htmlPowerPointCreator, LiveMarkdownHtmlPreviewCreator htmlMarkdownCreator,
			LiveExcelHtmlPreviewCreator htmlExcelCreator, LiveJSONHtmlPreviewCreator htmlJsonCreator) {

		_htmlWordCreator = htmlWordCreator;
		_htmlPowerPointCreator = htmlPowerPointCreator;
		_htmlMarkdownCreator = htmlMarkdownCreator;
		_htmlExcelCreator = htmlExcelCreator;
		_htmlJsonCreator = htmlJsonCreator;
	}

	@Override
	public LiveHtmlExcelCreationResult createExcelPreviewHtml(final LiveHtmlPreviewCreationConfiguration config)
			throws PreviewException, InterruptedException, ExecutionException, TimeoutException {
		boolean checkImageDir = true;
		// The checks run on the caller's thread before the task is submitted, so a bad
		// configuration surfaces directly as IllegalArgumentException or PreviewException rather
		// than wrapped in ExecutionException. The forbid check reads getDocument, which
		// checkConfiguration has already proven non-null.
		checkConfiguration(config, checkImageDir);
		checkSourceFileLimitationConfiguration(config);
		checkIsLivePreviewForbiddenForCurrentFile(config);
		checkLivePreviewTimeLimit(config);

		// config is final so the anonymous task can capture it. LiveHtmlPreviewServiceImpl.this
		// passes the service itself, not the Callable, to the creator.
		Callable<LiveHtmlExcelCreationResult> task = new Callable<LiveHtmlExcelCreationResult>() {
			@Override
			public LiveHtmlExcelCreationResult call() throws PreviewException, IOException {
				return getHtmlExcelCreator().createHtml(LiveHtmlPreviewServiceImpl.this, config);
			}
		};

		ExecutorService service = Executors.getInstance().getExecutor(ExecutorId.MULTIPURPOSE);
		Future<LiveHtmlExcelCreationResult> result = service.submit(task);
		// The wait is bounded by the time limit, which is why checkLivePreviewTimeLimit must run
		// first; a limit of zero would make get time out at once. On timeout the task is
		// cancelled so it does not keep running on the shared executor.
		return getWithinTimeLimit(result, config);
	}

	@Override
	public File createJSONPreviewHtml(LiveHtmlPreviewCreationConfiguration config) throws IOException {
		// JSON and Markdown need no images folder and skip the size, forbid and time-limit checks.
		// Their creator runs synchronously on the caller's thread with no timeout.
		boolean checkImageDir = false;
		checkConfiguration(config, checkImageDir);
		return getHtmlJsonCreator().createHtml(this, config);
	}

	@Override
	public File createMarkdownPreviewHtml(LiveHtmlPreviewCreationConfiguration config) throws IOException {
		boolean checkImageDir = false;
		checkConfiguration(config, checkImageDir);
		return getHtmlMarkdownCreator().createHtml(this, config);
	}

	@Override
	public LiveHtmlPowerPointCreationResult createPowerPointPreviewHtml(final LiveHtmlPreviewCreationConfiguration config)
			throws PreviewException, InterruptedException, ExecutionException, TimeoutException {
		// PowerPoint follows the same sequence as Excel, differing only in the creator called and
		// the result type.
		boolean checkImageDir = true;
		checkConfiguration(config, checkImageDir);
		checkSourceFileLimitationConfiguration(config);
		checkIsLivePreviewForbiddenForCurrentFile(config);
		checkLivePreviewTimeLimit(config);

		Callable<LiveHtmlPowerPointCreationResult> task = new Callable<LiveHtmlPowerPointCreationResult>() {
			@Override
			public LiveHtmlPowerPointCreationResult call() throws PreviewException, IOException {
				return getHtmlPowerPointCreator().createHtml(LiveHtmlPreviewServiceImpl.this, config);
			}
		};

		ExecutorService service = Executors.getInstance().getExecutor(ExecutorId.MULTIPURPOSE);
		Future<LiveHtmlPowerPointCreationResult> result = service.submit(task);
		return getWithinTimeLimit(result, config);
	}

	@Override
	public File createWordPreviewHtml(final LiveHtmlPreviewCreationConfiguration config)
			throws IOException, PreviewException, InterruptedException, ExecutionException, TimeoutException {
		// Word follows the same checks and bounded wait, but returns the generated File itself and
		// also declares IOException.
		boolean checkImageDir = true;
		checkConfiguration(config, checkImageDir);
		checkSourceFileLimitationConfiguration(config);
		checkIsLivePreviewForbiddenForCurrentFile(config);
		checkLivePreviewTimeLimit(config);

		Callable<File> task = new Callable<File>() {
			@Override
			public File call() throws PreviewException, IOException {
				return getHtmlWordCreator().createHtml(LiveHtmlPreviewServiceImpl.this, config);
			}
		};

		ExecutorService service = Executors.getInstance().getExecutor(ExecutorId.MULTIPURPOSE);
		Future<File> result = service.submit(task);
		return getWithinTimeLimit(result, config);
	}

	public LiveJSONHtmlPreviewCreator getHtmlJsonCreator() {
		return _htmlJsonCreator;
	}

	@Override
	public synchronized BilingmentOperator provideBilingmentOperator() {
		return _bilingmentOperator;
	}

	/**
	 * Each null test comes before its isDirectory call, which would otherwise throw
	 * NullPointerException instead of the descriptive IllegalArgumentException. The images folder
	 * is validated only when checkImageDir is true.
	 */
	private void checkConfiguration(LiveHtmlPreviewCreationConfiguration config, boolean checkImageDir) {
		if (config.getDocument() == null) {
			throw new IllegalArgumentException(NULL_DOCUMENT_HOLDER_PARAMETER);
		}
		if (config.getTargetFolder() == null) {
			throw new IllegalArgumentException(NULL_TARGET_FOLDER_PARAMETER);
		}
		if (!config.getTargetFolder().isDirectory()) {
			throw new IllegalArgumentException(TARGET_FOLDER_PARAMETER_IS_NOT_DIRECTORY);
		}
		if ((checkImageDir) && (config.getImagesDir() == null)) {
			throw new IllegalArgumentException(NULL_IMAGES_FOLDER_PARAMETER);
		}
		if ((checkImageDir) && (!config.getImagesDir().isDirectory())) {
			throw new IllegalArgumentException(IMAGES_FOLDER_PARAMETER_IS_NOT_DIRECTORY);
		}
	}

	private void checkIsLivePreviewForbiddenForCurrentFile(LiveHtmlPreviewCreationConfiguration config) {
		// The decision uses the document's original source file name rather than
		// config.getSourceFile().
		String filename = (config.getDocument()).getOriginalSourceFileName();
		if (getLivePreviewForbidService().isLivePreviewForbidden(filename)) {
			throw new PreviewException(LIVE_PREVIEW_IS_FORBIDDEN, true);
		}
	}

	/**
	 * Repairs the configuration in place rather than failing. For example, a limit of 0 or -5 is
	 * logged with its value and replaced by LiveHtmlConstants.TIME_LIMIT_DEFAULT_VALUE, which
	 * getWithinTimeLimit later reads from the same object.
	 */
	private void checkLivePreviewTimeLimit(LiveHtmlPreviewCreationConfiguration config) {
		if (config.getTimeLimitSeconds() <= 0) {
			LOG.warn(TIME_LIMIT_VALUE_NOT_ALLOWED, config.getTimeLimitSeconds());
			config.setTimeLimitSeconds(LiveHtmlConstants.TIME_LIMIT_DEFAULT_VALUE);
		}
	}

	private void checkSourceFileLimitationConfiguration(LiveHtmlPreviewCreationConfiguration config) {
		// The size is compared only when the configuration marks the source as limited. The &&
		// short-circuit keeps the file length from being read otherwise.
		if (config.isSourceFilesizeLimited() && sourceFilesizeExceedesLimit(config.getSourceFile(),
				config.getMaxSourceFilesizeMB())) {
			throw new PreviewException(String.format(SOURCE_FILE_EXCEEDS_THE_FILESIZE_LIMIT_ERROR_VIEWABLE,
					config.getMaxSourceFilesizeMB()), true);
		}
	}

	/**
	 * Only TimeoutException triggers cancellation, with interruption allowed. An
	 * InterruptedException of the waiting thread or an ExecutionException from the task propagates
	 * without cancelling, and the original TimeoutException is rethrown unchanged.
	 */
	private static <T> T getWithinTimeLimit(Future<T> result, LiveHtmlPreviewCreationConfiguration config)
			throws InterruptedException, ExecutionException, TimeoutException {
		try {
			return result.get(config.getTimeLimitSeconds(), TimeUnit.SECONDS);
		} catch (TimeoutException e) {
			result.cancel(true);
			throw e;
		}
	}

	private synchronized LivePreviewForbidService getLivePreviewForbidService() {
		return _livePreviewForbidService;
	}

	private LiveExcelHtmlPreviewCreator getHtmlExcelCreator() {
		return _htmlExcelCreator;
	}

	private LiveMarkdownHtmlPreviewCreator getHtmlMarkdownCreator() {
		return _htmlMarkdownCreator;
	}

	private LivePowerPointHtmlPreviewCreator getHtmlPowerPointCreator() {
		return _htmlPowerPointCreator;
	}

	private LiveWordHtmlPreviewCreator getHtmlWordCreator() {
		return _htmlWordCreator;
	}

	private synchronized void setBilingmentOperator(BilingmentOperator bilingmentOperator) {
		_bilingmentOperator = bilingmentOperator;
	}

	private synchronized void setLivePreviewForbidService(LivePreviewForbidService livePreviewForbidService) {
		_livePreviewForbidService = livePreviewForbidService;
	}

	private boolean sourceFilesizeExceedesLimit(File sourceFile, int maxSourceFilesizeMB) {
		// maxSourceFilesizeMB * 1024 is computed in int and then widened by the 1024L factor, so
		// 10 MB gives 10240 and then 10485760 bytes. A file of exactly that size passes, since the
		// test is strictly greater. File.length returns 0 for a missing file, so a missing file
		// never exceeds the limit.
		long maxSourceFilesizeBytes = maxSourceFilesizeMB * 1024 * 1024L;

		return sourceFile.length() > maxSourceFilesizeBytes;
	}

	protected void addBilingmentOperator(BilingmentOperator service) {
		setBilingmentOperator(service);
	}

	protected void addLivePreviewForbidService(LivePreviewForbidService service) {
		setLivePreviewForbidService(service);
	}

	/**
	 * Unbinding clears the reference only when the departing service is the one currently held, so
	 * removing an older instance leaves a newer binding intact.
	 */
	protected void removeBilingmentOperator(BilingmentOperator service) {
		if (service.equals(provideBilingmentOperator())) {
			setBilingmentOperator(null);
		}
	}

	protected void removeLivePreviewForbidService(LivePreviewForbidService service) {
		if (service.equals(getLivePreviewForbidService())) {
			setLivePreviewForbidService(null);
		}
	}

	/**
	 * The operator and forbid service are replaced at runtime and accessed only through
	 * synchronized methods. The five creators are final and fixed at construction.
	 */
	private BilingmentOperator _bilingmentOperator;

	private final LiveExcelHtmlPreviewCreator _htmlExcelCreator;

	private final LiveJSONHtmlPreviewCreator _htmlJsonCreator;

	private final LiveMarkdownHtmlPreviewCreator _htmlMarkdownCreator;

	private final LivePowerPointHtmlPreviewCreator _htmlPowerPointCreator;

	private final LiveWordHtmlPreviewCreator _htmlWordCreator;

	private LivePreviewForbidService _livePreviewForbidService;
}
