/*
 * Removes translation memories by id from a grid supplied by the subclass, then lets the subclass
 * refresh its element with the ids the grid reports as removed. A null id list and an empty one
 * fail differently, and removing nothing is logged as a warning rather than treated as an error.
 */
package org.brarimex.editor.quicktools.tm.mvc;

import java.util.HashMap;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.brarimex.editor.actions.commons.AbstractWuiController;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.webserver.services.ControllerServiceException;
import org.brarimex.editor.webserver.services.ModelAndView;

public abstract class AbstractRemoveTmController extends AbstractWuiController {

	public static final String NO_TM_FOR_REMOVE_VIEWABLE = Messages.getString("AbstractRemoveTmController.0"); //$NON-NLS-1$

	public static final String TM_IDS_NULL = "Parameter tmIds is null."; //$NON-NLS-1$

	private static final Log LOG = LogFactory.getLog(AbstractRemoveTmController.class);

	@Override
	public Class<?> getParameterClass() {
		return AbstractRemoveTmParameter.class;
	}

	/**
	 * Null ids fail with a plain message, while an empty list fails with the message loaded
	 * through Messages and the true flag.
	 */
	private void checkParams(AbstractRemoveTmParameter param) {
		if (param.getTmIds() == null) {
			throw new ControllerServiceException(TM_IDS_NULL);
		}

		if (param.getTmIds().isEmpty()) {
			throw new ControllerServiceException(NO_TM_FOR_REMOVE_VIEWABLE, true);
		}
	}

	@Override
	protected ModelAndView internalHandle(Object parameter) {
		AbstractRemoveTmParameter param = (AbstractRemoveTmParameter) parameter;
		checkParams(param);

		TmGridExchanger qtCard = provideTmGrid();
		List<String> tmsToRemove = qtCard.removeTms(param.getTmIds());
		// An empty result is still passed on, so updateWuiElement must handle an empty list.
		if (tmsToRemove.isEmpty() && LOG.isWarnEnabled()) {
			LOG.warn("No TM(s) have been removed."); //$NON-NLS-1$
		}

		updateWuiElement(tmsToRemove);

		return new ModelAndView(new HashMap<>(), "simpleWuiView");
	}

	protected abstract TmGridExchanger provideTmGrid();

	protected abstract void updateWuiElement(List<String> tmsToRemove);
}
