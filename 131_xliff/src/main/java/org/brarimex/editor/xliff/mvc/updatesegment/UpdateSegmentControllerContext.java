/*
 * Holds the working state of one segment update: the request parameters, the project and document
 * holders, the editor widgets, the source, target and error creation results, the collected error
 * lists, several flags, and the final update result and warning. Every field starts null or false
 * and is filled only through its setter. Each getter returns the stored object itself, with no
 * checks or copying. getInternalParameter and getMlProject delegate to other objects, so
 * setParameter and setBlProject must run before them. The internal parameters reached through the
 * parameters object hold their own context reference, so context, parameters and internal
 * parameters can reach one another.
 */
package org.brarimex.editor.xliff.mvc.updatesegment;

import java.util.List;
import java.util.Set;

import org.brarimex.editor.commons.error.ErrorMessageHolder;
import org.brarimex.editor.project.services.BlProject;
import org.brarimex.editor.project.services.MlProject;
import org.brarimex.editor.wui.elements.SingleEditorToolbar;
import org.brarimex.editor.wui.elements.SingleXliffEditor;
import org.brarimex.editor.xliff.autopropagator.AutopropagatedSegmentsHolder;
import org.brarimex.editor.xliff.commons.services.XliffDocumentHolderExtended;
import org.brarimex.editor.xliff.segment.CombinedSegmentStatus;
import org.brarimex.editor.xliff.services.DocumentSegmentHolder;
import org.brarimex.editor.xliff.services.DocumentUpdateParameter;
import org.brarimex.editor.xliff.services.UpdateResult;
import org.brarimex.editor.xliff.services.segment.TranslatableContentCreationResult;

/**
 * A plain mutable holder with no synchronization or validation: each setter overwrites one field
 * and each getter hands back exactly what was stored.
 */
public class UpdateSegmentControllerContext {

	/**
	 * Kept by reference as passed to setAutopropagatedSegments, so the caller and the context
	 * share the same list.
	 */
	private List<AutopropagatedSegmentsHolder> _autopropagatedSegments;

	private String _badSourceContentMessage;

	private BlProject _blProject;

	private CombinedSegmentStatus _combinedStatus;

	/**
	 * Stored by reference, so later changes to the passed set show through getDiconnectedTmIds.
	 */
	private Set<String> _diconnectedTmIds;

	private Set<String> _disconnectedGlossIds;

	private DocumentUpdateParameter _documentUpdateParameter;

	/**
	 * Three creation results are kept apart: this one, _sourceCreationResult and
	 * _targetCreationResult; each stays null until its own setter runs.
	 */
	private TranslatableContentCreationResult _errorCreationResult;

	/**
	 * Separate from _shouldFixTagErrors; both default to false, and nothing here ties one to the
	 * other.
	 */
	private boolean _fixedTagErrors;

	private boolean _forceSendingUnchangedUpdatedSegmentContent;

	private String _generalTranslationErrorMessage;

	private List<ErrorMessageHolder> _glossaryErrors;

	private UpdateSegmentNavigation _navigation;

	/**
	 * The only route to the internal parameters; while it is null, getInternalParameter throws
	 * NullPointerException.
	 */
	private UpdateSegmentControllerParameters _parameter;

	private boolean _reviewUpdated;

	/**
	 * Boxed, so null means no score has been set, whereas the request's score in
	 * UpdateSegmentControllerParameters is a String.
	 */
	private Integer _score;

	private boolean _secondaryTm;

	private DocumentSegmentHolder _segmentHolder;

	private boolean _shouldFixTagErrors;

	private SingleEditorToolbar _singleEditorToolbar;

	private SingleXliffEditor _singleXliffEditor;

	private boolean _sourceContentModified;

	private TranslatableContentCreationResult _sourceCreationResult;

	private List<ErrorMessageHolder> _spellcheckErrors;

	private boolean _targetContentModified;

	private TranslatableContentCreationResult _targetCreationResult;

	private List<ErrorMessageHolder> _tmErrors;

	private UpdateResult _updateResult;

	private boolean _validSourceContent;

