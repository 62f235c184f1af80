/*
 * Converts between the stored AnalyzeByType and the UI enum AnalyzeByUIType, mapping SEGMENTS to
 * SEGMENTS and WORDS to WORDS in both directions. Each method throws IllegalArgumentException for
 * any constant it does not map.
 */
package org.brarimex.editor.project.file;

import org.brarimex.editor.tm.services.AnalyzeByType;

public class AnalyzeByUITypeUtils {
    
    /**
     * Throws even when reached through reflection, so no instance can be created.
     */
    private AnalyzeByUITypeUtils() {
        throw new IllegalStateException("Utility class");
    }

    public static AnalyzeByUIType convertToPrefAnalyzeByType(AnalyzeByType analyzeByType) {
        
        AnalyzeByUIType analyzeByUIType;
        
        // A null argument throws NullPointerException at the switch itself, before the default
        // branch is reached.
        switch(analyzeByType) {
            
            case SEGMENTS: analyzeByUIType = AnalyzeByUIType.SEGMENTS;
            break;
            
            case WORDS: analyzeByUIType = AnalyzeByUIType.WORDS;
            break;
            
            default: throw new IllegalArgumentException("Can't convert configItem AnalyzeBy type \"" + analyzeByType + "\" to UI type.");
        }
        
        return analyzeByUIType;
    }

    public static AnalyzeByType convertToStoreAnalyzeByType(AnalyzeByUIType analyzeByUIType) {
        
        AnalyzeByType analyzeByType;
        
        // Same null rule as above; a constant added to the UI enum without a case here lands in
        // the default branch and throws.
        switch(analyzeByUIType) {
            
            case SEGMENTS: analyzeByType = AnalyzeByType.SEGMENTS;
            break;
            
            case WORDS: analyzeByType = AnalyzeByType.WORDS;
            break;
            
            default: throw new IllegalArgumentException("Can't convert UI AnalyzeBy type \"" + analyzeByUIType + "\" to configItem AnalyzeBy type.");
        }
        
        return analyzeByType;
    }

}
