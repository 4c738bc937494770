/*
 * Robolectric tests drive the Test activity through its buy, download and install buttons,
 * checking the log, view visibility, dialogs, toasts and the files it writes to the app's files
 * directory. Each test builds its own activity through open(), and the download test swaps the
 * activity's private pack URL for a local MockWebServer.
 */
package com.ironsource.ironsourcesdkdemo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.os.Looper;
import android.view.View;

import com.Ui;
import com.Welrilio.Craftsman4.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class TestScreenTest {
    /**
     * setup() takes the activity through create, start and resume, then idling the main looper
     * runs work posted during startup, such as the stub SDKs' main-thread callbacks, before a test
     * touches the screen.
     */
    private static com.ironsource.ironsourcesdkdemo.Test open() {
        com.ironsource.ironsourcesdkdemo.Test screen = Robolectric.buildActivity(com.ironsource.ironsourcesdkdemo.Test.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void buyBuysNothingWithoutPlayBilling() {
        com.ironsource.ironsourcesdkdemo.Test screen = open();
        screen.findViewById(R.id.buyButton).performClick();
        assertTrue(ShadowLog.getLogsForTag("Test").stream().anyMatch(log -> log.msg.equals("Billing Client not ready.")));
        assertEquals(View.GONE, screen.findViewById(R.id.downloadButton).getVisibility());
    }

    @Test
    public void boughtPackDownloadsAndInstalls() throws Exception {
        com.ironsource.ironsourcesdkdemo.Test screen;
        // The activity is built and buy is clicked inside the try, so both happen before
        // PaidBilling is closed.
        try (PaidBilling billing = new PaidBilling(List.of("avatar"), List.of())) {
            screen = open();
            screen.findViewById(R.id.buyButton).performClick();
        }
        View download = screen.findViewById(R.id.downloadButton);
        assertEquals(View.VISIBLE, download.getVisibility());
        // currentFileUrl is private, so reflection reads it to check that the "avatar" purchase
        // chose an /Avatar/ pack, then points it at the mock server.
        Field url = screen.getClass().getDeclaredField("currentFileUrl");
        url.setAccessible(true);
        assertTrue(((String) url.get(screen)).contains("/Avatar/"));

        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("pack bytes"));
            url.set(screen, server.url("/avatar.zip").toString());
            download.performClick();
            // The progress dialog must already be showing right after the click.
            assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            Ui.until(() -> screen.findViewById(R.id.installButton).getVisibility() == View.VISIBLE);
        }
        // Once the download is done, the dialog is gone and the server's body is saved as
        // downloaded_file.zip.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("pack bytes", Files.readString(new File(screen.getFilesDir(), "downloaded_file.zip").toPath()));

        // Installing copies the downloaded bytes to installed_file.zip and toasts that path.
        screen.findViewById(R.id.installButton).performClick();
        File installed = new File(screen.getFilesDir(), "installed_file.zip");
        assertEquals("File installed at: " + installed.getPath(), ShadowToast.getTextOfLatestToast());
        assertEquals("pack bytes", Files.readString(installed.toPath()));
    }

    @Test
    public void installWithNothingDownloadedIsAnError() {
        com.ironsource.ironsourcesdkdemo.Test screen = open();
        screen.findViewById(R.id.installButton).performClick();
        assertEquals("Installation error", ShadowToast.getTextOfLatestToast());
    }
}
