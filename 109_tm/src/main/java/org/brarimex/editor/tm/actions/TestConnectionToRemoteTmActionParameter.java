/*
 * Holds the inputs for a remote TM connection test: connection type, URL, API key and encryption
 * flag. The dialog and project ids that the action reads come through inherited getters.
 */
package org.brarimex.editor.tm.actions;

public class TestConnectionToRemoteTmActionParameter extends AbstractTmActionParameter
{
    /**
     * Used only for wfa, where it is required and merged with the URL into the connection string.
     */
    private String _apiKey;

    private String _connectionType;

    private String _url;

    private boolean _encryptConnection;

    public String getApiKey()
    {
        return _apiKey;
    }

    public String getConnectionType()
    {
        return _connectionType;
    }

    public String getUrl()
    {
        return _url;
    }

    public boolean isEncryptConnection()
    {
        return _encryptConnection;
    }

    public void setApiKey( final String apiKey )
    {
        _apiKey = apiKey;
    }

    public void setConnectionType( final String connectionType )
    {
        _connectionType = connectionType;
    }

    public void setEncryptConnection( final boolean encryptConnection )
    {
        _encryptConnection = encryptConnection;
    }

    public void setUrl( final String url )
    {
        _url = url;
    }
}
