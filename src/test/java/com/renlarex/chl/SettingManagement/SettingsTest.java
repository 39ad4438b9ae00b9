/*
 * Checks the 我 的 tab. List choices made there still show after a new login, along with the version
 * text. The log row lists today's log file and shares it through a content URI whose content can
 * be read back.
 */
package com.renlarex.chl.SettingManagement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.TextView;

import com.renlarex.chl.AppTestBase;
import com.renlarex.chl.Framework.SAActivity;
import com.renlarex.chl.R;
import com.renlarex.chl.utils.LogFileAdapter;
import com.renlarex.chl.utils.MiscUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;

public class SettingsTest extends AppTestBase {
    private static String text(View settings, int id) {
        return ((TextView) settings.findViewById(id)).getText().toString();
    }

    /** Taps a row and picks an item of the list it opens. */
    private static void choose(View settings, int row, int item) {
        settings.findViewById(row).performClick();
        // The item index counts from 0 in the list of the latest alert dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void choicesAreKeptAndVersionShows() {
        View settings = tab(login(USER, PWD), "我 的", SettingsFragment.class).getView();
        // The chosen items are checked by their shown text after the next login; for example, item
        // 1 of the salt row reads 海水.
        choose(settings, R.id.txtCalMagSetting, 2);
        choose(settings, R.id.txtAmSettingTitle, 1);
        choose(settings, R.id.txtSaltSetting, 1);
        // A second login gives a new settings view, so the texts come from the stored choices, not
        // from the view just tapped.
        View again = tab(login(USER, PWD), "我 的", SettingsFragment.class).getView();
        assertEquals("海水版", text(again, R.id.txtCalMagSetting));
        assertEquals("海水版", text(again, R.id.txtAmSetting));
        assertEquals("海水", text(again, R.id.txtSaltSetting));
        assertEquals("5.3.2", text(again, R.id.txtVersion));
    }

    @Test
    public void logFileIsListedAndShared() throws Exception {
        // Writes a line first so that today's log file exists and holds a text to look for.
        LogFileAdapter.write_log("settings test line\n");
        SAActivity main = login(USER, PWD);
        tab(main, "我 的", SettingsFragment.class).getView().findViewById(R.id.txtMaintainLog).performClick();
        ShadowAlertDialog list = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Today's item is named Fishery_log_ followed by today's date as yyyyMMdd; a missing item
        // gives -1 and fails the next check.
        int today = Arrays.asList(list.getItems()).indexOf("Fishery_log_" + MiscUtils.dateToStr("yyyyMMdd", new Date()));
        assertTrue(today >= 0);
        list.clickOnItem(today);
        // The started activity is a chooser whose EXTRA_INTENT holds the send intent, with the
        // file in EXTRA_STREAM.
        Intent send = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("manage.fishery.com.chl.fileprovider", uri.getAuthority());
        // Reading through the content resolver shows that the URI resolves to the log file with
        // the line written above.
        try (InputStream in = main.getContentResolver().openInputStream(uri)) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("settings test line"));
        }
    }
}
