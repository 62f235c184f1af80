/*
 * Packs files into ZIP archives and extracts them again. createZippedFile and createZippedFiles
 * give each source its own archive with one entry, while zippMultipleToSingleFile puts the regular
 * files of a directory into a single archive. All three use zipSingleFile, which names each entry
 * after the file's bare name. unzip walks the entries in order and writes them under an output
 * folder, checking each name with resolveEntry. The multi-file methods report one progress unit
 * per file to a ProcessMonitor and stop early once it reports aborted.
 */
package org.brarimex.editor.commons.zipper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.apache.commons.io.IOUtils;
import org.brarimex.editor.commons.process.DummyProcessMonitor;
import org.brarimex.editor.commons.process.ProcessMonitor;
import org.brarimex.editor.commons.utils.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FileZipper {

    public static final String             EXTENSION              = ".zip";

    private static final Logger            LOG                    = LoggerFactory.getLogger(FileZipper.class);

    /**
     * Format string from the message bundle, filled with one argument, the name of the file being
     * zipped, for progress messages.
     */
    private static final String            ZIPPING_FILE_VIEWABLE  = Messages.getString("FileZipper.0");

    public void createZippedFile(File inputFile, File outputFile) throws IOException {
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(outputFile.getPath()))) {
            zipSingleFile(inputFile, zipOutputStream);
            zipOutputStream.flush();
        }
    }

    /**
     * Returns the whole listing of outputDir, so files that were already there are included too.
     * An archive whose output cannot be opened is logged and skipped without counting its unit.
     * Any other IOException ends the loop and propagates.
     */
    public List<File> createZippedFiles(List<File> sources, File outputDir, String extension, ProcessMonitor monitor)
            throws IOException {

        File[] zipFiles = null;

        // Create the ZIP file
        if (outputDir != null && sources != null && !sources.isEmpty()) {
            if (monitor == null) {
                monitor = new DummyProcessMonitor();
            }
            monitor.setRemainingUnits(sources.size());

            for (File file : sources) {
                if (monitor.isAborted()) {
                    break;
                }

                // For example, "report.txt" with extension ".zip" becomes "report.txt.zip". When
                // StringUtils.isEmpty(extension) holds, the archive takes the source's exact name.
                String fileName = StringUtils.isEmpty(extension) ? file.getName() : (file.getName() + extension);

                // prepare components
                File outputFile = new File(outputDir, fileName);
                try (FileOutputStream fileOutputStream = new FileOutputStream(outputFile.getPath());
                     ZipOutputStream zipOutputStream = new ZipOutputStream(fileOutputStream);) {
                    // write down stream to output files
                    zipSingleFile(file, zipOutputStream);
                    monitor.doneUnits(1);
                } catch (FileNotFoundException fnfe) {
                    LOG.error("Can not instantiate zip output folder ", fnfe);
                }
            }
            zipFiles = outputDir.listFiles();
            monitor.finished();
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Output dir is null or files to zip are null.");
            }
        }
        return zipFiles != null ? new ArrayList<>(Arrays.asList(zipFiles)) : new ArrayList<File>();
    }

    public void unzip(File zipFile, File outputFolder) throws IOException {

        byte[] buffer = new byte[1024];

        try (ZipInputStream zis = new ZipInputStream(new FileInputStream(zipFile));) {

            ZipEntry ze = zis.getNextEntry();

            // getNextEntry returns null after the last entry, which ends the loop.
            while (ze != null) {

                if (ze.isDirectory()) {
                    File dir = resolveEntry(outputFolder, ze);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                } else {

                    File newFile = resolveEntry(outputFolder, ze);

                    if (LOG.isDebugEnabled()) {
                        LOG.debug("file unzip : {}", newFile.getAbsoluteFile());
                    }

                    // create all non exists folders
                    // else you will hit FileNotFoundException for compressed
                    // folder
                    new File(newFile.getParent()).mkdirs();

                    try (FileOutputStream fos = new FileOutputStream(newFile)) {

                        int len;
                        // read stops at the end of the current entry, returning -1 there, so each
                        // file receives only its own entry's bytes.
                        while ((len = zis.read(buffer)) > 0) {
                            fos.write(buffer, 0, len);
                        }
                    }
                }

                zis.closeEntry();
                ze = zis.getNextEntry();
            }

            if (LOG.isDebugEnabled()) {
                LOG.debug("Uzip done");
            }
        }
    }

    // resolves the entry inside the output folder and rejects entries that would escape it
    private static File resolveEntry(File outputFolder, ZipEntry entry) throws IOException {
        // Example: with outputFolder /out and entry "../x", the canonical target is /x. That path
        // lacks the prefix "/out/", so an IOException is thrown and the remaining entries are not
        // extracted.
        File target = new File(outputFolder, entry.getName());
        // A null outputFolder resolves against the current working directory.
        String basePath = (outputFolder != null ? outputFolder : new File("")).getCanonicalPath();
        String targetPath = target.getCanonicalPath();
        // Appending the separator stops a sibling such as /outside from passing as being inside
        // /out.
        String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
        if (!targetPath.equals(basePath) && !targetPath.startsWith(prefix)) {
            throw new IOException("Zip entry is outside of the target folder: " + entry.getName());
        }
        return target;
    }

    /**
     * outputDir is used as the path of the archive file itself. Directories are skipped but still
     * count as a unit. If inputDir is empty or cannot be listed, no archive is written and the
     * monitor is never finished.
     */
    public void zippMultipleToSingleFile(File inputDir, File outputDir, ProcessMonitor monitor) throws IOException {
        File[] filesToZip = inputDir.listFiles();

        // Create the ZIP file
        if (filesToZip != null && filesToZip.length > 0) {
            if (monitor == null) {
                monitor = new DummyProcessMonitor();
            }
            monitor.setRemainingUnits(filesToZip.length);
            try (ZipOutputStream zipOutputStream = new ZipOutputStream(new FileOutputStream(outputDir.getPath()));) {
                for (File file : filesToZip) {
                    if (monitor.isAborted()) {
                        break;
                    }
                    monitor.message(String.format(ZIPPING_FILE_VIEWABLE, file.getName()));
                    if (!file.isDirectory()) {
                        zipSingleFile(file, zipOutputStream);
                    }
                    monitor.doneUnits(1);
                }
            }
            monitor.finished();
        }
    }

    /**
     * A null file is ignored. Two files with the same bare name in one archive make putNextEntry
     * throw a ZipException for the duplicate entry.
     */
    private void zipSingleFile(File file, ZipOutputStream zipOutputStream) throws IOException {
        if (file != null) {
            try (FileInputStream fileInputStream = new FileInputStream(file);) {
                // begin writing a new ZIP entry, positions the stream to the
                // start of the entry data
                ZipEntry zipEntry = new ZipEntry(file.getName());
                zipOutputStream.putNextEntry(zipEntry);

                // The entry is left open, since ZipOutputStream closes it on the next putNextEntry
                // or when the stream is closed.
                IOUtils.copy(fileInputStream, zipOutputStream);

            }
        }
    }
}
