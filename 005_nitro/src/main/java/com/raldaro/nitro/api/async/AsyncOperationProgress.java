/*
 * Progress sink for an asynchronous operation: reports percent complete, current and maximum
 * phase, and carries either a typed result or an error, with or without a message.
 */
package com.raldaro.nitro.api.async;

public interface AsyncOperationProgress<T> {
    void setPctComplete(float pctComplete);
    void setPhase(int phase);
    void setMaxPhase(int maxPhase);
    void setResult(T result);
    void setError();
    void setError(String errorMessage);
}
