/*
 * The wait dialog shown while a request or a connection is under way: a spinning progress bar
 * and one line of text, built in code. show() uses the default text, show(message) the given one.
 */
package com.renlarex.chl.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class LoadingDialog extends Dialog {

    private static final String DEFAULT_MESSAGE = "加载中，请稍候...";

    private TextView txtMessage;

    public LoadingDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (20 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);

        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);

        txtMessage = new TextView(context);
        txtMessage.setText(DEFAULT_MESSAGE);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.leftMargin = padding;
        layout.addView(txtMessage, params);

        setContentView(layout);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void show() {
        txtMessage.setText(DEFAULT_MESSAGE);
        super.show();
    }

    public void show(String message) {
        txtMessage.setText(message);
        super.show();
    }
}
