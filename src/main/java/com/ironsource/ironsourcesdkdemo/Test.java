/*
 * Sells an in-app item named avatar through Google Play Billing. Once the purchase is consumed, it
 * lets the user download a zip archive and then move it to a fixed name in app storage. Three
 * buttons drive a one-way sequence: buy is shown first, a successful consume hides it and shows
 * download, a finished download hides that and shows install, and a successful rename hides
 * install. Each step passes state to the next through currentFileUrl and downloadedFile.
 */
package com.ironsource.ironsourcesdkdemo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.Welrilio.Craftsman4.R;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class Test extends Activity implements PurchasesUpdatedListener {

    private static final String TAG = "Test";

    private BillingClient billingClient;
    private Button buyButton, downloadButton, installButton;
    private ProgressDialog progressDialog;
    /**
     * Null until a purchase is consumed; the download button stays hidden until then.
     */
    private String currentFileUrl;
    /**
     * Set on the download thread when the output file is created, then read by installFile.
     */
    private File downloadedFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main); // Ensure this matches your XML layout file name

        // Initialize Billing Client
        initGooglePlayBilling();

        // Initialize ProgressDialog
        initProgressDialog();

        // Reference UI elements and set up listeners
        setupButtons();
    }

    private void initGooglePlayBilling() {
        billingClient = BillingClient.newBuilder(this)
                .setListener(this)
                .enablePendingPurchases()
                .build();

        // The connection result is only logged. startPurchaseFlow checks isReady before each
        // purchase.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Google Play Billing setup complete");
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "Billing service disconnected");
            }
        });
    }

    private void initProgressDialog() {
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Downloading file...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        // Horizontal and determinate so it can show a percentage. It cannot be cancelled, so it
        // closes only when the download ends or fails.
        progressDialog.setCancelable(false);
    }

    private void setupButtons() {
        buyButton = findViewById(R.id.buyButton);
        downloadButton = findViewById(R.id.downloadButton);
        installButton = findViewById(R.id.installButton);

        // If any button is missing, no listeners are attached and the screen does nothing.
        if (buyButton == null || downloadButton == null || installButton == null) {
            Log.e(TAG, "One or more buttons are null. Check your layout file.");
            return;
        }

        downloadButton.setVisibility(View.GONE);
        installButton.setVisibility(View.GONE);

        buyButton.setOnClickListener(v -> startPurchaseFlow());
        downloadButton.setOnClickListener(v -> downloadFileFromUrl(currentFileUrl));
        installButton.setOnClickListener(v -> installFile(downloadedFile));
    }

    private void startPurchaseFlow() {
        if (billingClient.isReady()) {
            // Only the single product id avatar is queried.
            List<String> skuList = Collections.singletonList("avatar");
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder()
                    .setSkusList(skuList)
                    .setType(BillingClient.SkuType.INAPP)
                    .build();

            billingClient.querySkuDetailsAsync(skuDetailsParams, (billingResult, skuDetailsList) -> {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                    // The return inside the loop launches the flow for the first returned product
                    // only. An empty list launches nothing and logs nothing.
                    for (SkuDetails skuDetails : skuDetailsList) {
                        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                .setSkuDetails(skuDetails)
                                .build();
                        billingClient.launchBillingFlow(this, billingFlowParams);
                        return;
                    }
                } else {
                    Log.e(TAG, "Failed to fetch SKU details: " + billingResult.getDebugMessage());
                }
            });
        } else {
            Log.e(TAG, "Billing Client not ready.");
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        // Only purchases in the PURCHASED state are consumed; pending ones are skipped.
        // Cancellations and errors go to the log.
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                    handlePurchase(purchase);
                }
            }
        } else {
            Log.e(TAG, "Purchase error: " + billingResult.getDebugMessage());
        }
    }

    private void handlePurchase(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // Consuming, rather than only acknowledging, lets the same product be bought again. The
        // download is unlocked only when consumption succeeds.
        billingClient.consumeAsync(consumeParams, (billingResult, purchaseToken) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                Log.d(TAG, "Purchase consumed successfully");
                buyButton.setVisibility(View.GONE);
                // The download address is fixed and is set only here.
                currentFileUrl = "https://github.com/example-user/Avatar/archive/refs/heads/main.zip";
                downloadButton.setVisibility(View.VISIBLE);
            }
        });
    }

    private void downloadFileFromUrl(String url) {
        progressDialog.show();
        // Network and file work run on a new thread. Each UI change after the download goes
        // through runOnUiThread.
        new Thread(() -> {
            try {
                OkHttpClient client = new OkHttpClient();
                Request request = new Request.Builder().url(url).build();
                // The call goes through the Firebase Performance wrapper so the request is traced.
                // It runs synchronously, blocking this thread until the response arrives.
                Response response = FirebasePerfOkHttpClient.execute(client.newCall(request));
                // On an HTTP error status, the response is closed and the dialog dismissed before
                // any file is created.
                if (!response.isSuccessful()) {
                    response.close();
                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        Toast.makeText(this, "Failed to download file", Toast.LENGTH_SHORT).show();
                    });
                    return;
                }

                // Uses one fixed name, so each download overwrites the previous file.
                downloadedFile = new File(getFilesDir(), "downloaded_file.zip");
                try (InputStream inputStream = response.body().byteStream();
                     FileOutputStream outputStream = new FileOutputStream(downloadedFile)) {

                    byte[] buffer = new byte[2048];
                    int bytesRead, totalBytesRead = 0;
                    long fileSize = response.body().contentLength();

                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, bytesRead);
                        totalBytesRead += bytesRead;
                        // The multiplication uses long so a large byte count cannot overflow int.
                        // For example, 1,024 of 4,096 bytes gives 102,400 / 4,096 = 25. An unknown
                        // length (-1) or zero keeps the bar at 0.
                        int progress = fileSize > 0 ? (int) ((totalBytesRead * 100L) / fileSize) : 0;
                        progressDialog.setProgress(progress);
                    }

                    runOnUiThread(() -> {
                        progressDialog.dismiss();
                        downloadButton.setVisibility(View.GONE);
                        installButton.setVisibility(View.VISIBLE);
                        Toast.makeText(this, "Download complete", Toast.LENGTH_SHORT).show();
                    });
                }
            } catch (IOException e) {
                // A read or write failure dismisses the dialog and leaves the install button
                // hidden.
                runOnUiThread(() -> {
                    progressDialog.dismiss();
                    Toast.makeText(this, "Download failed", Toast.LENGTH_SHORT).show();
                });
            }
        }).start();
    }

    private void installFile(File file) {
        // The destination is a fixed name next to the download in the app's files directory.
        String installPath = getFilesDir() + "/installed_file.zip";

        try {
            File installedFile = new File(installPath);
            // A false result shows the failure toast and keeps the install button visible. A null
            // file throws and is handled by the catch below.
            boolean success = file.renameTo(installedFile);

            if (success) {
                Toast.makeText(this, "File installed at: " + installedFile.getPath(), Toast.LENGTH_LONG).show();
                installButton.setVisibility(View.GONE);
            } else {
                Toast.makeText(this, "Installation failed", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            Log.e(TAG, "Error during installation", e);
            Toast.makeText(this, "Installation error", Toast.LENGTH_SHORT).show();
        }
    }
}
