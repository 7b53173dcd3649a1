/*
 * Declares a task that is configured through chain, which returns a task, and then run by execute.
 */
package app.common;

public interface ChainedTask {


    ChainedTask chain(Object...args);

    void execute();
}
