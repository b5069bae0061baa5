/*
 * Shows one order as either a grab prompt or an accept prompt, chosen by the intentType extra; the
 * base class closes the screen when that order is cancelled.
 */
package com.taltanix.daijia.driver.snltsjdaijia.view;

import android.os.Bundle;
import android.widget.TextView;

import com.taltanix.daijia.driver.snltsjdaijia.R;
import com.taltanix.daijia.driver.snltsjdaijia.bean.BaseOrder;

/**
 * 抢单/接单界面
 */
public class GrabActivity extends OrderBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grab);
        // The base class's cancel receiver compares broadcasts against this field, so it must hold
        // the intent's order id; a missing extra leaves it at 0.
        orderId = getIntent().getLongExtra("orderId", 0);
        BaseOrder order = (BaseOrder) getIntent().getSerializableExtra("order");
        boolean grab = "grab".equals(getIntent().getStringExtra("intentType"));
        TextView orderInfo = findViewById(R.id.order_info);
        orderInfo.setText(getString(grab ? R.string.grab_order : R.string.accept_order, orderId,
                order == null ? "" : order.passengerPhone));
    }
}
