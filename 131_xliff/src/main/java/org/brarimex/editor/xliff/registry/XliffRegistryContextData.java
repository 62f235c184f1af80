/*
 * Per-context state of the XLIFF registry: file path to document, file path to document id,
 * document id to holder, and the generator of new ids. XliffRegistryServiceImpl creates one lazily
 * for each user context and reaches all four through the getters, which return the live maps
 * rather than copies.
 */
package org.brarimex.editor.xliff.registry;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.brarimex.editor.bilingment.model.Bilingment;
import org.brarimex.editor.commons.string.FileNameString;
import org.brarimex.editor.commons.unique.UniqueIdGenerator;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;

public class XliffRegistryContextData
{
    /**
     * Concurrent maps, so they reject null keys and values.
     */
    private final Map<FileNameString, Bilingment> _bilingmentMap;
    private final Map<FileNameString, String> _docIdMap = new ConcurrentHashMap<FileNameString, String>();
    private final UniqueIdGenerator _uniqueIdGenerator;
    private final Map<String, XliffDocumentHolderExtended> _xliffMap = new ConcurrentHashMap<String, XliffDocumentHolderExtended>();

    public XliffRegistryContextData()
    {
        this._bilingmentMap = new ConcurrentHashMap<FileNameString, Bilingment>();
        this._uniqueIdGenerator = new UniqueIdGenerator();
    }

    public Map<FileNameString, Bilingment> getBilingmentMap()
    {
        return _bilingmentMap;
    }

    public Map<FileNameString, String> getDocIdMap()
    {
        return _docIdMap;
    }

    public UniqueIdGenerator getUniqueIdGenerator()
    {
        return _uniqueIdGenerator;
    }

    public Map<String, XliffDocumentHolderExtended> getXliffMap()
    {
        return _xliffMap;
    }
}
