/*
 * Checks the whole crash path on the UI thread. MainActivity installs the handler, a crash is fed
 * to it, and the test catches its exit status. It then reads the report intent the handler starts
 * and shows that intent in ExceptionDisplay.
 */
package upload.com.storymaker.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import upload.com.storymaker.ExitTrap;
import upload.com.storymaker.R;
import upload.com.storymaker.main.activity.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashOnUiThreadOpensReport() {
        // Robolectric builds the activity on this same thread, so MainActivity replaces this
        // thread's handler; the saved one is put back in finally so later tests don't inherit it.
        final Thread thread = Thread.currentThread();
        Thread.UncaughtExceptionHandler before = thread.getUncaughtExceptionHandler();
        try {
            Robolectric.buildActivity(MainActivity.class).setup();
            final Thread.UncaughtExceptionHandler handler = thread.getUncaughtExceptionHandler();
            assertTrue(handler instanceof CrashHandler);
            // ExitTrap turns the handler's System.exit call into a returned status instead of
            // ending the test JVM.
            int status = ExitTrap.exitStatusOf(new Runnable() {
                @Override
                public void run() {
                    handler.uncaughtException(thread, new IllegalStateException("test crash"));
                }
            });
            assertEquals(10, status);

            // The report is started through the application context the handler was given, so it
            // is read from the application's shadow.
            Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(ExceptionDisplay.class.getName(), report.getComponent().getClassName());
            String error = report.getStringExtra("error");
            assertTrue(error.contains("IllegalStateException: test crash"));
            // The exception is made inside this test's anonymous Runnable, so the trace holds a
            // frame "at ...CrashHandlerTest$1.run", which this prefix matches.
            assertTrue(error.contains("at " + getClass().getName()));
            assertTrue(error.contains("Brand: ") && error.contains("SDK: "));

            // The same intent is given to ExceptionDisplay to check that the shown text equals the
            // report string exactly.
            ExceptionDisplay display = Robolectric.buildActivity(ExceptionDisplay.class, report).setup().get();
            assertEquals(error, ((TextView) display.findViewById(R.id.error)).getText().toString());
        } finally {
            thread.setUncaughtExceptionHandler(before);
        }
    }
}
