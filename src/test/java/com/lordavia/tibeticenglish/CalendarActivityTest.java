/*
 * Drives CalendarActivity under Robolectric with native graphics, so that real pixels of the shown
 * card can be compared with the bundled PNG assets. Each test opens the activity through open(),
 * acts through click() and reads the card back through shown(). click() clears earlier toasts,
 * clicks a view and drains the main looper before it reads the newest toast. The tests share no
 * state beyond the app's default preferences and the external directory the save writes into.
 */
package com.lordavia.tibeticenglish;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import com.lordavia.xiaomi.tibeticenglish.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

/** The day's calendar card: its picture, sharing with no client apps, saving. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CalendarActivityTest {

    private static CalendarActivity open() {
        return Robolectric.buildActivity(CalendarActivity.class).setup().get();
    }

    /**
     * Resetting first makes a null return mean that this click showed no toast, rather than
     * returning one left over from an earlier click; idling the looper lets posted work finish
     * before the read.
     */
    private static String click(CalendarActivity calendar, int id) {
        ShadowToast.reset();
        calendar.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Assumes the sights view holds a BitmapDrawable; any other drawable makes the cast fail.
     */
    private static Bitmap shown(CalendarActivity calendar) {
        return ((BitmapDrawable) ((ImageView) calendar.findViewById(R.id.sights)).getDrawable()).getBitmap();
    }

    /** A picture 1..10 kept for the day, the date drawn on it; Back goes to the main screen. */
    @Test
    public void showsTheDaysPictureWithTheDate() throws Exception {
        CalendarActivity calendar = open();
        Calendar today = Calendar.getInstance();
        int month = today.get(Calendar.MONTH) + 1;
        int day = today.get(Calendar.DAY_OF_MONTH);
        String name;
        // 1 and 14 February have fixed pictures named 2_1 and 2_14, while on any other day the
        // stored index 1..10 picks the asset, so the test follows the real date it runs on.
        if (month == 2 && (day == 1 || day == 14)) {
            name = "2_" + day;
        } else {
            int n = PreferenceManager.getDefaultSharedPreferences(calendar).getInt("calendar_image", 0);
            assertTrue(n >= 1 && n <= 10);
            name = String.valueOf(n);
        }
        Bitmap asset = BitmapFactory.decodeStream(calendar.getAssets().open("calendar/" + name + ".png"));
        Bitmap picture = shown(calendar);
        assertEquals(asset.getWidth(), picture.getWidth());
        // A matching width and an equal pixel at this point show that the card was built from that
        // asset.
        assertEquals(asset.getPixel(470, 310), picture.getPixel(470, 310));
        int drawn = 0;
        // Along row 185, from x 100 to 319, more than ten pixels must differ from the asset; these
        // are taken as the drawn date.
        for (int x = 100; x < 320; x++) {
            if (picture.getPixel(x, 185) != asset.getPixel(x, 185)) {
                drawn++;
            }
        }
        assertTrue(drawn > 10);
        // A second activity opened on the same day must show the same picture, so the day's choice
        // is kept and not drawn again on each launch.
        assertEquals(picture.getPixel(470, 310), shown(open()).getPixel(470, 310));

        calendar.onBackPressed();
        assertTrue(calendar.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(calendar).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void sharingFindsNoClientApps() {
        CalendarActivity calendar = open();
        assertEquals(calendar.getString(R.string.share_qq_no_client), click(calendar, R.id.share_to_qq));
        assertEquals(calendar.getString(R.string.share_wb_no_client), click(calendar, R.id.share_to_wb));
        assertEquals(calendar.getString(R.string.share_wx_no_client), click(calendar, R.id.share_to_wx));
    }

    /** down_pic asks for storage first; once granted it saves the picture under image/. */
    @Test
    public void savesThePictureOnceStorageIsGranted() throws Exception {
        CalendarActivity calendar = open();
        // Without the storage permission the first click shows no toast and only requests the
        // permission, with code 11.
        assertEquals(null, click(calendar, R.id.down_pic));
        ShadowActivity.PermissionsRequest request = shadowOf(calendar).getLastRequestedPermission();
        assertEquals(11, request.requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(calendar.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String toast = click(calendar, R.id.down_pic);
        String success = calendar.getString(R.string.save_calendar_success);
        assertTrue(toast.startsWith(success));
        // The toast is the success text followed directly by the saved path, so cutting off the
        // prefix leaves the file, which must sit in image/ under CalendarActivity.externalDir.
        File file = new File(toast.substring(success.length()));
        assertEquals(new File(CalendarActivity.externalDir, "image"), file.getParentFile());
        byte[] png = Files.readAllBytes(file.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        // One matching pixel shows that the PNG holds the shown card, date included, and not an
        // empty bitmap.
        assertEquals(shown(calendar).getPixel(120, 180), saved.getPixel(120, 180));
        assertNotEquals(0, saved.getHeight());
    }
}
