/*
 * Removes TMs by id from the application-level QtTmConfigurationItem. When anything was removed,
 * it saves the item back and passes the removed ids to the QtTmElement. A null id list is a
 * parameter error, an empty one raises the viewable message, and ids that match nothing only cause
 * a warning.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.util.HashMap;
import java.util.List;

import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.project.manager.services.ProjectManagerService;
import org.brarimex.editor.project.services.UpdatableConfigurationItemHolder;
import org.brarimex.editor.quicktools.services.items.QtTmConfigurationItem;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;
import org.brarimex.editor.wui.elements.QtTmElement;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtRemoveTmController extends AbstractWuiController {

	private static final Logger LOG = LoggerFactory.getLogger(QtRemoveTmController.class);

	protected static final String NO_TM_FOR_REMOVE_VIEWABLE = Messages.getString("QtRemoveTmController.0");
	protected static final String PARAM_TM_IDS_NULL = "Parameter tmIds is null.";

	@Override
	public Class<?> getParameterClass() {
		return QtRemoveTmParameter.class;
	}

	/**
	 * Null and empty are told apart: null is a plain parameter error, while an empty list raises
	 * the message meant for display.
	 */
	private void checkParams(final QtRemoveTmParameter parameter) {
		if (parameter.getTmIds() == null) {
			throw new ControllerServiceException(PARAM_TM_IDS_NULL);
		}

		if (parameter.getTmIds().isEmpty()) {
			throw new ControllerServiceException(NO_TM_FOR_REMOVE_VIEWABLE, true);
		}
	}

	private ProjectManagerService getProjectManager() {
		return ContextHolder.getContext().getProjectManager();
	}

	/**
	 * Hands the removed ids to the element and records its state so the change is captured.
	 */
	private void updateQtTmsWuiElement(final List<String> tmsToRemove) {
		final QtTmElement qtTmsElement = this.getWuiElementHolder().getElement(QtTmElement.class);
		qtTmsElement.setRemovedTms(tmsToRemove);

		this.createState(qtTmsElement);
	}

	@Override
	protected ModelAndView internalHandle(final Object _parameter) {
		final QtRemoveTmParameter parameter = (QtRemoveTmParameter) _parameter;
		this.checkParams(parameter);

		final UpdatableConfigurationItemHolder currentApplicationItemHolder =
				this.getProjectManager().getCurrentApplicationConfigurationItemHolder();
		final QtTmConfigurationItem qtTmItem =
				currentApplicationItemHolder.getProjectConfigurationItem(QtTmConfigurationItem.class);

		// removeTmConnectionDescriptors returns the ids it actually removed, which may be fewer
		// than requested. For example, asking for three ids of which only one exists gives a
		// one-element list, and only that id reaches the element.
		final List<String> removedTms = qtTmItem.removeTmConnectionDescriptors(parameter.getTmIds());

		if (removedTms.isEmpty()) {
			LOG.warn("No TM(s) have been removed.");
		}
		else {
			// The item is written back only when something changed, and before the element update,
			// so the stored configuration already reflects the removal when the element state is
			// recorded.
			currentApplicationItemHolder.updateProjectConfigurationItem(qtTmItem);
			this.updateQtTmsWuiElement(removedTms);
		}
		return new ModelAndView(new HashMap<>(), "simpleWuiView");
	}
}
