/*
 * Specializes the shared connect-to-remote-TM action for the cleanup card. checkParameter throws
 * ActionServiceException in several cases: when the dialog id, TM name or connection type is
 * empty, when isRemote rejects the type, or when the field that type requires is absent.
 * provideTmGrid points the action at the cleanup card's grid. updateWuiElement puts the added TMs
 * on the cleanup UI element and builds state from it.
 */
package org.brarimex.editor.quicktools.tm.cleanup;

import java.util.Map;

import org.brarimex.editor.commons.utils.StringUtils;
import org.brarimex.editor.quicktools.cards.CleanupCard;
import org.brarimex.editor.quicktools.cards.QtCardsHolder;
import org.brarimex.editor.quicktools.grids.TmGridExchanger;
import org.brarimex.editor.quicktools.services.model.TmConnectionDescriptorHolder;
import org.brarimex.editor.quicktools.tm.AbstractConnectToRemoteTmAction;
import org.brarimex.editor.webserver.services.ActionServiceException;
import org.brarimex.editor.wui.elements.QtCleanupElement;

public class QtCleanupConnectToRemoteTmAction extends AbstractConnectToRemoteTmAction {

    protected static final String CONNECTION_TYPE_EMPTY = "Connection type is empty.";

    public Class<?> getParameterClass() {
        return QtCleanupConnectToRemoteTmParameter.class;
    }

    /**
     * Validation stops at the first failing check. TM name, API key and URL failures carry the
     * true flag and viewable message constants. Dialog id, empty type and unknown type failures
     * carry plain text.
     */
    protected void checkParameter(Object parameter) throws ActionServiceException {
        QtCleanupConnectToRemoteTmParameter param = (QtCleanupConnectToRemoteTmParameter) parameter;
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
        return qtCardsHolder.getQtCard(CleanupCard.class).getTmGrid();
    }

    @Override
    protected void updateWuiElement(Map<String, TmConnectionDescriptorHolder> addedTms) {
        QtCleanupElement cleanupElement = getWuiElementHolder()
            .getElement(QtCleanupElement.class);
        cleanupElement.setAddedTms(addedTms);
        createState(cleanupElement);
    }

}
