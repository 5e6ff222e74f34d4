package com.mivorio.dev248677.app232196;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.media.MediaMetadataRetriever;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowIntentService;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.List;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The device's part under Robolectric: services that the app starts or binds are resolved through the manifest
 * (explicit, or implicit by intent-filter), created once and given their onStartCommand / onBind calls, as Android
 * would. Binding uses Robolectric's real bound services; started intents reach the same instance, which then stays
 * created after its last unbind until it stops itself. Activities keep Android's own managed dialogs.
 */
public final class DeviceHost {
    static {
        System.setProperty("robolectric.bindRealServices", "true");
    }

    private static int startId;

    /** Stands among a started service's connections, so that its last unbind leaves it created until it stops. */
    private static final ServiceConnection STARTED = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /** Like a device, refuses implicit service intents only to apps that target Lollipop or later (robolectric.properties). */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class DeviceContext extends ShadowContextImpl {
        @Override
        protected void validateServiceIntent(Intent intent) {
            if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21) {
                super.validateServiceIntent(intent);
            }
        }
    }

    /**
     * Like a device, destroys an IntentService (the app's services that stop themselves) once it has stopped itself for
     * its latest start, or for any, and no client binds it.
     */
    @Implements(IntentService.class)
    public static class DeviceService extends ShadowIntentService {
        @RealObject
        private IntentService service;
        private int lastStartId;

        @Implementation
        @Override
        protected void stopSelf() {
            stopSelf(-1);
        }

        @Implementation
        @Override
        protected void stopSelf(int id) {
            super.stopSelf(id);
            new Handler(Looper.getMainLooper()).post(() -> {
                Object record = record(new ComponentName(service, service.getClass()), false);
                if ((id < 0 || id == lastStartId) && record != null && field(record, "service") == service) {
                    stop(record);
                }
            });
        }
    }

    /** Lets Android's own Activity prepare a managed dialog on each show and save and restore it with the state. */
    @Implements(Activity.class)
    public static class DeviceActivity extends ShadowActivity {
        @Implementation
        @Override
        protected boolean showDialog(int id, Bundle args) {
            return reflector(ManagedDialogs.class, realActivity).showDialog(id, args);
        }

        @Implementation
        @Override
        protected void dismissDialog(int id) {
            reflector(ManagedDialogs.class, realActivity).dismissDialog(id);
        }

        @Implementation
        @Override
        protected void removeDialog(int id) {
            reflector(ManagedDialogs.class, realActivity).removeDialog(id);
        }
    }

    @ForType(Activity.class)
    interface ManagedDialogs {
        @Direct
        boolean showDialog(int id, Bundle args);

        @Direct
        void dismissDialog(int id);

        @Direct
        void removeDialog(int id);
    }

    private DeviceHost() {
    }

    /** The device's media store: keeps the inserted rows and answers their MIME type. */
    public static final class MediaStoreProvider extends ContentProvider {
        final Map<Uri, ContentValues> rows = new HashMap<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, new ContentValues(values));
            return row;
        }

        @Override
        public String getType(Uri uri) {
            ContentValues row = rows.get(uri);
            return row == null ? null : row.getAsString(MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }
    }

    /** Installs the media store for the current test. */
    public static MediaStoreProvider mediaStore() {
        return Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
    }

    /** Hands every started service intent to its service and runs the main looper until nothing is left to do. */
    @SuppressWarnings("unchecked")
    public static void pump() {
        Application app = RuntimeEnvironment.getApplication();
        for (int round = 0; round < 100; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(app).getNextStartedService();
            if (intent == null) {
                return;
            }
            Object record = record(app, intent);
            // Robolectric lists bindService intents among the started ones; a device does not start the service for them.
            if (record != null && !((Map<?, ?>) field(record, "binders")).containsKey(new Intent.FilterComparison(intent))) {
                Service service = (Service) field(record, "service");
                ((Set<ServiceConnection>) field(record, "connections")).add(STARTED);
                startId++;
                if (Shadow.extract(service) instanceof DeviceService shadow) {
                    shadow.lastStartId = startId;
                }
                service.onStartCommand(intent, 0, startId);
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

    /** Taps the screen's shuffle box twice and its repeat box three times: the modes that its playlist takes. */
    public static List<String> tapModeBoxes(Activity screen, java.util.function.Supplier<Playlist> playlist) {
        List<String> modes = new java.util.ArrayList<>();
        View box = new View(screen);
        for (int id : new int[] {R.id.indicator_shuffle_box, R.id.indicator_shuffle_box, R.id.indicator_repeat_box,
                R.id.indicator_repeat_box, R.id.indicator_repeat_box}) {
            box.setId(id);
            ((View.OnClickListener) screen).onClick(box);
            modes.add(id == R.id.indicator_shuffle_box ? playlist.get().getPlaylistMode().name() : playlist.get().getRepeatMode().name());
        }
        return modes;
    }

    /** Recreates the screen, as a rotation does, and returns the new one once its services answered. */
    public static Activity recreate(Activity activity) {
        activity.recreate();
        pump();
        return ((ActivityController<?>) ReflectionHelpers.getField(shadowOf(activity), "controller")).get();
    }

    /** The app's running instance of the service that the intent names, created on first use. */
    public static Service service(Application app, Intent intent) {
        Object record = record(app, intent);
        return record == null ? null : (Service) field(record, "service");
    }

    private static Object field(Object record, String name) {
        try {
            Field field = record.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return field.get(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Object record(Application app, Intent intent) {
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo info = app.getPackageManager().resolveService(intent, 0);
            if (info == null || info.serviceInfo == null) {
                return null;
            }
            component = new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name);
        }
        return record(component, true);
    }

    /** The record of the component's service; one that is not created yet is created only where create is set. */
    @SuppressWarnings("unchecked")
    private static Object record(ComponentName component, boolean create) {
        try {
            Object services = boundServices();
            Map<ComponentName, Object> records = (Map<ComponentName, Object>) field(services, "records");
            synchronized (services) {
                Object record = records.get(component);
                if (record == null && create) {
                    Class<?> recordClass = Class.forName(services.getClass().getName() + "$ServiceRecord");
                    Constructor<?> constructor = recordClass.getDeclaredConstructor(ComponentName.class);
                    constructor.setAccessible(true);
                    record = constructor.newInstance(component);
                    call(record, "create");
                    records.put(component, record);
                }
                return record;
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Ends the record's start: its service is destroyed, as the system does, once it is neither started nor bound. */
    private static void stop(Object record) {
        Set<?> connections = (Set<?>) field(record, "connections");
        if (connections.remove(STARTED) && connections.isEmpty()) {
            Object services = boundServices();
            synchronized (services) {
                ((Map<?, ?>) field(services, "records")).remove(field(record, "component"));
            }
            call(record, "unbindAndDestroy");
        }
    }

    private static Object boundServices() {
        try {
            Field bound = ShadowInstrumentation.class.getDeclaredField("realBoundServices");
            bound.setAccessible(true);
            return bound.get(Shadow.extract(ShadowInstrumentation.getInstrumentation()));
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void call(Object record, String name) {
        try {
            Method method = record.getClass().getDeclaredMethod(name);
            method.setAccessible(true);
            method.invoke(record);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The app as Robolectric starts it (robolectric.properties): on start the media framework learns, as a device
     * reads them from the files themselves, the tags and durations of the audio that the app ships and the stream
     * server holds. A file descriptor answers by the bytes it starts with, so an asset opened with openFd is found.
     */
    public static final class App extends Application {
        @Override
        public void onCreate() {
            super.onCreate();
            DataSource.setFileDescriptorTransform((fd, offset) -> {
                ByteBuffer head = ByteBuffer.allocate(64);
                try {
                    new FileInputStream(fd).getChannel().read(head, offset);
                } catch (IOException e) {
                    throw new UncheckedIOException(e);
                }
                return contentKey(Arrays.copyOf(head.array(), head.position()));
            });
            try (Stream<Path> assets = Files.walk(Paths.get("src/main/assets"))) {
                for (Path path : list(assets)) {
                    byte[] bytes = Files.readAllBytes(path);
                    media(contentKey(bytes), bytes, false);
                }
                for (Path path : list(Files.list(StreamServer.FOLDER.toPath()))) {
                    byte[] bytes = Files.readAllBytes(path);
                    String name = path.getFileName().toString();
                    media(contentKey(bytes), bytes, false);
                    media(StreamServer.BASE_URL + "/files/" + name, bytes, false);
                    media(StreamServer.BASE_URL + "/live/" + name.replaceFirst("\\.mp3$", ""), bytes, true);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        private static List<Path> list(Stream<Path> paths) {
            return paths.filter(path -> path.toString().endsWith(".mp3")).collect(Collectors.toList());
        }

        private static String contentKey(byte[] bytes) {
            return "file starting " + HexFormat.of().formatHex(bytes, 0, Math.min(64, bytes.length));
        }

        /** A live stream has no end and carries no tags. */
        private static void media(String source, byte[] bytes, boolean live) {
            StreamServer.Track track = StreamServer.Track.read(bytes);
            DataSource key = DataSource.toDataSource(source);
            ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(live ? -1 : (int) track.durationMs, 0);
            if (live) {
                // no completion: the only event, at the end of time, does nothing
                info.events.clear();
                info.scheduleEventAtOffset(Integer.MAX_VALUE, (player, shadow) -> { });
            }
            ShadowMediaPlayer.addMediaInfo(key, info);
            String[] tags = {track.title, track.artist, track.album, track.year, String.valueOf(track.durationMs)};
            int[] keys = {MediaMetadataRetriever.METADATA_KEY_TITLE, MediaMetadataRetriever.METADATA_KEY_ARTIST,
                    MediaMetadataRetriever.METADATA_KEY_ALBUM, MediaMetadataRetriever.METADATA_KEY_YEAR,
                    MediaMetadataRetriever.METADATA_KEY_DURATION};
            for (int i = 0; i < keys.length && !live; i++) {
                ShadowMediaMetadataRetriever.addMetadata(key, keys[i], tags[i]);
            }
        }
    }
}
