/*
 * Holds the inputs for prepareResponseContentSecurityHeader: the frame-src URLs, the connect-src
 * URLs and an optional script nonce. The list references are stored as given, so later changes the
 * caller makes to them show through.
 */
package org.brarimex.editor.webserver.util;

import java.util.List;

public class SecurityHeaderData {

    private final List<String> _connectDirectiveWhitelistedUrls;

    private final List<String> _frameDirectiveWhitelistedUrls;

    private final String _nonceValue;

    /**
     * The parameter order is frame URLs, then connect URLs, unlike the field order. Both lists
     * must be non-null for the builder's loop.
     */
    public SecurityHeaderData(List<String> frameDirectiveWhitelistedUrls, List<String> connectDirectiveWhitelistedUrl, String nonceValue) {
        this._frameDirectiveWhitelistedUrls = frameDirectiveWhitelistedUrls;
        this._connectDirectiveWhitelistedUrls = connectDirectiveWhitelistedUrl;
        this._nonceValue = nonceValue;
    }

    public List<String> getConnectDirectiveWhitelistedUrls() {
        return _connectDirectiveWhitelistedUrls;
    }

    public List<String> getFrameDirectiveWhitelistedUrls() {
        return _frameDirectiveWhitelistedUrls;
    }

    public String getNonceValue() {
        return _nonceValue;
    }
}
