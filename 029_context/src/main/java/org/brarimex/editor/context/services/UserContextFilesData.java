/*
 * Serializable list of file names; the no-argument constructor starts with an empty ArrayList, so
 * getFiles stays non-null unless null is set.
 */
package org.brarimex.editor.context.services;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UserContextFilesData implements Serializable {

    private static final long serialVersionUID = 7826511813581701593L;

    private List<String> _files;

    public UserContextFilesData() {
        this(new ArrayList<String>());
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public UserContextFilesData(List<String> files) {
        setFiles(files);
    }

    public List<String> getFiles() {
        return _files;
    }

    public void setFiles(List<String> files) {
        _files = files;
    }

}
