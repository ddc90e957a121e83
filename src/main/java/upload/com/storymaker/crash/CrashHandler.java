/*
 * Turns an uncaught exception into a readable text report and shows it on another screen before
 * ending the process. The handler captures the stack trace as one string, adds device and firmware
 * fields read from Build, and starts ExceptionDisplay with the report under the "error" extra.
 */
package upload.com.storymaker.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.PrintWriter;
import java.io.StringWriter;

public class CrashHandler implements Thread.UncaughtExceptionHandler {
    /**
     * Context used to start the report screen.
     */
    private final Context myContext;

    public CrashHandler(Context context)
    {
        myContext = context;
    }

    public void uncaughtException(Thread thread, Throwable exception) {
        StringWriter stackTrace = new StringWriter();
        // printStackTrace into a StringWriter gives the same text as the console trace, including
        // any "Caused by" chain, as one string.
        exception.printStackTrace(new PrintWriter(stackTrace));
        String stackReport = stackTrace.toString();
        String brand, device, model, id, product, sdk, release, incremental;

        brand = Build.BRAND;
        final String LINE_SEPARATOR = "\n";
        device = Build.DEVICE;
        model = Build.MODEL;
        id = Build.ID;
        product = Build.PRODUCT;
        sdk = Build.VERSION.SDK;
        release = Build.VERSION.RELEASE;
        incremental = Build.VERSION.INCREMENTAL;

        String errorReport = "************ CAUSE OF ERROR ************\n\n"
                + stackReport
                + "\n************ DEVICE INFORMATION ***********\n"
                + "Brand: "
                + brand
                + LINE_SEPARATOR
                + "Device: "
                + device
                + LINE_SEPARATOR
                + "Model: "
                + model
                + LINE_SEPARATOR
                + "Id: "
                + id
                + LINE_SEPARATOR
                + "Product: "
                + product
                + LINE_SEPARATOR
                + "\n************ FIRMWARE ************\n"
                + "SDK: "
                + sdk
                + LINE_SEPARATOR
                + "Release: "
                + release
                + LINE_SEPARATOR
                + "Incremental: "
                + incremental
                + LINE_SEPARATOR;

        Intent intent = new Intent(myContext, ExceptionDisplay.class);
        intent.putExtra("error", errorReport);
        // NEW_TASK lets the screen start from a context that may not be an Activity, and
        // CLEAR_TASK drops the crashed task's activities so the report opens on its own.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        myContext.startActivity(intent);

        // The report screen is requested first; only then is this process ended, so no code runs
        // on in the crashed state.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }

}
