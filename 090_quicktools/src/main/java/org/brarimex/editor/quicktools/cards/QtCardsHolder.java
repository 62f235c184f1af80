/*
 * Caches one QtCard per card class inside the temporary context, so repeated lookups for a class
 * return the same card with its grids. provideQtCardsHolder finds or installs the holder there,
 * and getQtCard then finds or creates the card in the holder's map.
 */
package org.brarimex.editor.quicktools.cards;

import java.util.HashMap;
import java.util.Map;

import org.brarimex.editor.context.holder.ContextHolder;
import org.brarimex.editor.context.holder.TemporaryContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QtCardsHolder {

    private static final Logger LOG = LoggerFactory.getLogger(QtCardsHolder.class);

    private final Map<Class<? extends QtCard>, QtCard> _cardMap = new HashMap<>();

    public static QtCardsHolder provideQtCardsHolder() {
        TemporaryContext temporaryContext = ContextHolder.getContext().getTemporaryContext();
        Object qtCardsHolder = temporaryContext.getItem(QtCardsHolder.class);
        // A missing entry, or one of another type under this key, is replaced by a fresh holder,
        // so the cast below cannot fail.
        if (qtCardsHolder == null || !(qtCardsHolder instanceof QtCardsHolder)) {
            qtCardsHolder = new QtCardsHolder();
            temporaryContext.setItem(QtCardsHolder.class, qtCardsHolder);
        }
        return (QtCardsHolder) qtCardsHolder;
    }

    private QtCardsHolder() {
    }

    public <T extends QtCard> T getQtCard(final Class<T> qtCardClass) {
        QtCard qtCard = getCardMap().get(qtCardClass);
        T result;
        // A card is built only when none is stored for the class, using its public no-argument
        // constructor, which each card here has.
        if (qtCard == null || !qtCardClass.isAssignableFrom(qtCard.getClass())) {
            try {
                result = qtCardClass.newInstance();
                addQtCard(result);
            } catch (InstantiationException | IllegalAccessException e) {
                LOG.error(e.getMessage(), e);
                // Construction failures are logged and rethrown unchecked as
                // IllegalArgumentException.
                throw new IllegalArgumentException(e);
            }
        } else {
            result = (T) qtCard;
        }
        return result;
    }

    private <T extends QtCard> void addQtCard(final T qtCard) {
        getCardMap().put(qtCard.getClass(), qtCard);
    }

    private Map<Class<? extends QtCard>, QtCard> getCardMap() {
        return _cardMap;
    }
}
