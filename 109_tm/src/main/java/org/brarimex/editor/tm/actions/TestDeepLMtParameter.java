/*
 * Holds the DeepL test inputs: the API key, which must be non-empty, and an optional project id
 * whose first BlProject supplies the language pair.
 */
package org.brarimex.editor.tm.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class TestDeepLMtParameter extends AbstractProgressActionParameter
{

    private String _apiKey;

    private String _mlProjectId;

    public String getApiKey()
    {
        return _apiKey;
    }

    public String getMlProjectId()
    {
        return _mlProjectId;
    }

    public void setApiKey( final String apiKey )
    {
        _apiKey = apiKey;
    }

    public void setMlProjectId( final String mlProjectId )
    {
        _mlProjectId = mlProjectId;
    }
}
