/*
 * Scales image files by a ratio with Aspose Imaging once a background thread has tried to load the
 * Aspose license. Building the single shared instance during class initialization starts that
 * thread, which counts down the shared synchronizer in a finally block whether loading fails or
 * not. Both getInstance and resize await that synchronizer before doing anything. resize backs up
 * the source file, writes the scaled image to a separate output file and always deletes the backup
 * afterwards.
 */
package org.brarimex.editor.preview.ms.image;

import com.aspose.imaging.Image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.commons.thread.load.ActivationSynchronizer;

/**
 * Resizes images with Aspose once the Aspose license has been loaded.
 */
public class ImageManipulator {

    private static final String BACKUP_SUFFIX = "_backup";

    private static final ActivationSynchronizer COUNT_DOWN_LATCH = new ActivationSynchronizer();

    private static final ImageManipulator instance = new ImageManipulator();

    private static final Log LOG = LogFactory.getLog(ImageManipulator.class);

    /**
     * Smallest width or height, in pixels, of a resized image.
     */
    protected static final int PIXEL_LIMIT = 1;

    public static ImageManipulator getInstance() {
        COUNT_DOWN_LATCH.await();
        return instance;
    }

    private ImageManipulator() {
        new Thread(() -> initializeAsposeImageLicense()).start();
    }

    public boolean resize(File image, double ratio, File newImage) throws IOException {

        COUNT_DOWN_LATCH.await();

        boolean resized = false;
        String imagePath = image.getAbsolutePath();
        // The backup sits next to the source, so a file already at that path is overwritten by the
        // copy and then deleted.
        File backup = new File(imagePath + BACKUP_SUFFIX);
        FileUtils.copyFile(image, backup);

        try (InputStream inputImage = new FileInputStream(image)) {
            Image img = Image.load(inputImage);
            int oldWidth = img.getWidth();
            int oldHeight = img.getHeight();

            // Casting truncates toward zero, so with ratio 0.1 a 5x40 image gives 0x4, and the
            // clamp below turns that into 1x4.
            int newWidth = (int) (oldWidth * ratio);
            int newHeight = (int) (oldHeight * ratio);

            // lets ensure the image is still visible
            int fixedWidth = (newWidth < PIXEL_LIMIT) ? PIXEL_LIMIT : newWidth;
            int fixedHeight = (newHeight < PIXEL_LIMIT) ? PIXEL_LIMIT : newHeight;

            boolean append = false;
            // With append false the output file is truncated, so an existing file at newImage is
            // replaced, not extended.
            try (OutputStream outputImage = new FileOutputStream(newImage, append)) {

                img.resize(fixedWidth, fixedHeight);
                img.save(outputImage);

                resized = true;

            }
        }
        // don't swallow FileNotFoundExceptions,
        catch (FileNotFoundException e) {
            // I/O failures reach the caller with the source untouched, because nothing has been
            // written to it.
            throw e;
            // and throw them instead
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            // do not throw any other exception but still
            // delete the image and restore the backup
            LOG.error(e, e);
            FileUtils.forceDelete(image);
            FileUtils.copyFile(backup, image);
        } finally {
            // This runs on every path, including the rethrown I/O errors, so the backup never
            // outlives the call.
            FileUtils.forceDelete(backup);
        }

        return resized;
    }

    private void initializeAsposeImageLicense() {
        try {
            AsposeImageLicenseLoader.loadLicenseFile();
        } catch (Exception e) {
            LOG.error(e, e);
        } finally {
            // Counting down in finally means waiting callers are released even when loading the
            // license fails.
            COUNT_DOWN_LATCH.countDown();
        }
    }
}
