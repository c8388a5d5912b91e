package app.tasks;

/**
 * A task that runs its work each time execute is called.
 */
public abstract class BaseTask {

    public abstract void execute();
}
