/*
 * Carries the custom MT test inputs. The URL and JSON key accessors are package-private, while the
 * headers and project id accessors are public.
 */
package org.brarimex.editor.tm.actions;

import org.brarimex.editor.actions.services.AbstractProgressActionParameter;

public class TestCustomMtActionParameter extends AbstractProgressActionParameter
{

    /**
     * A single comma-separated string that the action splits, trimming each part and dropping
     * blank parts before they become MT headers.
     */
    private String _headers;

    private String _jsonKey;

    private String _mlProjectId;

    private String _url;

    public String getHeaders()
    {
        return _headers;
    }

    public String getMlProjectId()
    {
        return _mlProjectId;
    }

    public void setHeaders( final String header )
    {
        _headers = header;
    }

    public void setMlProjectId( final String mlProjectId )
    {
        _mlProjectId = mlProjectId;
    }

    String getJsonKey()
    {
        return _jsonKey;
    }

    String getUrl()
    {
        return _url;
    }

    void setJsonKey( final String jsonKey )
    {
        _jsonKey = jsonKey;
    }

    void setUrl( final String url )
    {
        _url = url;
    }
}
