/*
 * A LinearLayout that builds its own children in code: a back text first, then a title that takes
 * the remaining width. A click on back is forwarded to the listener if one is set.
 */
package com.zennomex.zennomex.features.zegoui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 顶部标题栏：左侧返回，中间标题。
 */
public class ZegoNaviLayout extends LinearLayout {

    public interface OnTitleBarClickListener {
        void onBackClick();
    }

    private final TextView titleView;
    private OnTitleBarClickListener listener;

    public ZegoNaviLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView backView = new TextView(context);
        backView.setText("返回");
        backView.setOnClickListener(v -> {
            // With no listener set, a back click does nothing.
            if (listener != null) {
                listener.onBackClick();
            }
        });
        addView(backView);
        titleView = new TextView(context);
        titleView.setGravity(Gravity.CENTER);
        // Width 0 with weight 1 gives the title all space after the back view; CENTER centers the
        // text within that space, not across the whole bar.
        addView(titleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
    }

    public void setTextTitle(String title) {
        titleView.setText(title);
    }

    public void setClickListener(OnTitleBarClickListener listener) {
        this.listener = listener;
    }
}
