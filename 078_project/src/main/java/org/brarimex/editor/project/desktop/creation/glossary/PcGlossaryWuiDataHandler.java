/*
 * Turns one GlossaryDialogData into a flat string-keyed map for the dialog UI: id, symbolic name,
 * descriptive location, read-only flag, a short type code and the validity flag. The type code
 * comes from checking the descriptor's class against four descriptor types in a fixed order. Any
 * other class makes prepareGlossaryType, and so prepareGlossariesData, throw
 * IllegalArgumentException.
 */
package org.brarimex.editor.project.desktop.creation.glossary;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.glossary.descriptors.GlGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.GlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.HttpGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.LocalGlossaryConnectionDescriptor;
import org.brarimex.editor.glossary.descriptors.WfaGlossaryConnectionDescriptor;
import org.brarimex.editor.project.desktop.creation.model.GlossaryDialogData;

public class PcGlossaryWuiDataHandler {

    public static final String GLOSSARY_ID = "glossaryId";
    public static final String NAME = "name";
    public static final String PATH = "path";
    public static final String READ_ONLY = "readOnly";
    public static final String TYPE = "type";
    public static final String VALID = "valid";

    /**
     * Returns a new HashMap on each call, with the flags stored as boxed Booleans.
     */
    public Map<String, Object> prepareGlossariesData(final GlossaryDialogData glossary) {
        Map<String, Object> glossaryData = new HashMap<>();

        String glossaryId = glossary.getId();
        GlossaryConnectionDescriptor glossaryDesc = glossary.getDescriptor();
        Boolean isValid = glossary.isValid();

        glossaryData.put(GLOSSARY_ID, glossaryId);
        glossaryData.put(NAME, glossaryDesc.getSymbolicName());
        // The displayed path is the descriptor's descriptive location, not its URL.
        glossaryData.put(PATH, glossaryDesc.getDescriptiveLocation());
        glossaryData.put(READ_ONLY, glossaryDesc.isReadOnly());
        glossaryData.put(TYPE, prepareGlossaryType(glossaryDesc));
        glossaryData.put(VALID, isValid);

        return glossaryData;
    }

    /**
     * The first matching instanceof wins, so a descriptor that is an instance of several listed
     * types gets the earliest code. For example, a LocalGlossaryConnectionDescriptor yields local.
     */
    private String prepareGlossaryType(final GlossaryConnectionDescriptor glossaryConnectionDescriptor) {
        String glossaryType = null;

        if (glossaryConnectionDescriptor instanceof LocalGlossaryConnectionDescriptor) {
            glossaryType = "local";
        } else if (glossaryConnectionDescriptor instanceof GlGlossaryConnectionDescriptor) {
            glossaryType = "gl";
        } else if (glossaryConnectionDescriptor instanceof HttpGlossaryConnectionDescriptor) {
            glossaryType = "http";
        } else if (glossaryConnectionDescriptor instanceof WfaGlossaryConnectionDescriptor) {
            glossaryType = "wfa";
        } else {
            throw new IllegalArgumentException(String.format("Unknown glossaryType for GlossaryConnectionDescriptor: %s",
                    glossaryConnectionDescriptor.getClass().getName()));
        }

        return glossaryType;
    }
}
