/*
 * Lists the editor buttons, each pairing an action name with a button name. Descriptions send the
 * action name under actionName, and split menus use it as the item key. parse matches the button
 * name, and toString returns it. Both names are distinct across the constants, and parse scans
 * them in declaration order.
 */
package org.brarimex.editor.wui.elements;

public enum ActionButtonEditorEnum implements AbstractActionButtonEnum
{

    ADD_NOTE("cataddnoteaction", "addNote"),

    ADD_TERM("cataddtermaction", "addTerm"),

    /**
     * ANALYZE, EDITOR_RECALCULATE and PREVIEW_MENU are matched by action name in
     * AbstractActionButtonDescription, which adds the editorview perspective for them; renaming
     * their action names drops that entry.
     */
    ANALYZE("catActionCommonSharedAnalyze", "analyze"),

    BILINGUAL_TABLE("catpreviewfileinwordaction", "previewFileInWord"),

    CLEAR_ALL_TAGS_DOCUMENT("catclearalltagssplitaction_document", "clearAllTags_document"),

    CLEAR_ALL_TAGS_MENU("catclearalltagssplitaction", "clearAllTagsMenu"),

    CLEAR_ALL_TAGS_SEGMENT("catclearalltagssplitaction_segment", "clearAllTags_segment"),

    CLEAR_ALL_TARGETS("catActionClearTargetDocument", "clearAllTargets"),

    CLEAR_TARGET("catActionClearTargetSegment", "clearTarget"),

    CLEAR_TARGET_MENU("catActionClearTarget", "clearTargetMenu"),

    CLOSE_ALL_PD("catPdCloseAll", "closeAllToPd"),

    COMMIT_ALL("catcomitallaction", "commitAll"),

    COMPLETE_ALL_TO_PD("catPdCompleteAll", "completeAllToPd"),

    COPY_ALL_SOURCES("catActionCopySourceAll", "copySourceAll"),

    COPY_ALL_TAGS_DOCUMENT("catcopyallplaceablessplitaction_document", "copyAllTags_document"),

    COPY_ALL_TAGS_MENU("catcopyallplaceablessplitaction", "copyAllTagsMenu"),

    COPY_ALL_TAGS_SEGMENT("catcopyallplaceablessplitaction_segment", "copyAllTags_segment"),

    COPY_SOURCE_MENU("catcopysourceaction", "copySourceMenu"),

    COPY_SOURCE_TEXT("catcopysourceaction_coppySource", "copySource_text"),

    COPY_SOURCE_TEXT_PLAC("catcopysourceaction_coppyAll", "copySource_textPlac"),

    COPY_SOURCE_TEXT_PLAC_TERM_INCL("catcopysourceaction_coppySourceAllComb", "copySource_textPlacTermIncl"),

    COPY_SOURCE_TEXT_PLAC_TERM_REPL("catcopysourceaction_coppyAllCombDupl", "copySource_textPlacTermRepl"),

    COPY_SOURCE_TEXT_TERM_INCL("catcopysourceaction_coppySourceCombDupl", "copySource_textTermIncl"),

    COPY_SOURCE_TEXT_TERM_REPL("catcopysourceaction_coppySourceComb", "copySource_textTermRepl"),

    CREATE_QUERIES("catActionQueriesCreate", "createQueries"),

    DELETE_NOTE("catdeletenotesaction", "deleteNote"),

    DOWNLOAD_REFERENCE_FILES("catdownloadreferencefilesaction", "downloadReferenceFiles"),

    DOWNLOAD_SOURCE_FILES("catActionPdDownloadSourceFiles", "downloadSourceFiles"),

    EDIT_NOTE("cateditnoteaction", "editNote"),

    EDIT_SOURCE("cateditsourceaction", "editSource"),

    /**
     * One of the three action names that get the editorview perspective.
     */
    EDITOR_RECALCULATE("catActionCommonSharedFileRecalculateProgress", "recalculateEditorStatistics"),

    EXPORT_NOTE("catexportnotesaction", "exportNotes"),

    GO_TO_SEGMENT("catActionSegmentGoToSegment", "goToSegment"),

    HTML_PREVIEW("catActionEditorHtmlPreview", "htmlPreview"),

    LAST_EDITED_SEGMENT("catActionLastEditedSegment", "lastEditedSegment"),
    
    LOCK_SEGMENT_MENU("catActionEditorLockUnlockSegments", "lockSegmentMenu"),
    
    LOCK_SEGMENT("catlocksegmentaction", "lockSegment"),
    
    LOCK_ALL_SEGMENTS("catActionEditorLockAllSegments", "lockAllSegments"),

