/*
 * Entry point for building live HTML previews of Word and PowerPoint documents. Each create method
 * first validates the configuration, then hands it to the matching creator together with this
 * object, which the creator uses to get the bilingment operator. The operator is bound and unbound
 * by the add and remove methods and read through a synchronized accessor, so a creator sees
 * whatever is bound when it asks. The no-argument constructor builds fresh creators, and the
 * protected one accepts ready-made ones.
 */
package org.brarimex.editor.preview.ms.html;

import java.io.File;
import java.io.IOException;

import org.brarimex.editor.bilingment.services.BilingmentOperator;
import org.brarimex.editor.bilingment.services.BilingmentOperatorProvider;
import org.brarimex.editor.preview.services.LiveHtmlPowerPointCreationResult;
import org.brarimex.editor.preview.services.LiveHtmlPreviewCreationConfiguration;
import org.brarimex.editor.preview.services.LiveHtmlPreviewService;

public class LiveHtmlPreviewServiceImpl
        implements LiveHtmlPreviewService, BilingmentOperatorProvider {

    /**
     * These messages are used for the IllegalArgumentException that checkConfiguration throws, one
     * message per failed check.
     */
    protected static final String IMAGES_FOLDER_PARAMETER_IS_NOT_DIRECTORY = "imagesFolder parameter is not a directory";

    protected static final String NULL_DOCUMENT_HOLDER_PARAMETER = "null documentHolder parameter";

    protected static final String NULL_IMAGES_FOLDER_PARAMETER = "null imagesFolder parameter";

    protected static final String NULL_TARGET_FOLDER_PARAMETER = "null targetFolder parameter";

    protected static final String TARGET_FOLDER_PARAMETER_IS_NOT_DIRECTORY = "targetFolder parameter is not a directory";

    private BilingmentOperator _bilingmentOperator;

    /**
     * Both creators are fixed at construction and shared by every call on this service.
     */
    private final LivePowerPointHtmlPreviewCreator _htmlPowerPointCreator;

    private final LiveWordHtmlPreviewCreator _htmlWordCreator;

    public LiveHtmlPreviewServiceImpl() {
        this(new LiveWordHtmlPreviewCreator(),
                new LivePowerPointHtmlPreviewCreator());
    }

    protected LiveHtmlPreviewServiceImpl(LiveWordHtmlPreviewCreator htmlWordCreator,
            LivePowerPointHtmlPreviewCreator htmlPowerPointCreator) {
        _htmlWordCreator = htmlWordCreator;
        _htmlPowerPointCreator = htmlPowerPointCreator;
    }

    protected void addBilingmentOperator(BilingmentOperator service) {
        setBilingmentOperator(service);
    }

    @Override
    public LiveHtmlPowerPointCreationResult createPowerPointPreviewHtml(
            LiveHtmlPreviewCreationConfiguration config)
            throws IOException {
        checkConfiguration(config);
        // Returns the slide details gathered while each slide is rendered.
        return getHtmlPowerPointCreator().createHtml(this, config);
    }

    @Override
    public File createWordPreviewHtml(LiveHtmlPreviewCreationConfiguration config)
            throws IOException {
        checkConfiguration(config);
        // Returns the single HTML file written into the target folder.
        return getHtmlWordCreator().createHtml(this, config);
    }

    @Override
    public synchronized BilingmentOperator provideBilingmentOperator() {
        return _bilingmentOperator;
    }

    protected void removeBilingmentOperator(BilingmentOperator service) {
        // Unbinds only when the removed operator is the one currently bound, so a newer binding
        // survives removal of an old one.
        if (service.equals(provideBilingmentOperator())) {
            setBilingmentOperator(null);
        }
    }

    /**
     * Checks run in a fixed order and stop at the first failure: the document, then the target
     * folder's presence, then whether it is a directory, then the same two checks for the images
     * folder. A folder path that does not exist fails the directory check, because
     * File.isDirectory returns false for missing paths.
     */
    private void checkConfiguration(LiveHtmlPreviewCreationConfiguration config) {
        if (config.getDocument() == null) {
            throw new IllegalArgumentException(NULL_DOCUMENT_HOLDER_PARAMETER);
        }

        if (config.getTargetFolder() == null) {
            throw new IllegalArgumentException(NULL_TARGET_FOLDER_PARAMETER);
        }

        if (!config.getTargetFolder().isDirectory()) {
            throw new IllegalArgumentException(
                    TARGET_FOLDER_PARAMETER_IS_NOT_DIRECTORY);
        }

        if (config.getImagesDir() == null) {
            throw new IllegalArgumentException(NULL_IMAGES_FOLDER_PARAMETER);
        }

        if (!config.getImagesDir().isDirectory()) {
            throw new IllegalArgumentException(
                    IMAGES_FOLDER_PARAMETER_IS_NOT_DIRECTORY);
        }
    }

    private LivePowerPointHtmlPreviewCreator getHtmlPowerPointCreator() {
        return _htmlPowerPointCreator;
    }

    private LiveWordHtmlPreviewCreator getHtmlWordCreator() {
        return _htmlWordCreator;
    }

    private synchronized void setBilingmentOperator(
            BilingmentOperator bilingmentOperator) {
        _bilingmentOperator = bilingmentOperator;
    }

}
