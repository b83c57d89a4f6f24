/*
 * Stand-in for the NetBeans MIDP components library, which no registry
 * serves: only what CityMapLocator calls.
 */
package org.netbeans.microedition.util;

/**
 * A piece of work that a task runs.
 */
public interface Executable {

    /**
     * Does the work.
     * @throws Exception when the work fails
     */
    void execute() throws Exception;
}
