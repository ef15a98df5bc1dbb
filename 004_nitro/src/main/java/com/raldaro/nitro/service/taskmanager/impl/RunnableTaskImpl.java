/*
 * Wraps a plain Runnable as a task, with an optional controller through which its result is read.
 */
package com.raldaro.nitro.service.taskmanager.impl;

import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTask;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.RunnableTaskController;
import com.raldaro.nitro.service.sl.interfaces.taskmanager.TaskManagerException;

public class RunnableTaskImpl extends TaskImpl implements RunnableTask {
    private static final long serialVersionUID = 2527349184862595518L;
    private Runnable mRunnable;
    private RunnableTaskController mController;
    /**
     * There is no no-argument constructor here, unlike the script tasks, so an instance always
     * holds a non-null runnable.
     */
    protected  RunnableTaskImpl(Runnable runnable) throws TaskManagerException {
        if (runnable == null) throw new TaskManagerException("Runnable can not be null");
        this.mRunnable = runnable;
    }
    
    public Runnable getRunnable() {
       return mRunnable;
   }
   
   public void setController(RunnableTaskController controller) {
       this.mController = controller;
   }
   
   public RunnableTaskController getController() {
       return this.mController;
   }
   /**
    * The result lives in the controller, not in this task; with no controller set this returns
    * null.
    */
   public Object getResult() {      
       Object r = null;
       if (mController != null) {
           r = mController.getResult();
       }
       return r;
   }
}
