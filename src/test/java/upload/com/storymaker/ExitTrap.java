package upload.com.storymaker;

import java.security.Permission;

/**
 * Turns System.exit into an exception that carries the status, so that the test JVM survives it.
 */
public class ExitTrap extends SecurityManager {

    private static class Exit extends SecurityException {
        final int status;

        Exit(int status) {
            this.status = status;
        }
    }

    @Override
    public void checkPermission(Permission permission) {
    }

    @Override
    public void checkExit(int status) {
        throw new Exit(status);
    }

    /** Runs the action and returns the status it exits with; fails when it does not exit. */
    public static int exitStatusOf(Runnable action) {
        System.setSecurityManager(new ExitTrap());
        try {
            action.run();
        } catch (Exit exit) {
            return exit.status;
        } finally {
            System.setSecurityManager(null);
        }
        throw new AssertionError("System.exit was not called");
    }
}
