/*
 * Immutable value object with a document's file name, supported live preview type, subdocument
 * ordinal and XLIFF id. All fields are final and set only by the constructor.
 */
package org.brarimex.editor.xliff.standalone;

import org.brarimex.editor.commons.utils.LivePreviewType;

/**
 * document info is complex value object with some document properties
 *
 */
public class DocumentInfo
{

	private final String _fileName;

	private final int _ordinalOfSubdocument;

	private final String _pdXliffId;

	private final LivePreviewType _supportedLivePreview;

	/**
	 * The arguments come in a different order from the fields: the preview type is second and the
	 * ordinal third, so callers must follow this order and not the field order.
	 */
	public DocumentInfo(String fileName, LivePreviewType supportedLivePreview, int ordinalOfSubdocument, String pdXliffId)
	{
		_fileName = fileName;
		_supportedLivePreview = supportedLivePreview;
		_ordinalOfSubdocument = ordinalOfSubdocument;
		_pdXliffId = pdXliffId;
	}

	public String getFileName()
	{
		return _fileName;
	}

	public int getOrdinalOfSubdocument()
	{
		return _ordinalOfSubdocument;
	}

	public String getPdXliffId()
	{
		return _pdXliffId;
	}

	public LivePreviewType getSupportedLivePreview()
	{
		return _supportedLivePreview;
	}

}
