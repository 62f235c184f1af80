/*
 * Rebuilds a segment's translatable content from a flat list of text and tag items by matching
 * each tag to a placeable of a reference XLIFF content. createTranslatableContent runs fixed
 * passes over one TagHolder array: a match by id, a strict match by content, a loose match by
 * ctype and closure, then pairing of opening and closing tags through rids, then error collection.
 * The passes share the reference list, the maps by id and by rid, and two counters seeded with the
 * highest numeric id and rid. Each pass only handles tags the earlier ones left unmatched, so
 * their order matters. The result is either built content with a flag telling whether it differs
 * from the input, or the indices of the failing tags.
 */
package org.brarimex.editor.xliff.taghandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.brarimex.editor.commons.utils.ObjectHolder;
import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.xliff.services.PlaceableClosure;
import org.brarimex.editor.xliff.services.TranslatableContentItem;
import org.brarimex.foundation3.placeables.PlaceableClosingType;
import org.brarimex.foundation3.placeables.PlaceableContentBuilder;
import org.brarimex.foundation3.placeables.PlaceableTagName;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TranslatableContentBuilder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.placeables.UniversalPlaceableType;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.placeables.XliffTranslatableContentBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Its only field is the static logger; every call builds its own local structures, so one instance
 * can serve successive calls.
 */
public class TagHandler {

	private static final Logger LOG = LoggerFactory.getLogger(TagHandler.class);

	/**
	 * Create TranslatableContent starting from TranslatableItem array and using
	 * AbstractXliffContent as reference
	 * 
	 * @param items
	 *            content source
	 * @param referenceContent
	 *            reference content
	 * @param fixErrors
	 *            set to true to drop orphan content and allow merge of dirty
	 *            data
	 * @param allowDuplicatePhTags
	 *            set to true to accept standalone tags duplicating a ph
	 *            reference tag as new tags
	 * @return the created content or the found errors
	 */
	public TagHandlerResult createTranslatableContent(TranslatableContentItem[] items,
			AbstractXliffContent referenceContent, boolean fixErrors, boolean allowDuplicatePhTags) {
		// Each item is wrapped with its position in the array; positions later decide whether an
		// opening tag comes before its closing candidate.
		TagHolder[] validatingContent = creteValidatingContent(items);

		List<TypedPlaceable> typedPlaceablesList = referenceContent.getTypedPlaceablesList();
		List<RefTagHolder> refTagList = new ArrayList<RefTagHolder>(typedPlaceablesList.size());
		Map<String, RefTagHolder> refTagById = new HashMap<String, RefTagHolder>(typedPlaceablesList.size());
		Map<String, PairedTags> refPairedTags = new HashMap<String, PairedTags>(
				(typedPlaceablesList.size() / 2) + 1);
		// Both holders are filled by populateRefTagData; later passes read them and raise them
		// when they hand out new ids and rids.
		ObjectHolder<Integer> maxIdHolder = new ObjectHolder<Integer>();
		ObjectHolder<Integer> maxRidHolder = new ObjectHolder<Integer>();

		populateRefTagData(typedPlaceablesList, refTagList, refTagById, refPairedTags, maxIdHolder, maxRidHolder);

		// search tags by id, and check by ctype
		plainMatch(validatingContent, refTagById, refPairedTags);

		// Runs only on tags still without a reference after the id match, and may give some of
		// them new ids above the highest reference id.
		advancedMatch(validatingContent, refTagList, refPairedTags, maxIdHolder, allowDuplicatePhTags);

		// Content is ignored here, so this pass only catches tags that left both earlier passes
		// still needing a reference.
		looseMatch(validatingContent, refTagList, refPairedTags);

		// Pairing must come after all matching because it reads each tag's refTagId and the
		// referented links that the match passes set.
		closingTypePairing(validatingContent, refTagById, refPairedTags, maxRidHolder);

		List<Integer> errorClosingTypePairing = new ArrayList<Integer>(validatingContent.length);
		List<Integer> referentTagMissing = new ArrayList<Integer>(validatingContent.length);

		// Besides filling the two lists, findErrors marks failing tags as bad; the build below
		// leaves those tags out when fixErrors is set.
		findErrors(validatingContent, errorClosingTypePairing, referentTagMissing);

		if (LOG.isDebugEnabled()) {
			errorClosingTypePairing.forEach(tagId -> LOG.debug("closingType non paired: {}", tagId));
			referentTagMissing.forEach(tagId -> LOG.debug("missing needed ref tags: {}", tagId));
		}

		TagHandlerResult result;
		if ((errorClosingTypePairing.isEmpty() && referentTagMissing.isEmpty()) || fixErrors) {
			// no errors or we must fix errors
			List<TranslatableContentHolder> translatableContentHolder = createTranslatableContent(validatingContent,
					refTagById);

			TranslatableContentBuilder.TranslatableContent resultedContent = createContent(translatableContentHolder);
			// fixedErrors becomes true as soon as the rebuilt list differs from the input, for
			// example when a bad tag was dropped or a tag took its reference's id.
			boolean fixedErrors = !compareContent(items, translatableContentHolder);
			result = new TagHandlerResult(resultedContent, fixedErrors);

		} else {
			// there was errors, we must not create a TranslatableContent
			result = new TagHandlerResult(errorClosingTypePairing, referentTagMissing);
		}

		return result;
	}

