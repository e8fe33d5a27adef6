/*
 * Builds the real main activity under Robolectric and checks its first layout. It confirms the app
 * runs under its own application class, reads the title text and the drawable resource behind each
 * header button, and checks the pager's page count and the page it opens on.
 */
package com.cyneza.danao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.cyneza.danao.activity.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends AppTestBase {

    /** Job 1: the app starts on the main screen: title, red link, the 我的 button's art, three pages, the remote shown. */
    @Test
    public void startsOnTheRemotePageWithRedLink() {
        assertSame(DaNaoApplication.class, RuntimeEnvironment.getApplication().getClass());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        assertEquals("影院大脑", ((TextView) activity.findViewById(R.id.title)).getText().toString());
        Button link = activity.findViewById(R.id.LButton);
        // getCompoundDrawables()[0] is the left drawable; its shadow records which resource it was
        // created from, so a wrong icon fails even if it looks alike.
        assertEquals(R.drawable.link_red, shadowOf(link.getCompoundDrawables()[0]).getCreatedFromResId());
        Button mine = activity.findViewById(R.id.RButton);
        assertEquals(R.drawable.my_info, shadowOf(mine.getCompoundDrawables()[0]).getCreatedFromResId());
        ViewPager pager = activity.findViewById(R.id.viewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Index 1 is the middle of the three pages, not the first.
        assertEquals(1, pager.getCurrentItem());
    }
}
