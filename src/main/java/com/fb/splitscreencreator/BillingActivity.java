/*
 * Base activity that connects to in-app billing for the single product split_pro and records pro
 * status through ProManager. onCreate builds the BillingProcessor only when the billing service is
 * available, and the processor then reports back through the IBillingHandler callbacks.
 * Initialization builds the purchase dialog and wires its buy button, and showDialog displays that
 * dialog only after that point. Subclasses supply onBillingUnavailable, onPurchaseCompleted and
 * onProChecked.
 */
package com.fb.splitscreencreator;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.SkuDetails;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.fb.companion.app.BaseActivity;
import com.fb.companion.util.ToastUtil;
import com.fb.splitscreencreator.billing.ProManager;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingActivity extends BaseActivity implements BillingProcessor.IBillingHandler {

    private BillingProcessor billingProcessor;
    /**
     * Set on the first billing error with code 102, so only that first occurrence is skipped
     * without a message.
     */
    private boolean retried;
    /**
     * Becomes true in onBillingInitialized; showDialog will not show the dialog before then.
     */
    private boolean purchaseRequested = false;
    /**
     * Cleared when the billing service is missing, which keeps showDialog from ever showing the
     * dialog.
     */
    private boolean dialogEnabled = true;
    private android.support.v7.app.AlertDialog purchaseDialog = null;
    private View dialogView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(!BillingProcessor.isIabServiceAvailable(this)){
            dialogEnabled = false;
            onBillingUnavailable();
        }else {
            try {
                billingProcessor = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
                // A processor that reports itself uninitialized is handled like a missing service,
                // but dialogEnabled stays true.
                if (!billingProcessor.isInitialized()) {
                    onBillingUnavailable();
                }
            }catch (NullPointerException e){
                // ignored
            }
        }
    }

    @SuppressLint("InflateParams")
    private void createPurchaseDialog(){
        // Builds the dialog and its view once and reuses them; onDestroy nulls both, so a later
        // call builds them again.
        if(purchaseDialog == null || dialogView == null) {
            dialogView = getLayoutInflater().inflate(R.layout.dialog_purchase, null);
            purchaseDialog = new android.support.v7.app.AlertDialog.Builder(this)
                    .setTitle(R.string.app_name)
                    .setView(dialogView)
                    .setPositiveButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .create();
        }
    }

    @Override
    public void onPurchaseHistoryRestored() {
        ArrayList<String> idList = new ArrayList<>();
        idList.add("split_pro");
        List<SkuDetails> result =  billingProcessor.getPurchaseListingDetails(idList);
        // Pro is set when the listing lookup for split_pro returns at least one entry; a null or
        // empty result leaves the stored status as it was, and the dialog is dismissed either way.
        if(result != null && result.size() >0) {
            ProManager.setPro(getBaseContext(), true);
            onProChecked();
        }
        dismissDialog();
    }

    @Override
    public void onBillingError(final int code, Throwable error) {
        // The first error with code 102 returns without a toast; a second 102, or any other code,
        // is reported.
        if(code == 102 && !retried){
            retried = true;
            return;
        }
        // Posted to the UI thread so the toast is shown from the main thread, whichever thread
        // reports the error.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtil.showToast(BillingActivity.this, getString(R.string.billing_error, code));
            }
        });
    }

    @Override
    public void onProductPurchased(String id, TransactionDetails details) {
        // Stores pro status before onPurchaseCompleted, so the subclass hook already sees it.
        ProManager.setPro(getBaseContext(), true);
        onPurchaseCompleted();
        dismissDialog();
    }

    public abstract void onBillingUnavailable();

    public abstract void onPurchaseCompleted();

    public abstract void onProChecked();

    @Override
    public void onBillingInitialized() {
        purchaseRequested = true;
        createPurchaseDialog();
        // createPurchaseDialog just ran, so dialogView is not null here.
        final Button button = (Button) dialogView.findViewById(R.id.butPurchase);
        button.setEnabled(true);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                billingProcessor.purchase(BillingActivity.this, "split_pro");
            }
        });
        ArrayList<String> idList = new ArrayList<>();
        idList.add("split_pro");
        List<SkuDetails> result =  billingProcessor.getPurchaseListingDetails(idList);
        // A null listing leaves the button text from the layout; only the split_pro entry sets the
        // price text.
        if(result != null) {
            for (SkuDetails detail : result) {
                if(detail.productId.equals("split_pro")) {
                    button.setText(detail.priceText);
                }

            }
        }
        List<String> list = billingProcessor.listOwnedProducts();
        // Pro becomes true when listOwnedProducts() lists anything, and false otherwise,
        // overriding earlier values.
        ProManager.setPro(getBaseContext(), list != null && list.size() > 0);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When onCreate built no processor, or the processor does not claim the result, the
        // activity handles it normally.
        if (billingProcessor == null || !billingProcessor.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void dismissDialog(){
        if(purchaseDialog != null && purchaseDialog.isShowing()) {
            purchaseDialog.dismiss();
        }
    }

    public void showDialog(){
        createPurchaseDialog();
        // Creating first keeps dialogView non-null before the lookup; the button becomes visible
        // even when the dialog is not shown.
        dialogView.findViewById(R.id.butPurchase).setVisibility(View.VISIBLE);
        if(purchaseDialog != null && purchaseRequested && dialogEnabled){
            purchaseDialog.show();
        }
    }

    @Override
    public void onDestroy() {
        if (billingProcessor != null) {
            billingProcessor.release();
        }
        if(purchaseDialog != null) {
            purchaseDialog.dismiss();
        }
        purchaseDialog = null;
        dialogView = null;
        super.onDestroy();
    }

}
