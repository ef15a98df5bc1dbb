/*
 * Agent whose callbacks can be listed asynchronously and invoked with variable arguments, either
 * by name or by Callback object. Each Callback exposes its name, its parameter types and a
 * collector-aware flag.
 */
package com.raldaro.nitro.service.agent.spi;

import java.util.List;

public interface CallbackAwareAgent extends Agent {

	public void listAvailableCallbacks(AsyncOperationProgress<List<Callback>> progress);

	public void invokeCallback(String callbackName, Object... parameters);

	public void invokeCallback(Callback callback, Object... parameters);


	public interface Callback {

		public String getName();

		public boolean isCollectorAware();

		public List<Class> getParameterTypes();

	}


}