    MACHINE_TRANSLATION("catmachinetranslationaction", "machineTranslation"),

    MARK_ALL_TRANSLATED("catActionSegmentMarkAllTranslated", "markAllTranslated"),

    MARK_ALL_SIGNEDOFF("catActionSegmentMarkAllSignedOff", "markAllSignedOff"),

    MARK_SPELLING_ERRORS("catspellcheckallaction", "markSpellingErrors"),

    MERGE("catmergeaction", "merge"),

    OPEN_GLOSSARY("catActionOpenGlossary", "openGlossary"),

    OPEN_LIVE_HTML_PREVIEW("catActionPreviewHtmlLive", "openLiveHtmlPreview"),

    OPEN_STATIC_CONTEXT_PREVIEW("catActionPreviewStaticOpen", "openStaticContextPreview"),

    OPP_OPEN_WITH_TRANS("catoppopensplitaction_withTrans", "oppOpen_withTrans"),

    OPP_OPEN_WITHOUT_TRANS("catoppopensplitaction_withoutTrans", "oppOpen_withoutTrans"),

    PREVIEW_FILE("catpreviewfileaction", "previewFile"),
    
    OPEN_LIVE_PDF_PREVIEW("catInDesignPreviewAction", "inDesignPdfPreview"),

    /**
     * One of the three action names that get the editorview perspective.
     */
    PREVIEW_MENU("catActionPreview", "actionPreviewMenu"),

    PREVIEW_OFFICE_FILE_IN_PDF("catActionOfficePdfPreviewFile", "actionOfficePdfPreviewFile"),

    QUERIES_MANAGER("catActionQueriesManager", "queriesManager"),

    REDO("catredoaction", "redo"),

    REVERT_SOURCE("catrevertsourceaction", "revertSource"),
    
    SAVE_ALL_TO_PD("catPdSaveAllTo", "saveAllToPd"),

    SAVE_AS("catsaveasaction", "saveAs"),

    SAVE_FILE_AS_TRANSLATED("catsavefileastranslatedaction", "saveFileAsTranslated"),

    SDL_KC_PREVIEW("catActionEditorSDLPreview", "sdlPreview"),

    SHOW_INSTRUCTIONS("catshowinstructionsaction", "showInstructions"),

    SPELLCHECK_FILE("catspellcheckaction", "spellcheckFile"),

    SPLIT("catsplitaction", "split"),

    SYNC_PREVIEW("catActionPreviewSynchronize", "syncPreview"),

    SYNC_QUERIES("catActionQueriesSynchronize", "syncQueries"),

    TERMINOLOGY_HIGHLIGHT_ALL("catActionTerminologyHighlight", "terminologyHighlightAll"),

    TERMINOLOGY_LIST("catterminologylistaction", "terminologyList"),

    TRANSCHECK_ALL("cattranscheckaction", "transcheckAll"),

    TRANSCHECK_SEGMENT("cattranschecksegment", "transcheckSegment"),

    TRANSLATE_ALL("cattranslateallaction", "translateAll"),

    UNCONFIRM_CONFIRM_ALL_CONFIRM("catunconfirmconfirmallaction_confirm", "unconfirmConfirmAll_confirm"),

    UNCONFIRM_CONFIRM_ALL_MENU("catunconfirmconfirmallaction", "unconfirmConfirmAllMenu"),

    UNCONFIRM_CONFIRM_ALL_UNCONFIRM("catunconfirmconfirmallaction_unconfirm", "unconfirmConfirmAll_unconfirm"),

    UNDO("catundoaction", "undo"),

    VERIFY_SEGMENT("catActionSegmentVerify", "verifySegment");

    /**
     * Searches by button name, not action name: parse("addNote") returns ADD_NOTE, while
     * parse("cataddnoteaction") and parse(null) return null, since equals never matches either.
     */
    public static ActionButtonEditorEnum parse(String buttonName)
    {
        for (ActionButtonEditorEnum enumType : values())
        {
            if (enumType.getButtonName().equals(buttonName))
            {
                return enumType;
            }
        }

        // Callers must handle null for any unknown name.
        return null;
    }

    /**
     * Both names are set once in the constructor and never change.
     */
    private final String _actionName;

    private final String _buttonName;

    private ActionButtonEditorEnum(String actionName, String buttonName)
    {
        _actionName = actionName;
        _buttonName = buttonName;
    }

    @Override
    public String getActionName()
    {
        return _actionName;
    }

    @Override
    public String getButtonName()
    {
        return _buttonName;
    }

    @Override
    public String toString()
    {
        // Returns the button name instead of the constant name, so parse(x.toString()) gives back
        // x for every constant.
        return _buttonName;
    }
}
