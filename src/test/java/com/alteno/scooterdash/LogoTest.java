/*
 * Tests for the remote logo entered on the settings screen. Before each test, an HTTP server on
 * the loopback address serves two blank PNGs of set sizes and an HTML page. The dashboard then
 * starts, settings open from it, and the dashboard is paused as it would be behind settings.
 * enterUrl stands in for typing a URL into the preference, and logoShows waits for the stored logo
 * size, then checks the saved file, the stored path and the shown image. bundledLogoShows checks
 * the fallback logo, and the server stops after each test.
 */
package com.alteno.scooterdash;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.preference.EditTextPreference;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The logo from a URL, entered on the settings screen, with pictures served on this machine.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LogoTest {

    private HttpServer server;
    private String base;
    private ActivityController<? extends Activity> dashboard;
    private DashboardActivity dash;
    private SettingsActivity settings;

    private static byte[] png(int width, int height) {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Blank ARGB bitmaps compressed to PNG; only their dimensions matter to the tests.
        Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }

    @Before
    public void serveAndOpenSettings() throws Exception {
        Map<String, byte[]> files = new HashMap<>();
        files.put("/wide.png", png(1000, 250));
        files.put("/square.png", png(400, 400));
        files.put("/page.html", "<html>no picture here</html>".getBytes(StandardCharsets.UTF_8));
        // Port 0 lets the system choose a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = files.get(exchange.getRequestURI().getPath());
            // Unknown paths get 404, and a length of -1 means no body, so the empty write sends
            // nothing.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body == null ? new byte[0] : body);
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
        dashboard = Dash.start();
        dash = (DashboardActivity) dashboard.get();
        settings = SettingsTest.openSettings(dash);
        // logoShows resumes the dashboard later so that the new logo is applied to it.
        dashboard.pause();
    }

    @After
    public void stopServing() {
        Dash.settle();
        server.stop(0);
    }

    private void enterUrl(String url) {
        EditTextPreference logoUrl = (EditTextPreference) SettingsTest.preference(settings, R.string.pref_logo_remote_url);
        // Calls the listener as the framework would and stores the text only if the listener
        // returns true.
        if (logoUrl.getOnPreferenceChangeListener().onPreferenceChange(logoUrl, url)) {
            logoUrl.setText(url);
        }
        Dash.idle();
    }

    private void logoShows(int width, int height) throws Exception {
        // The stored width and height change only once the download has been fitted, so they serve
        // as the signal that it finished.
        Dash.waitFor(() -> dash.prefs.logoWidth().get() == width && dash.prefs.logoHeight().get() == height);
        // Back on the dashboard, then on to the settings again.
        dashboard.resume();
        dashboard.pause();
        // The picture is expected at Logos/logo.png under external storage, with that absolute
        // path stored in localLogoFile.
        File saved = new File(Environment.getExternalStorageDirectory(), "Logos/logo.png");
        assertEquals(saved.getAbsolutePath(), dash.prefs.localLogoFile().get());
        Bitmap file;
        try (FileInputStream in = new FileInputStream(saved)) {
            file = BitmapFactory.decodeStream(in);
        }
        // Comparing one width-by-height string shows both numbers when the check fails.
        assertEquals(width + "x" + height, file.getWidth() + "x" + file.getHeight());
        Bitmap shown = ((BitmapDrawable) dash.logo.getDrawable()).getBitmap();
        assertEquals(width + "x" + height, shown.getWidth() + "x" + shown.getHeight());
        assertEquals(width + "x" + height, dash.logo.getLayoutParams().width + "x" + dash.logo.getLayoutParams().height);
    }

    private void bundledLogoShows() {
        assertEquals(R.drawable.logo_scooter, shadowOf(dash.logo.getDrawable()).getCreatedFromResId());
        assertEquals("272x128", dash.logo.getLayoutParams().width + "x" + dash.logo.getLayoutParams().height);
    }

    @Test
    public void pictureIsFittedInto272By128SavedAndShown() throws Exception {
        enterUrl(base + "/wide.png");
        // 1000x250 into 272x128: the scales are 0.272 and 0.512, the smaller wins, giving 272x68.
        logoShows(272, 68);
        enterUrl(base + "/square.png");
        // 400x400: the scales are 0.68 and 0.32, so 0.32 gives 128x128.
        logoShows(128, 128);
    }

    @Test
    public void urlWithoutPictureToastsAndChangesNothing() {
        enterUrl(base + "/page.html");
        // The page downloads but does not decode to a picture, so the test waits for the
        // invalid-URL toast.
        Dash.waitFor(() -> ShadowToast.showedToast(settings.getString(R.string.toast_logo_invalid_url)));
        // No logo file is recorded and the bundled 272 by 128 logo stays.
        assertEquals("", dash.prefs.localLogoFile().get());
        bundledLogoShows();
    }

    @Test
    public void emptyUrlBringsBackTheBundledLogo() throws Exception {
        enterUrl(base + "/wide.png");
        logoShows(272, 68);
        // Checked straight after enterUrl with no wait, so the clearing happens within the
        // listener call and the idle that follows.
        enterUrl("");
        assertEquals("", dash.prefs.localLogoFile().get());
        bundledLogoShows();
    }
}
