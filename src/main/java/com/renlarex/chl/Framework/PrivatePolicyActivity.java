/*
 * Shows the privacy prompt with a tappable policy title and returns the user's choice as the
 * activity result: RESULT_OK on accept, and RESULT_CANCELED on reject or any other way of leaving.
 */
package com.renlarex.chl.Framework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.renlarex.chl.R;

//隐私政策界面
public class PrivatePolicyActivity extends Activity {
    private static final String PRIVACY_POLICY_URL = "http://www.pond-service.example/privacy.html";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_policy);

        // Set before any button is pressed, so leaving with Back, or any finish without a button
        // press, reports RESULT_CANCELED.
        setResult(Activity.RESULT_CANCELED);

        TextView privacyText = findViewById(R.id.privacy_text);
        Button acceptButton = findViewById(R.id.accept_button);
        Button rejectButton = findViewById(R.id.reject_button);

        // 初始化 SpannableString
        String fullText = getResources().getString(R.string.privacy_prompt);

        SpannableString spannableString = new SpannableString(fullText);

        // 找到《隐私政策》的位置
        int startIndex = fullText.indexOf("《隐私政策》");
        // The prompt string must contain 《隐私政策》; if indexOf returns -1, setSpan gets a negative
        // start and throws.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // 处理点击事件
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(PRIVACY_POLICY_URL));
                startActivity(intent);
            }
        }, startIndex, startIndex + "《隐私政策》".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        privacyText.setText(spannableString);
        // LinkMovementMethod is what passes taps on to the ClickableSpan; without it the title
        // would not respond.
        privacyText.setMovementMethod(LinkMovementMethod.getInstance());

        acceptButton.setOnClickListener(v -> {
            // 用户接受隐私政策
            setResult(Activity.RESULT_OK, null);
            finish();
        });

        rejectButton.setOnClickListener(v -> {
            // 用户拒绝隐私政策
            setResult(Activity.RESULT_CANCELED, null);
            finish();
        });
    }
}
