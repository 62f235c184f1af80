/*
 * Builds Content-Security-Policy header values as one string of semicolon-terminated directives.
 * The default policy fills script-src with a fresh random UUID nonce. The custom policy starts
 * from a fixed base and adds script-src only when the caller supplies a nonce. It then always adds
 * frame-src and connect-src, built from URL lists reduced by HttpUrlUtils. All members are static
 * and no state is kept between calls.
 */
package org.brarimex.editor.webserver.util;

import java.util.List;
import java.util.UUID;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.http.services.HttpUrlUtils;

public class ResponseSecurityHeaderBuilder {

    /**
     * Besides 'self', connect-src always allows this fixed localhost origin; %s receives the
     * space-separated list from prepareWhitelistedUrlsString.
     */
    private static final String CONNECT_SORUCE_DIRECTIVE_FORMAT = "connect-src 'self' http://localhost:51741 %s;";

    private static final String DEFAULT_CSP_HEADER_VALUE = "default-src 'none';"
            + "img-src 'self' data: blob:;"
            + "style-src 'self';"
            + "font-src 'self';"
            + "media-src 'self';"
            + "form-action 'self';"
            + "child-src 'self';"
            + "object-src 'self';"
            + "script-src 'self' 'nonce-%s';"
            + "manifest-src 'self';";

    private static final String DEFAULT_DIRECTIVE_SECURITY_POLICY_VALUE = "default-src 'self';img-src 'self' data:;style-src 'self' 'unsafe-inline';";

    private static final String FRAME_SOURCE_DIRECTIVE_FORMAT = "frame-src 'self' %s;";
    
    private static final String SCRIPT_SOURCE_DIRECTIVE_FORMAT = "script-src 'self' 'unsafe-eval' 'nonce-%s';";
    
    public static String generateNonceAttributeValue(){
    	return generateNonceAttributeValueInternal();
    }

    /**
     * Each call makes a new nonce, separate from any value returned by
     * generateNonceAttributeValue.
     */
    public static String getDefaultResponseContentSecurityHeader(){
        return String.format(
                DEFAULT_CSP_HEADER_VALUE,
                generateNonceAttributeValueInternal());
    }

    public static String prepareResponseContentSecurityHeader(SecurityHeaderData securityHeaderData){
        StringBuilder resultBuilder = new StringBuilder();
        resultBuilder.append(DEFAULT_DIRECTIVE_SECURITY_POLICY_VALUE);

        String nonceValue = securityHeaderData.getNonceValue();
        // With no nonce, no script-src directive is written, so script loading falls back to the
        // base default-src 'self'.
        if(StringUtils.isNotEmpty(nonceValue)) {
        	resultBuilder.append(String.format(SCRIPT_SOURCE_DIRECTIVE_FORMAT, nonceValue));
        }
        String frameDirectiveWhitelistedUrls = prepareWhitelistedUrlsString(securityHeaderData.getFrameDirectiveWhitelistedUrls());
        // Appended even for an empty list, which yields "frame-src 'self' ;".
        resultBuilder.append(String.format(FRAME_SOURCE_DIRECTIVE_FORMAT, frameDirectiveWhitelistedUrls));

        String connectDirectiveWhitelistedUrls = prepareWhitelistedUrlsString(securityHeaderData.getConnectDirectiveWhitelistedUrls());
        resultBuilder.append(String.format(CONNECT_SORUCE_DIRECTIVE_FORMAT, connectDirectiveWhitelistedUrls));

        return resultBuilder.toString();
    }

    private static String generateNonceAttributeValueInternal(){
        return UUID.randomUUID().toString();
    }

    /**
     * Each URL adds the base domain and port string from HttpUrlUtils plus a trailing space, e.g.
     * two URLs give "A B ". An enhanced for loop over a null list throws NullPointerException.
     */
    private static String prepareWhitelistedUrlsString(List<String> whitelistedUrlsList){
        StringBuilder resultString = new StringBuilder();
        for(String fullPathUrl : whitelistedUrlsList) {
            String baseDomainUrl = HttpUrlUtils.provideBaseDomainAndPortURLString(fullPathUrl);
            resultString.append(baseDomainUrl);
            resultString.append(" ");
        }

        return resultString.toString();
    }

    private ResponseSecurityHeaderBuilder() {
        // Throwing, not just being private, also blocks instantiation through reflection.
        throw new IllegalStateException("Utility class");
    }
}
