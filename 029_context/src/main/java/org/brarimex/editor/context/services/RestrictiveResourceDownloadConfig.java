/*
 * Mutable settings bag passed to EfmConnectorStrategy.downloadFilesFromExternalServer. It carries
 * the files, languages and phase to fetch, together with a ticket, a token, the user name, the
 * remote address and a per-user temp directory. Each field stays null until its setter runs, and
 * no setter validates its input.
 */
package org.brarimex.editor.context.services;

import java.util.List;

import org.brarimex.editor.project.services.AbstractResourceFile;
import org.brarimex.editor.project.services.ResourceFileType;

public class RestrictiveResourceDownloadConfig {

    private List<AbstractResourceFile> _files;
    /**
     * All languages are held as one string, not as a list.
     */
    private String _languages;
    private String _phaseName;
    private String _ticket;
    private String _token;
    private ResourceFileType _type;
    private String _userHttpRemoteAddress;
    private String _username;
    private String _userTempDir;

    public List<AbstractResourceFile> getFiles() {
        return _files;
    }

    public String getLanguages() {
        return _languages;
    }

    public String getPhaseName() {
        return _phaseName;
    }

    public String getTicket() {
        return _ticket;
    }

    public String getToken() {
        return _token;
    }

    public ResourceFileType getType() {
        return _type;
    }

    public String getUserHttpRemoteAddress() {
        return _userHttpRemoteAddress;
    }

    public String getUsername() {
        return _username;
    }

    public String getUserTempDir() {
        return _userTempDir;
    }

    /**
     * Stores the given list itself, not a copy, so later changes to the caller's list show through
     * getFiles.
     */
    public void setFiles(List<AbstractResourceFile> files) {
        _files = files;
    }

    public void setLanguages(String languages) {
        _languages = languages;
    }

    public void setPhaseName(String phaseName) {
        _phaseName = phaseName;
    }

    public void setTicket(String ticket) {
        _ticket = ticket;
    }

    public void setToken(String token) {
        _token = token;
    }

    public void setType(ResourceFileType type) {
        _type = type;
    }

    public void setUserHttpRemoteAddress(String userHttpRemoteAddress) {
        _userHttpRemoteAddress = userHttpRemoteAddress;
    }

    public void setUsername(String username) {
        _username = username;
    }

    public void setUserTempDir(String userTempDir) {
        _userTempDir = userTempDir;
    }
}
