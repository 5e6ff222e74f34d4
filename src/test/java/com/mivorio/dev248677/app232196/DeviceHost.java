package com.mivorio.dev248677.app232196;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowInstrumentation;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * The device's part under Robolectric: services that the app starts or binds are resolved through the manifest
 * (explicit, or implicit by intent-filter), created once and given their onStartCommand / onBind calls, as Android
 * would. Binding uses Robolectric's real bound services; started intents reach the same instance.
 */
public final class DeviceHost {
    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private static int startId;

    private DeviceHost() {
    }

    /** Hands every started service intent to its service and runs the main looper until nothing is left to do. */
    public static void pump() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            Service service = service(app, intent);
            if (service != null) {
                service.onStartCommand(intent, 0, ++startId);
            }
        }
    }

    /** Runs the main looper and started services until the condition holds or the time is out. */
    public static boolean waitFor(java.util.function.BooleanSupplier condition, long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            pump();
            if (condition.getAsBoolean()) {
                return true;
            }
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        } while (System.currentTimeMillis() < end);
        return condition.getAsBoolean();
    }

    /** Starts the dashboard, clicks the row and starts the screen that the row's intent names, as a user would. */
    public static android.app.Activity openFromDashboard(int row) throws ClassNotFoundException {
        DashboardActivity dashboard = org.robolectric.Robolectric.buildActivity(DashboardActivity.class).setup().get();
        android.widget.ListView list = dashboard.getListView();
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent intent = shadowOf(dashboard).getNextStartedActivity();
        Class<? extends android.app.Activity> screen =
                Class.forName(intent.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        android.app.Activity activity = org.robolectric.Robolectric.buildActivity(screen, intent).setup().get();
        pump();
        return activity;
    }

    /** The app's running instance of the service that the intent names, created on first use. */
    @SuppressWarnings("unchecked")
    public static Service service(Application app, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || info.serviceInfo == null) {
                return null;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        try {
            Object instrumentation = Shadow.extract(ShadowInstrumentation.getInstrumentation());
            Field bound = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
            bound.setAccessible(true);
            Object services = bound.get(instrumentation);
            Field recordsField = services.getClass().getDeclaredField("records");
            recordsField.setAccessible(true);
            Map<ComponentName, Object> records = (Map<ComponentName, Object>) recordsField.get(services);
            synchronized (services) {
                Object record = records.get(component);
                if (record == null) {
                    Class<?> recordClass = Class.forName(services.getClass().getName() + "$ServiceRecord");
                    Constructor<?> constructor = recordClass.getDeclaredConstructor(ComponentName.class);
                    constructor.setAccessible(true);
                    record = constructor.newInstance(component);
                    Method create = recordClass.getDeclaredMethod("create");
                    create.setAccessible(true);
                    create.invoke(record);
                    records.put(component, record);
                }
                Field service = record.getClass().getDeclaredField("service");
                service.setAccessible(true);
                return (Service) service.get(record);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