	private UpdateSegmentWarningsEnum _warning;

	private XliffDocumentHolderExtended _xliffDocumentHolder;

	/**
	 * Protected, so only this package and subclasses can create contexts; nothing is set here.
	 */
	protected UpdateSegmentControllerContext() {
		// Not exposing this constructor
	}

	/**
	 * This pair is public, unlike every other accessor, so code outside the package can read and
	 * change the review flag.
	 */
	public boolean isReviewUpdated() {
		return _reviewUpdated;
	}

	public void setReviewUpdated(boolean reviewUpdated) {
		this._reviewUpdated = reviewUpdated;
	}

	protected List<AutopropagatedSegmentsHolder> getAutopropagatedSegments() {
		return _autopropagatedSegments;
	}

	protected String getBadSourceContentMessage() {
		return _badSourceContentMessage;
	}

	protected BlProject getBlProject() {
		return _blProject;
	}

	protected CombinedSegmentStatus getCombinedStatus() {
		return _combinedStatus;
	}

	protected Set<String> getDiconnectedTmIds() {
		return _diconnectedTmIds;
	}

	protected Set<String> getDisconnectedGlossIds() {
		return _disconnectedGlossIds;
	}

	protected DocumentUpdateParameter getDocumentUpdateParameter() {
		return _documentUpdateParameter;
	}

	protected TranslatableContentCreationResult getErrorCreationResult() {
		return _errorCreationResult;
	}

	protected String getGeneralTranslationErrorMessage() {
		return _generalTranslationErrorMessage;
	}

	protected List<ErrorMessageHolder> getGlossaryErrors() {
		return _glossaryErrors;
	}

	/**
	 * Asks the parameters object on every call, so it follows a later setParameter; with no
	 * parameter set it throws NullPointerException instead of returning null.
	 */
	protected UpdateSegmentInternalParameters getInternalParameter() {
		return _parameter.getInternalParameters();
	}

	/**
	 * Goes through getBlProject, so an unset project gives NullPointerException rather than null.
	 */
	protected MlProject getMlProject() {
		return getBlProject().getMlProject();
	}

	protected UpdateSegmentNavigation getNavigation() {
		return _navigation;
	}

	protected UpdateSegmentControllerParameters getParameter() {
		return _parameter;
	}

	protected Integer getScore() {
		return _score;
	}

	protected DocumentSegmentHolder getSegmentHolder() {
		return _segmentHolder;
	}

	protected SingleEditorToolbar getSingleEditorToolbar() {
		return _singleEditorToolbar;
	}

	protected SingleXliffEditor getSingleXliffEditor() {
		return _singleXliffEditor;
	}

	protected TranslatableContentCreationResult getSourceCreationResult() {
		return _sourceCreationResult;
	}

	protected List<ErrorMessageHolder> getSpellcheckErrors() {
		return _spellcheckErrors;
	}

	protected TranslatableContentCreationResult getTargetCreationResult() {
		return _targetCreationResult;
	}

	protected List<ErrorMessageHolder> getTmErrors() {
		return _tmErrors;
	}

	protected UpdateResult getUpdateResult() {
		return _updateResult;
	}

	protected UpdateSegmentWarningsEnum getWarning() {
		return _warning;
	}

	protected XliffDocumentHolderExtended getXliffDocumentHolder() {
		return _xliffDocumentHolder;
	}

	protected boolean isFixedTagErrors() {
		return _fixedTagErrors;
	}

	protected boolean isForceSendingUnchangedUpdatedSegmentContent() {
		return _forceSendingUnchangedUpdatedSegmentContent;
	}

	protected boolean isSecondaryTm() {
		return _secondaryTm;
	}

	protected boolean isShouldFixTagErrors() {
		return _shouldFixTagErrors;
	}

	protected boolean isSourceContentModified() {
		return _sourceContentModified;
	}

	protected boolean isTargetContentModified() {
		return _targetContentModified;
	}

	protected boolean isValidSourceContent() {
		return _validSourceContent;
	}

	protected void setAutopropagatedSegments(List<AutopropagatedSegmentsHolder> segments) {
		_autopropagatedSegments = segments;
	}

