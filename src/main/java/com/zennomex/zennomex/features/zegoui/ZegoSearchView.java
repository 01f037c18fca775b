/*
 * A single-line EditText with a hint that reports its full text to the listener after every
 * change.
 */
package com.zennomex.zennomex.features.zegoui;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 搜索框：输入时即把当前文字交给监听者。
 */
public class ZegoSearchView extends EditText {

    public interface SearchViewListener {
        void onSearch(String text);
    }

    private SearchViewListener listener;

    public ZegoSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHint("搜索");
        setSingleLine(true);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Changes made before a listener is set are not reported later.
                if (listener != null) {
                    // Passes the whole current text, which is empty when the field is cleared.
                    listener.onSearch(s.toString());
                }
            }
        });
    }

    public void setSearchViewListener(SearchViewListener listener) {
        this.listener = listener;
    }
}
