/*
 * Computes editor cursor positions (selection offset, length and selected text, plus scope and
 * mode) for the source or target of an XLIFF segment. Offsets count each plain-text character as
 * one position and each inline placeable as one position. In rendering mode, placeables whose type
 * is listed in RENDERING_TAGS take no position. createPositionInSegment and createPositionInText
 * either pick a default start or end position, keep the previous position, or convert the previous
 * one between rendering and tag modes by walking the segment's text holders. Start positions at
 * offset 0 are built lazily and kept in static fields, so once created they are shared by all
 * instances.
 */
package org.brarimex.editor.xliff.segment;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.xliff.standalone.CursorPosition;
import org.brarimex.editor.xliff.standalone.SegmentModeType;
import org.brarimex.editor.xliff.standalone.SegmentScopeType;
import org.brarimex.editor.xliff.standalone.SelectionRange;
import org.brarimex.foundation3.placeables.PlaceableTypeHolder;
import org.brarimex.foundation3.placeables.TextHolder;
import org.brarimex.foundation3.placeables.TypedPlaceable;
import org.brarimex.foundation3.xliff.model.AbstractXliffContent;
import org.brarimex.foundation3.xliff.model.XliffSegment;
import org.brarimex.foundation3.xliff.model.XliffTarget;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CursorPositionCreator {
  private static final Logger LOG = LoggerFactory
      .getLogger(CursorPositionCreator.class);

  /**
   * Lazily created start positions, one for each combination of scope and mode; each has offset 0,
   * length 0 and empty selected text, and the same object is returned on every later call.
   */
  private static CursorPosition _sourceStartInSegment;

  private static CursorPosition _sourceStartInText;

  private static CursorPosition _targetStartInSegment;

  private static CursorPosition _targetStartInText;

  private static final int TAG_LENGTH = 1;

  /**
   * Placeable type strings that count as rendering tags; a type matches only if it is exactly
   * equal to an entry here, case included.
   */
  protected static final String[] RENDERING_TAGS = { "x-strike-through",
      "x-sup", "x-sub", "italic", "bold", "underlined", "x-double-strike" };

  /**
   * Gives a tag-aware position for the segment about to be shown. With no previous position, or
   * when a default is requested, it returns the target start, or the target end measured in
   * futureRenderingMode if cursorIsOnTheEndByDefault is set. Otherwise it converts the previous
   * offset and length when the rendering mode changes. A null segment throws
   * IllegalArgumentException before anything else happens.
   */
  public CursorPosition
      createPositionInSegment(CursorPosition previousCursorPosition,
          boolean previousRenderingMode, XliffSegment futureSegment,
          boolean futureRenderingMode,
          boolean defaultCursorPositionRequested,
          boolean cursorIsOnTheEndByDefault) {
    if (futureSegment == null) {
      throw new IllegalArgumentException("futureSegment must be specified");
    }
    CursorPosition newCursorPositionInSegment;

    if (previousCursorPosition == null || defaultCursorPositionRequested) {

      if (cursorIsOnTheEndByDefault) {
        newCursorPositionInSegment =
            provideTargetEndInSegment(futureSegment, futureRenderingMode);
      } else {
        newCursorPositionInSegment = provideTargetStartInSegment();
      }
    } else {
      // With the mode unchanged, the caller's previous position object itself is returned, not a
      // copy.
      if (previousRenderingMode == futureRenderingMode) {
        newCursorPositionInSegment = previousCursorPosition;
      } else {
        newCursorPositionInSegment = rerenderCursorPosition(futureSegment,
            previousCursorPosition, previousRenderingMode,
            futureRenderingMode);
      }
    }
    return newCursorPositionInSegment;
  }

  /**
   * Text-only counterpart of createPositionInSegment: defaults are measured on the target's text
   * with whitespace, and a previous position is rebuilt as a new object with the same offset,
   * length and selected text (null becomes an empty string).
   */
  public CursorPosition
      createPositionInText(CursorPosition previousCursorPosition,
          boolean previousRenderingMode, XliffSegment futureSegment,
          boolean futureRenderingMode,
          boolean defaultCursorPositionRequested,
          boolean cursorIsOnTheEndByDefault) {
    if (futureSegment == null) {
      throw new IllegalArgumentException("futureSegment must be specified");
    }
    CursorPosition newCursorPositionInSegment;
    if (previousCursorPosition == null || defaultCursorPositionRequested) {

      if (cursorIsOnTheEndByDefault) {
        newCursorPositionInSegment =
            provideEndInText(futureSegment, SegmentScopeType.TARGET);
      } else {
        newCursorPositionInSegment =
            provideStartInText(SegmentScopeType.TARGET);
      }
    } else {
      SegmentModeType segmentModeType;
      SegmentScopeType segmentScopeType;
      // With an unchanged mode, the previous scope and mode are kept. After a mode change, the
      // position is forced to ONLY_TEXT in TARGET, while the offset and length below are still
      // copied without conversion.
      if (previousRenderingMode == futureRenderingMode) {
        segmentModeType = previousCursorPosition.getMode();
        segmentScopeType = previousCursorPosition.getScope();
      } else {
        segmentModeType = SegmentModeType.ONLY_TEXT;
        segmentScopeType = SegmentScopeType.TARGET;
      }
      SelectionRange range = previousCursorPosition.getRange();
      SelectionRange newRange = provideSelectionRange(range);
      newCursorPositionInSegment = new CursorPosition(newRange,
          segmentScopeType, segmentModeType);
    }
    return newCursorPositionInSegment;
  }

  /**
   * Ends the cursor after the chosen scope's content, counted by provideLastOffsetInSegment in
   * futureRenderingMode; the mode is always TEXT_WITH_TAGS here, and a missing source or target
   * gives offset 0.
   */
  public CursorPosition provideEndInSegment(XliffSegment segment,
      SegmentScopeType segmentScopeType, boolean futureRenderingMode) {
    AbstractXliffContent content =
        provideSegmentPartContent(segment, segmentScopeType);
    SelectionRange newRange =
        provideSelectionRangeEndInSegment(content, futureRenderingMode);
    return new CursorPosition(newRange, segmentScopeType,
        SegmentModeType.TEXT_WITH_TAGS);
  }

  /**
   * Ends the cursor at the length of the chosen scope's text with whitespace, in ONLY_TEXT mode;
   * when that content is missing the offset is 0.
   */
  public CursorPosition provideEndInText(XliffSegment segment,
      SegmentScopeType segmentScopeType) {
    AbstractXliffContent content =
        provideSegmentPartContent(segment, segmentScopeType);
    SelectionRange newRange = provideSelectionRangeEndInText(content);
    return new CursorPosition(newRange, segmentScopeType,
        SegmentModeType.ONLY_TEXT);
  }

  /**
   * Returns the shared cached object, building it on the first call through the synchronized
   * initializer.
   */
  public CursorPosition provideSourceStartInSegment() {
    if (_sourceStartInSegment == null) {
      initializeSourceStartInSegment();
    }
    return _sourceStartInSegment;
  }

  public CursorPosition provideSourceStartInText() {
    if (_sourceStartInText == null) {
      initializeSourceStartInText();
    }
    return _sourceStartInText;
  }

  /**
   * SOURCE gets the cached source start; every other scope gets the cached target start. A null
   * scope throws IllegalArgumentException.
   */
  public CursorPosition provideStartInSegment(SegmentScopeType segmentScopeType) {
    if (segmentScopeType == null) {
      throw new IllegalArgumentException("segmentScopeType must be specified");
    }
    CursorPosition cursorPosition;
    if (SegmentScopeType.SOURCE == segmentScopeType) {
      cursorPosition = provideSourceStartInSegment();
    } else {
      cursorPosition = provideTargetStartInSegment();
    }
    return cursorPosition;
  }

  /**
   * Same dispatch as provideStartInSegment, but returns the ONLY_TEXT start positions.
   */
  public CursorPosition provideStartInText(SegmentScopeType segmentScopeType) {
    if (segmentScopeType == null) {
      throw new IllegalArgumentException("segmentScopeType must be specified");
    }
    CursorPosition cursorPosition;
    if (SegmentScopeType.SOURCE == segmentScopeType) {
      cursorPosition = provideSourceStartInText();
    } else {
      cursorPosition = provideTargetStartInText();
    }
    return cursorPosition;
  }

  public CursorPosition provideTargetEndInSegment(XliffSegment segment,
      boolean futureRenderingMode) {

    return provideEndInSegment(segment, SegmentScopeType.TARGET,
        futureRenderingMode);
  }

  /**
   * Gives the same offset as provideEndInText for TARGET, but reads the target straight from the
   * segment; a segment without a target gives offset 0.
   */
  public CursorPosition provideTargetEndInText(XliffSegment segment) {
    XliffTarget target = segment.getTarget();
    int selectionOffset = target == null ? 0 : target.getTextWithWhite().length();
    int selectionLength = 0;
    SelectionRange selectionRange =
        new SelectionRange(selectionOffset, selectionLength, "");
    return new CursorPosition(selectionRange, SegmentScopeType.TARGET,
        SegmentModeType.ONLY_TEXT);
  }

  /**
   * Rechecks null inside the synchronized method, so a caller that waited for the lock does not
   * replace a position another caller has just stored.
   */
  private synchronized void initializeSourceStartInSegment() {
    if (_sourceStartInSegment == null) {
      _sourceStartInSegment = provideStartCursorPosition(
          SegmentModeType.TEXT_WITH_TAGS, SegmentScopeType.SOURCE);
    }
  }

  private synchronized void initializeSourceStartInText() {
    if (_sourceStartInText == null) {
      _sourceStartInText = provideStartCursorPosition(SegmentModeType.ONLY_TEXT,
          SegmentScopeType.SOURCE);
    }
  }

  private synchronized void initializeTargetStartInSegment() {
    if (_targetStartInSegment == null) {
      _targetStartInSegment = provideStartCursorPosition(
          SegmentModeType.TEXT_WITH_TAGS, SegmentScopeType.TARGET);
    }
  }

  private synchronized void initializeTargetStartInText() {
    if (_targetStartInText == null) {
      _targetStartInText = provideStartCursorPosition(SegmentModeType.ONLY_TEXT,
          SegmentScopeType.TARGET);
    }
  }

  private boolean isNoRenderingTag(TextHolder holder) {
    return !isRenderingTag(holder);
  }

  /**
   * Casts the holder to TypedPlaceable, so callers must test for that type first. A placeable with
   * no type holder is logged as an error and treated as not a rendering tag, so it still counts as
   * one position.
   */
  private boolean isRenderingTag(TextHolder holder) {
    boolean isRenderingTag = false;
    TypedPlaceable placeable = (TypedPlaceable) holder;
    PlaceableTypeHolder placeableTypeHolder = placeable.getType();
    if (placeableTypeHolder != null) {
      String type = placeableTypeHolder.getType();
      for (String renderingTag : RENDERING_TAGS) {
        if (renderingTag.equals(type)) {
          isRenderingTag = true;
          break;
        }
      }
    } else {
      LOG.error("Unknown ctype");
    }
    return isRenderingTag;
  }

  // In rendering mode, rendering tags take no place in the cursor position
  private int movePositionByTextHolderLength(TextHolder holder,
      int position, boolean renderingMode) {
    int movedPosition = position;
    // A non-placeable holder advances by its full text length. A placeable advances by one in tag
    // mode, and in rendering mode only when it is not a rendering tag.
    if (holder instanceof TypedPlaceable) {
      if ((isNoRenderingTag(holder)) || !renderingMode) {
        movedPosition++;
      }
    } else {
      movedPosition += holder.getText().length();
    }
    return movedPosition;
  }

  /**
   * Returns the offset just past the last holder. For example, holders "ab", a bold placeable,
   * "cd" and a placeable of some other type give 2+0+2+1 = 5 in rendering mode and 6 in tag mode;
   * holders with null or empty text add nothing.
   */
  private int provideLastOffsetInSegment(AbstractXliffContent content,
      boolean renderingMode) {
    int cursorPostion = 0;
    for (TextHolder holder : content.getTextHolderIterator()) {

      if (holder instanceof TypedPlaceable) {
        boolean noRenderingTag = isNoRenderingTag(holder);
        if (renderingMode && !noRenderingTag)
          continue;
        cursorPostion++;
      } else {
        String text = holder.getText();
        if (StringUtils.isNotEmpty(text))
          cursorPostion += text.length();
      }
    }
    return cursorPostion;
  }

  private int provideLastOffsetInText(AbstractXliffContent content) {
    return content.getTextWithWhite().length();
  }

  /**
   * Maps the scope to the segment's source or target; any other enum value gives null, which the
   * callers here treat as empty content.
   */
  private AbstractXliffContent
      provideSegmentPartContent(XliffSegment segment,
          SegmentScopeType segmentScopeType) {
    AbstractXliffContent content;
    switch (segmentScopeType) {
    case SOURCE:
      content = segment.getSource();
      break;
    case TARGET:
      content = segment.getTarget();
      break;
    default:
      content = null;
      break;
    }
    return content;
  }

  /**
   * Builds a new range with the same offset and length; a null selected text becomes an empty
   * string.
   */
  private SelectionRange provideSelectionRange(SelectionRange range) {
    int selectionLength = range.getLength();
    int selectionOffset = range.getOffset();
    String selectedText =
        range.getSelectedText() == null ? "" : range.getSelectedText();
    return new SelectionRange(selectionOffset, selectionLength, selectedText);
  }

  private SelectionRange provideSelectionRangeEndInSegment(
      AbstractXliffContent content, boolean futureRenderingMode) {
    int selectionOffset = content == null ? 0
        : provideLastOffsetInSegment(content, futureRenderingMode);
    return new SelectionRange(selectionOffset, 0, "");
  }

  private SelectionRange provideSelectionRangeEndInText(
      AbstractXliffContent content) {
    int selectionOffset = content == null ? 0 : provideLastOffsetInText(content);
    return new SelectionRange(selectionOffset, 0, "");
  }

  /**
   * Builds a zero-offset, zero-length position; only the lazy initializers use it.
   */
  private CursorPosition provideStartCursorPosition(
      SegmentModeType segmentModeType, SegmentScopeType segmentScopeType) {
    SelectionRange range = new SelectionRange(0, 0, "");
    return new CursorPosition(range, segmentScopeType, segmentModeType);
  }

  private CursorPosition provideTargetStartInSegment() {
    if (_targetStartInSegment == null) {
      initializeTargetStartInSegment();
    }
    return _targetStartInSegment;
  }

  private CursorPosition provideTargetStartInText() {
    if (_targetStartInText == null) {
      initializeTargetStartInText();
    }
    return _targetStartInText;
  }

  /**
   * Converts offset and length separately, both measured against futureSegment's content in the
   * previous position's scope; scope, mode and selected text carry over unchanged.
   */
  private CursorPosition rerenderCursorPosition(XliffSegment futureSegment,
      CursorPosition previousCursorPosition, boolean previousRenderingMode,
      boolean futureRenderingMode) {
    SegmentModeType segmentModeType = previousCursorPosition.getMode();
    SegmentScopeType segmentScopeType = previousCursorPosition.getScope();
    SelectionRange range = previousCursorPosition.getRange();
    String selectedText = range.getSelectedText();
    String newSelectedText = (selectedText == null) ? "" : selectedText;
    int previousOffset = range.getOffset();
    int futureOffset =
        rerenderOffset(futureSegment, segmentScopeType, previousOffset,
            previousRenderingMode, futureRenderingMode);
    int selectionLength = range.getLength();
    int newLength =
        rerenderLength(futureSegment, segmentScopeType, previousOffset,
            selectionLength, previousRenderingMode, futureRenderingMode);
    SelectionRange newRange =
        new SelectionRange(futureOffset, newLength, newSelectedText);
    return new CursorPosition(newRange, segmentScopeType, segmentModeType);
  }

  /**
   * Replays the holders in the previous mode and counts rendering tags whose end lies after the
   * selection start and before its end. The count is added when leaving rendering mode and
   * subtracted when entering it. Example: "ab", bold, "cd" with a rendering-mode offset of 1 and
   * length 2 (selecting "bc"): "ab" reaches 2, bold stays at 2 and is counted, and "cd" reaches 4,
   * which is at least 3, so the loop stops and the length becomes 3.
   */
  private int rerenderLength(XliffSegment futureSegment,
      SegmentScopeType segmentScopeType, int previousOffset,
      int previousLength, boolean previousRenderingMode,
      boolean futureRenderingMode) {
    int length = previousLength;
    if (previousRenderingMode != futureRenderingMode) {
      int tempPosition = 0;
      int diffLength = 0;
      AbstractXliffContent content =
          provideSegmentPartContent(futureSegment, segmentScopeType);
      if (content != null) {
        for (TextHolder holder : content.getTextHolderIterator()) {
          tempPosition =
              movePositionByTextHolderLength(holder, tempPosition,
                  previousRenderingMode);
          // Holders ending at or before the selection start are passed over; the loop stops at the
          // first holder that reaches the selection end.
          if (tempPosition > previousOffset) {
            if (tempPosition >= previousOffset + previousLength)
              break;
            else if (holder instanceof TypedPlaceable
                && isRenderingTag(holder)) {
              diffLength++;
            }
          }
        }
      }
      if (previousRenderingMode)
        length = previousLength + diffLength;
      else if (futureRenderingMode)
        length = previousLength - diffLength;
    }
    return length;
  }

  /**
   * Counts rendering tags that end at or before the previous offset, measured in the previous
   * mode, and stops at the first holder that ends past it. Example: "ab", bold, "cd" with a
   * rendering-mode offset of 3 (after "abc"): "ab" reaches 2, bold stays at 2 and counts, "cd"
   * reaches 4, which is past 3, so the loop stops and the tag-mode offset is 3 + 1 = 4. A tag
   * exactly at the cursor is counted, so a rendering offset of 2 becomes 3, after the tag.
   */
  private int rerenderOffset(XliffSegment futureSegment,
      SegmentScopeType segmentScopeType, int previousOffset,
      boolean previousRenderingMode, boolean futureRenderingMode) {
    int offset = previousOffset;
    if (previousRenderingMode != futureRenderingMode) {
      int tempPosition = 0;
      int diffOffset = 0;
      AbstractXliffContent content =
          provideSegmentPartContent(futureSegment, segmentScopeType);
      if (content != null) {
        for (TextHolder holder : content.getTextHolderIterator()) {
          tempPosition =
              movePositionByTextHolderLength(holder, tempPosition,
                  previousRenderingMode);
          if (tempPosition > previousOffset) {
            break;
          } else {
            if (holder instanceof TypedPlaceable && isRenderingTag(holder)) {
              diffOffset++;
            }
          }
        }
      }
      // The modes differ here, so exactly one branch applies: leaving rendering mode adds the
      // uncounted tags back, and entering it removes them.
      if (previousRenderingMode)
        offset = previousOffset + diffOffset;
      else if (futureRenderingMode)
        offset = previousOffset - diffOffset;
    }
    return offset;
  }
}
