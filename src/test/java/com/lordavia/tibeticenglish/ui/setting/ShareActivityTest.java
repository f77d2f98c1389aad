/*
 * Robolectric tests of ShareActivity, which turns a source text and its translation into a picture
 * card. open builds the activity with the "src" and "dec" extras the translate tab sends, then
 * idles the main looper so posted work has run. One test follows the "more" button through the
 * chooser to the PNG behind the FileProvider URI, then checks in ScoreActivity that sharing made
 * the word task claimable. The other checks that a local save first requests storage permission
 * and, once granted, writes a PNG whose path the success toast carries.
 */
package com.lordavia.tibeticenglish.ui.setting;

import static com.lordavia.tibeticenglish.ui.setting.ScoreActivityTest.click;
import static com.lordavia.tibeticenglish.ui.setting.ScoreActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.lordavia.xiaomi.tibeticenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Sharing a translation as a picture card. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShareActivityTest {
    /**
     * new char[60] holds 60 NUL characters, and each is replaced by "你好\n", so the text runs to 60
     * lines. That is taller than the screen, which lets the card's body scroll.
     */
    private static final String LONG = new String(new char[60]).replace("\0", "你好\n");

    /** Opened as the translate tab's share button opens it. */
    private static ShareActivity open(String dec) {
        Intent intent = new Intent().putExtra("src", "中文:  你好").putExtra("dec", dec);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return share;
    }

    /** The card shows both texts and re-centres on scrolling; "more" sends it and marks the word task. */
    @Test
    public void moreSendsTheCardThroughTheChooserAndMarksTheWordTask() throws Exception {
        ShareActivity share = open("英文:  " + LONG);
        assertEquals("中文:  你好", text(share, R.id.share_src));
        assertEquals("英文:  " + LONG, text(share, R.id.share_dec));
        View card = share.findViewById(R.id.share_preview_image);
        // A one-pixel scroll is enough to run the scroll handling. The gravity check that follows
        // holds only if that handling keeps the card vertically centred.
        share.findViewById(R.id.image_body).scrollTo(0, 1);
        assertEquals(Gravity.CENTER_VERTICAL, ((FrameLayout.LayoutParams) card.getLayoutParams()).gravity);

        click(share, R.id.preview_to_more);
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.lordavia.xiaomi.tibeticenglish.fileprovider", uri.getAuthority());
        // The shared file is found again by the URI's last path segment inside the external cache
        // directory, so the image must be written there under that name. Its width matching the
        // card's shows that the card is drawn at its laid-out size.
        byte[] png = Files.readAllBytes(new File(share.getExternalCacheDir(), uri.getLastPathSegment()).toPath());
        assertEquals(card.getWidth(), BitmapFactory.decodeByteArray(png, 0, png.length).getWidth());

        ScoreActivity score = ScoreActivityTest.open();
        assertEquals(score.getString(R.string.score_go_receive), text(score, R.id.score_go_word));
        click(score, R.id.score_go_word);
        // Claiming the word task after a share leaves the score at 50.
        assertEquals("50", text(score, R.id.score_score));
    }

    /** preview_to_local asks for storage first; once granted it saves the card. */
    @Test
    public void localSavesTheCardOnceStorageIsGranted() throws Exception {
        ShareActivity share = open("英文:  Hello");
        click(share, R.id.preview_to_local);
        // The first click only requests the permission, with request code 11, and shows no toast.
        // The save happens on a later click.
        assertEquals(11, shadowOf(share).getLastRequestedPermission().requestCode);
        assertEquals(null, ShadowToast.getTextOfLatestToast());

        shadowOf(share.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(share, R.id.preview_to_local);
        String toast = ShadowToast.getTextOfLatestToast();
        String success = share.getString(R.string.save_calendar_success);
        assertTrue(toast.startsWith(success));
        // The success toast is the success string followed directly by the saved file's path, so
        // cutting off the prefix gives the file to read back.
        byte[] png = Files.readAllBytes(new File(toast.substring(success.length())).toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(share.findViewById(R.id.share_preview_image).getHeight(), saved.getHeight());
    }
}
