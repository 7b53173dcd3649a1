/*
 * Main-thread completion of ActivateTask: injects the prepared script item into the page's menu.
 */
package app.userscript;

public class ActivateDone implements Runnable {
    public final ActivateTask activateTask;

    public ActivateDone(final ActivateTask activateTask) {
        this.activateTask = activateTask;
    }

    @Override
    public void run() {
        activateTask.page.injectMenuItem(activateTask.item);
    }
}
