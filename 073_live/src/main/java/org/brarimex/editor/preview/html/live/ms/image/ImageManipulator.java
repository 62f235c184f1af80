/*
 * Scales an image file by a ratio once a background license load has finished. The single instance
 * is created when the class loads, and its constructor starts a thread that loads the license and
 * then counts down the shared synchronizer, which getInstance and resize both await. resize copies
 * the source file beside itself, writes the scaled image to the target, restores the source from
 * the copy after a non-IO failure, and always deletes the copy.
 */
package org.brarimex.editor.preview.html.live.ms.image;

import com.aspose.imaging.Image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.io.FileUtils;
import org.brarimex.editor.commons.thread.load.ActivationSynchronizer;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageManipulator {

    /**
     * Appended to the full path, so /tmp/a.png is copied to /tmp/a.png_backup.
     */
    private static final String BACKUP_SUFFIX = "_backup";

    /**
     * countDown runs in a finally block, so waiters are released even if the license load throws.
     */
    private static final ActivationSynchronizer COUNT_DOWN_LATCH = new ActivationSynchronizer();

    private static final ImageManipulator instance = new ImageManipulator();

    private static final Logger LOG = LoggerFactory.getLogger(ImageManipulator.class);

    /**
     * Lower bound for each scaled side, so a size that truncates to 0 becomes 1.
     */
    protected static final int PIXEL_LIMIT = 1;

    public static ImageManipulator getInstance() {
        COUNT_DOWN_LATCH.await();
        return instance;
    }

    private ImageManipulator() {
        // the license is loaded in the background; callers wait on the latch
        new Thread(this::initializeAsposeImageLicense).start();
    }

    public boolean resize(File image, double ratio, File newImage) throws IOException {
        COUNT_DOWN_LATCH.await();

        boolean resized = false;
        String imagePath = image.getAbsolutePath();
        File backup = new File(imagePath + BACKUP_SUFFIX);
        // The copy is made before loading, so the original bytes are still available if processing
        // fails.
        FileUtils.copyFile(image, backup);
        Image img = null;
        try (InputStream inputImage = new FileInputStream(image)) {
            img = Image.load(inputImage);

            int oldWidth = img.getWidth();
            int oldHeight = img.getHeight();
            // The cast truncates: width 1000 at ratio 0.333 gives 333, while width 2 at 0.3 gives
            // 0, which is then raised to PIXEL_LIMIT.
            int newWidth = (int) (oldWidth * ratio);
            int newHeight = (int) (oldHeight * ratio);
            int fixedWidth = newWidth < PIXEL_LIMIT ? PIXEL_LIMIT : newWidth;
            int fixedHeight = newHeight < PIXEL_LIMIT ? PIXEL_LIMIT : newHeight;
            // The target is opened only after the load succeeds, and false truncates any existing
            // content.
            try (OutputStream outputImage = new FileOutputStream(newImage, false)) {
                img.resize(fixedWidth, fixedHeight);
                img.save(outputImage);
                resized = true;
            }
        } catch (IOException e) {
            // An IOException propagates without restoring the source, but the finally block still
            // deletes the copy.
            throw e;
        } catch (Exception e) {
            // Any other failure is logged, and the method returns false.
            LOG.error(e.getMessage(), e);
            // restore the original image from the backup
            FileUtils.forceDelete(image);
            FileUtils.copyFile(backup, image);
        } finally {
            if (img != null) {
                img.dispose();
            }
            FileUtils.forceDelete(backup);
        }
        // This is true only when save completed without an exception.
        return resized;
    }

    private void initializeAsposeImageLicense() {
        try {
            AsposeImageLicenseLoader.loadLicenseFile();
        } catch (Exception e) {
            LOG.error(e.getMessage(), e);
        } finally {
            COUNT_DOWN_LATCH.countDown();
        }
    }
}
