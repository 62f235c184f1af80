/*
 * Turns a list of files into a map for a reference-files view. Each file becomes a map holding its
 * absolute path, its name and a DIR or FILE type, and plain files also get a leaf flag; all of
 * these go into a list under "files".
 */
package org.brarimex.editor.project.actions.files;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.brarimex.editor.project.services.configuration.FileType;

public class ReferenceFilesViewUtils {

    private static final String FILES = "files";

    private static final String LEAF = "leaf";

    private static final String NAME = "name";

    private static final String PATH = "path";

    private static final String TYPE = "type";

    private ReferenceFilesViewUtils() {
	throw new IllegalStateException("Utility class");
    }

    public static Map<String, Object> convertResults(List<File> files) {

	Map<String, Object> map = new HashMap<>();
	List<Object> list = new ArrayList<>();

	// A null list gives only an empty "files" list with no "status" entry, while an empty list
	// gives an empty "files" list plus status "ok".
	if (files != null) {
	    for (File file : files) {
		Map<Object, Object> itemMap = prepareReferenceFileInfo(file);
		list.add(itemMap);
	    }

	    map.put("status", "ok");
	}

	map.put(FILES, list);

	return map;
    }

    private static Map<Object, Object> prepareReferenceFileInfo(File file) {
	Map<Object, Object> map = new HashMap<>();

	map.put(PATH, file.getAbsolutePath());
	map.put(NAME, file.getName());
	if (file.isDirectory()) {
	    map.put(TYPE, FileType.DIR);
	} else {
	    map.put(TYPE, FileType.FILE);
	    // Directories get no leaf entry at all, not a false one.
	    map.put(LEAF, Boolean.TRUE);
	}
	return map;
    }

}
