/*
 * Runs the VIP purchase: a click on the buy button hands the "vip" SKU to BillingService with this
 * activity as the listener. The answer comes back through onPurchaseResult, which either records
 * the purchase and closes the screen or updates the status text.
 */
package free.pro.proxys.vpn.iab;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.android.vending.billing.BillingService;
import com.blankj.utilcode.utils.Utils;
import com.free.base.BaseActivity;

import free.pro.proxys.vpn.R;

/**
 * The VIP purchase screen. A paid purchase stores is_vip, which ServerConfig.isVip reads, and
 * returns RESULT_OK; an unpaid one says so and leaves is_vip as it is.
 */
public class IabActivity extends BaseActivity implements View.OnClickListener, BillingService.PurchaseListener {

    /**
     * Sent as the product id on every purchase request from this screen.
     */
    public static final String VIP_SKU = "vip";

    private TextView status;

    public IabActivity() {
        super(R.layout.activity_iab);
    }

    public static void startIabActivity(Context context) {
        context.startActivity(new Intent(context, IabActivity.class));
    }

    @Override
    protected void initViews() {
        status = findViewById(R.id.iab_status);
        // The status is reset to unpaid whenever the views are set up, whatever is_vip already
        // holds.
        status.setText(R.string.iab_status_unpaid);
        findViewById(R.id.iab_buy).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click starts a new purchase request, and its outcome is reported back to
        // onPurchaseResult.
        BillingService.purchase(this, VIP_SKU, this);
    }

    @Override
    public void onPurchaseResult(boolean paid) {
        if (paid) {
            // The flag is written before setResult and finish, so it is already stored when the
            // caller handles RESULT_OK.
            Utils.getSpUtils().put("is_vip", true);
            setResult(RESULT_OK);
            finish();
        } else {
            // The screen stays open, so the user can press buy again.
            status.setText(R.string.iab_buy_unavailable);
        }
    }
}
