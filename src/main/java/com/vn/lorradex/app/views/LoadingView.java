/*
 * Builds its own three children in code, a spinner, a message and a retry button, centred in a
 * column, and switches between loading, hidden and error by visibility alone. The constructor ends
 * in loadBegin, so a new view starts in the loading state.
 */
package com.vn.lorradex.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.vn.lorradex.app.R;

/**
 * Stands over a list while it loads. It starts loading, hides itself when the load finishes, and
 * on an error shows the error text with a retry button.
 */
public class LoadingView extends LinearLayout {
    private ProgressBar progressBar;
    private TextView txtMessage;
    private Button btnRetry;

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        progressBar = new ProgressBar(context);
        txtMessage = new TextView(context);
        btnRetry = new Button(context);
        btnRetry.setText(R.string.retry);
        addView(progressBar);
        addView(txtMessage);
        // Child order is spinner, message, button; BrowseTest finds the retry button as child 2.
        addView(btnRetry);
        loadBegin();
    }

    public void setBtnRetryListener(OnClickListener listener) {
        btnRetry.setOnClickListener(listener);
    }

    public void loadBegin() {
        setVisibility(View.VISIBLE);
        // Shown again because loadError hides it, so a retry after an error brings the spinner
        // back.
        progressBar.setVisibility(View.VISIBLE);
        txtMessage.setText(R.string.loading);
        btnRetry.setVisibility(View.GONE);
    }

    public void loadFinish() {
        // Only the whole view is hidden; its children keep their state until the next loadBegin or
        // loadError.
        setVisibility(View.GONE);
    }

    public void loadError() {
        setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        txtMessage.setText(R.string.loading_text_error);
        btnRetry.setVisibility(View.VISIBLE);
    }
}
