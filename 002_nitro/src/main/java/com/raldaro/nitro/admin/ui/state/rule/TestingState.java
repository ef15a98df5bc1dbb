package com.raldaro.nitro.admin.ui.state.rule;

/**
 * Provides methods for accessing the varius test result fields.
 */
public interface TestingState {

    public String getTestResult();

    public int getResult();

    /**
     * The int result selects the display color: 1 success, 2 warn, 3 error.
     */
    public void setTestResult(String testResult, int result);

    public String getResultColor();

}
