/*
 * Contract for the advanced quick-tools element. It holds split and merge settings: file and
 * location options, custom locations, and split values by parts, TUs or words. It also holds
 * cleanup flags for clearing targets, removing notes and locking 100% or context matches, plus the
 * TXLF location and lists of added and removed files.
 */
package org.brarimex.editor.wui.elements;

import java.util.List;

import org.brarimex.editor.quicktools.services.model.QtStructure;
import org.brarimex.editor.quicktools.services.model.XmlFileInfo;
import org.brarimex.editor.wui.services.WuiElement;

public interface QtAdvancedElement extends WuiElement {

	List<QtStructure<XmlFileInfo>> getAddedFiles();

	String getCustomMergeLocation();

	String getCustomSplitLocation();

	String getMergeFileOption();

	String getMergeLocationOption();

	String getOriginalTxlfLocation();

	List<String> getRemovedFiles();

	String getSplitFileOption();

	String getSplitLocationOption();

	int getSplitToPartsValue();

	int getSplitTUsValue();

	int getSplitWordsValue();

	boolean isClearAllNeeded();

	boolean isClearTarget();

	boolean isLock100Matches();

	boolean isLockContextMatches();

	boolean isRemoveNotes();

	void setAddedFiles( List<QtStructure<XmlFileInfo>> addedFiles );

	/**
	 * Unlike the other setters this one takes no argument, so the interface offers no way to unset
	 * the flag that isClearAllNeeded reads.
	 */
	void setClearAllNeeded();

	void setClearTarget( boolean clearTarget );

	void setCustomMergeLocation( String customMergeLocation );

	void setCustomSplitLocation( String customSplitLocation );

	void setLock100Matches( boolean lock100Matches );

	void setLockContextMatches( boolean lockContextMatches );

	void setMergeFileOption( String mergeFileOption );

	void setMergeLocationOption( String mergeLocationOption );

	void setOriginalTxlfLocation( String originalTxlfLocation );

	void setRemovedFiles( List<String> removedFiles );

	void setRemoveNotes( boolean removeNotes );

	void setSplitFileOption( String splitFileOption );

	void setSplitLocationOption( String splitLocationOption );

	void setSplitToPartsValue( int splitToPartsValue );

	void setSplitTUsValue( int splitTUsValue );

	void setSplitWordsValue( int splitWordsValue );
}
