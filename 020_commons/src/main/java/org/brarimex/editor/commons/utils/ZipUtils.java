/*
 * Extracts a zip stream into a directory and builds a zip file from a map of entry names to files,
 * both through Commons Compress archive streams. Extraction drops the first path component of each
 * file entry and returns a map from the remaining relative path to the written file's absolute
 * path. Archive errors are rethrown as IOException.
 */
package org.brarimex.editor.commons.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.compress.archivers.ArchiveEntry;
import org.apache.commons.compress.archivers.ArchiveException;
import org.apache.commons.compress.archivers.ArchiveInputStream;
import org.apache.commons.compress.archivers.ArchiveOutputStream;
import org.apache.commons.compress.archivers.ArchiveStreamFactory;
import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.io.FilenameUtils;
import org.apache.commons.io.IOUtils;

public class ZipUtils {

	public Map<String, String> unzipFiles(InputStream input, File fileDir) throws IOException {

		Map<String, String> filePaths = new HashMap<String, String>();

		try (ArchiveInputStream in = new ArchiveStreamFactory().createArchiveInputStream("zip", input)) {
			// Each file entry is expected under one top-level folder: "root/sub/b.txt" becomes
			// "sub/b.txt" and takes the branch below, "root/a.txt" becomes "a.txt" and takes the
			// else branch.
			for (ArchiveEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
				
				// Folders come from the paths of file entries, so directory entries are skipped
				if (entry.isDirectory()) {
					continue;
				}

				// Entry path without the archive's top-level folder
				Path archiveFilePath = new File(entry.getName()).toPath();
	            Path subFilePath = archiveFilePath.subpath(1, archiveFilePath.getNameCount());
	            if (subFilePath.getParent() != null) {

	                File targetFile = new File(fileDir, subFilePath.toString());
	                // Appending the separator keeps a sibling such as "out2" from passing the
	                // prefix test against "out"; a path like "root/x/../../f" that resolves
	                // outside fileDir stops extraction.
	                if (!targetFile.getCanonicalPath().startsWith(fileDir.getCanonicalPath() + File.separator)) {
	                	throw new IOException("Entry is outside of the target directory: " + entry.getName());
	                }

					targetFile.getParentFile().mkdirs();
					
					try (OutputStream out = new FileOutputStream(targetFile)) {
						// The archive stream yields only the current entry's bytes, and only the
						// output is closed, so reading continues with the next entry.
						IOUtils.copy(in, out);
					}
					
					// Keys use the platform separator from Path.toString; a repeated path
					// overwrites both the file and the map value.
					filePaths.put(subFilePath.toString(), targetFile.getAbsolutePath());
	            
				// Entry directly below the top-level folder
				} else {
					String fileName = FilenameUtils.getName(entry.getName());
					
					File targetFile = new File(fileDir, fileName);
					
					try (OutputStream out = new FileOutputStream(targetFile)) {
						IOUtils.copy(in, out);
					}
					
					filePaths.put(fileName, targetFile.getAbsolutePath());
				}
			}
		} catch (ArchiveException e) {
			throw new IOException(e);
		}

		return filePaths;
	}

	/**
	 * Entries are written in the map's iteration order under its keys; a directory gets an opened
	 * and closed entry with no data. Every IOException, including copy failures, is wrapped in a
	 * new IOException.
	 */
	public void zipFiles(Map<String, File> filesMap, File zipFile) throws IOException {

		try (FileOutputStream fileOutputStream = new FileOutputStream(zipFile);
				ArchiveOutputStream out = new ArchiveStreamFactory().createArchiveOutputStream("zip",
						fileOutputStream);) {
			for (Map.Entry<String, File> fileEntry : filesMap.entrySet()) {
				String filename = fileEntry.getKey();
				File file = fileEntry.getValue();

				ZipArchiveEntry zipentry = new ZipArchiveEntry(filename);
				out.putArchiveEntry(zipentry);

				if (!file.isDirectory()) {
					copyFromFileToOutputStream(file, out);
				}

				out.closeArchiveEntry();
			}
		} catch (ArchiveException | IOException e) {
			throw new IOException(e);
		}
	}

	/**
	 * Closes only the source file, leaving the archive stream open for closeArchiveEntry and later
	 * entries.
	 */
	private static void copyFromFileToOutputStream(File file, ArchiveOutputStream out) throws IOException {
		try (InputStream is = new FileInputStream(file)) {
			IOUtils.copy(is, out);

		} catch (IOException e) {
			throw new IOException(e);
		}
	}
}
