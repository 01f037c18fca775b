package com.zennomex.zennomex;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.*;
import android.widget.TextView;

import java.util.function.BooleanSupplier;

final class ScreenTestSupport {
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for work from another thread. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        return condition.getAsBoolean();
    }

    /** The texts, or else hints, of a view and all inside it. */
    static String texts(View view) {
        String texts = view instanceof TextView ? " [" + (((TextView) view).length() > 0
                ? ((TextView) view).getText() : ((TextView) view).getHint()) + "]" : "";
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts += texts(((ViewGroup) view).getChildAt(i));
        }
        return texts;
    }
}
