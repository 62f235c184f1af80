/*
 * Picks names for new entries that do not clash with names already present, given either as a
 * collection or as the listing of a parent directory. createRepetitionMap counts existing names
 * under the key the NameMatcher extracts. createGeneratedNames then asks the NameCreator for
 * candidates with rising repetition numbers until a candidate's key is unused and no earlier name
 * in the same batch got that result. The File-based methods read existing names from the directory
 * and feed them into the same loop.
 */
package org.brarimex.editor.name;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;
import org.brarimex.editor.commons.string.FileNameString;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UniqueNameGenerator {

	private static final Logger LOG = LoggerFactory.getLogger(UniqueNameGenerator.class);

	protected static final String PARAM_NAME_CREATOR_IS_NULL = "NameCreator is null";

	protected static final String PARAM_NAME_MATCHER_IS_NULL = "NameMatcher is null";

	protected static final String PARAM_NEW_NAMES_IS_NULL = "newNames is null";

	protected static final String PARAM_PARENT_DIR_IS_NULL = "parentDir is null";

	protected static final String PARAM_PATH_IS_NULL = "path is null";

	public FileNameString generateName(Collection<FileNameString> existingNames, FileNameString directoryName,
	        String basePath, NameMatcher matcher, NameCreator creator) throws IllegalArgumentException {

		Map<FileNameString, FileNameString> generated = createGeneratedNames(existingNames,
		        Collections.singleton(directoryName), basePath, creator, matcher);
		return generated.get(directoryName);
	}

	/**
	 * Works like generatePath with expectExisting true, but returns only the final name segment of
	 * the chosen path.
	 */
	public String generateName(File parentDir, String fileName, NameMatcher matcher, NameCreator creator)
	        throws IllegalArgumentException {

		String generatedName = generatePathInternal(parentDir, fileName, matcher, creator, true);
		return FilenameUtils.getName(generatedName);
	}

	/**
	 * A null existingNames is treated as empty.
	 */
	public Map<FileNameString, FileNameString> generateNames(Collection<FileNameString> existingNames,
	        Collection<FileNameString> newNames, String newBasePath, NameMatcher matcher, NameCreator creator)
	        throws IllegalArgumentException {

		checkParametes(newNames, newBasePath, matcher, creator);
		return createGeneratedNames(existingNames, newNames, newBasePath, creator, matcher);
	}

	public String generatePath(File parentDir, String fileName, NameMatcher matcher, NameCreator creator)
	        throws IllegalArgumentException {

		return generatePathInternal(parentDir, fileName, matcher, creator, true);
	}

	public String generatePath(File parentDir, String fileName, NameMatcher matcher, NameCreator creator,
	        boolean expectExisting) throws IllegalArgumentException {

		return generatePathInternal(parentDir, fileName, matcher, creator, expectExisting);
	}

	private void checkParametes(Collection<FileNameString> newNames, String path, NameMatcher matcher,
	        NameCreator creator) throws IllegalArgumentException {

		if (newNames == null) {
			throw new IllegalArgumentException(PARAM_NEW_NAMES_IS_NULL);
		}

		checkParametes(path, matcher, creator);
	}

	private void checkParametes(File parentDir, String path, NameMatcher matcher, NameCreator creator)
	        throws IllegalArgumentException {

		if (parentDir == null) {
			throw new IllegalArgumentException(PARAM_PARENT_DIR_IS_NULL);
		}
		checkParametes(path, matcher, creator);
	}

	private void checkParametes(String path, NameMatcher matcher, NameCreator creator) throws IllegalArgumentException {

		if (path == null) {
			throw new IllegalArgumentException(PARAM_PATH_IS_NULL);
		}

		if (matcher == null) {
			throw new IllegalArgumentException(PARAM_NAME_MATCHER_IS_NULL);
		}

		if (creator == null) {
			throw new IllegalArgumentException(PARAM_NAME_CREATOR_IS_NULL);
		}
	}

	/**
	 * Returns how many names share the matcher key of name, or 0 when none do. With increment set,
	 * it first adds one and stores the new count, so the returned value includes this name.
	 */
	private int checkRepetition(Map<FileNameString, Integer> map, NameMatcher matcher, FileNameString name,
	        boolean increment) {

		FileNameString matchingContent = matcher.extractMatchContent(name);
		Integer repetition = map.get(matchingContent);
		if (repetition == null) {
			repetition = 0;
		}
		else {
			LOG.debug("Found repetitioon {} for name {}", repetition, matchingContent);
		}

		if (increment) {
			repetition++;
			map.put(matchingContent, repetition);
		}
		return repetition;
	}

	/**
	 * Maps each original new name to its chosen name. Duplicate entries in newNames share one key,
	 * so the later result replaces the earlier one.
	 */
	private Map<FileNameString, FileNameString> createGeneratedNames(Collection<FileNameString> existingNames,
	        Collection<FileNameString> newNames, String newBasePath, NameCreator creator, NameMatcher matcher) {

		Map<FileNameString, FileNameString> map = new HashMap<>(newNames.size());

		Map<FileNameString, Integer> repetitionMap = createRepetitionMap(existingNames, matcher);

		for (FileNameString name : newNames) {
			FileNameString createdName = creator.create(name, newBasePath, 0);

			// A first candidate is accepted only if no name has its key yet and no earlier name in
			// this batch got the same result. Accepting it registers its key, so later names see
			// that key as taken.
			boolean valid = checkRepetition(repetitionMap, matcher, createdName, false) == 0
			        && !map.values().contains(createdName);
			if (valid) {
				checkRepetition(repetitionMap, matcher, createdName, true);
			}

			int cnt = 10000;
			while (!valid) {
				// The next number is the count under the last rejected candidate's key. With
				// SimpleNameMatcher and SimpleNameCreator, existing "a.txt" and "a1.txt", and base
				// "/d": "/d/a.txt" is rejected, then "/d/a1.txt" is rejected because its count
				// rises to 2, and "/d/a2.txt" is accepted because its count becomes 1.
				int repetition = checkRepetition(repetitionMap, matcher, createdName, false);

				createdName = creator.create(name, newBasePath, repetition);

				// The count is incremented even when the candidate is rejected, which pushes the
				// next number upward. A count of exactly 1 means the key was unused before this
				// call.
				valid = checkRepetition(repetitionMap, matcher, createdName, true) == 1
				        && !map.values().contains(createdName);
				cnt--;
				// too many attempts, fall back to a random suffix
				if (cnt <= 0) {
					// The UUID-suffixed name is accepted without any further check against the
					// counts or the batch.
					createdName = creator.backupCreate(name, newBasePath, UUID.randomUUID().toString());
					LOG.warn("using backup crete, created {}", createdName);
					valid = true;
				}
			}

			map.put(name, createdName);
		}
		return map;
	}

	private Map<FileNameString, Integer> createRepetitionMap(Collection<FileNameString> existingNames,
	        NameMatcher matcher) {
		// Each existing name adds one to the count under its matcher key, so names the matcher
		// treats as equal add to the same count.
		int size = existingNames != null ? existingNames.size() : 0;

		Map<FileNameString, Integer> map = new HashMap<>(size);

		if (size != 0) {
			for (FileNameString name : existingNames) {
				checkRepetition(map, matcher, name, true);
			}
		}
		return map;
	}

	private String generatePathInternal(File parentDir, String fileName, NameMatcher matcher, NameCreator creator,
	        boolean expectExisting) throws IllegalArgumentException {

		checkParametes(parentDir, fileName, matcher, creator);

		File file = new File(parentDir, fileName);

		String path = null;

		// The search runs when the file exists, or always when expectExisting is false. Otherwise
		// the requested name is free and its absolute path is returned.
		if (!expectExisting || file.exists()) {
			// File.list returns null when parentDir is not a directory or cannot be read, which
			// leaves no existing names.
			String[] list = parentDir.list();
			List<FileNameString> existing = new ArrayList<>(3);
			if (list != null) {
				for (String singleFile : list) {
					FileNameString existingName = new FileNameString(singleFile);
					existing.add(existingName);
				}
			}

			List<FileNameString> newNames = new ArrayList<>();

			FileNameString newName = new FileNameString(fileName);
			newNames.add(newName);
			String basePath = parentDir.getAbsolutePath();
			Map<FileNameString, FileNameString> result = createGeneratedNames(existing, newNames, basePath, creator,
			        matcher);
			FileNameString fileNameString = result.get(newName);
			path = fileNameString.toString();
		}
		else {
			path = file.getAbsolutePath();
		}
		return path;
	}
}
