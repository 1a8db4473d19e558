package com.sn5.secondintention;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The scoreboard's jobs, run through the app as it starts from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ScoreboardTest {
    private Activity activity;

    @Before
    public void setUp() throws ClassNotFoundException {
        activity = StartApp.launch();
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean shown(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void startShowsAFreshBout() {
        assertEquals(MainActivity.class, activity.getClass());
        assertEquals("0", text(R.id.scoreLeft));
        assertEquals("0", text(R.id.scoreRight));
        assertEquals("3:00", text(R.id.timerText));
        for (int id : new int[] {R.id.cardsLeft_yellow, R.id.cardsRight_red, R.id.cardsLeft_p_black,
                R.id.cardsLeft_priority, R.id.cardsRight_priority, R.id.periodTextWrapper}) {
            assertEquals(false, shown(id));
        }
    }
}