	private void advancedMatch(TagHolder[] validatingContent, List<RefTagHolder> refTagList,
			Map<String, PairedTags> refPairedTags, ObjectHolder<Integer> maxIdHolder, boolean allowDuplicatePhTags) {
		for (TagHolder tag : validatingContent) {
			if (tag.getContentItem().isTag() && tag.getRefTagId() == null) {
				// Strict match: the first free reference tag whose content, closure and ctype all
				// fit this tag.
				RefTagHolder refTag = findStrictRefMatch(tag, refTagList, refPairedTags);
				if (refTag == null) {
					// With no strict match, a formatting tag gets a fresh id and no longer needs a
					// reference.
					if (isFormattingTag(tag.getContentItem())) {
						markNewFormattingTag(tag, maxIdHolder);
						if (LOG.isDebugEnabled()) {
							LOG.debug("Advanced match, new formatting tag: {}", tag.getContentItem());
						}
					} else if (allowDuplicatePhTags && isStandaloneTag(tag.getContentItem())) {
						// only duplicates of ph reference tags are accepted
						RefTagHolder duplicateRefTag = findDuplicateRefMatch(tag, refTagList, refPairedTags);
						if (duplicateRefTag != null && isPhTagName(duplicateRefTag)) {
							markNewPhTag(tag, maxIdHolder);
							if (LOG.isDebugEnabled()) {
								LOG.debug("Advanced match, new ph tag: {}", tag.getContentItem());
							}
						} else {
							// Clears any id the duplicate search set, so the tag stays unmatched
							// and goes on to the loose pass.
							tag.setRefTagId(null);
						}
					
					} else if (LOG.isDebugEnabled()) {
						LOG.debug("Advanced match, no ref tag found: {}", tag.getContentItem());
					}
				} else {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Advanced match, ref tag found: {}", tag.getContentItem());
					}
				}
			}
		}
	}

	private boolean isStandaloneTag(TranslatableContentItem contentItem) {
		return PlaceableClosure.STANDALONE.toInt() == contentItem.getClosingType();
	}

	/**
	 * Takes the next id after the highest seen, e.g. a maximum of 7 gives "8", and marks the tag
	 * as needing no reference so findErrors does not report it; unlike a formatting tag, its value
	 * is kept.
	 */
	private void markNewPhTag(TagHolder tag, ObjectHolder<Integer> maxIdHolder) {
		int id = maxIdHolder.getObject() + 1;
		maxIdHolder.setObject(id);
		tag.getContentItem().setTagId(Integer.toString(id));
		tag.setRefTagId(null);
		tag.setRefTagNeeded(false);
	}

	private boolean isPhTagName(RefTagHolder refTag) {
		return PlaceableTagName.PH.tagName().equals(refTag.getPlaceable().getTagName());
	}

	/**
	 * Fallback for a CLOSE tag: when the reference rid group holds closing tags but no opening
	 * ones, the tag borrows that rid and so is not reported as unpaired.
	 */
	private void checkRefClosingNoOpening(TagHolder tag, RefTagHolder refTag, Map<String, PairedTags> refPairedTags) {
		String rid = refTag.getPlaceable().getReferenceId();
		PairedTags refPair = refPairedTags.get(rid);
		if (refPair != null && (refPair.getOpening() == null || refPair.getOpening().isEmpty())
				&& (refPair.getClosing() != null && !refPair.getClosing().isEmpty())) {
			// reference has a closing tag without opening: take its rid
			tag.setRid(refPair.getClosing().get(0).getPlaceable().getReferenceId());
		}
	}

	/**
	 * Mirror of checkRefClosingNoOpening for an OPEN tag whose reference group has opening tags
	 * but no closing ones.
	 */
	private void checkRefOpeningNoClosing(TagHolder tag, RefTagHolder refTag, Map<String, PairedTags> refPairedTags) {
		String rid = refTag.getPlaceable().getReferenceId();
		PairedTags refPair = refPairedTags.get(rid);
		if (refPair != null && (refPair.getClosing() == null || refPair.getClosing().isEmpty())
				&& (refPair.getOpening() != null && !refPair.getOpening().isEmpty())) {
			// reference has an opening tag without closing: take its rid
			tag.setRid(refPair.getOpening().get(0).getPlaceable().getReferenceId());
		}
	}

	/**
	 * Pairs an OPEN tag with the input tag that matched the first closing reference tag of the
	 * same rid. This succeeds only if that closing tag has no rid yet and comes after the opening
	 * tag in the input; both then take the reference rid.
	 */
	private boolean closingTypePairingByRefTagAndPos(Map<String, PairedTags> refPairedTags, TagHolder tag,
			RefTagHolder refTag) {
		boolean paired = false;
		String rid = refTag.getPlaceable().getReferenceId();

		PairedTags refPair = refPairedTags.get(rid);
		RefTagHolder refPairTag = null;

		if (refPair != null && refPair.getClosing() != null && !refPair.getClosing().isEmpty()) {
			refPairTag = refPair.getClosing().get(0);
		}

		if (refPairTag != null && refPairTag.getReferented() != null) {
			TagHolder closingMatchCandidate = refPairTag.getReferented();
			if (closingMatchCandidate.getRid() != null) {
				// already used
				if (LOG.isDebugEnabled()) {
					LOG.debug("Already used as a pair: {}", closingMatchCandidate.getContentItem());
				}
			} else if (tag.getPosition() < closingMatchCandidate.getPosition()) {
				tag.setRid(rid);
				refPairTag.getReferented().setRid(rid);
				paired = true;
				if (LOG.isDebugEnabled()) {
					LOG.debug("Closing type paired by ref tag, opening tag: {} and closing tag: {}",
							tag.getContentItem(), refPairTag.getReferented().getContentItem());
				}
			} else {
				if (LOG.isDebugEnabled()) {
					LOG.debug("Closing type not paired - inverted order");
				}
			}
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug("No refPair found or already used");
			}
		}

		return paired;
	}

	/**
	 * Scans forward from tagIndex for the first CLOSE tag that has no rid, has a usable reference
	 * state and shares the opening tag's non-null ctype. Both get a new rid one above the counter,
	 * e.g. a highest reference rid of 3 gives "4", and the counter is raised so the next internal
	 * pair gets "5".
	 */
	private boolean closingTypePairingInternally(TagHolder[] validatingContent, ObjectHolder<Integer> maxRidHolder,
			int tagIndex) {
		TagHolder tag = validatingContent[tagIndex];
		boolean paired = false;
		int currentRid = maxRidHolder.getObject();
		for (int j = tagIndex + 1; j < validatingContent.length; j++) {
			// try with internal tags
			TagHolder matchCandidate = validatingContent[j];
			if (matchCandidate.getRid() == null && isTagCloseable(matchCandidate)
					&& hasMandatoryReferentTag(matchCandidate)) {
				String cType = tag.getContentItem().getCtype();
				String matchCandidateCtype = matchCandidate.getContentItem().getCtype();
				if (cType != null && cType.equals(matchCandidateCtype)) {
					currentRid++;
					String rid = String.valueOf(currentRid);
					tag.setRid(rid);
					matchCandidate.setRid(rid);
					paired = true;
					maxRidHolder.setObject(currentRid);

					if (LOG.isDebugEnabled()) {
						LOG.debug("Closing type paired internally, opening tag: {} and closing tag: {}",
								tag.getContentItem(), matchCandidate.getContentItem());
					}
					break;
				}
			}
		}

		return paired;
	}

	private void closingTypePairing(TagHolder[] validatingContent, Map<String, RefTagHolder> refTagById,
			Map<String, PairedTags> refPairedTags, ObjectHolder<Integer> maxRidHolder) {
		// Scanning backward lets inner opening tags claim their nearest following closing tag
		// first: with bold OPEN tags at 0 and 1 and bold CLOSE tags at 2 and 3, index 1 pairs with
		// 2, then index 0 with 3.
		for (int i = validatingContent.length - 1; i >= 0; i--) {
			TagHolder tag = validatingContent[i];
			// Skips text, and skips tags that need a reference but have none; findErrors reports
			// those as missing references.
			if (tag.getContentItem().isTag() && (!tag.isRefTagNeeded() || (tag.getRefTagId() != null))) {
				int closingType = tag.getContentItem().getClosingType();
				if (closingType == PlaceableClosure.OPEN.toInt()) {
					boolean paired = false;
					RefTagHolder refTag = refTagById.get(tag.getRefTagId());
					if (refTag != null) {
						// An OPEN reference placeable without a non-empty rid has no refPair in
						// the callee, so only internal pairing is tried.
						paired = closingTypePairingByRefTagAndPos(refPairedTags, tag, refTag);
					}

					if (!paired) {
						paired = closingTypePairingInternally(validatingContent, maxRidHolder, i);
					}

					if (!paired && refTag != null) {
						checkRefOpeningNoClosing(tag, refTag, refPairedTags);
					}

				} else if (closingType == PlaceableClosure.CLOSE.toInt()) {
					// closing type CLOSE
					RefTagHolder refTag = refTagById.get(tag.getRefTagId());
					// CLOSE tags are not paired from this side; they get a rid when an earlier
					// OPEN tag claims them, or from the reference group here.
					if (refTag != null) {
						checkRefClosingNoOpening(tag, refTag, refPairedTags);
					}
				}
			}
		}
	}

	/**
	 * Compares the rebuilt list with the input item by item, stopping at the first mismatch.
	 */
	private boolean compareContent(TranslatableContentItem[] items,
			List<TranslatableContentHolder> translatableContentHolder) {
		// Dropped bad tags or empty text make the list shorter, so a length difference already
		// means the content changed.
		if (items.length != translatableContentHolder.size()) {
			return false;
		}

		boolean equalContent = true;
		Iterator<TranslatableContentHolder> it = translatableContentHolder.iterator();
		int itemCnt = 0;
		while (it.hasNext()) {
			TranslatableContentHolder contentHolder = it.next();
			TranslatableContentItem item = items[itemCnt++];

			if (contentHolder.isTypedPlaceable() && item.isTag()) {
				equalContent = equalTagContent(contentHolder, item);
			} else if (contentHolder.isText() && !item.isTag()) {
				equalContent = StringUtils.isEquals(contentHolder.getText(), item.getValue());
			} else {
				equalContent = false;
			}

			if (!equalContent) {
				break;
			}
		}

		return equalContent;
	}

	/**
	 * Building a new placeable keeps the index and rid set later in createTag off the reference
	 * placeable itself.
	 */
	private TypedPlaceable copyTag(TypedPlaceable refTag) {
		TypedPlaceable copy = new TypedPlaceable(refTag.getClosingType(), refTag.getContent(), refTag.getType(),
				refTag.getIndex());
		copy.setDisplayText(refTag.getDisplayText());
		copy.setEquivText(refTag.getEquivText());
		copy.setFake(refTag.isFake());
		copy.setReferenceId(refTag.getReferenceId());
		copy.setRequired(refTag.isRequired());
		copy.setTagName(refTag.getTagName());
		return copy;
	}

	/**
	 * Builds a SEGMENT in input order: placeables named it go through addIsolatedPlaceable, other
	 * tags through addPlaceable, and text through addText.
	 */
	private TranslatableContentBuilder.TranslatableContent createContent(
			List<TranslatableContentHolder> translatableContentHolder) {
		XliffTranslatableContentBuilder builder = new XliffTranslatableContentBuilder(
				TranslatableContentBuilder.TranslatableContentType.SEGMENT);
		for (TranslatableContentHolder holder : translatableContentHolder) {
			if (holder.isTypedPlaceable()) {
				TypedPlaceable tag = holder.getTypedPlaceable();
				if (PlaceableTagName.IT.tagName().equals(tag.getTagName())) {
					builder.addIsolatedPlaceable(tag);
				} else {
					builder.addPlaceable(tag);
				}
			} else {
				builder.addText(holder.getText());
			}
		}

		return builder.getTranslatableContent();
	}

	/**
	 * A matched tag becomes a copy of its reference placeable, with the index set to the reference
	 * id. Its rid comes from pairing, or from the reference's own rid when pairing set none. An
	 * unmatched tag that needs no reference is built from its own ctype, value and id; any other
	 * tag logs an error and yields null.
	 */
	private TypedPlaceable createTag(Map<String, RefTagHolder> refTagById, TagHolder th) {
		TypedPlaceable createdTag = null;
		if (th.getRefTagId() != null) {
			// a reference was found, we have a referenced tag
			String refTagId = th.getRefTagId();
			TypedPlaceable refTag = refTagById.get(refTagId).getPlaceable();
			String rid = th.getRid();
			if (StringUtils.isEmpty(rid)) {
				rid = refTag.getReferenceId();
			}
			createdTag = copyTag(refTag);
			createdTag.setIndex(refTagId);
			createdTag.setReferenceId(rid);
		} else if (!(th.isRefTagNeeded())) {
			// ref tag not needed
			createdTag = createTagWithoutReference(th);
		} else {
			LOG.error("Bad tag processing");
		}
		return createdTag;
	}

	/**
	 * Any closing type other than OPEN or CLOSE becomes STANDALONE. The placeable type comes from
	 * the item's ctype, and the rid is whatever pairing set, which may be null.
	 */
	private TypedPlaceable createTagWithoutReference(TagHolder tagHolder) {
		TranslatableContentItem contentItem = tagHolder.getContentItem();
		PlaceableClosingType closing;
		if (contentItem.getClosingType() == PlaceableClosure.OPEN.toInt()) {
			closing = PlaceableClosingType.OPEN;
		} else if (contentItem.getClosingType() == PlaceableClosure.CLOSE.toInt()) {
			closing = PlaceableClosingType.CLOSE;
		} else {
			closing = PlaceableClosingType.STANDALONE;
		}

		TypedPlaceable tag = UniversalPlaceableType.createInstance(contentItem.getCtype())
				.createPlaceable(closing, contentItem.getValue(), contentItem.getTagId());

		tag.setReferenceId(tagHolder.getRid());

		return tag;
	}

	/**
	 * Bad tags are skipped and empty text items are dropped with a warning, so the output can be
	 * shorter than the input.
	 */
	private List<TranslatableContentHolder> createTranslatableContent(TagHolder[] validatingContent,
			Map<String, RefTagHolder> refTagById) {
		List<TranslatableContentHolder> translatableContent = new ArrayList<TranslatableContentHolder>(
				validatingContent.length);

		for (TagHolder th : validatingContent) {
			TranslatableContentItem tag = th.getContentItem();
			if (tag.isTag()) {
				if (th.isBadTag()) {
					if (LOG.isDebugEnabled()) {
						LOG.debug("Skipping bad tag: {}", th.getContentItem());
					}
					continue;
				}

				TypedPlaceable createdTag = createTag(refTagById, th);
				translatableContent.add(new TranslatableContentHolder(createdTag));

			} else {
				String textValue = tag.getValue();
				if (StringUtils.isEmpty(textValue)) {
					if (LOG.isWarnEnabled()) {
						LOG.warn("Empty text");
					}
				} else {
					translatableContent.add(new TranslatableContentHolder(textValue));
				}
			}
		}
		return translatableContent;
	}

	/**
	 * Position i in each TagHolder is the item's index in the input array.
	 */
	private TagHolder[] creteValidatingContent(TranslatableContentItem[] items) {
		List<TagHolder> listContent = new ArrayList<TagHolder>(items.length);
		for (int i = 0; i < items.length; i++) {
			TagHolder ph = new TagHolder(items[i], i);
			listContent.add(ph);
		}
		TagHolder[] arrayContent = new TagHolder[listContent.size()];
		listContent.toArray(arrayContent);
		return arrayContent;
	}

	/**
	 * A placeable and an item count as equal when ctype and id are equal and the flattened content
	 * is equivalent by StringUtils.isEquivalent.
	 */
	private boolean equalTagContent(TranslatableContentHolder contentHolder, TranslatableContentItem item) {
		TypedPlaceable typedPlaceable = contentHolder.getTypedPlaceable();

		String placeableCtype = typedPlaceable.getType().getType();
		String itemCtype = item.getCtype();

		String tagContent = extractTagContent(typedPlaceable.getContent());
		String itemContent = item.getValue();

		String tagId = typedPlaceable.getIndex();
		String itemId = item.getTagId();

		return StringUtils.isEquals(placeableCtype, itemCtype) && StringUtils.isEquivalent(tagContent, itemContent)
				&& StringUtils.isEquals(tagId, itemId);
	}

	/**
	 * Joins the text of each content part in order; null content gives an empty string.
	 */
	private String extractTagContent(PlaceableContentBuilder.PlaceableContent tagContent) {
		StringBuilder contentStringBuilder = new StringBuilder();
		if (tagContent != null) {
			ListIterator<TextHolder> it = tagContent.contentIterator();
			while (it.hasNext()) {
				contentStringBuilder.append(it.next().getText());
			}
		}
		return contentStringBuilder.toString();
	}

	/**
	 * A tag that lacks a needed reference is listed only in referentTagMissing, even if it is also
	 * unpaired. Otherwise an OPEN or CLOSE tag without a rid is listed in errorClosingTypePairing.
	 * Indices count tags only: for text, tag, text, tag the second tag is reported as 1.
	 */
	private void findErrors(TagHolder[] validatingContent, List<Integer> errorClosingTypePairing,
			List<Integer> referentTagMissing) {
		int tagIndex = 0;

		for (TagHolder tagHolder : validatingContent) {
			if (tagHolder.getContentItem().isTag()) {
				if (tagHolder.isRefTagNeeded() && tagHolder.getRefTagId() == null) {
					referentTagMissing.add(tagIndex);
					tagHolder.setBadTag(true);

				} else if ((tagHolder.getContentItem()
						.getClosingType() != PlaceableClosure.STANDALONE.toInt())
						&& (tagHolder.getRid() == null)) {

					errorClosingTypePairing.add(tagIndex);
					tagHolder.setBadTag(true);
				}
				tagIndex++;
			}
		}
	}

	private RefTagHolder findLooseRefMatch(TagHolder tag, List<RefTagHolder> referenceContentList,
			Map<String, PairedTags> refPairedTags) {
		return findRefMatch(tag, referenceContentList, refPairedTags, false, false);
	}

	/**
	 * Walks the reference list in order and returns the first entry that matchByCtypeAndClosure
	 * accepts; refTagAlreadyMatched selects whether only taken or only free entries are tried.
	 * Success is seen through the tag's refTagId turning non-null, so the tag must come in with a
	 * null refTagId.
	 */
	private RefTagHolder findRefMatch(TagHolder tag, List<RefTagHolder> referenceContentList,
			Map<String, PairedTags> refPairedTags, boolean refTagAlreadyMatched, boolean matchTagContent) {
		for (RefTagHolder refTag : referenceContentList) {
			if (refTagAlreadyMatched ? refTag.getReferented() != null : refTag.getReferented() == null) {
				matchByCtypeAndClosure(refTag, tag, refPairedTags, matchTagContent);
				if (tag.getRefTagId() != null) {
					return refTag;
				}
			}
		}
		return null;
	}
	
	private RefTagHolder findStrictRefMatch(TagHolder tag, List<RefTagHolder> referenceContentList,
			Map<String, PairedTags> refPairedTags) {
		return findRefMatch(tag, referenceContentList, refPairedTags, false, true);
	}
	
	private RefTagHolder findDuplicateRefMatch(TagHolder tag, List<RefTagHolder> referenceContentList,
			Map<String, PairedTags> refPairedTags) {
		return findRefMatch(tag, referenceContentList, refPairedTags, true, true);
	}

	/**
	 * Same test as the filter in closingTypePairing: the candidate has a reference or does not
	 * need one.
	 */
	private boolean hasMandatoryReferentTag(TagHolder candidate) {
		String candidateRefTagId = candidate.getRefTagId();
		return (candidateRefTagId != null) || !(candidate.isRefTagNeeded());
	}

	private boolean isFormattingTag(TranslatableContentItem tagContentItem) {
		String ctype = tagContentItem.getCtype();
		String content = tagContentItem.getValue();
		// A formatting tag has an empty value and one of the listed ctypes.
		return StringUtils.isEmpty(content) && StringUtils.isNotEmpty(ctype)
				&& ("bold".equals(ctype)
						|| "italic".equals(ctype)
						|| "underlined".equals(ctype)
						|| "x-strike-through".equals(ctype)
						|| "x-double-strike".equals(ctype)
						|| "x-sub".equals(ctype)
						|| "x-sup".equals(ctype));
	}

	private boolean isTagCloseable(TagHolder candidate) {
		return candidate.getContentItem().getClosingType() == PlaceableClosure.CLOSE.toInt();
	}

	/**
	 * Loose pass: tags with no reference that still need one are matched against free reference
	 * tags by closure and ctype only.
	 */
	private void looseMatch(TagHolder[] validatingContent, List<RefTagHolder> refTagList,
			Map<String, PairedTags> refPairedTags) {
		for (TagHolder tag : validatingContent) {
			if (tag.getContentItem().isTag() && tag.getRefTagId() == null
					&& // tag not paired
					tag.isRefTagNeeded()) {
				// search for paired tags in reference list
				RefTagHolder refTag = findLooseRefMatch(tag, refTagList, refPairedTags);
				if (LOG.isDebugEnabled()) {
					if (refTag == null) {
						LOG.debug("Loose match, no ref tag found: {}", tag.getContentItem());
					} else {
						LOG.debug("Loose match, ref tag found: {}", tag.getContentItem());
					}
				}
			}
		}
	}

	/**
	 * Like markNewPhTag, but it also clears the item's value, so the tag built later carries no
	 * content.
	 */
	private void markNewFormattingTag(TagHolder tag, ObjectHolder<Integer> maxIdHolder) {
		int id = maxIdHolder.getObject() + 1;
		maxIdHolder.setObject(id);
		tag.getContentItem().setTagId(Integer.toString(id));
		tag.getContentItem().setValue(null);
		tag.setRefTagId(null);
		tag.setRefTagNeeded(false);
	}

	/**
	 * The tag's closing type must fit the reference kind: STANDALONE with a placeable that is
	 * neither opening nor closing, OPEN with opening, CLOSE with closing. A tag with a null ctype
	 * fits any reference type. On a match the tag records the reference index and is marked as
	 * needing a reference, and the reference records the tag, so it leaves the free-tag searches.
	 */
	private void matchByCtypeAndClosure(RefTagHolder refTagHolder, TagHolder tagHolder,
			Map<String, PairedTags> refPairedTags, boolean matchContent) {
		TranslatableContentItem tag = tagHolder.getContentItem();
		TypedPlaceable refTag = refTagHolder.getPlaceable();

		// search also by closure tag
		int closingType = tag.getClosingType();

		String ctype = tag.getCtype(); // may be null
		String refCtype = refTag.getType().getType();

		// InnerContent matching
		final boolean contentMatched = matchContent(matchContent, tag.getValue(), refTag.getContent());
		
		boolean match = false;
		if (contentMatched) {
			
			// Standalone tag
			if ((closingType == PlaceableClosure.STANDALONE.toInt()) && (!(refTag.isOpeningTag()))
					&& (!(refTag.isClosingTag()))) {
				// standalone tag
				if (ctype == null || (ctype.equals(refCtype))) {
					// ctype matching
					match = true;
				}
				
			// Open Type Tag
			} else if ((closingType == PlaceableClosure.OPEN.toInt()) && (refTag.isOpeningTag())) {
				// opening tag
				if (ctype == null || (ctype.equals(refCtype))) {
					// ctype matching
					match = true;
				}
				
			// Close Type Tag	
			} else if ((closingType == PlaceableClosure.CLOSE.toInt()) && (refTag.isClosingTag())) {
				// closing tag
				if (ctype == null) {
					match = true;
				} else {
					// A closing reference placeable may have no type. The ctype is then taken from
					// the first opening tag with the same rid. Without an opening entry the ctype
					// stays unknown and a typed tag does not match.
					if (refCtype == null) {
						// For example, an untyped closing reference with rid "2" takes the ctype
						// of the first opening reference in group "2".
						PairedTags pairedTags = refPairedTags.get(refTag.getReferenceId());
						if (pairedTags != null && !pairedTags.getOpening().isEmpty()) {
							RefTagHolder refOpening = pairedTags.getOpening().get(0);
							refCtype = refOpening.getPlaceable().getType().getType();
						}
					}
					if (ctype.equals(refCtype)) {
						match = true;
					}
				}
			}
		}

		if (match) {
			tagHolder.setRefTagId(refTagHolder.getPlaceable().getIndex());
			tagHolder.setRefTagNeeded(true);
			refTagHolder.setReferented(tagHolder);
		}
	}

	/**
	 * When doMatch is false content is ignored and the result is a match; otherwise the item value
	 * is checked with isEquivalent against the flattened reference content.
	 */
	private boolean matchContent(boolean doMatch, String content, PlaceableContentBuilder.PlaceableContent refContent) {
		boolean match = false;;
		if(doMatch) {
			final String buildRefContent = extractTagContent(refContent);
			match = StringUtils.isEquivalent(content, buildRefContent);
		}else {
			match = true;
		}
		return match;
	}

	/**
	 * A non-numeric string returns defaultValue; callers pass the current maximum, so such ids
	 * leave it unchanged, e.g. ids "1", "x", "5" give 5.
	 */
	private int parseInt(String string, int defaultValue) {
		int index = defaultValue;
		try {
			index = Integer.parseInt(string);
		} catch (NumberFormatException e) {
			LOG.debug(String.format("Error ocurred when parsing the %s into a decimal integer", string), e);
		}
		return index;
	}

	/**
	 * A tag is tried only against the reference with the same id, and only while that reference is
	 * free, so of two input tags with one id only the first can match here; content must also
	 * match.
	 */
	private void plainMatch(TagHolder[] validatingContent, Map<String, RefTagHolder> refTagById,
			Map<String, PairedTags> refPairedTags) {
		for (TagHolder tag : validatingContent) {
			if (tag.getContentItem().isTag()) {
				tag.getContentItem().getCtype();
				String tagId = tag.getContentItem().getTagId();
				RefTagHolder refTag = refTagById.get(tagId);
				if ((refTag != null) && (refTag.getReferented() == null)) {
					matchByCtypeAndClosure(refTag, tag, refPairedTags, true);
					if (LOG.isDebugEnabled()) {
						if (tag.getRefTagId() != null) {
							LOG.debug("Plain match, tag paired: {}", tag.getContentItem());
						} else {
							LOG.debug("Plain match, tag NOT paired: {}", tag.getContentItem());
						}
					}
				}
			}
		}
	}

	/**
	 * Every placeable goes into the list and into the map by index; a repeated index replaces the
	 * earlier map entry, but both stay in the list. Only placeables with a non-empty rid are
	 * grouped: opening and closing ones go to their lists, while standalone ones are logged and
	 * not grouped, though their rid still counts toward the maximum.
	 */
	private void populateRefTagData(List<TypedPlaceable> typedPlaceablesList,
			List<RefTagHolder> referenceContentList, Map<String, RefTagHolder> refTagById,
			Map<String, PairedTags> refPairedTags, ObjectHolder<Integer> maxIdHolder, ObjectHolder<Integer> maxRidHolder) {
		// populate references structures
		int maxRefId = 0;
		int maxRefRid = 0;
		for (TypedPlaceable tp : typedPlaceablesList) {
			RefTagHolder refTagHolder = new RefTagHolder();
			refTagHolder.setPlaceable(tp);
			referenceContentList.add(refTagHolder);
			refTagById.put(tp.getIndex(), refTagHolder);

			int value = parseInt(tp.getIndex(), maxRefId);
			if (value > maxRefId) {
				maxRefId = value;
			}

			String refRid = tp.getReferenceId();
			if (StringUtils.isNotEmpty(refRid)) {
				PairedTags pairedTags = refPairedTags.get(refRid);
				if (pairedTags == null) {
					pairedTags = new PairedTags();
					refPairedTags.put(refRid, pairedTags);
				}
				if (tp.isOpeningTag()) {
					pairedTags.getOpening().add(refTagHolder);
				} else if (tp.isClosingTag()) {
					pairedTags.getClosing().add(refTagHolder);
				} else {
					if (LOG.isWarnEnabled()) {
						LOG.warn("Rid exists for standalone tag");
					}
				}

				int ridValue = parseInt(refRid, maxRefRid);
				if (ridValue > maxRefRid) {
					maxRefRid = ridValue;
				}
			}
		}
		
		// Both maxima start at 0, so when no id is numeric the first new id handed out is "1".
		maxIdHolder.setObject(maxRefId);
		maxRidHolder.setObject(maxRefRid);

		if (LOG.isDebugEnabled()) {
			LOG.debug(String.format("maxRefId=%d maxRefRid=%d", maxRefId, maxRefRid));
		}
	}

}
