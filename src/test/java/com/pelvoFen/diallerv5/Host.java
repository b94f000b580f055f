package com.pelvoFen.diallerv5;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;

import com.pelvoFen.diallerv5.ui_activities.LoginActivity;
import com.pelvoFen.diallerv5.ui_activities.MyApplication;
import com.pelvoFen.diallerv5.ui_activities.SplashActivity;
import com.pelvoFen.diallerv5.util.CallManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import stubs.ContactsProviderStub;
import stubs.DialerApiServer;

/**
 * The start: plays the host's part under Robolectric. It brings up the dialer API replacement and
 * the contacts provider from stubs/, grants what a user grants, launches the manifest's launcher
 * activity, runs the main looper, builds each activity and service the app starts, and saves the
 * screen it ends on as target/screen.png. Run it with: mvn test -Dtest=Host
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Host {

    private static DialerApiServer server;
    private static String apiBase;

    public final Application app = RuntimeEnvironment.getApplication();
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    public final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
    public final List<Intent> outsideIntents = new ArrayList<>();
    private final Map<Activity, Activity> callers = new HashMap<>();

    @Test
    public void start() throws Exception {
        Host host = new Host().up();
        host.launch();
        host.drive(() -> host.top() instanceof LoginActivity);
        host.saveScreen("target/screen.png");
        assertTrue(host.top() instanceof LoginActivity);
    }

    /** The dialer API replacement stops, as a server out of reach does. */
    public static void apiDown() {
        server.stop();
        server = null;
    }

    /** The base URL of the dialer API replacement that serves the tests. */
    public static String apiBase() {
        return apiBase;
    }

    /** The stubs' part, with the dialer API replacement's data as the file gives it, and the user's grants. */
    public Host up() throws IOException {
        if (server != null) {
            server.stop();
        }
        server = new DialerApiServer("stubs/dialerapi.txt");
        apiBase = server.start(0);
        MyApplication.getPref().edit().putString(SplashActivity.BALURL, apiBase).commit();
        Robolectric.setupContentProvider(ContactsProviderStub.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_CONTACTS, Manifest.permission.READ_CONTACTS,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
                Manifest.permission.CALL_PHONE, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.WRITE_SETTINGS);
        CallManager.Instance().regist = false;
        CallManager.Instance().CurrentLine = 0;
        for (int i = 0; i < CallManager.MAX_LINES; i++) {
            CallManager.Instance().findSessionByIndex(i).Reset();
        }
        return this;
    }

    public Activity launch() {
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    /**
     * Builds the activity an intent names, on top of the one shown so far; a singleTop activity
     * that is shown already gets the intent instead.
     */
    public Activity start(Intent intent) {
        Activity below = top();
        Class<? extends Activity> activityClass = componentClass(intent, Activity.class);
        if (below != null && below.getClass() == activityClass
                && launchMode(intent) == ActivityInfo.LAUNCH_SINGLE_TOP) {
            controllerOf(below).newIntent(intent);
            return below;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass, intent);
        activities.add(controller);
        callers.put(controller.get(), below);
        controller.create();
        // as on Android, an activity that finishes in onCreate is never shown
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible().topActivityResumed(true);
        }
        if (below != null && !below.isFinishing()) {
            controllerOf(below).pause().stop();
        }
        return controller.get();
    }

    /** The activity shown: the last one started that has not finished. */
    public Activity top() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity activity = activities.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) return activity;
        }
        return null;
    }

    public ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : activities) {
            if (controller.get() == activity) return controller;
        }
        throw new IllegalStateException(activity + " was not started by the host");
    }

    /**
     * Runs the main looper task by task (the clock moves to each task's time) while background
     * threads answer, building what the app starts and ending what it finishes, until the
     * condition holds or 20 seconds pass.
     */
    public void drive(BooleanSupplier until) throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long end = System.currentTimeMillis() + 20000;
        hostStep();
        while (!until.getAsBoolean() && System.currentTimeMillis() < end) {
            if (looper.getNextScheduledTaskTime().toMillis() > 0) {
                looper.runOneTask();
            } else {
                Thread.sleep(10);
            }
            hostStep();
        }
    }

    private void hostStep() {
        Intent next;
        List<Intent> asked = new ArrayList<>();
        do {
            // Robolectric hands back the last one asked for first; a device starts them in the order asked
            asked.clear();
            while ((next = shadowOf(app).getNextStartedActivity()) != null) {
                asked.add(0, next);
            }
            for (Intent intent : asked) {
                if (intent.getComponent() != null && intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    start(intent);
                } else {
                    outsideIntents.add(intent);
                }
            }
        } while (!asked.isEmpty());
        while ((next = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> serviceClass = componentClass(next, Service.class);
            ServiceController<? extends Service> service = services.get(serviceClass);
            if (service == null) {
                service = Robolectric.buildService(serviceClass, next).create();
                services.put(serviceClass, service);
            }
            service.withIntent(next).startCommand(0, 1);
        }
        for (ActivityController<? extends Activity> controller : new ArrayList<>(activities)) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                boolean wasTop = activity == topIncludingFinishing();
                controller.pause().stop().destroy();
                returnResult(activity);
                Activity below = top();
                if (wasTop && below != null) controllerOf(below).restart().resume();
            }
        }
    }

    /** Hands a finished activity's result to the one that started it, when it was started for one. */
    private void returnResult(Activity finished) {
        Activity caller = callers.get(finished);
        if (caller == null || caller.isDestroyed()) return;
        try {
            shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
                    shadowOf(finished).getResultIntent());
        } catch (RuntimeException notStartedForResult) {
            // a plain startActivity: nothing goes back
        }
    }

    private Activity topIncludingFinishing() {
        for (int i = activities.size() - 1; i >= 0; i--) {
            if (!activities.get(i).get().isDestroyed()) return activities.get(i).get();
        }
        return null;
    }

    /** The launch mode of the activity an intent names, as the package manager reads it from the manifest. */
    private int launchMode(Intent intent) {
        try {
            return app.getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode;
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalArgumentException(intent.toString(), e);
        }
    }

    /** The class of the activity or service an intent names. */
    private static <T> Class<? extends T> componentClass(Intent intent, Class<T> kind) {
        try {
            return Class.forName(intent.getComponent().getClassName()).asSubclass(kind);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(intent.toString(), e);
        }
    }

    /** Draws the shown screen at 720 x 1280 into a PNG file. */
    public void saveScreen(String path) throws IOException {
        View decor = top().getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(path)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
