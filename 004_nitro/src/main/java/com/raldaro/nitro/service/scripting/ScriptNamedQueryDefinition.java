/*
 * Runs one named query for a script. It keeps the query text and resolves a query definition
 * through the query service, reusing that definition while the scoping type stays the same. It
 * checks an optional result cache before running the query and turns query-layer exceptions into
 * scripting exceptions. The resolved definition and its scoping type are shared state guarded by
 * the instance lock, so concurrent callers with different scoping types re-resolve one after
 * another.
 */
package com.raldaro.nitro.service.scripting;

import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryDefinition;
import com.raldaro.nitro.service.query.QueryServiceMBean;
import com.raldaro.nitro.service.query.QueryText;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QuerySyntaxException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryTypeMismatchException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryUnknownTypeException;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptLanguageResolutionException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptMalformedQueryException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQuerySyntaxException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQueryTypeMismatchException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQueryUnknownTypeException;
import com.raldaro.nitro.service.sl.interfaces.scripting.ScriptQueryVerificationException;
import com.raldaro.nitro.service.topology.TopologyService;

import java.util.Objects;

/**
 * Little container class so that execution of a query can be handled in a cache-tolerant way.
 */
public class ScriptNamedQueryDefinition {
  /**
   * Wraps the query text and lazily resolves its definition; the definition is reused for later
   * calls with the same scoping type.
   */
  private QueryText mQueryText = null;
  /**
   * Cached definition, valid only for mScopingType; null until the first call resolves it.
   */
  private QueryDefinition mQueryDefinition = null;
  /**
   * Scoping type the cached definition was resolved for; null means unscoped and is compared like
   * any other value.
   */
  private TopologyType mScopingType = null;

  public ScriptNamedQueryDefinition(QueryText queryText) {
    mQueryText = queryText;
  }

  public String getName() {
    return mQueryText.getName();
  }

  public QueryResult getQueryResult(String scopingTopologyObjectUniqueId, QueryServiceMBean queryService,
      TopologyService topologyService, ScriptingServiceMBean scriptService, String languageKey, long when,
      QueryResultCache cache, boolean requiresCoherentResults) throws ScriptQueryVerificationException,
      ScriptLanguageResolutionException {
    QueryResult result = null;
    try {
      // The definition is resolved under the lock for the caller's scoping type, and is reused
      // while later callers have the same scoping type.
      QueryDefinition queryDefinition;
      synchronized (this) {
        TopologyType scopingType = null;
        // A null id, or an id the topology service returns no object for, both leave the type
        // null, so the query is resolved unscoped.
        if (scopingTopologyObjectUniqueId != null) {
          TopologyObject scopingObject = topologyService.getObject(scopingTopologyObjectUniqueId);
          if (scopingObject != null) {
            scopingType = scopingObject.getType();
          }
        }
        // Objects.equals treats two nulls as equal, so repeated unscoped calls reuse the
        // definition; alternating between two scoping types re-resolves on every switch.
        if (mQueryDefinition == null || !Objects.equals(mScopingType, scopingType)) {
          mQueryDefinition = queryService.getQueryDefinition(mQueryText.getText(), scopingType);
          mScopingType = scopingType;
        }
        // Copied to a local so the query below runs outside the lock with the definition chosen
        // here, even if another thread replaces the field meanwhile.
        queryDefinition = mQueryDefinition;
      }

      QueryResultCacheKey key = null;
      if (cache != null) {
        // The key is built from the scoping object id, the time and the query text, not from the
        // resolved definition.
        key = cache.makeKey(scopingTopologyObjectUniqueId, when, mQueryText.getText());
        result = cache.get(key);
        if (result != null) {
          return result;
        }
      }

      result = scriptService.buildQueryResult(queryService.performQuery(queryDefinition, scopingTopologyObjectUniqueId,
          when, 2, requiresCoherentResults), languageKey);

      // key is non-null here because it was assigned whenever cache is non-null.
      if (cache != null) {
        cache.put(key, result);
      }

      return result;

    } catch (QuerySyntaxException qse) {
      throw new ScriptQuerySyntaxException(qse);

    } catch (QueryTypeMismatchException qtme) {
      throw new ScriptQueryTypeMismatchException(qtme);

    } catch (QueryUnknownTypeException qute) {
      throw new ScriptQueryUnknownTypeException(qute);

    } catch (QueryVerificationException qve) {
      // Verification failures become a malformed-query exception carrying only the message, not
      // the original exception.
      throw new ScriptMalformedQueryException(qve.getMessage());
    }
  }
}
