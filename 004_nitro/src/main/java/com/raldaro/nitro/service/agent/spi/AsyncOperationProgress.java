package com.raldaro.nitro.service.agent.spi;

/**
 * This is the interface for an asynchronous operation progress, that can be used by responders of a
 * {@link AgentOperation asynchronous operation}. The idea is to obtain an instance of this class through user-defined responders.
 * This way, the responder should call methods like {@link #setPctComplete(float)} over the time, reporting the progress of his operation.
 * An example of use:
 * <pre>
 * public class MyActionResponder extends ActionResponder {
 *     ...
 *     &#064;Override
 *     public void respond(final AgentOperation operation, final AsyncOperationProgress&lt;Boolean&gt; progress) {
 *     &#9	...
 *     &#9	progress.setMaxPhase(phases.length);
 *
 *     &#9	for (int i = 0; i &lt; phases.length; ++i) {
 *     &#9&#9	int newphase = i + 1;
 *     &#9&#9	progress.setPhase(newphase);
 *     &#9&#9	progress.setPctComplete(100 * (float) i / phases.length);
 *
 *     &#9&#9	AgentOperation.Result phaseResult = executeValidation(socket, phase);
 *     &#9	}
 *  	...
 *     }
 *     ...
 *  }
 * </pre>
 *
 * @see AgentOperation.AsyncResult
 *
 * @param <T> The type of result returned for this operation.
 */
public interface AsyncOperationProgress<T> {
	/**
	 * Used to report a percentage (relative to the current phase) complete of the underlying process. If within the responses this
	 * methods is not called, the send progress will not be automatically calculated.
	 *
	 * @param pctComplete The percentage complete of the underlying process ranging in the interval [0, 100].
	 */
	public void setPctComplete(final float pctComplete);

	/**
	 * Used to report the current phase on which the underlying process is working.
	 *
	 * @param newPhase The new phase to report.
	 */
	public void setPhase(final int newPhase);

	/**
	 * Used to report the maximum phases that are expected to be reported by the underlying process.
	 *
	 * @param newMaxPhase The new phases to be reported by the underlying process.
	 */
	public void setMaxPhase(final int newMaxPhase);

	/**
	 * Use to set the actual result of the operation, that was executed. This method must only be invoked when the operation finished.
	 *
	 * @param result The result of the operation that triggered {@link AgentOperation.AsyncResult this asynchronous response object}.
	 * @see AsyncOperationProgress for sample usage.
	 */
	public void setResult(final T result);

	/**
	 * Use to set the operation as errored. This method must only be invoked when the operation finished with an error.
	 *
	 * @see {@link AsyncOperationProgress AsynchOperationProgress for informations about an example of use.}
	 */
	public void setError();
}
