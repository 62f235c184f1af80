/*
 * Mutable input to EfmConnectorStrategy.uploadGlp and uploadDirectLinkGlp: the Glp file to send, a
 * forced file name, a token and the user's remote address. Each field is null until set.
 */
package org.brarimex.editor.context.services;

import java.io.File;

public class UploadGlpConfiguration {

    private String _forcedFileName;
    private File _glpFile;
    private String _token;
    private String _userHttpRemoteAddress;

    public String getForcedFileName() {
        return _forcedFileName;
    }

    public File getGlpFile() {
        return _glpFile;
    }

    public String getToken() {
        return _token;
    }

    public String getUserHttpRemoteAddress() {
        return _userHttpRemoteAddress;
    }

    public void setForcedFileName(String forcedFileName) {
        _forcedFileName = forcedFileName;
    }

    public void setGlpFile(File glpFile) {
        _glpFile = glpFile;
    }

    public void setToken(String token) {
        _token = token;
    }

    public void setUserHttpRemoteAddress(String userHttpRemoteAddress) {
        _userHttpRemoteAddress = userHttpRemoteAddress;
    }
}
