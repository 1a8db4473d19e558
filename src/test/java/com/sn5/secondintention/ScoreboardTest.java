/*
 * Drives the launcher activity under Robolectric by clicking its views and moving the paused main
 * looper's clock forward, then checks the text, visibility, colours, toasts and dialogs the screen
 * shows. Each test begins from a fresh launch in setUp, and every click helper idles afterwards so
 * that posted work has run before anything is asserted. Card flows build a second activity from
 * the intent the scoreboard started for a result and hand its result back through receiveResult.
 * Settings are written to the default shared preferences and then applied by pausing and resuming
 * the same controller.
 */
package com.sn5.secondintention;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.support.v4.app.NavUtils;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextSwitcher;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

/** What the scoreboard does, run through the app as it starts from the launcher. */
@RunWith(RobolectricTestRunner.class)
public class ScoreboardTest {
    /**
     * Kept so that tests can pause, resume or stop the very instance they have been clicking.
     */
    private ActivityController<? extends Activity> controller;
    private Activity activity;
    /**
     * Set by openCards and read by returnCards, so a returnCards call pairs with the most recent
     * openCards.
     */
    private Intent cardRequest;

    /**
     * Launching through the manifest's launcher entry, rather than building MainActivity directly,
     * is what lets startShowsAFreshBout check which class comes up.
     */
    @Before
    public void setUp() throws ClassNotFoundException {
        controller = StartApp.launch();
        activity = controller.get();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private boolean shown(int id) {
        return view(id).getVisibility() == View.VISIBLE;
    }

    private void click(int id) {
        view(id).performClick();
        // A zero-length idle runs only the tasks already due, so the effects of the click are on
        // screen before the caller asserts anything.
        idle(0);
    }

    private void idle(long millis) {
        // The app's clocks advance only through this call: the main looper's time moves by millis
        // and each task that falls due on the way runs in order.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private String toast() {
        // Returns the most recent toast of the whole test, so it can still report an earlier
        // message if the last action showed none.
        return ShadowToast.getTextOfLatestToast();
    }

    private int clockColor() {
        return ((TextView) view(R.id.timerText)).getCurrentTextColor();
    }

    /** Sets 1:00, starts the clock and lets it reach zero. */
    private void runOneMinuteOut() {
        // The preset comes first because the timer button is disabled once a bout or period has
        // ended, and only setting a time enables it again.
        click(R.id.setTimeOneMinute);
        click(R.id.timerButton);
        // One second past the minute, so the final tick has surely run when this returns.
        idle(61000);
    }

    /**
     * Runs the clock out on a tie, then on a lead: the tie offers the priority minute, the lead
     * ends the bout, and the clock waits for a new time each time.
     */
    private void assertTieOffersPriorityElseBoutDone(String tied) {
        // Both scores are still 0 here, so the first run ends on a tie.
        runOneMinuteOut();
        assertEquals(tied, text(R.id.support_text));
        assertEquals("Set priority minute", text(R.id.support_button));
        assertTrue(shown(R.id.support_button));
        assertFalse(view(R.id.timerButton).isEnabled());

        // A single left point makes the score 1 to 0, so the second run ends on a lead.
        click(R.id.addScoreLeft);
        runOneMinuteOut();
        assertEquals("Bout done", text(R.id.support_text));
        assertFalse(shown(R.id.support_button));
        assertFalse(view(R.id.timerButton).isEnabled());
    }

    private void tapPeriod(int times) {
        // Each tap moves the period up by one from wherever it stands; for example, three taps
        // from 0 reach period 3, the last individual period.
        for (int i = 0; i < times; i++) {
            click(R.id.matchButton);
        }
    }

    /** Stores a setting as the settings screen does, then comes back to the scoreboard. */
    private void setting(String key, boolean on) {
        // commit writes synchronously, so the value is stored before onResume reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean(key, on).commit();
        controller.pause().resume();
    }

    private void answerDialog(int button) {
        // The button is picked with DialogInterface.BUTTON_POSITIVE or BUTTON_NEGATIVE, and the
        // idle lets the chosen action finish.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle(0);
    }

    private void openMenuItem(int itemId) {
        click(R.id.moreOptions);
        // Fires the item through the popup's listener, as a tap on that entry would.
        ShadowPopupMenu.getLatestPopupMenu().getMenu().performIdentifierAction(itemId, 0);
        idle(0);
    }

    /** Sets a time through the menu's custom time dialog. */
    private void setCustomTime(int minutes, int seconds) {
        openMenuItem(R.id.action_custom_time);
        // The custom time dialog is the latest dialog shown, since openMenuItem has just opened
        // it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_minutes)).setValue(minutes);
        ((NumberPicker) dialog.findViewById(R.id.numberPicker_seconds)).setValue(seconds);
        dialog.findViewById(R.id.setCustomTimeButton).performClick();
    }

    /** Opens a side's card screen from its button, as the scoreboard starts it. */
    private CardActivity openCards(int cardButton) {
        click(cardButton);
        // Reads and consumes the start the scoreboard recorded, so each openCards call receives
        // its own request.
        cardRequest = shadowOf(activity).getNextStartedActivityForResult().intent;
        // setup takes the card screen through create, start and resume, so its pager and pages are
        // attached.
        return Robolectric.buildActivity(CardActivity.class, cardRequest).setup().get();
    }

    /** Shows a card page and returns its view. */
    private View page(CardActivity cards, int position) {
        ((ViewPager) cards.findViewById(R.id.container)).setCurrentItem(position, false);
        // The pager creates the page's fragment during the pending layout work that this idle
        // runs.
        idle(0);
        // The page fragment is found by the tag the pager's fragment adapter gives each page: the
        // container id plus the position.
        return cards.getSupportFragmentManager()
            .findFragmentByTag("android:switcher:" + R.id.container + ":" + position).getView();
    }

    /** Hands the card screen's result back to the scoreboard. */
    private void returnCards(CardActivity cards) {
        // Delivers the card screen's stored result code and data to the scoreboard as the answer
        // to cardRequest.
        shadowOf(activity).receiveResult(cardRequest, shadowOf(cards).getResultCode(), shadowOf(cards).getResultIntent());
    }

    /** Gives a card from the page at position (0 yellow, 1 red, 2 black), as a penalty or not. */
    private void giveCard(int cardButton, int position, boolean penalty) {
        CardActivity cards = openCards(cardButton);
        View page = page(cards, position);
        if (penalty) {
            // One tap switches the page to its penalty card, for example from "Yellow card" to
            // "Yellow P-card".
            page.findViewById(R.id.p_card_toggle).performClick();
        }
        page.findViewById(R.id.card_done).performClick();
        returnCards(cards);
    }

    private void assertOnePriority() {
        boolean left = shown(R.id.cardsLeft_priority);
        // The inequality holds only when exactly one of the two priority markers is visible.
        assertTrue(left != shown(R.id.cardsRight_priority));
        assertEquals("Priority " + (left ? "Left" : "Right") + "!", toast());
    }

    @Test
    public void startShowsAFreshBout() {
        // The launcher entry resolves to the scoreboard itself.
        assertEquals(MainActivity.class, activity.getClass());
        assertEquals("0", text(R.id.scoreLeft));
        assertEquals("0", text(R.id.scoreRight));
        assertEquals("3:00", text(R.id.timerText));
        // A sample of the card, priority and period indicators, all hidden at the start.
        for (int id : new int[] {R.id.cardsLeft_yellow, R.id.cardsRight_red, R.id.cardsLeft_p_black,
                R.id.cardsLeft_priority, R.id.cardsRight_priority, R.id.periodTextWrapper}) {
            assertFalse(shown(id));
        }
    }

    @Test
    public void clockRunsWithThemeAndPassivityThenPausesKeepingTime() {
        click(R.id.timerButton);
        // 2.5 s keeps clear of a whole-second boundary: 180 − 2.5 = 177.5 s reads 2:57, so partial
        // seconds are not rounded up.
        idle(2500);
        assertEquals("2:57", text(R.id.timerText));
        assertEquals(activity.getColor(R.color.clockActive), clockColor());
        // While the clock runs, the background is entry 0 of theme_drawables, the default theme.
        assertSame(activity.getResources().obtainTypedArray(R.array.theme_drawables).getDrawable(0).getConstantState(),
            view(R.id.parent_container).getBackground().getConstantState());
        assertEquals("3", text(R.id.nonCombatTimerText));

        click(R.id.timerButton);
        // Five seconds pass with the clock paused, and the time does not move.
        idle(5000);
        assertEquals("2:57", text(R.id.timerText));
        assertEquals(activity.getColor(R.color.clockColor), clockColor());
        assertSame(activity.getDrawable(R.drawable.background_midnight).getConstantState(),
            view(R.id.parent_container).getBackground().getConstantState());

        click(R.id.timerButton);
        // Counting resumes from 177.5 s: 177.5 − 2 = 175.5 s reads 2:55.
        idle(2000);
        assertEquals("2:55", text(R.id.timerText));
    }

    @Test
    public void clockBelowTenSecondsShowsHundredths() {
        // At 10 s and below, the timer drops the minutes and shows hundredths in a separate view.
        setCustomTime(0, 10);
        assertEquals("10", text(R.id.timerText));
        assertEquals(".00", text(R.id.millisecondsText));

        click(R.id.timerButton);
        // 10,000 − 4,520 leaves about 5,480 ms; the views would then read "5" and ".48", which
        // join to 548, and currentTime / 10 also gives 548.
        idle(4520);
        // The seconds and hundredths shown are the remaining time.
        assertEquals(((MainActivity) activity).currentTime / 10,
            Long.parseLong(text(R.id.timerText) + text(R.id.millisecondsText).substring(1)));
    }

    @Test
    public void poolBoutEndsTiedOrDoneAndWaitsForATime() {
        // With no period chosen, the bout counts as a pool bout.
        assertTieOffersPriorityElseBoutDone("Tied pool bout!");
    }

    @Test
    public void periodButtonCountsUpAndWrapsPastTheMaximum() {
        tapPeriod(1);
        assertTrue(shown(R.id.periodTextWrapper));
        assertEquals("1", text(R.id.currentPeriodText));
        // An individual bout has three periods at most.
        assertEquals("3", text(R.id.maxPeriodsText));
        // From period 1, three more taps pass through 2 and 3 and then wrap to 0, which hides the
        // period display again.
        tapPeriod(3);
        assertEquals("0", text(R.id.currentPeriodText));
        assertFalse(shown(R.id.periodTextWrapper));
    }

    @Test
    public void individualPeriodEndsInABreakThenTheNextPeriod() {
        tapPeriod(1);
        // Period 1 is not the last period, so the end of the period offers a break instead of a
        // result.
        runOneMinuteOut();
        assertEquals("Period done", text(R.id.support_text));
        assertEquals("Start 1 minute break", text(R.id.support_button));

        click(R.id.support_button);
        assertEquals("1:00", text(R.id.timerText));
        assertEquals("1 minute break in progress", text(R.id.support_text));
        assertTrue(shown(R.id.support_icon));
        // 60 − 29.5 = 30.5 s reads 0:30; the next 31 s take the total to 60.5 s, past the end of
        // the break.
        idle(29500);
        assertEquals("0:30", text(R.id.timerText));
        idle(31000);
        assertEquals("Break done", text(R.id.support_text));
        assertEquals("Set next period", text(R.id.support_button));

        click(R.id.support_button);
        // Starting the next period restores the full 3:00 and moves the period counter up by one.
        assertEquals("3:00", text(R.id.timerText));
        assertEquals("2", text(R.id.currentPeriodText));
        assertFalse(shown(R.id.support_text));
        assertTrue(view(R.id.timerButton).isEnabled());
    }

    @Test
    public void lastIndividualPeriodEndsTiedOrDone() {
        tapPeriod(3);
        assertTieOffersPriorityElseBoutDone("Tied bout!");
    }

    @Test
    public void teamPeriodGoesStraightToTheNextPeriod() {
        setting("PREF_KEY_TEAM_BOUT", true);
        tapPeriod(1);
        // A team bout raises the maximum to nine periods, and a finished period goes straight to
        // the next one with no break.
        assertEquals("9", text(R.id.maxPeriodsText));
        runOneMinuteOut();
        assertEquals("Period done", text(R.id.support_text));
        assertEquals("Set next period", text(R.id.support_button));

        click(R.id.support_button);
        assertEquals("3:00", text(R.id.timerText));
        assertEquals("2", text(R.id.currentPeriodText));
    }

    @Test
    public void lastTeamPeriodEndsTiedOrDone() {
        setting("PREF_KEY_TEAM_BOUT", true);
        // Nine taps reach period 9, the last team period.
        tapPeriod(9);
        assertTieOffersPriorityElseBoutDone("Tied bout!");
    }

    @Test
    public void switchingTeamBoutOffResetsALaterPeriod() {
        setting("PREF_KEY_TEAM_BOUT", true);
        // Period 5 is beyond the individual maximum of 3, so switching team mode off resets the
        // period to 0 instead of keeping a period that cannot exist.
        tapPeriod(5);
        setting("PREF_KEY_TEAM_BOUT", false);
        assertEquals("0", text(R.id.currentPeriodText));
        assertEquals("3", text(R.id.maxPeriodsText));
        assertFalse(shown(R.id.periodTextWrapper));
    }

    @Test
    public void priorityMinuteDrawsOneFencerAndSetsOneMinute() {
        // The run ends 0 to 0, so the support button offers the priority minute.
        runOneMinuteOut();
        click(R.id.support_button);
        assertTrue(shown(R.id.large_dice));
        // The dice animation takes about 2 s before it picks a side.
        idle(2000);
        assertOnePriority();
        assertFalse(shown(R.id.large_dice));
        assertEquals("1:00", text(R.id.timerText));
        assertEquals("Priority minute", text(R.id.support_text));
        assertTrue(shown(R.id.support_text));
    }

    @Test
    public void scoresStayWithinBoundsAndDoubleTouchAddsToBoth() {
        // Subtracting at 0 leaves the score at 0.
        click(R.id.subtractScoreLeft);
        assertEquals("0", text(R.id.scoreLeft));
        // A hundred taps stop at the upper bound of 99.
        for (int i = 0; i < 100; i++) {
            click(R.id.addScoreLeft);
        }
        assertEquals("99", text(R.id.scoreLeft));
        click(R.id.subtractScoreLeft);
        // After dropping to 98, the double touch adds one point to each side, putting left back at
        // 99 and right at 1.
        click(R.id.doubleTouch);
        assertEquals("99", text(R.id.scoreLeft));
        assertEquals("1", text(R.id.scoreRight));
    }

    @Test
    public void onlyAPointResetsThePassivityCount() {
        // The point scored before the clock starts gives the later subtraction a point to take
        // away, so the score really drops.
        click(R.id.addScoreLeft);
        click(R.id.timerButton);
        idle(4500);
        click(R.id.subtractScoreLeft);
        // The subtraction leaves the count at 5 after 4.5 s of fighting, while a point scored by
        // either side sets it back to 0.
        assertEquals("5", text(R.id.nonCombatTimerText));
        click(R.id.addScoreRight);
        assertEquals("0", text(R.id.nonCombatTimerText));
    }

    @Test
    public void resetClearsTheBoutAndAsksFirstWhileTheClockRuns() {
        click(R.id.addScoreLeft);
        tapPeriod(2);
        click(R.id.timerButton);
        // The clock is running, so the reset asks for confirmation first.
        click(R.id.resetButton);
        // Declining keeps the score of 1 and period 2.
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("1", text(R.id.scoreLeft));
        assertEquals("2", text(R.id.currentPeriodText));

        click(R.id.resetButton);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        assertEquals("0", text(R.id.scoreLeft));
        assertEquals("3:00", text(R.id.timerText));
        assertFalse(shown(R.id.periodTextWrapper));
        assertEquals("Set & Mise A Zero!", toast());

        click(R.id.addScoreRight);
        // The confirmed reset also stopped the clock, so this reset takes effect at once with no
        // dialog.
        click(R.id.resetButton);
        assertEquals("0", text(R.id.scoreRight));
    }

    @Test
    public void timePresetsAskFirstWhileTheClockRuns() {
        click(R.id.setTimeOneMinute);
        assertEquals("1:00", text(R.id.timerText));
        click(R.id.timerButton);
        // The clock is running, so the preset asks for confirmation before changing the time.
        click(R.id.setTimeThreeMinutes);
        answerDialog(DialogInterface.BUTTON_NEGATIVE);
        idle(2000);
        // Only the leading "0:5" is checked, because the exact second after declining depends on
        // when ticks fall; what matters is that the clock kept running down from 1:00.
        assertEquals("0:5", text(R.id.timerText).substring(0, 3));
        assertEquals(activity.getColor(R.color.clockActive), clockColor());

        click(R.id.setTimeThreeMinutes);
        answerDialog(DialogInterface.BUTTON_POSITIVE);
        idle(2000);
        // The 3:00 still shows after a further 2 s, so accepting the preset also stopped the
        // clock, and the idle colour confirms it.
        assertEquals("3:00", text(R.id.timerText));
        assertEquals(activity.getColor(R.color.clockColor), clockColor());
    }

    @Test
    public void customTimeComesFromItsPickers() {
        openMenuItem(R.id.action_custom_time);
        Dialog dialog = ShadowDialog.getLatestDialog();
        NumberPicker minutes = (NumberPicker) dialog.findViewById(R.id.numberPicker_minutes);
        NumberPicker seconds = (NumberPicker) dialog.findViewById(R.id.numberPicker_seconds);
        // The pickers allow up to 15 minutes and 59 seconds.
        assertEquals(15, minutes.getMaxValue());
        assertEquals(59, seconds.getMaxValue());
        // Cancelling closes the dialog and leaves the time at 3:00.
        dialog.findViewById(R.id.cancelCustomTimeButton).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("3:00", text(R.id.timerText));

        setCustomTime(2, 30);
        assertEquals("2:30", text(R.id.timerText));
        assertEquals("Custom time set", toast());
    }

    @Test
    public void priorityButtonRollsTheDiceThenClearsPriority() {
        click(R.id.priorityButton);
        idle(400);
        // 400 ms into the roll, the button is disabled, so a second press cannot start another
        // draw.
        assertFalse(view(R.id.priorityButton).isEnabled());
        idle(1600);
        assertTrue(view(R.id.priorityButton).isEnabled());
        assertOnePriority();

        // Once priority has been drawn, the same button clears it.
        click(R.id.priorityButton);
        assertFalse(shown(R.id.cardsLeft_priority));
        assertFalse(shown(R.id.cardsRight_priority));
        assertEquals("Priority removed", toast());
    }

    @Test
    public void cardScreenGivesACardOrAPenaltyCard() {
        CardActivity cards = openCards(R.id.cardLeftButton);
        // Three pages, in order: yellow, red and black.
        assertEquals(3, ((ViewPager) cards.findViewById(R.id.container)).getAdapter().getCount());
        View yellow = page(cards, 0);
        assertEquals("0", ((TextView) yellow.findViewById(R.id.card_count)).getText().toString());
        TextSwitcher label = (TextSwitcher) yellow.findViewById(R.id.cardColorTextSwitcher);
        yellow.findViewById(R.id.p_card_toggle).performClick();
        assertEquals("Yellow P-card", ((TextView) label.getCurrentView()).getText().toString());
        // A penalty card hides the card count.
        assertEquals(View.INVISIBLE, yellow.findViewById(R.id.cardCountGroup).getVisibility());
        yellow.findViewById(R.id.p_card_toggle).performClick();
        assertEquals("Yellow card", ((TextView) label.getCurrentView()).getText().toString());
        // Done finishes the card screen, which leaves its result ready for returnCards.
        yellow.findViewById(R.id.card_done).performClick();
        assertTrue(cards.isFinishing());
        returnCards(cards);
        assertTrue(shown(R.id.cardsLeft_yellow));
        assertFalse(shown(R.id.cardsLeft_p_yellow));
        assertFalse(shown(R.id.cardsRight_yellow));
    }

    @Test
    public void eachCardResultShowsOnItsSide() {
        // Each row pairs a page position with the indicator it should show; rows with index above
        // 1 are given as penalty cards.
        int[][] results = {{0, R.id.cardsRight_yellow}, {1, R.id.cardsRight_red},
            {0, R.id.cardsRight_p_yellow}, {1, R.id.cardsRight_p_red_1}, {2, R.id.cardsRight_p_black}};
        for (int i = 0; i < results.length; i++) {
            giveCard(R.id.cardRightButton, results[i][0], i > 1);
            assertTrue(shown(results[i][1]));
        }
        assertFalse(shown(R.id.cardsRight_p_red_2));
        // A second red P-card fills the second red P-card slot.
        giveCard(R.id.cardRightButton, 1, true);
        assertTrue(shown(R.id.cardsRight_p_red_2));

        CardActivity cards = openCards(R.id.cardRightButton);
        // Cancel leaves the cards as they were, so the earlier yellow card still shows.
        page(cards, 0).findViewById(R.id.card_cancel).performClick();
        returnCards(cards);
        assertTrue(shown(R.id.cardsRight_yellow));

        cards = openCards(R.id.cardRightButton);
        // The screen-wide reset clears every card on the right, both plain and penalty.
        cards.findViewById(R.id.reset_cards_button).performClick();
        returnCards(cards);
        assertEquals("Cards right reset", toast());
        for (int[] result : results) {
            assertFalse(shown(result[1]));
        }
        assertFalse(shown(R.id.cardsRight_p_red_2));
    }

    @Test
    public void blackCardCountReachesTheCardScreen() {
        giveCard(R.id.cardLeftButton, 2, false);
        // Opening the card screen again shows the count of 1, so the scoreboard passes the side's
        // black cards to the card screen.
        View black = page(openCards(R.id.cardLeftButton), 2);
        assertEquals("1", ((TextView) black.findViewById(R.id.card_count)).getText().toString());
    }

    @Test
    public void boutStateComesBackAfterPauseAndResume() throws ClassNotFoundException {
        click(R.id.addScoreLeft);
        click(R.id.doubleTouch);
        giveCard(R.id.cardLeftButton, 0, false);
        click(R.id.priorityButton);
        idle(2000);
        boolean leftPriority = shown(R.id.cardsLeft_priority);
        click(R.id.setTimeOneMinute);
        tapPeriod(2);
        // After stop, a fresh launch can only show this state if the scoreboard stored it
        // somewhere that outlives this activity.
        controller.pause().stop();

        // activity is replaced so that the view helpers read the relaunched screen.
        activity = StartApp.launch().get();
        assertEquals("2", text(R.id.scoreLeft));
        assertEquals("1", text(R.id.scoreRight));
        assertTrue(shown(R.id.cardsLeft_yellow));
        assertEquals(leftPriority, shown(R.id.cardsLeft_priority));
        assertEquals(!leftPriority, shown(R.id.cardsRight_priority));
        assertEquals("1:00", text(R.id.timerText));
        assertEquals("2", text(R.id.currentPeriodText));
    }

    @Test
    public void settingsScreenChoicesApplyOnReturn() {
        openMenuItem(R.id.action_settings);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        CheckBoxPreference u2f = (CheckBoxPreference) settings.findPreference("PREF_KEY_U2F_TIMER");
        // The U2F timer preference starts out checked.
        assertTrue(u2f.isChecked());
        u2f.setChecked(false);
        ((CheckBoxPreference) settings.findPreference("PREF_KEY_TEAM_BOUT")).setChecked(true);
        ((CheckBoxPreference) settings.findPreference("PREF_KEY_NONCOMBATIVITY")).setChecked(true);
        ((ListPreference) settings.findPreference("PREF_KEY_THEME")).setValue("1");
        // The settings screen changes only the stored preferences, so the scoreboard does not
        // change until it resumes.
        assertFalse(shown(R.id.nonCombativityButton));

        controller.pause().resume();
        tapPeriod(1);
        // The team bout setting took effect on resume, raising the maximum to nine periods.
        assertEquals("9", text(R.id.maxPeriodsText));
        assertTrue(shown(R.id.nonCombativityButton));
        assertFalse(shown(R.id.u2fTimer));
        click(R.id.timerButton);
        // Theme value "1" selects entry 1 of theme_drawables while the clock runs.
        assertSame(activity.getResources().obtainTypedArray(R.array.theme_drawables).getDrawable(1).getConstantState(),
            view(R.id.parent_container).getBackground().getConstantState());
    }

    @Test
    public void nonCombativityButtonTogglesTheCrickets() {
        // The host's part: Robolectric plays nothing, it needs to know the sound's length.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://" + activity.getPackageName()
            + "/" + R.raw.crickets), new ShadowMediaPlayer.MediaInfo(600, 0));
        // The non-combativity setting is what makes the button visible.
        setting("PREF_KEY_NONCOMBATIVITY", true);
        assertTrue(shown(R.id.nonCombativityButton));
        click(R.id.nonCombativityButton);
        assertEquals("Non-combativity!", toast());
        // mp is read directly from the activity to see whether the sound is playing.
        assertTrue(((MainActivity) activity).mp.isPlaying());
        click(R.id.nonCombativityButton);
        assertFalse(((MainActivity) activity).mp.isPlaying());
    }

    @Test
    public void rulesOpenFromSettingsAndGoBackUp() {
        // Built without an intent, since only its list is used here.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ListView list = settings.getListView();
        // The last entry of the list opens the rules.
        list.performItemClick(null, list.getCount() - 1, 0);
        Intent intent = shadowOf(settings).getNextStartedActivity();
        RulesActivity rules = Robolectric.buildActivity(RulesActivity.class, intent).setup().get();
        // The rules text mentions the priority minute.
        assertTrue(((TextView) rules.findViewById(R.id.rules_text)).getText().toString().contains("priority minute"));
        assertEquals("Rules", ((Toolbar) rules.findViewById(R.id.toolbar)).getTitle().toString());
        // The host does not carry out navigateUpTo: the up arrow is handled and leads to the parent.
        assertTrue(shadowOf(rules).clickMenuItem(android.R.id.home));
        // The parent is resolved from the rules screen's declared parent, which is the settings
        // screen.
        assertEquals(SettingsActivity.class.getName(), NavUtils.getParentActivityIntent(rules).getComponent().getClassName());
    }
}
