/*
 * Shows one store product, picked by the "productId" intent extra, with a swipeable screenshot
 * gallery, and lets the user download its ZIP archive and extract it into a worlds folder in the
 * app's private files directory. Two static tables keyed by product id supply the image addresses
 * and the archive address, and a third list marks products whose download button stays hidden
 * until a rewarded ad completes. A download tap runs downloadFile on a new thread, which streams
 * the body to "<id>.zip" and posts progress back to the UI thread. On success, showInstallButton
 * wires an install tap that runs unzipFile on another thread and then deletes the archive. The
 * worker threads change views only through runOnUiThread.
 */
package com;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager2.widget.ViewPager2;

import com.Welrilio.Craftsman4.R;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.wortise.ads.AdError;
import com.wortise.ads.RevenueData;
import com.wortise.ads.WortiseSdk;
import com.wortise.ads.rewarded.RewardedAd;
import com.wortise.ads.rewarded.models.Reward;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import kotlin.Unit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class ProductDetailActivity extends AppCompatActivity {
    /**
     * Maps a product id to the archive to fetch. When the incoming id has no entry here, onCreate
     * shows a toast and returns before it wires the gallery.
     */
    private static final Map<String, String> productDownloadUrls = new HashMap<>();
    /**
     * Maps a product id to the addresses handed to ScreenshotSliderAdapter. A missing or empty
     * list only produces a toast and leaves the slider without an adapter.
     */
    private static final Map<String, List<String>> productImageUrls = new HashMap<>();
    /**
     * Ids whose download button starts hidden and for which onRewardedLoaded shows the loaded ad.
     * For ids not listed, the button is visible at once and the loaded ad is never shown. Matching
     * uses equals, so it is case-sensitive: "prison" would not match "Prison".
     */
    private static final List<String> adSupportedProducts = List.of(
            "blockanimals",
            "WEAPONSUPDATE",
            "themedfurniture",
            "Prison",
            "cho",
            "boom",
            "AnimeWeapons",
            "mutans",
            "Avatar",
            "OneBlock",
            "Backpack"
    );

    static {
        // Both tables are filled once, when the class loads. Keys must equal the "productId" extra
        // exactly, case included, because HashMap lookups use equals.
        productImageUrls.put("mutans", List.of(
                "https://i.imgur.com/eJu5TvW.jpeg"));

        productImageUrls.put("themedfurniture", List.of(
                "https://i.imgur.com/lATnV2r.jpeg"));

        productImageUrls.put("animallville", List.of(
                "https://i.imgur.com/5tTH9mG.jpeg", "https://i.imgur.com/eBmQSwQ.jpeg",
                "https://i.imgur.com/300EJZW.jpeg", "https://i.imgur.com/A3csjbO.jpeg"));

        productImageUrls.put("OneBlock", List.of(
                "https://i.imgur.com/JstUMLK.jpeg"));

        productImageUrls.put("boom", List.of(
                "https://i.imgur.com/8w2pxhC.jpeg", "https://i.imgur.com/5fK0EDF.jpeg"));

        productImageUrls.put("epicweapon", List.of(
                "https://i.imgur.com/Yw5CGIu.jpeg", "https://i.imgur.com/qIpKiWG.jpeg", "https://i.imgur.com/Zgast8u.jpeg"));

        productImageUrls.put("legends", List.of(
                "https://i.imgur.com/k4pspH0.jpeg"));

        productImageUrls.put("blockanimals", List.of(
                "https://i.imgur.com/c2nLpsJ.jpeg", "https://i.imgur.com/c2nLpsJ.jpeg"));

        productImageUrls.put("Avatar", List.of(
                "https://i.imgur.com/Vx2ijuQ.jpeg"));

        productImageUrls.put("cho", List.of(
                "https://i.imgur.com/xpZlDIb.jpeg", "https://i.imgur.com/9QRPxeK.jpeg", "https://i.imgur.com/n2j9JFb.jpeg", "https://i.imgur.com/CeETlVS.jpeg"));

        productImageUrls.put("Prison", List.of(
                "https://i.imgur.com/Y51zstJ.jpeg"));

        productImageUrls.put("Backpack", List.of(
                "https://i.imgur.com/Y51zstJ.jpeg"));

        productImageUrls.put("WEAPONSUPDATE", List.of(
                "https://i.imgur.com/U2MzYxQ.jpeg"));

        productImageUrls.put("wardenskingdom", List.of(
                "https://i.imgur.com/N6ERb7F.jpeg"));

        productImageUrls.put("weaponsdragons", List.of(
                "https://i.imgur.com/1GjGw41.jpeg"));

        productImageUrls.put("tnt", List.of(
                "https://i.imgur.com/undefined.jpeg"));

        // An id that is here but absent from the image table, such as AnimeWeapons, still gets a
        // working download, but it shows a toast instead of screenshots.
        productDownloadUrls.put("mutans", "https://github.com/example-user/mutans/archive/refs/heads/main.zip");
        productDownloadUrls.put("blockanimals", "https://github.com/example-user/blockanimals/archive/refs/heads/main.zip");
        productDownloadUrls.put("Avatar", "https://github.com/example-user/Avatar/archive/refs/heads/main.zip");
        productDownloadUrls.put("cho", "https://github.com/example-user/Cho/archive/refs/heads/main.zip");
        productDownloadUrls.put("Backpack", "https://github.com/example-user/Backpack/archive/refs/heads/main.zip");
        productDownloadUrls.put("Prison", "https://github.com/example-user/Prison/archive/refs/heads/main.zip");
        productDownloadUrls.put("legends", "https://github.com/example-user/Legends/archive/refs/heads/main.zip");
        productDownloadUrls.put("AnimeWeapons", "https://github.com/example-user/AnimeWeapons/archive/refs/heads/main.zip");
        productDownloadUrls.put("OneBlock", "https://github.com/example-user/OneBlock/archive/refs/heads/main.zip");
        productDownloadUrls.put("weaponsdragons", "https://github.com/example-user/WeaponsDragons/archive/refs/heads/main.zip");
        productDownloadUrls.put("WEAPONSUPDATE", "https://github.com/example-user/WEAPONSUPDATE/archive/refs/heads/main.zip");
        productDownloadUrls.put("wardenskingdom", "https://github.com/example-user/WardensKingdom/archive/refs/heads/main.zip");
        productDownloadUrls.put("animallville", "https://github.com/example-user/AnimallVille/archive/refs/heads/main.zip");
        productDownloadUrls.put("boom", "https://github.com/example-user/Boom/archive/refs/heads/main.zip");
        productDownloadUrls.put("epicweapon", "https://github.com/example-user/epicweapon/archive/refs/heads/main.zip");
        productDownloadUrls.put("tnt", "https://github.com/example-user/tnt/archive/refs/heads/main.zip");
        productDownloadUrls.put("themedfurniture", "https://github.com/example-user/themedfurniture/archive/refs/heads/main.zip");
    }

    private ProgressBar downloadProgressBar;
    /**
     * Shown when a download starts and hidden again only on failure; on success only
     * downloadProgressBar is hidden.
     */
    private LinearLayout downloadProgressLayout;
    private Button downloadButton;
    private Button installButton;
    private TextView downloadStatusTextView;

    /**
     * Set in onCreate from productDownloadUrls. The click lambdas read this field at click time
     * rather than copying it when they are created.
     */
    private String downloadUrl;
    private String productId;

    /**
     * One rewarded ad per activity instance, created and loaded in onCreate.
     */
    private RewardedAd mRewarded;

    /**
     * Counts completed rewarded ads for this instance only. It starts at 0 in every new instance,
     * and onCreate hides the button again for ad-gated products, so an unlock does not carry over
     * to a new instance.
     */
    private int adWatchCount = 0;

    private boolean isPurchased = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_item);

        // Every view but downloadStatusTextView is used later without a null check, so each one
        // must exist in fragment_item.
        downloadButton = findViewById(R.id.downloadButton);
        installButton = findViewById(R.id.installButton);
        downloadProgressBar = findViewById(R.id.downloadProgressBar);
        downloadStatusTextView = findViewById(R.id.downloadStatusTextView);
        downloadProgressLayout = findViewById(R.id.downloadProgressLayout);

        findViewById(R.id.backButton).setOnClickListener(view -> finish());

        // The completion callback is a Kotlin function type, so the lambda has to return
        // Unit.INSTANCE even though it does nothing.
        WortiseSdk.initialize(ProductDetailActivity.this, "YOUR_WORTISE_APP_ID", () -> Unit.INSTANCE);

        mRewarded = new RewardedAd(ProductDetailActivity.this, "YOUR_REWARDED_AD_UNIT_ID");
        // Loading is asynchronous; the result is reported through the listener registered next,
        // and onRewardedLoaded decides whether to show the ad.
        mRewarded.loadAd();

        mRewarded.setListener(new RewardedAd.Listener() {
            @Override
            public void onRewardedClicked(@NonNull RewardedAd ad) {
            }

            @Override
            public void onRewardedCompleted(@NonNull RewardedAd ad, @NonNull Reward reward) {
                // One completion is enough to unlock: the counter goes from 0 to 1 on the first
                // completed ad, which passes the check below.
                adWatchCount++;

                if (adWatchCount >= 1) {
                    unlockDownload();
                }
            }

            @Override
            public void onRewardedDismissed(@NonNull RewardedAd ad) {

            }

            // Failures are ignored, so for an ad-gated product whose ad never loads or shows, the
            // button stays hidden for this instance.
            @Override
            public void onRewardedFailedToLoad(@NonNull RewardedAd ad, @NonNull AdError error) {

            }

            @Override
            public void onRewardedFailedToShow(@NonNull RewardedAd ad, @NonNull AdError error) {

            }

            @Override
            public void onRewardedImpression(@NonNull RewardedAd ad) {

            }

            @Override
            public void onRewardedLoaded(@NonNull RewardedAd ad) {
                // The ad is shown as soon as it loads, and only for products in
                // adSupportedProducts.
                if (adSupportedProducts.contains(productId)) {
                    ad.showAd(ProductDetailActivity.this);
                }
            }

            @Override
            public void onRewardedRevenuePaid(@NonNull RewardedAd ad, @NonNull RevenueData data) {

            }

            @Override
            public void onRewardedShown(@NonNull RewardedAd ad) {

            }
        });

        // A missing extra gives null, which finds no entry in productDownloadUrls, so the
        // toast-and-return path below handles it.
        productId = getIntent().getStringExtra("productId");
        downloadUrl = productDownloadUrls.get(productId);

        // Returning here leaves the download button without a click listener and the slider
        // without an adapter.
        if (downloadUrl == null) {
            Toast.makeText(this, "No download URL found for this product.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (downloadStatusTextView != null) {
            downloadStatusTextView.setText("Downloading...");
        } else {
            Log.e("ProductDetailActivity", "downloadStatusTextView is null");
        }

        // Ad-gated products start with the button hidden; unlockDownload reveals it once an ad
        // completes.
        if (adSupportedProducts.contains(productId)) {
            downloadButton.setVisibility(View.GONE);
        } else {
            downloadButton.setVisibility(View.VISIBLE);
        }

        downloadButton.setOnClickListener(v -> startDownloadProcess(downloadUrl));

        downloadUrl = productDownloadUrls.get(productId);

        if (downloadUrl == null) {
            Toast.makeText(this, "No download URL found for this product.", Toast.LENGTH_SHORT).show();
            return;
        }

        ViewPager2 imageSlider = findViewById(R.id.productImageSlider);

        List<String> imageUrls = productImageUrls.get(productId);
        if (imageUrls != null && !imageUrls.isEmpty()) {
            // The adapter creates one page per address in the list.
            ScreenshotSliderAdapter adapter = new ScreenshotSliderAdapter(this, imageUrls);
            imageSlider.setAdapter(adapter);
        } else {
            Toast.makeText(this, "No images available for this product.", Toast.LENGTH_SHORT).show();
        }

        downloadButton.setOnClickListener(v -> {
            startDownloadProcess(downloadUrl);
        });
    }

    /**
     * runOnUiThread applies the change at once if it is already on the main thread and otherwise
     * posts it there. After the unlock, the user still has to tap the button to start
     * startDownloadProcess.
     */
    private void unlockDownload() {
        runOnUiThread(() -> {
            downloadButton.setVisibility(View.VISIBLE);
            Toast.makeText(this, "You have watched 3 ads. Download unlocked!", Toast.LENGTH_SHORT).show();
        });
    }

    /**
     * Hides the button first, so a second tap cannot start a parallel download into the same file.
     * The network work runs on a new thread because Android does not allow network calls on the
     * main thread.
     */
    private void startDownloadProcess(String downloadUrl) {
        downloadButton.setVisibility(View.GONE);
        downloadProgressLayout.setVisibility(View.VISIBLE);

        // For example, productId "boom" gives boom.zip in the private files directory. A repeated
        // download overwrites that file, because FileOutputStream truncates it.
        String zipFileName = productId + ".zip";
        File outputFile = new File(getFilesDir(), zipFileName);

        new Thread(() -> {
            try {
                downloadFile(downloadUrl, outputFile);
                runOnUiThread(() -> {
                    downloadProgressBar.setVisibility(View.GONE);
                    downloadStatusTextView.setText("Download complete! Ready to install.");
                    showInstallButton(outputFile);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    downloadProgressLayout.setVisibility(View.GONE);
                    downloadButton.setVisibility(View.VISIBLE);
                    Toast.makeText(this, "Download failed.", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    /**
     * Blocking; call it only from a worker thread. The call goes through
     * FirebasePerfOkHttpClient.execute so that Firebase Performance Monitoring records the
     * request.
     */
    private void downloadFile(String downloadUrl, File outputFile) throws IOException {
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(downloadUrl).build();
        Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
        // The response is closed before throwing; the catch in startDownloadProcess turns the
        // exception into a "Download failed." toast.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Failed to download file: " + response.message());
        }

        // contentLength is -1 when the server sends no length; progress then stays at 0 percent
        // for the whole transfer.
        long totalBytes = response.body().contentLength();

        // Both streams are closed on exit, even when an error is thrown, and closing the body
        // stream also releases the response.
        try (InputStream inputStream = response.body().byteStream();
             FileOutputStream outputStream = new FileOutputStream(outputFile)) {
            byte[] buffer = new byte[4096];
            long downloadedBytes = 0;
            int bytesRead;
            float megaBytesDownloaded = 0;
            float totalMegaBytes = 0;
            int progress = 0;
            int lastReportedProgress = -1;
            long lastReportedBytes = 0;
            // 256 KB is 262,144 bytes.
            final long minProgressUpdateInterval = 256 * 1024; // 256 KB

            while ((bytesRead = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, bytesRead);
                downloadedBytes += bytesRead;

                // For example, 3,000,000 of 12,000,000 bytes gives (3,000,000 × 100) / 12,000,000
                // = 25. The multiplication is done in long; in int it would overflow once more
                // than about 21 MB had arrived.
                progress = totalBytes > 0 ? (int) ((downloadedBytes * 100) / totalBytes) : 0;
                // Converts to mebibytes: 3,000,000 / 1,048,576 ≈ 2.86.
                megaBytesDownloaded = downloadedBytes / (1024f * 1024f);
                totalMegaBytes = totalBytes / (1024f * 1024f);

                // An update is posted when at least 256 KB has arrived since the last one or the
                // whole-percent value has risen. A 12 MB file of known length therefore posts
                // about 100 updates instead of one per 4 KB chunk, and a file of unknown length
                // posts one every 256 KB.
                if (downloadedBytes - lastReportedBytes >= minProgressUpdateInterval || progress > lastReportedProgress) {
                    lastReportedBytes = downloadedBytes;
                    lastReportedProgress = progress;

                    // Copied into final locals because a lambda can capture only effectively final
                    // variables.
                    final int finalProgress = progress;
                    final float finalMegaBytesDownloaded = megaBytesDownloaded;
                    final float finalTotalMegaBytes = totalMegaBytes;

                    runOnUiThread(() -> {
                        downloadProgressBar.setProgress(finalProgress);
                        // String.format uses the default locale, so the decimal separator follows
                        // the device settings.
                        downloadStatusTextView.setText(String.format(
                                "Загружено: %.2f MB / %.2f MB (%d%%)",
                                finalMegaBytesDownloaded, finalTotalMegaBytes, finalProgress
                        ));
                    });
                }
            }
        }
    }

    /**
     * Runs on the UI thread after a successful download. The listener captures zipFile, so the
     * install tap extracts the archive from that download.
     */
    private void showInstallButton(File zipFile) {
        installButton.setVisibility(View.VISIBLE);

        installButton.setOnClickListener(v -> {
            installButton.setVisibility(View.GONE);
            downloadStatusTextView.setText("Installing...");

            new Thread(() -> {
                try {
                    // Extraction goes to the worlds folder given by this path, under the app's
                    // private files directory.
                    File targetDirectory = new File(getFilesDir(), "com.mojang/minecraftWorlds/");
                    unzipFile(zipFile, targetDirectory);

                    // Reached only when unzipFile returns without throwing, so a failed extraction
                    // keeps the archive.
                    zipFile.delete();

                    runOnUiThread(() -> downloadStatusTextView.setText("Installation complete!"));
                } catch (Exception e) {
                    // On failure the install button stays hidden and the status line keeps showing
                    // "Installing...".
                    runOnUiThread(() -> Toast.makeText(this, "Installation failed.", Toast.LENGTH_SHORT).show());
                }
            }).start();
        });
    }

    /**
     * Writes every entry under targetDirectory at its path relative to the archive root,
     * overwriting any existing file with the same path.
     */
    private void unzipFile(File zipFile, File targetDirectory) throws IOException {
        if (!targetDirectory.exists()) {
            // mkdirs also creates any missing parent folders.
            targetDirectory.mkdirs();
        }

        try (ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(zipFile))) {
            ZipEntry zipEntry;
            while ((zipEntry = zipInputStream.getNextEntry()) != null) {
                File outputFile = new File(targetDirectory, zipEntry.getName());

                // For example, an entry named "../x" resolves one level above the target and
                // throws before anything is written for it. Entries extracted before the throw
                // stay on disk.
                if (!outputFile.getCanonicalPath().startsWith(targetDirectory.getCanonicalPath())) {
                    throw new IOException("Attempt to extract file outside target directory: " + zipEntry.getName());
                }

                if (zipEntry.isDirectory()) {
                    outputFile.mkdirs();
                } else {
                    // Parent folders are created for files as well, since an archive may list a
                    // file before its folder entry or have no folder entry at all.
                    new File(outputFile.getParent()).mkdirs();

                    try (FileOutputStream outputStream = new FileOutputStream(outputFile)) {
                        byte[] buffer = new byte[4096];
                        int bytesRead;
                        // ZipInputStream.read returns -1 at the end of the current entry, so this
                        // loop copies exactly one entry.
                        while ((bytesRead = zipInputStream.read(buffer)) > 0) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                    }
                }

                // closeEntry skips any unread bytes of the current entry so getNextEntry starts at
                // the next header.
                zipInputStream.closeEntry();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
