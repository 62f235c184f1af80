/*
 * Gives tags (typed placeables) short sequential display ids, so that an opening tag and its
 * closing tag share one number. The referent content must be passed to initialize first:
 * provideDisplayId throws IllegalStateException until then. The two maps and the running maximum
 * are filled from the referent, and provideDisplayId then reads and extends them. A tag found in
 * neither map gets the maximum plus one.
 */
package org.brarimex.editor.transform.commons;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DisplayTagIdCalculator {

	private static final Logger LOG = LoggerFactory.getLogger(DisplayTagIdCalculator.class);

	/**
	 * Set only by initialize; it is never reset.
	 */
	private boolean _initialized;
	/**
	 * Highest display id handed out so far. It grows both during initialization and each time
	 * provideDisplayId has to invent a new id.
	 */
	private int _maxDisplayId;
	/**
	 * Reference id to display id. Initialization keeps the first non-null id seen per rid, and
	 * provideDisplayId adds ids for opening tags.
	 */
	private final Map<String, String> _ridBasedTagIdMap;
	/**
	 * Tag index (getIndex) to display id. It is filled only during initialization, and a later tag
	 * with the same index overwrites an earlier one.
	 */
	private final Map<String, String> _tagIdMap;

	public DisplayTagIdCalculator() {
		_ridBasedTagIdMap = new HashMap<String, String>();
		_tagIdMap = new HashMap<String, String>();
		setMaxDisplayId(0);
		setInitialized(false);
	}

	/**
	 * The maps are not cleared, so a second call merges the new referent into what the first one
	 * recorded.
	 */
	public void initialize(AbstractXliffContent referentContent) {
		initializeInternal(referentContent);
		setInitialized(true);
	}

	/**
	 * A tag without rid is looked up by index only. A tag with rid is looked up by rid first, and
	 * an opening tag then falls back to its index. A closing tag never uses the index map, so an
	 * unknown closing rid gets a fresh number. Example: the referent ids reach 3 and an opening
	 * tag arrives with unknown rid "x" and unknown index. It gets "4", and "4" is stored under "x"
	 * so the matching closing tag also gets "4".
	 */
	public String provideDisplayId(TypedPlaceable tag) {
		if (!isInitialized()) {
			throw new IllegalStateException("Calculator not initialized. Please, invoke initialize() method first");
		}

		String rid = tag.getReferenceId();
		String displayIdForNewRid = getTagIdMap().get(tag.getIndex());
		boolean isTagOpened = (tag.getClosingType() == PlaceableClosingType.OPEN);

		String displayId;
		if (rid == null) {
			displayId = displayIdForNewRid;
		} else {
			displayId = getRidBasedTagIdMap().get(rid);
			if (displayId == null) {
				if (isTagOpened && displayIdForNewRid != null) {
					displayId = displayIdForNewRid;
				}
			}
		}

		if (displayId == null) {
			int displayIdValue = getMaxDisplayId() + 1;
			displayId = String.valueOf(displayIdValue);
			setMaxDisplayId(displayIdValue);
			if (LOG.isDebugEnabled()) {
				LOG.debug("No referent pair tag found, using incremented max tag id");
			}
		}
		// Only opening tags are recorded here, so the closing tag that follows with the same rid
		// reuses this id.
		if (rid != null && isTagOpened) {
			getRidBasedTagIdMap().put(rid, displayId);
		}
		return displayId;
	}

	private int getMaxDisplayId() {
		return _maxDisplayId;
	}

	private Map<String, String> getRidBasedTagIdMap() {
		return _ridBasedTagIdMap;
	}

	private Map<String, String> getTagIdMap() {
		return _tagIdMap;
	}

	/**
	 * Example: open(rid a), standalone, close(rid a) give 1, 2, 1, and the maximum becomes 2.
	 * Closing tags take their partner's id and do not advance the counter.
	 */
	private void initializeInternal(AbstractXliffContent referentContent) {
		int currentDisplayId = 0;

		// Opening tags still waiting for their close, keyed by rid. Removing an entry when its
		// close arrives lets a later pair with the same rid be matched again.
		Map<String, String> closableTagsDisplayIds = new HashMap<String, String>();
		for (TextHolder textHolder : referentContent.getTextHolderIterator()) {
			if (textHolder instanceof TypedPlaceable) {
				TypedPlaceable tag = (TypedPlaceable) textHolder;
				String rid = tag.getReferenceId();
				String id = tag.getIndex();

				String displayId = null;
				switch (tag.getClosingType()) {
				case STANDALONE:
					currentDisplayId++;
					displayId = String.valueOf(currentDisplayId);
					break;
				case OPEN:
					currentDisplayId++;
					displayId = String.valueOf(currentDisplayId);
					if (StringUtils.isNotEmpty(rid)) {
						closableTagsDisplayIds.put(rid, displayId);
					} else {
						if (LOG.isWarnEnabled()) {
							LOG.warn("Opened tag without rid");
						}
					}
					break;
				case CLOSE:
					// With no pending opening tag this yields null, and that null is still stored
					// in both maps below.
					displayId = closableTagsDisplayIds.remove(rid);
					if (displayId == null) {
						LOG.warn("Closing tag without matching tag");
					}
					break;
				default:
					if (LOG.isWarnEnabled()) {
						LOG.warn("Tag closing type not valid");
					}
					displayId = "";
				}

				Map<String, String> ridBasedTagIdMap = getRidBasedTagIdMap();
				// First non-null id wins. A stored null reads as missing, so a later tag with the
				// same rid can replace it.
				if ((rid != null) && (ridBasedTagIdMap.get(rid) == null)) {
					ridBasedTagIdMap.put(rid, displayId);
				}

				getTagIdMap().put(id, displayId);
				if (currentDisplayId > getMaxDisplayId()) {
					setMaxDisplayId(currentDisplayId);
				}
			}
		}
	}

	private boolean isInitialized() {
		return _initialized;
	}

	private void setInitialized(boolean initialized) {
		_initialized = initialized;
	}

	private void setMaxDisplayId(int maxDisplayId) {
		_maxDisplayId = maxDisplayId;
	}
}
