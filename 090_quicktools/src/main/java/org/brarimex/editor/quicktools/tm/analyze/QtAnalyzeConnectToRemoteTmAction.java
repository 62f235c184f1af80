/*
 * Specializes the shared connect-to-remote-TM action for the analyze card. checkParameter rejects
 * a request by throwing ActionServiceException in several cases: when the dialog id, TM name or
 * connection type is empty, when isRemote does not accept the type, or when the field that type
 * requires is missing. provideTmGrid ties the action to the analyze card's grid. updateWuiElement
 * stores the map of added TMs on the analyze UI element and builds state from it.
 */
package org.brarimex.editor.quicktools.tm.analyze;

import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.quicktools.cards.AnalyzeCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.quicktools.tm.AbstractConnectToRemoteTmAction;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtAnalyzeElement;

public class QtAnalyzeConnectToRemoteTmAction extends AbstractConnectToRemoteTmAction {

    protected static final String CONNECTION_TYPE_EMPTY = "Connection type is empty.";

    public Class<?> getParameterClass() {
        return QtAnalyzeConnectToRemoteTmParameter.class;
    }

    /**
     * Checks run in order and stop at the first failure. TM name, API key and URL failures pass
     * the extra true flag with viewable message constants. Dialog id, empty type and unknown type
     * failures use plain text only.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtAnalyzeConnectToRemoteTmParameter param = (QtAnalyzeConnectToRemoteTmParameter) parameter;
        if (StringUtils.isEmpty(param.getDialogId())) {
            throw new ActionServiceException("dialogId must be specified");
        }
        if (StringUtils.isEmpty(param.getTmName())) {
            throw new ActionServiceException(TM_NAME_EMPTY_VIEWABLE, true);
        }

        // checking and validating connection type
        String connectionType = param.getConnectionType();
        if (StringUtils.isEmpty(connectionType)) {
            throw new ActionServiceException(CONNECTION_TYPE_EMPTY);
        }
        if (!isRemote(connectionType)) {
            throw new ActionServiceException(String.format("%s is unknown remote tm type", connectionType));
        }

        // validating other mandatory fields according to connection type
        if ("wfa".equals(connectionType)) {
            if (StringUtils.isEmpty(param.getApiKey())) {
                throw new ActionServiceException(API_KEY_MISSING_VIEWABLE, true);
            }
        } else {
            if (StringUtils.isEmpty(param.getUrl())) {
                throw new ActionServiceException(BAD_URL_VIEWABLE, true);
            }
        }
    }

    @Override
    protected TmGridExchanger provideTmGrid() {
        QtCardsHolder qtCardsHolder = QtCardsHolder.provideQtCardsHolder();
        return qtCardsHolder.getQtCard(AnalyzeCard.class).getTmGrid();
    }

    @Override
    protected void updateWuiElement(Map<String, TmConnectionDescriptorHolder> addedTms) {
        QtAnalyzeElement analyzeElement = getWuiElementHolder()
            .getElement(QtAnalyzeElement.class);
        analyzeElement.setAddedTms(addedTms);
        createState(analyzeElement);
    }

}
