/*
 * Bundles a locale-to-path mapper with a map from string keys to files so both travel as one
 * result; the no-argument constructor starts both empty.
 */
package org.brarimex.editor.project.exportimport.service.impl;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SdltSourceFileExchangerResult {

    private final Map<String, File> _extractionResultMap;

    private final SdltSourceFileMapper _sourceFileMapper;

    public SdltSourceFileExchangerResult() {
        this._sourceFileMapper = new SdltSourceFileMapper();
        this._extractionResultMap = new HashMap<String, File>();
    }

    /**
     * Keeps the given mapper and map references themselves, so the getters hand back the very
     * objects the caller passed and changes through either side are seen by both.
     */
    public SdltSourceFileExchangerResult(SdltSourceFileMapper sourceFileMapper, Map<String, File> extractionResultMap) {
        this._sourceFileMapper = sourceFileMapper;
        this._extractionResultMap = extractionResultMap;
    }

    public Map<String, File> getExtractionResultMap() {
        return _extractionResultMap;
    }

    public SdltSourceFileMapper getSourceFileMapper() {
        return _sourceFileMapper;
    }
}
