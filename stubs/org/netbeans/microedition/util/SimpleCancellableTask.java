/*
 * Stand-in for the NetBeans MIDP components library, which no registry
 * serves: only what CityMapLocator calls.
 */
package org.netbeans.microedition.util;

/**
 * The task a wait screen runs: it runs its executable.
 */
public class SimpleCancellableTask {

    private Executable executable;

    /**
     * Sets the work this task runs.
     * @param executable the work
     */
    public void setExecutable(Executable executable) {
        this.executable = executable;
    }

    /**
     * Runs the executable.
     * @throws Exception when the executable fails
     */
    public void execute() throws Exception {
        executable.execute();
    }
}
