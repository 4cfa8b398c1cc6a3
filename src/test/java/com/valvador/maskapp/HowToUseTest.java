package com.valvador.maskapp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The How to use sheet and its Play video button: YouTube app, then web, then store. */
@RunWith(RobolectricTestRunner.class)
public class HowToUseTest extends AppTestBase {

    /** Registers a viewer for uri, then plays the video and returns what was started. */
    private Intent playVideoWith(MainScreenActivity activity, String uri) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "viewer." + Uri.parse(uri).getScheme();
        info.activityInfo.name = "Viewer";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)), info);
        activity.findViewById(R.id.playVideo).performClick();
        return nextStarted();
    }

    @Test
    public void sheetOpensAndPlayVideoPrefersYouTubeThenWebThenStore() throws Exception {
        MainScreenActivity activity = launch();
        activity.findViewById(R.id.howToUseButton).performClick();
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.howtouse).getVisibility());

        shadowOf(app).checkActivities(true);
        // Viewers appear from the last fallback up; each new one must win over the ones before.
        String store = "details?id=com.google.android.youtube&rdid=com.google.android.youtube";
        Intent started = null;
        for (String page : new String[]{"https://play.google.com/store/apps/" + store, "market://" + store,
                "https://www.youtube.com/watch?v=huYfMutP38c", "vnd.youtube:huYfMutP38c"}) {
            started = playVideoWith(activity, page);
            assertEquals(page, started.getData().toString());
        }
        assertEquals("huYfMutP38c", started.getStringExtra("VIDEO_ID"));
    }
}
