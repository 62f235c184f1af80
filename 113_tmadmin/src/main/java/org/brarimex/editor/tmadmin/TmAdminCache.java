/*
 * Keeps one Ehcache cache per tmAdminId in the process-wide CacheManager singleton, holding
 * TmMiscItem values keyed by tuId. A cache must exist, created with createTmAdminCache, before
 * items are added, read or removed. Those item methods fetch it through getTmAdminCache, which
 * throws TmAdminServiceException when it is absent. Creating a cache that already exists, or
 * removing one that does not, also throws.
 */
package org.brarimex.editor.tmadmin;

import net.sf.ehcache.Cache;
import net.sf.ehcache.CacheManager;
import net.sf.ehcache.Element;

import org.brarimex.editor.tmadmin.services.TmAdminServiceException;
import org.brarimex.editor.tmadmin.services.localcache.TmMiscItem;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TmAdminCache {

	private static final Logger LOG = LoggerFactory.getLogger(TmAdminCache.class);

	protected static final String CACH_ALLREADY_CREATED = "cach allready created with tmAdminId: ";
	protected static final String CACH_DOESN_T_EXIST = "cach doesn't exist with tmAdminId: ";

	/**
	 * Throws rather than returning null, so the item methods need no null check of their own.
	 */
	private Cache getTmAdminCache(final String tmAdminId) throws TmAdminServiceException {
		Cache cache = CacheManager.getInstance().getCache(tmAdminId);
		if (cache == null) {
			throw new TmAdminServiceException("missing cache with id: " + tmAdminId);
		}
		return cache;
	}

	/**
	 * put replaces any element already stored under tuId; the method returns true whenever no
	 * exception is raised.
	 */
	protected boolean addTuItem(final String tmAdminId, final String tuId, final TmMiscItem tuItem) throws TmAdminServiceException {
		boolean added = false;
		Cache tmAdminCache = getTmAdminCache(tmAdminId);
		tmAdminCache.put(new Element(tuId, tuItem));
		added = true;
		return added;
	}

	protected void createTmAdminCache(final String tmAdminId) throws TmAdminServiceException {
		if (CacheManager.getInstance().cacheExists(tmAdminId)) {
			throw new TmAdminServiceException(CACH_ALLREADY_CREATED + tmAdminId);
		} else {
			CacheManager.getInstance().addCache(tmAdminId);
		}
	}

	/**
	 * Returns null when no element is stored under tuId.
	 */
	protected TmMiscItem getTuItem(final String tmAdminId, final String tuId) throws TmAdminServiceException {
		TmMiscItem tuItem = null;
		Cache tmAdminCache = getTmAdminCache(tmAdminId);
		Element element = tmAdminCache.get(tuId);
		if (element != null) {
			tuItem = (TmMiscItem)element.getObjectValue();
		}
		return tuItem;
	}

	protected void removeTmAdminCache(String tmAdminId) throws TmAdminServiceException {
		if (CacheManager.getInstance().cacheExists(tmAdminId)) {
			CacheManager.getInstance().removeCache(tmAdminId);
		} else {
			throw new TmAdminServiceException(CACH_DOESN_T_EXIST + tmAdminId);
		}
	}

	/**
	 * When tuId is absent, returns false and only logs at debug level; otherwise returns the
	 * result of Cache.remove.
	 */
	protected boolean removeTuItem(final String tmAdminId, final String tuId) throws TmAdminServiceException {
		boolean isRemoved = false;
		Cache tmAdminCache = getTmAdminCache(tmAdminId);
		Element element = tmAdminCache.get(tuId);
		if (element != null) {
			isRemoved = tmAdminCache.remove(tuId);
		} else {
			if (LOG.isDebugEnabled()) {
				LOG.debug(String.format("missing TuItem: tmAdminId: %s, tuId: %s ",
						tmAdminId, tuId));
			}
		}
		return isRemoved;
	}
}