	protected void setBadSourceContentMessage(String badSourceContentMessage) {
		_badSourceContentMessage = badSourceContentMessage;
	}

	protected void setBlProject(BlProject blProject) {
		_blProject = blProject;
	}

	protected void setCombinedStatus(CombinedSegmentStatus combinedStatus) {
		_combinedStatus = combinedStatus;
	}

	protected void setDiconnectedTmIds(Set<String> diconnectedTmIds) {
		_diconnectedTmIds = diconnectedTmIds;
	}

	protected void setDisconnectedGlossIds(Set<String> disconnectedGlossIds) {
		_disconnectedGlossIds = disconnectedGlossIds;
	}

	protected void setDocumentUpdateParameter(DocumentUpdateParameter documentUpdateParameter) {
		_documentUpdateParameter = documentUpdateParameter;
	}

	protected void setErrorCreationResult(TranslatableContentCreationResult errorCreationResult) {
		_errorCreationResult = errorCreationResult;
	}

	protected void setFixedTagErrors(boolean fixedTagErrors) {
		_fixedTagErrors = fixedTagErrors;
	}

	protected void setForceSendingUnchangedUpdatedSegmentContent(boolean forceSendingUnchangedUpdatedSegmentContent) {
		_forceSendingUnchangedUpdatedSegmentContent = forceSendingUnchangedUpdatedSegmentContent;
	}

	protected void setGeneralTranslationErrorMessage(String generalTranslationErrorMessage) {
		_generalTranslationErrorMessage = generalTranslationErrorMessage;
	}

	protected void setGlossaryErrors(List<ErrorMessageHolder> glossaryErrors) {
		_glossaryErrors = glossaryErrors;
	}

	protected void setNavigation(UpdateSegmentNavigation navigation) {
		_navigation = navigation;
	}

	protected void setParameter(UpdateSegmentControllerParameters parameter) {
		_parameter = parameter;
	}

	protected void setScore(Integer score) {
		_score = score;
	}

	protected void setSecondaryTm(boolean secondaryTm) {
		_secondaryTm = secondaryTm;
	}

	protected void setSegmentHolder(DocumentSegmentHolder segmentHolder) {
		_segmentHolder = segmentHolder;
	}

	protected void setShouldFixTagErrors(boolean shouldFixTagErrors) {
		_shouldFixTagErrors = shouldFixTagErrors;
	}

	protected void setSingleEditorToolbar(SingleEditorToolbar singleEditorToolbar) {
		_singleEditorToolbar = singleEditorToolbar;
	}

	protected void setSingleXliffEditor(SingleXliffEditor singleXliffEditor) {
		_singleXliffEditor = singleXliffEditor;
	}

	protected void setSourceContentModified(boolean sourceContentModified) {
		_sourceContentModified = sourceContentModified;
	}

	protected void setSourceCreationResult(TranslatableContentCreationResult sourceCreationResult) {
		_sourceCreationResult = sourceCreationResult;
	}

	protected void setSpellcheckErrors(List<ErrorMessageHolder> spellcheckErrors) {
		_spellcheckErrors = spellcheckErrors;
	}

	protected void setTargetContentModified(boolean targetContentModified) {
		_targetContentModified = targetContentModified;
	}

	protected void setTargetCreationResult(TranslatableContentCreationResult targetCreationResult) {
		_targetCreationResult = targetCreationResult;
	}

	protected void setTmErrors(List<ErrorMessageHolder> tmErrors) {
		_tmErrors = tmErrors;
	}

	protected void setUpdateResult(UpdateResult updateResult) {
		_updateResult = updateResult;
	}

	protected void setValidSourceContent(boolean validSourceContent) {
		_validSourceContent = validSourceContent;
	}

	protected void setWarning(UpdateSegmentWarningsEnum warning) {
		_warning = warning;
	}

	protected void setXliffDocumentHolder(XliffDocumentHolderExtended xliffDocumentHolder) {
		_xliffDocumentHolder = xliffDocumentHolder;
	}
}
