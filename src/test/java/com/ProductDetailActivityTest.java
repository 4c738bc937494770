/*
 * Tests ProductDetailActivity against a local MockWebServer. Before each test the activity's
 * static productDownloadUrls map is opened by reflection and its "tnt" entry is pointed at the
 * server; after each test the old URL is put back and the server stops, so no test leaks into
 * another. Downloads and installs finish in the background, so tests click buttons and then poll
 * the screen or the latest toast through Ui.until.
 */
package com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.Welrilio.Craftsman4.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class ProductDetailActivityTest {
    private final MockWebServer server = new MockWebServer();
    private Map<String, String> downloadUrls;
    private String tntUrl;

    @Before
    @SuppressWarnings("unchecked")
    public void pointTntAtThisMachine() throws Exception {
        server.start();
        Field field = ProductDetailActivity.class.getDeclaredField("productDownloadUrls");
        field.setAccessible(true);
        // get(null) reads the static field, and the unchecked cast relies on it being a map of
        // strings.
        downloadUrls = (Map<String, String>) field.get(null);
        // put returns the previous URL, which is kept for restore(); the server URL ends in
        // /tnt.zip so the request path can be checked later.
        tntUrl = downloadUrls.put("tnt", server.url("/tnt.zip").toString());
    }

    @After
    public void restore() throws IOException {
        downloadUrls.put("tnt", tntUrl);
        server.shutdown();
    }

    private static ProductDetailActivity open(String productId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("productId", productId);
        // setup() brings the activity to resumed and visible, so the toasts and button states from
        // its start are already in place on return.
        return Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
    }

    /**
     * Builds an in-memory zip with one entry per name, each holding "content of " plus its name;
     * names may contain slashes or ../ to make nested or escaping paths.
     */
    private static byte[] zip(String... names) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(("content of " + name).getBytes());
                zip.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static String status(ProductDetailActivity activity) {
        return ((TextView) activity.findViewById(R.id.downloadStatusTextView)).getText().toString();
    }

    @Test
    public void downloadsAndInstallsTheProductsWorld() throws Exception {
        // One queued response answers exactly one request; the archive holds a top-level file and
        // a file in a subfolder.
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("level.dat", "db/CURRENT"))));
        ProductDetailActivity activity = open("tnt");
        View download = activity.findViewById(R.id.downloadButton);
        assertEquals(View.VISIBLE, download.getVisibility());

        download.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadProgressLayout).getVisibility());
        // The status text must match exactly, so changing the activity's wording breaks these
        // waits.
        Ui.until(() -> status(activity).equals("Download complete! Ready to install."));
        // The first recorded request must have hit the overridden entry's path.
        assertEquals("/tnt.zip", server.takeRequest().getPath());

        activity.findViewById(R.id.installButton).performClick();
        Ui.until(() -> status(activity).equals("Installation complete!"));
        // Entries must be unpacked straight into minecraftWorlds under the app's files, keeping
        // their subfolders.
        File worlds = new File(activity.getFilesDir(), "com.mojang/minecraftWorlds");
        assertTrue(new File(worlds, "level.dat").isFile());
        assertTrue(new File(worlds, "db/CURRENT").isFile());
        // The downloaded archive must be gone after installing.
        assertFalse(new File(activity.getFilesDir(), "tnt.zip").exists());
    }

    @Test
    public void failedDownloadAndUnsafeArchiveAreReported() throws Exception {
        // A 404 must end in the failure toast instead of a completed status.
        server.enqueue(new MockResponse().setResponseCode(404));
        ProductDetailActivity missing = open("tnt");
        missing.findViewById(R.id.downloadButton).performClick();
        Ui.until(() -> "Download failed.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));

        // An entry that climbs out with ../ must be refused at install; the last check confirms it
        // did not land one level up, in com.mojang.
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("../escaped.txt"))));
        ProductDetailActivity unsafe = open("tnt");
        unsafe.findViewById(R.id.downloadButton).performClick();
        Ui.until(() -> unsafe.findViewById(R.id.installButton).getVisibility() == View.VISIBLE);
        unsafe.findViewById(R.id.installButton).performClick();
        Ui.until(() -> "Installation failed.".equals(String.valueOf(ShadowToast.getTextOfLatestToast())));
        assertFalse(new File(unsafe.getFilesDir(), "com.mojang/escaped.txt").exists());
    }

    @Test
    public void adSupportedProductUnlocksDownloadOnlyAfterTheRewardedAd() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("productId", "mutans");
        // Only create() runs, so the main looper has not yet run: the download button starts
        // hidden and becomes visible once the pending work is idled.
        ProductDetailActivity activity = Robolectric.buildActivity(ProductDetailActivity.class, intent).create().get();
        assertEquals(View.GONE, activity.findViewById(R.id.downloadButton).getVisibility());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.downloadButton).getVisibility());
    }

    @Test
    public void unknownProductHasNothingToDownload() {
        open("unknown");
        // The toast appears during setup, so it is already the latest one when open returns.
        assertEquals("No download URL found for this product.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sliderShowsEveryScreenshotWithTheErrorImageOffline() throws Exception {
        ProductDetailActivity activity = open("animallville");
        ViewPager2 slider = activity.findViewById(R.id.productImageSlider);
        // animallville must have four screenshots, one slider page each.
        assertEquals(4, slider.getAdapter().getItemCount());
        // ViewPager2 holds its pages in an inner RecyclerView, its first child.
        RecyclerView pages = (RecyclerView) slider.getChildAt(0);
        Ui.until(() -> {
            Drawable shown = ((ImageView) pages.getChildAt(0).findViewById(R.id.screenshotImage)).getDrawable();
            // The drawable's shadow records the resource it was created from, so the offline page
            // must end up on template_skins.
            return shadowOf(shown).getCreatedFromResId() == R.drawable.template_skins;
        });
    }
}
