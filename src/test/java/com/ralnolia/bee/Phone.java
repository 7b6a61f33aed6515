package com.ralnolia.bee;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * Plays the phone around the app under Robolectric: it grants the permissions a driver allows,
 * starts the activities and services the app asks for, feeds GPS fixes, and reads the screen.
 */
public class Phone {

    public final Application app = RuntimeEnvironment.getApplication();
    public Activity screen;
    public org.robolectric.android.controller.ActivityController<? extends Activity> controller;
    public final List<Service> services = new ArrayList<>();
    /** Screens the app asked for that this build has no activity for. */
    public final List<Intent> unopened = new ArrayList<>();

    public Phone() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Opens the launcher activity as the home screen would. */
    public Activity launch() throws Exception {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(intent);
    }

    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        controller = Robolectric.buildActivity(cls, intent).setup();
        screen = controller.get();
        settle();
        return screen;
    }

    /** Runs what the app has asked for: pending services, then the next screen, until quiet. */
    public Activity settle() throws Exception {
        for (int round = 0; round < 20; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            speechEngineReady();
            Intent service = shadowOf(app).getNextStartedService();
            if (service != null) {
                startService(service);
                continue;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null && next.getComponent().getPackageName().equals(app.getPackageName())) {
                open(next);
                return screen;
            }
            if (next == null) {
                break;
            }
            unopened.add(next);
        }
        return screen;
    }

    /** The phone's speech engine comes up for each TextToSpeech the app made. */
    private void speechEngineReady() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        if (tts != null && readyEngines.add(tts)) {
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        }
    }

    private final java.util.Set<TextToSpeech> readyEngines = new java.util.HashSet<>();

    /** What the phone said last. */
    public static String lastSpoken() {
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return tts == null ? null : shadowOf(tts).getLastSpokenText();
    }

    @SuppressWarnings("unchecked")
    private void startService(Intent intent) throws Exception {
        Class<? extends Service> cls = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        for (Service s : services) {
            if (s.getClass() == cls) {
                s.onStartCommand(intent, 0, 2);
                return;
            }
        }
        services.add(Robolectric.buildService(cls, intent).create().startCommand(0, 1).get());
    }

    /** A GPS fix, as the phone's receiver would report it. Speed in m/s. */
    public void gps(double lat, double lon, float speed) throws Exception {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setSpeed(speed);
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(fix);
        settle();
    }

    /** Waits on the main looper until the condition holds, then follows any new screen. */
    public void await(java.util.function.BooleanSupplier condition) throws Exception {
        TestSupport.await(() -> {
            try {
                settle();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            return condition.getAsBoolean();
        });
    }

    /** A driver the server knows opens the app: Launch logs in by itself and Home comes up. */
    public com.ralnolia.bee.ui.activity.Home atHome(beeserver.BeeServer server, String number) throws Exception {
        Api.signIn(server, number);
        launch();
        gps(39.9, 116.4, 0);
        await(() -> screen instanceof com.ralnolia.bee.ui.activity.Home);
        closeAds();
        return (com.ralnolia.bee.ui.activity.Home) screen;
    }

    /** Taps a view of the current screen and waits for the screen it opens. */
    public <T extends Activity> T tap(int id, Class<T> next) throws Exception {
        screen.findViewById(id).performClick();
        await(() -> next.isInstance(screen));
        return next.cast(screen);
    }

    /** The album answers the screen's last picture request with a plain picture of this size. */
    public static void albumPicks(Activity screen, int width, int height) throws Exception {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        java.io.File picture = java.io.File.createTempFile("album", ".png", screen.getCacheDir());
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(android.graphics.Color.GRAY);
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(picture)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
    }

    /** The camera answers the screen's last picture request with a plain photo of this size. */
    public static void cameraTakes(Activity screen, int width, int height) {
        org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(width, height, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.DKGRAY);
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
    }

    /** Home shows the day's ads once; the driver closes them. */
    public void closeAds() throws Exception {
        await(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof com.ralnolia.bee.ui.component.AdsDialog);
        org.robolectric.shadows.ShadowDialog.getLatestDialog().dismiss();
    }

    /** The visible texts of a view tree, one line each. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        if (v instanceof TextView) {
            CharSequence t = ((TextView) v).getText();
            if (t != null && t.length() > 0) {
                out.add(t.toString());
            }
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                collect(g.getChildAt(i), out);
            }
        }
    }

    public List<String> texts() {
        return texts(screen.getWindow().getDecorView());
    }

    /** The page that the WebPage screen loads, read over HTTP as its WebView would: 200 and its text. */
    public String webPage() throws Exception {
        String url = shadowOf((android.webkit.WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
        java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        org.junit.Assert.assertEquals(url, 200, page.getResponseCode());
        try (java.io.InputStream in = page.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
