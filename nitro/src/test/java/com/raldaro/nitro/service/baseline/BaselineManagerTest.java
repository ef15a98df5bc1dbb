package com.raldaro.nitro.service.baseline;

import static org.junit.Assert.assertEquals;

import com.raldaro.nitro.extension.baseline.BaselineConfig;
import com.raldaro.nitro.extension.baseline.BaselineKey;
import com.raldaro.nitro.extension.baseline.engine.BaselineEngine;
import com.raldaro.nitro.extension.baseline.engine.BaselineHandler;
import com.raldaro.nitro.extension.baseline.engine.BaselineType;
import com.raldaro.nitro.model.canonical.CanonicalFactory;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryImpl;
import com.raldaro.nitro.model.canonical.bean.CanonicalFactoryService;
import com.raldaro.nitro.model.topology.TopologyObject;
import com.raldaro.nitro.model.topology.TopologyProperty;
import com.raldaro.nitro.model.topology.TopologyType;
import com.raldaro.nitro.service.query.QueryDefinition;
import com.raldaro.nitro.service.query.QueryService;
import com.raldaro.nitro.service.sl.interfaces.EntityInfo;
import com.raldaro.nitro.service.sl.interfaces.query.errors.QueryVerificationException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;

/**
 * A baseline engine with one config for "Host" objects; the thread pool's tasks run when the test
 * asks for them.
 */
public class BaselineManagerTest {

    private static final String TYPE = "Simple";

    private final AtomicInteger mDestroyed = new AtomicInteger();
    private final AtomicInteger mLookups = new AtomicInteger();
    private final Queue<Runnable> mTasks = new LinkedList<Runnable>();
    private boolean mQueryResolves = true;

    @Test
    public void unregisteringAnEngineDestroysTheHandlersItCreated() {
        BaselineManager manager = manager();
        BaselineEngine engine = engine();
        manager.registerBaselineEngine(engine);
        runTasks();

        manager.unregisterBaselineEngine(engine);
        runTasks();

        assertEquals(1, mDestroyed.get());
    }

    @Test
    public void aConfigThatKeepsFailingIsGivenUpAfterThePendingTimeout() throws Exception {
        mQueryResolves = false;
        BaselineManager manager = manager();
        manager.setPendingConfigTimeout(500);
        manager.registerBaselineEngine(engine());
        runTasks();
        Thread.sleep(600);

        manager.retryPendingConfigs();
        manager.retryPendingConfigs();

        assertEquals(1, mLookups.get());
    }

    private BaselineManager manager() {
        Executor later = new Executor() {
            public void execute(Runnable task) {
                mTasks.add(task);
            }
        };
        BaselineConfigService configs = new BaselineConfigService() {
            @Override
            Collection<BaselineConfigEntry> loadConfigs(String baselineType) {
                return Collections.singleton(entry());
            }

            @Override
            public EntityInfo getByID(String id) {
                mLookups.incrementAndGet();
                return entry();
            }
        };
        CanonicalFactoryService factory = new CanonicalFactoryService() {
            @Override
            public CanonicalFactory getCanonicalFactory() {
                return new CanonicalFactoryImpl() {};
            }
        };
        return new BaselineManager(later, configs, queries(), factory, null);
    }

    private void runTasks() {
        for (Runnable task = mTasks.poll(); task != null; task = mTasks.poll()) {
            task.run();
        }
    }

    private QueryService queries() {
        final TopologyType host = proxy(TopologyType.class, new Answer() {
            Object answer(String method) {
                return method.equals("getProperty") ? proxy(TopologyProperty.class, new Answer() {
                    Object answer(String method) {
                        return "cpu";
                    }
                }) : "Host";
            }
        });
        return new QueryService() {
            @Override
            public QueryDefinition getQueryDefinition(String queryText) throws QueryVerificationException {
                if (!mQueryResolves) {
                    throw new QueryVerificationException("Unknown type: Host");
                }
                return new QueryDefinition(null, null, queryText, null, null, null) {
                    @Override
                    public TopologyType getResolvedTopologyType() {
                        return host;
                    }
                };
            }

            @Override
            public Set<TopologyObject> queryTopologyObjects(String topologyQuery) {
                return Collections.singleton(proxy(TopologyObject.class, new Answer() {
                    Object answer(String method) {
                        return "host-1";
                    }
                }));
            }
        };
    }

    private BaselineEngine engine() {
        return new BaselineEngine() {
            public String getEngineName() {
                return "engine";
            }

            public Collection<String> getAcceptedBaselineTypes() {
                return Collections.singleton(TYPE);
            }

            public BaselineHandler createBaseline(BaselineKey baselineKey, BaselineConfig configuration) {
                return proxy(BaselineHandler.class, new Answer() {
                    Object answer(String method) {
                        if (method.equals("destroy")) {
                            mDestroyed.incrementAndGet();
                        }
                        return null;
                    }
                });
            }

            public BaselineType createBaselineType(BaselineConfig baselineConfig) {
                return null;
            }
        };
    }

    private static BaselineConfigEntry entry() {
        BaselineConfigEntry entry = new BaselineConfigEntry() {
            @Override
            public String getBaselineType() {
                return TYPE;
            }

            @Override
            public String getObservationName() {
                return "cpu";
            }

            @Override
            public String getTopologyQuery() {
                return "Host";
            }

            @Override
            public Collection<Property> getProperties() {
                return Collections.emptyList();
            }
        };
        entry.setId("config-1");
        entry.setVersionID("1");
        return entry;
    }

    private abstract static class Answer implements InvocationHandler {
        abstract Object answer(String method);

        public Object invoke(Object proxy, Method method, Object[] args) {
            return answer(method.getName());
        }
    }

    private static <T> T proxy(Class<T> type, Answer answer) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, answer));
    }
}
