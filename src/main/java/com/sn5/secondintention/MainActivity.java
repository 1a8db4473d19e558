/*
 * Runs a fencing scoreboard screen with a countdown clock, two fencers' scores, penalty cards,
 * priority, numbered periods with breaks, and a passivity counter. onCreate builds two inner
 * Fencer objects bound to the left and right views and wires the buttons. The clock button creates
 * a CountDownTimer: its onTick redraws the clock and passivity count, and its onFinish rebinds the
 * support button to the next step (break, next period, priority minute or bout done). Shared
 * fields such as currentTime, currentPeriod, breakStarted and priorityStarted carry this state
 * between listeners. onPause writes the state to default SharedPreferences and onResume reads it
 * back together with the user's settings.
 */
package com.sn5.secondintention;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {
    /**
     * Replaced by a new CountDownTimer on each start. It stays null until the first start, which
     * is why pauseTimer checks it before cancelling.
     */
    CountDownTimer ctimer;
    /**
     * Whole seconds counted since passivityStartTime. onTick recomputes it with
     * convertMilliToSeconds, and onPause and onResume save and restore it.
     */
    int currentPassivitySeconds;
    /**
     * True only while ctimer is counting. The clock button uses it to choose start or pause, and
     * the reset and preset-time buttons use it to decide whether to ask for confirmation first.
     */
    private boolean timeStarted = false;
    /**
     * All times are in milliseconds: 180000 is three minutes and 60000 is one minute. currentTime
     * holds the time left and is the start value of the next CountDownTimer, so a paused clock
     * resumes from where it stopped.
     */
    long currentTime = 180000, boutTime = 180000, threeMinutes = 180000, oneMinute = 60000;
    /**
     * Clock reading, in milliseconds left, at which passivity counting last restarted.
     * convertMilliToSeconds measures elapsed seconds from this value.
     */
    long passivityStartTime = threeMinutes;
    /**
     * Read and changed only by updateScore(int, String), separately from each Fencer's own score
     * field.
     */
    int scoreLeft = 0, scoreRight = 0;
    /**
     * Index 0 stands for "no period started", so periods.length - 1 is 3 (the last individual
     * period) and teamPeriods.length - 1 is 9 (the last team period). onFinish and onResume
     * compare currentPeriod against these lengths.
     */
    String[] periods = {"", "1/3", "2/3", "3/3"};
    String[] teamPeriods = {"", "1/9", "2/9", "3/9", "4/9", "5/9", "6/9", "7/9", "8/9", "9/9"};
    /**
     * 0 means no period is running, which onFinish treats as a pool bout. Values from 1 up to
     * maxPeriods are match periods, and updatePeriod sets anything above maxPeriods back to 0.
     */
    int currentPeriod = 0;
    /**
     * breakStarted marks the one-minute break between periods and changes both onFinish's next
     * step and which support views setTime leaves visible. priorityStarted marks the priority
     * minute. resetPassivity asks the next tick to restart the passivity count from that tick's
     * time.
     */
    Boolean breakStarted = false, priorityStarted = false, resetPassivity = false;
    Fencer fencer1, fencer2;
    ArrayList<Fencer> fencers = new ArrayList<>();
    ImageView largeDice;
    LinearLayout parentContainer, u2fTimer;
    MediaPlayer mp = null;
    Drawable currentTheme;
    TypedArray themeDrawables;
    /**
     * soundPlaying lets the non-combativity button toggle mp on and off. teamBout selects nine
     * periods instead of three. showNonCombativityButton and showU2F come from the settings in
     * onResume.
     */
    Boolean soundPlaying = false, confirmTimeSet = true, teamBout = false, showNonCombativityButton = false, showU2F = false;
    ImageButton priorityButton;
    LinearLayout periodTextWrapper;


    /**
     * Passed to startActivityForResult by both card choosers and checked in onActivityResult to
     * recognise the card result.
     */
    static final int CARD_CONFIRMED = 1; // The request code

    // multi-use support TextView and button
    TextView periodText, supportText, currentPeriodText, maxPeriodsText, passivityTimerText, passivityTimerTextSuffix;
    Button supportButton;
    ImageView supportIcon;
    /**
     * Set to 9 or 3 by updatePeriod according to teamBout, and also used by onFinish to spot the
     * last individual period.
     */
    int maxPeriods = 3;


    /**
     * Builds the fencers, looks up the views and attaches a listener to each control. The clock
     * starts at currentTime and stays paused until the clock button is tapped.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to run before the Fencer objects are built, because their constructors find their
        // views by id in this layout.
        setContentView(R.layout.activity_main);

        // create the two Fencer objects by setting the name of each one.
        String fencer1Name = getString(R.string.fencer1);
        String fencer2Name = getString(R.string.fencer2);

        // Each Fencer picks its left or right views by matching its name against these same string
        // resources. A name that matches neither leaves its views null.
        fencer1 = new Fencer(fencer1Name);
        fencer2 = new Fencer(fencer2Name);

        // add Fencers to the ArrayList
        fencers.add(fencer1);
        fencers.add(fencer2);

        // set the initial score to 0 via the Fencer class
        fencer1.score = 0;
        fencer2.score = 0;

        // The support text, button and icon are shared prompts. onFinish and the period and
        // priority flows change their text, icon and click action as the bout moves on.
        supportText = (TextView) findViewById(R.id.support_text);
        supportButton = (Button) findViewById(R.id.support_button);
        supportIcon = (ImageView) findViewById(R.id.support_icon);
        largeDice = (ImageView) findViewById(R.id.large_dice);
        parentContainer = (LinearLayout) findViewById(R.id.parent_container);
        u2fTimer = (LinearLayout) findViewById(R.id.u2fTimer);

        passivityTimerText = (TextView) findViewById(R.id.nonCombatTimerText);
        passivityTimerTextSuffix = (TextView) findViewById(R.id.nonCombatTimerTextSuffix);
        currentPeriodText = (TextView) findViewById(R.id.currentPeriodText);
        maxPeriodsText = (TextView) findViewById(R.id.maxPeriodsText);
        periodTextWrapper = (LinearLayout) findViewById(R.id.periodTextWrapper);

        // set the score display on load
        fencer1.updateScore();
        fencer2.updateScore();

        // set cards display on load
        fencer1.updateCards();
        fencer2.updateCards();

        // set priority display on load
        // just faking it so saved priority is on initial load
        fencer1.updatePriorty(false);
        // Passing false shows or hides the indicators from hasPriority without the slide-in
        // animation.
        fencer2.updatePriorty(false);

        // set the initial time
        setTime(currentTime);

        final Button timerButton = (Button) findViewById(R.id.timerButton);
        final TextView timerText = (TextView) findViewById(R.id.timerText);
        final TextView millisText = (TextView) findViewById(R.id.millisecondsText);

        final ImageButton addScoreLeft = (ImageButton) findViewById(R.id.addScoreLeft);
        final ImageButton subtractScoreLeft = (ImageButton) findViewById(R.id.subtractScoreLeft);

        final ImageButton addScoreRight = (ImageButton) findViewById(R.id.addScoreRight);
        final ImageButton subtractScoreRight = (ImageButton) findViewById(R.id.subtractScoreRight);

        final Button doubleTouch = (Button) findViewById(R.id.doubleTouch);
        final ImageButton resetButton = (ImageButton) findViewById(R.id.resetButton);

        final Button setThreeMinutes = (Button) findViewById(R.id.setTimeThreeMinutes);
        final Button setOneMinute = (Button) findViewById(R.id.setTimeOneMinute);

        final ImageButton nonCombativityButton = (ImageButton) findViewById(R.id.nonCombativityButton);

        final ImageButton moreOptionsButton = (ImageButton) findViewById(R.id.moreOptions);

        final ImageButton leftCardButton = (ImageButton) findViewById(R.id.cardLeftButton);
        final ImageButton rightCardButton = (ImageButton) findViewById(R.id.cardRightButton);
        priorityButton = (ImageButton) findViewById(R.id.priorityButton);

        // The index used here is 0. onResume replaces currentTheme with the drawable picked in
        // settings, which becomes the background while the clock runs.
        themeDrawables = getResources().obtainTypedArray(R.array.theme_drawables);
        currentTheme = themeDrawables.getDrawable(0);

        // Toggles the clock. When stopped, it builds and starts a fresh CountDownTimer from
        // currentTime; when running, it pauses. Either way a short vibration follows.
        timerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!timeStarted) {
                    parentContainer.setBackground(currentTheme);
                    timeStarted = true;
                    // Ticks every 40 ms, counting down from currentTime rather than a fixed
                    // length. This is how a resumed clock continues from the remaining time and
                    // how setTime presets take effect.
                    ctimer = new CountDownTimer(currentTime, 40) {
                        public void onTick(long millisUntilFinished) {
                            // Keeping currentTime current lets pauseTimer, onPause and
                            // resetPassivity work with the real time left.
                            currentTime = millisUntilFinished;
                            timerText.setTextColor(getResources().getColor(R.color.clockActive));
                            millisText.setTextColor(getResources().getColor(R.color.clockActive));
                            // Example: 9,876 ms left gives milliseconds = 876 / 10 = 87
                            // (hundredths), seconds = 9 and m = 0.
                            int milliseconds = (int) (millisUntilFinished % 1000) / 10;
                            int seconds = (int) (millisUntilFinished / 1000) % 60;
                            int m = (int) ((millisUntilFinished / (1000 * 60)) % 60);

                            // show minutes and seconds above 10 seconds, seconds and milliseconds below
                            if (millisUntilFinished > 10000) {
                                timerText.setText("" + String.format("%d:%02d", m, seconds));
                            } else {
                                timerText.setText("" + String.format("%d", seconds));
                                millisText.setVisibility(View.VISIBLE);
                                millisText.setText("" + String.format(".%02d", milliseconds));
                            }

                            // set the global 'currentPassivitySeconds' variable to the current seconds value
                            currentPassivitySeconds = convertMilliToSeconds(millisUntilFinished);
                            // The count for this tick is computed first. updatePassivityTimer then
                            // overrides it with 0 if a reset is pending, and writes the value to
                            // the view.
                            updatePassivityTimer();
                        }

                        // When time runs out, the clock returns to idle colours and the timer
                        // button is disabled. The support prompt is then chosen from
                        // currentPeriod, teamBout and breakStarted.
                        public void onFinish() {
                            timeStarted = false;
                            parentContainer.setBackground(getResources().getDrawable(R.drawable.background_midnight));
                            timerText.setTextColor(getResources().getColor(R.color.clockColor));
                            millisText.setTextColor(getResources().getColor(R.color.clockColor));
                            millisText.setText("" + String.format(".%02d", 0));
                            vibrateLong();
                            // Stays disabled until setTime enables it again, so an expired period
                            // or break can't restart without a new time being set.
                            timerButton.setEnabled(false);
                            // Period 0 is scored as a pool bout: a tie offers a priority minute,
                            // and any other score ends the bout.
                            if (currentPeriod == 0) { // Initial state - not ready to start
                                // pool bout based on tied score
                                priorityStarted = false;
                                if (fencer1.score == fencer2.score) {
                                    supportText.setText("Tied pool bout!");
                                    supportText.setVisibility(View.VISIBLE);
                                    supportButton.setText("Set priority minute");
                                    supportButton.setVisibility(View.VISIBLE);

                                    // The support button's listener is replaced in every branch,
                                    // so it always runs the action of the most recent expiry.
                                    supportButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            priorityMinute();
                                        }
                                    });

                                } else {
                                    // winning pool bout - yay!
                                    supportText.setText("Bout done");
                                    supportText.setVisibility(View.VISIBLE);
                                }

                            } else if (teamBout != true) {
                                // Only run if a period is active, i.e. first match period or any match period
                                if(currentPeriod > 0 && currentPeriod < periods.length - 1) {
                                    // Start the break timer for 1 minute
                                    if (breakStarted != true) {


                                        // Individual periods 1 and 2 (below periods.length - 1 =
                                        // 3) end with a break offer. When the break's own timer
                                        // runs out, this handler runs again with breakStarted true
                                        // and takes the "Break done" branch.
                                        supportText.setText("Period done");
                                        supportText.setVisibility(View.VISIBLE);
                                        supportButton.setText("Start 1 minute break");
                                        supportButton.setVisibility(View.VISIBLE);

                                        // set the support button behaviour
                                        supportButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {

                                                // setTime pauses the clock and hides the support
                                                // views. The next lines show the break text and
                                                // coffee icon again.
                                                setTime(oneMinute);
                                                supportIcon.setImageDrawable(getDrawable(R.drawable.ic_coffee));
                                                supportIcon.setVisibility(View.VISIBLE);
                                                supportText.setText("1 minute break in progress");
                                                supportText.setVisibility(View.VISIBLE);
                                                supportButton.setVisibility(View.INVISIBLE);

                                                breakStarted = true;
                                                // Starts the break at once by simulating a tap on
                                                // the clock button, which builds a new timer from
                                                // the one minute just set.
                                                timerButton.callOnClick();
                                            }
                                        });

                                    } else {

                                        // Reached when the break timer itself expires, because
                                        // breakStarted is still true from the support button.
                                        supportText.setText("Break done");
                                        supportText.setVisibility(View.VISIBLE);
                                        supportIcon.setImageDrawable(getDrawable(R.drawable.ic_coffee_outline));
                                        supportIcon.setVisibility(View.VISIBLE);

                                        supportButton.setText("Set next period");
                                        supportButton.setVisibility(View.VISIBLE);

                                        supportButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // breakStarted is still true when setTime runs, so
                                                // it leaves the support text and icon visible. The
                                                // lines below hide them, and breakStarted is cleared
                                                // last.
                                                setTime(threeMinutes);
                                                // Moves to the next period, for example 1 to 2, and
                                                // updatePeriod redraws the period label.
                                                currentPeriod++;
                                                updatePeriod();
                                                supportIcon.setVisibility(View.GONE);

                                                supportText.setVisibility(View.INVISIBLE);
                                                supportButton.setVisibility(View.INVISIBLE);

                                                breakStarted = false;
                                            }
                                        });
                                    }
                                } else if (currentPeriod == maxPeriods) {
                                    // Last individual period (currentPeriod 3): the score alone
                                    // decides between a priority minute and the end of the bout.
                                    breakStarted = false;
                                    // finish a bout based on tied score

                                    if (fencer1.score == fencer2.score) {
                                        supportText.setText("Tied bout!");
                                        supportText.setVisibility(View.VISIBLE);
                                        supportButton.setText("Set priority minute");
                                        supportButton.setVisibility(View.VISIBLE);

                                        supportButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                priorityMinute();
                                            }
                                        });

                                    } else {
                                        // winning bout - yay!
                                        supportText.setText("Bout done");
                                        supportIcon.setVisibility(View.GONE);
                                        supportText.setVisibility(View.VISIBLE);
                                        supportButton.setVisibility(View.INVISIBLE);

                                    }
                                }
                            } else if (teamBout && currentPeriod > 0) {
                                // Team bouts end at period 9 (teamPeriods.length - 1). Earlier
                                // team periods go straight to the next period without a break.
                                if (currentPeriod == teamPeriods.length - 1) {

                                    if (fencer1.score == fencer2.score) {
                                        supportText.setText("Tied bout!");
                                        supportText.setVisibility(View.VISIBLE);
                                        supportButton.setText("Set priority minute");
                                        supportButton.setVisibility(View.VISIBLE);

                                        supportButton.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                priorityMinute();
                                            }
                                        });
                                    } else {
                                        supportText.setText("Bout done");
                                        supportIcon.setVisibility(View.GONE);
                                        supportText.setVisibility(View.VISIBLE);
                                        supportButton.setVisibility(View.INVISIBLE);
                                        timerButton.setEnabled(false);
                                    }
                                } else {
                                    supportText.setText("Period done");
                                    supportText.setVisibility(View.VISIBLE);
                                    supportButton.setText("Set next period");
                                    supportButton.setVisibility(View.VISIBLE);
                                    supportButton.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Same advance as after an individual break, but with
                                            // no break flag to clear.
                                            setTime(threeMinutes);
                                            currentPeriod++;
                                            updatePeriod();
                                            supportIcon.setVisibility(View.GONE);
                                            supportText.setVisibility(View.INVISIBLE);
                                            supportButton.setVisibility(View.INVISIBLE);
                                        }
                                    });
                                }
                            }
                        }
                    };
                    // Counting begins. timeStarted was set just above, so a second tap takes the
                    // pause branch.
                    ctimer.start();
                } else {
                    // pauseTimer cancels the timer but leaves currentTime alone, so the next tap
                    // resumes from the remaining time.
                    pauseTimer();
                }

                // Runs on both start and pause. On pause, pauseTimer has already vibrated once
                // before this call.
                vibrate();
            }
        });

        // addPoint also pauses a running clock through updateScore and restarts the passivity
        // count.
        addScoreLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // increase left fencer score up to 99
                fencer1.addPoint();

            }
        });

        subtractScoreLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // subtractPoint stops at 0 and, unlike addPoint, leaves the passivity count alone.
                fencer1.subtractPoint();

            }
        });

        addScoreRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fencer2.addPoint();
            }
        });

        subtractScoreRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                fencer2.subtractPoint();
            }
        });

        // Gives each fencer one point. addPoint already redraws the score, so the extra
        // updateScore only draws the same value again.
        doubleTouch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                for (int i = 0; i < fencers.size(); i++) {
                    fencers.get(i).addPoint();
                    fencers.get(i).updateScore();
                }
            }
        });

        resetButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A running clock needs confirmation before the whole bout is wiped; a stopped
                // clock is reset at once.
                if (timeStarted == true) {
                    confirmReset();
                } else {
                    resetBout();
                }
            }
        });

        // Pauses the clock and moves to the next period. Example: in an individual bout 0 becomes
        // 1; at 3 the value becomes 4, and updatePeriod sets it back to 0.
        final Button startMatch = (Button) findViewById(R.id.matchButton);
        startMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                supportIcon.setVisibility(View.GONE);
                supportText.setVisibility(View.INVISIBLE);
                supportButton.setVisibility(View.INVISIBLE);
                pauseTimer();
                currentPeriod++;
                updatePeriod();

            }

        });

        nonCombativityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Second press: stops and releases the player, so the next press has to create a
                // new one.
                if (soundPlaying == true) {
                    mp.stop();
                    mp.release();
                    soundPlaying = false;
                } else {
                    // A new MediaPlayer is created on every start and released when it stops.
                    mp = MediaPlayer.create(getApplicationContext(), R.raw.crickets);
                    mp.start();
                    soundPlaying = true;
                    toast("Non-combativity!");
                }
            }
        });

        setThreeMinutes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Changing the time of a running clock goes through a confirmation dialog; a
                // stopped clock is set directly.
                if (timeStarted == true) {
                    confirmTime(threeMinutes);
                } else {
                    setTime(threeMinutes);
                }
            }
        });

        setOneMinute.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (timeStarted == true) {
                    confirmTime(oneMinute);
                } else {
                    setTime(oneMinute);
                }

            }
        });

        // Custom time and settings live in a popup menu anchored to this button.
        moreOptionsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(v);
            }
        });

        // Opens CardActivity for the left fencer, with the clock paused first.
        leftCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                    chooseCardLeft();
            }
        });

        rightCardButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chooseCardRight();
            }
        });

        // Pauses the clock so the priority draw never overlaps a running period.
        priorityButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pauseTimer();
                setPriority();
            }
        });
    }

    /**
     * Toggles priority. If either fencer holds it, both are cleared at once. Otherwise, after 200
     * ms, the priority button shows eight dice frames 170 ms apart, and one more step about 1.56 s
     * after the tap picks a fencer with Random.nextBoolean.
     */
    public void setPriority() {
        if (fencer1.hasPriority || fencer2.hasPriority) {
            // remove priority from both
            for (int i = 0; i < fencers.size(); i++) {
                fencers.get(i).hasPriority = false;
                fencers.get(i).updatePriorty(false);
            }
            toast("Priority removed");
        } else {
            // create an array of dice images to add
            final int[] diceImages = {
                    R.drawable.ic_dice_1,
                    R.drawable.ic_dice_6,
                    R.drawable.ic_dice_3,
                    R.drawable.ic_dice_4,
                    R.drawable.ic_dice_1,
                    R.drawable.ic_dice_6,
                    R.drawable.ic_dice_3,
                    R.drawable.ic_dice_5
            };


            // The Runnable below posts itself again, one frame per post, until all frames have
            // been shown.
            final Handler handler = new Handler(); // to increase delay to see animation
            handler.postDelayed(new Runnable() {
                // These fields live in this Runnable, so each call to setPriority starts again
                // from frame 0.
                boolean coinFlip;
                int diceIndex = 0;

                @Override
                public void run() {

                    // Eight frames are shown at indexes 0 to 7. The ninth run sees diceIndex equal
                    // to the length and makes the draw.
                    if (diceIndex < diceImages.length) {
                        // disable priority button to stop button click
                        priorityButton.setEnabled(false);
                        priorityButton.setImageResource(diceImages[diceIndex]);
                        diceIndex++;
                        handler.postDelayed(this, 170);
                    } else {
                        // Not posting again is what ends the loop. removeCallbacks also drops any
                        // copy of this Runnable still queued on the handler.
                        handler.removeCallbacks(this);
                        // This is the end of the animation

                        coinFlip = new Random().nextBoolean();

                        if (coinFlip) {
                            fencer1.hasPriority = true;
                            fencer2.hasPriority = false;
                            // hasPriority is set before updatePriorty, which reads both fencers'
                            // flags, slides in the winner's indicator and hides the other one.
                            fencer1.updatePriorty(true);
                            toast("Priority " + fencer1.name + "!");
                        } else {
                            fencer1.hasPriority = false;
                            fencer2.hasPriority = true;
                            fencer2.updatePriorty(true);
                            toast("Priority " + fencer2.name + "!");
                        }

                        // The button is enabled again only after the draw, so taps during the
                        // animation are ignored.
                        priorityButton.setEnabled(true);
                    }

                }
            }, 200);
        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        // Only calls super. The scoreboard itself is reloaded from SharedPreferences in onResume.
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Saves scores, every card counter, priority, clock, period, flags and passivity values under
     * fixed keys. onResume reads the same keys, so a key renamed here must be renamed there. apply
     * writes in the background.
     */
    @Override
    public void onPause() {
        super.onPause();

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putInt("fencer1score", fencer1.score);
        editor.putInt("fencer2score", fencer2.score);

        editor.putInt("fencer1yellowCards", fencer1.yellowCards);
        editor.putInt("fencer1redCards", fencer1.redCards);
        editor.putInt("fencer1blackCards", fencer1.blackCards);

        editor.putInt("fencer1pYellowCards", fencer1.pYellowCards);
        editor.putInt("fencer1pRedCards", fencer1.pRedCards);
        editor.putInt("fencer1pBlackCards", fencer1.pBlackCards);
        editor.putBoolean("fencer1priority", fencer1.hasPriority);

        editor.putInt("fencer2yellowCards", fencer2.yellowCards);
        editor.putInt("fencer2redCards", fencer2.redCards);
        editor.putInt("fencer2blackCards", fencer2.blackCards);

        editor.putInt("fencer2pYellowCards", fencer2.pYellowCards);
        editor.putInt("fencer2pRedCards", fencer2.pRedCards);
        editor.putInt("fencer2pBlackCards", fencer2.pBlackCards);
        editor.putBoolean("fencer2priority", fencer2.hasPriority);

        // Stored as milliseconds left, so the clock reappears at the same value after the app
        // returns.
        editor.putLong("time", currentTime);
        editor.putBoolean("teamBout", teamBout);
        editor.putInt("period", currentPeriod);
        editor.putBoolean("breakStarted", breakStarted);
        editor.putBoolean("priorityStarted", priorityStarted);
        editor.putBoolean("resetPassivity", resetPassivity);
        editor.putLong("passivityStartTime", passivityStartTime);
        editor.putInt("currentPassivitySeconds", currentPassivitySeconds);

        editor.apply();

    }

    /**
     * Defaults match a fresh bout: scores 0, no cards, three minutes, period 0. The saved state is
     * loaded first, then the settings, which can change teamBout, the theme and which controls are
     * visible.
     */
    @Override
    public void onResume() {
        super.onResume();

        // this reloads the saved info when app is reloaded
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

        fencer1.score = prefs.getInt("fencer1score", 0);
        fencer2.score = prefs.getInt("fencer2score", 0);

        fencer1.yellowCards = prefs.getInt("fencer1yellowCards", 0);
        fencer1.redCards = prefs.getInt("fencer1redCards", 0);
        fencer1.blackCards = prefs.getInt("fencer1blackCards", 0);
        fencer1.pYellowCards = prefs.getInt("fencer1pYellowCards", 0);
        fencer1.pRedCards = prefs.getInt("fencer1pRedCards", 0);
        fencer1.pBlackCards = prefs.getInt("fencer1pBlackCards", 0);
        fencer1.hasPriority = prefs.getBoolean("fencer1priority", false);

        fencer2.yellowCards = prefs.getInt("fencer2yellowCards", 0);
        fencer2.redCards = prefs.getInt("fencer2redCards", 0);
        fencer2.blackCards = prefs.getInt("fencer2blackCards", 0);
        fencer2.pYellowCards = prefs.getInt("fencer2pYellowCards", 0);
        fencer2.pRedCards = prefs.getInt("fencer2pRedCards", 0);
        fencer2.pBlackCards = prefs.getInt("fencer2pBlackCards", 0);
        fencer2.hasPriority = prefs.getBoolean("fencer2priority", false);

        currentTime = prefs.getLong("time", threeMinutes);
        currentPeriod = prefs.getInt("period", 0);
        teamBout = prefs.getBoolean("teamBout", false);
        breakStarted = prefs.getBoolean("breakStarted", false);
        priorityStarted = prefs.getBoolean("priorityStarted", false);

        // reset the period to 0 if changing from team bout to non-team bout
        if (teamBout == false && currentPeriod > periods.length - 1) {
            currentPeriod = 0;
        }

        // Redraws the scores and cards from the loaded counters. The score update also pauses any
        // running clock.
        fencer1.updateScore();
        fencer2.updateScore();

        fencer1.updateCards();
        fencer2.updateCards();

        fencer1.updatePriorty(false);
        fencer2.updatePriorty(false);

        // setTime calls resetPassivity, so the saved passivity values are read only after it and
        // overwrite that reset.
        setTime(currentTime);

        passivityStartTime = prefs.getLong("passivityStartTime", threeMinutes);
        // is timer reset is needed when app open
        resetPassivity = prefs.getBoolean("resetPassivity", false);
        currentPassivitySeconds = prefs.getInt("currentPassivitySeconds", 0);
        passivityTimerText.setText(Integer.toString(currentPassivitySeconds));

        // load the user's settings
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);

        // The settings value replaces the teamBout just loaded from the saved state, and this is
        // the value updatePeriod uses below.
        teamBout = sharedPref.getBoolean("PREF_KEY_TEAM_BOUT", false);
        showNonCombativityButton = sharedPref.getBoolean("PREF_KEY_NONCOMBATIVITY", false);
        // The theme is stored as a string and parsed into an index into themeDrawables. A
        // non-numeric value would throw NumberFormatException.
        int themeNumber = Integer.parseInt(sharedPref.getString("PREF_KEY_THEME", "0"));
        showU2F = sharedPref.getBoolean("PREF_KEY_U2F_TIMER", true);


        // Sets maxPeriods from the settings' teamBout, sets an out-of-range period back to 0 and
        // redraws the period labels.
        updatePeriod();

        if (showNonCombativityButton) {
            findViewById(R.id.nonCombativityButton).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.nonCombativityButton).setVisibility(View.INVISIBLE);
        }

        //change theme
        currentTheme = themeDrawables.getDrawable(themeNumber);


        // Hidden here when the setting is off. updatePeriod only ever makes this view visible.
        if (showU2F) {
            findViewById(R.id.u2fTimer).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.u2fTimer).setVisibility(View.INVISIBLE);
        }

    }

    public void restoreSettings(Bundle savedInstanceState) {
    }

    /**
     * Does nothing unless the clock is running. Otherwise it restores the idle background and
     * clock colour, vibrates and cancels the timer, leaving currentTime as the resume point.
     */
    public void pauseTimer() {

        if (timeStarted == true) {
            parentContainer.setBackground(getResources().getDrawable(R.drawable.background_midnight));
            vibrate();
            timeStarted = false;
            if (ctimer != null) {
                final TextView timerText = (TextView) findViewById(R.id.timerText);
                final TextView millisText = (TextView) findViewById(R.id.millisecondsText);

                timerText.setTextColor(getResources().getColor(R.color.clockColor));
                millisText.setTextColor(getResources().getColor(R.color.clockColor));

                ctimer.cancel();
            }
        }
    }


    /**
     * Hides the clock and prompts, clears any priority and animates the large dice with the same
     * 200 ms and 170 ms timing as setPriority. It then gives priority to a random fencer and sets
     * one minute on the clock without starting it.
     */
    public void priorityMinute() {

        final TextView timerText = (TextView) findViewById(R.id.timerText);
        final TextView millisText = (TextView) findViewById(R.id.millisecondsText);

        timerText.setVisibility(View.INVISIBLE);
        millisText.setVisibility(View.INVISIBLE);
        supportText.setVisibility(View.INVISIBLE);
        supportButton.setVisibility(View.INVISIBLE);

        // Priority is cleared first so that only the new holder's indicator slides in after the
        // draw.
        if (fencer1.hasPriority || fencer2.hasPriority) {
            // remove priority from both
            for (int i = 0; i < fencers.size(); i++) {
                fencers.get(i).hasPriority = false;
                fencers.get(i).updatePriorty(false);
            }
        }

        // show large dice
        largeDice.setVisibility(View.VISIBLE);

        // create an array of dice images to add
        final int[] diceImages = {
                R.drawable.ic_dice_1_large,
                R.drawable.ic_dice_6_large,
                R.drawable.ic_dice_3_large,
                R.drawable.ic_dice_4_large,
                R.drawable.ic_dice_1_large,
                R.drawable.ic_dice_6_large,
                R.drawable.ic_dice_3_large,
                R.drawable.ic_dice_5_large
        };

        final Handler handler = new Handler(); // to increase delay to see animation
        handler.postDelayed(new Runnable() {
            boolean coinFlip;
            int diceIndex = 0;

            @Override
            public void run() {

                if (diceIndex < diceImages.length) {
                    // disable priority button to stop button click
                    priorityButton.setEnabled(false);
                    // Frames are drawn on the large dice view, not on the priority button, but the
                    // button stays disabled during the animation.
                    largeDice.setImageResource(diceImages[diceIndex]);
                    diceIndex++;
                    handler.postDelayed(this, 170);
                } else {
                    handler.removeCallbacks(this);
                    // This is the end of the animation

                    coinFlip = new Random().nextBoolean();

                    // Only the winner's flag is set here, because both flags were cleared before
                    // the animation started.
                    if (coinFlip) {
                        fencer1.hasPriority = true;
                        fencer1.updatePriorty(true);
                        toast("Priority " + fencer1.name + "!");
                        supportText.setText("Priority minute");
                    } else {
                        fencer2.hasPriority = true;
                        fencer2.updatePriorty(true);
                        toast("Priority " + fencer2.name + "!");
                        supportText.setText("Priority minute");
                    }

                    priorityButton.setEnabled(true);
                    // set the time for the priority minute
                    setTime(oneMinute);
                    // Set after setTime, which hides the support text when priorityStarted is
                    // false, so the text is shown explicitly just below.
                    priorityStarted = true;

                    largeDice.setVisibility(View.INVISIBLE);

                    // show the support text (helpful for scheduling rounds)
                    supportText.setVisibility(View.VISIBLE);

                    // show the timer
                    timerText.setVisibility(View.VISIBLE);

                }
            }
        }, 200);

    }

    /**
     * Pauses the clock and sends the left fencer's yellow, red, black and pYellow counts to
     * CardActivity. The chosen card comes back through onActivityResult under CARD_CONFIRMED.
     */
    public void chooseCardLeft() {
        pauseTimer();
        Intent intent = new Intent(this, CardActivity.class);
        intent.putExtra("fencer", "left");
        intent.putExtra("yellowCards", fencer1.yellowCards);
        intent.putExtra("redCards", fencer1.redCards);
        intent.putExtra("blackCards", fencer1.blackCards);
        intent.putExtra("pYellowCards", fencer1.pYellowCards);
        startActivityForResult(intent, CARD_CONFIRMED);
    }

    /**
     * Same as chooseCardLeft, tagged "right" and carrying the right fencer's counts.
     */
    public void chooseCardRight() {
        pauseTimer();
        Intent intent = new Intent(this, CardActivity.class);
        intent.putExtra("fencer", "right");
        intent.putExtra("yellowCards", fencer2.yellowCards);
        intent.putExtra("redCards", fencer2.redCards);
        intent.putExtra("blackCards", fencer2.blackCards);
        intent.putExtra("pYellowCards", fencer2.pYellowCards);
        startActivityForResult(intent, CARD_CONFIRMED);
    }

    /**
     * Keeps the period labels in line with currentPeriod. For example, in an individual bout
     * maxPeriods is 3, so a currentPeriod of 4 becomes 0 and the period display is hidden.
     */
    public void updatePeriod() {
        // set a period to 0 if the requested period is greater than the set maxPeriods value
        if (teamBout) {
            maxPeriods = 9;
        } else {
            maxPeriods = 3;
        }

        maxPeriodsText.setText(Integer.toString(maxPeriods));

        if (currentPeriod > maxPeriods) {
            currentPeriod = 0;
        }

        // currentPeriod is 0
        if (currentPeriod == 0) { // not ready to start fencing
            periodTextWrapper.setVisibility(View.INVISIBLE);
        } else {
            periodTextWrapper.setVisibility(View.VISIBLE);
            // Shown only once a period is running and the setting allows it. Hiding it is left to
            // onResume.
            if (showU2F) {
                u2fTimer.setVisibility(View.VISIBLE);
            }
        }

        currentPeriodText.setText(Integer.toString(currentPeriod));
    }

    /**
     * Returns everything to a fresh bout. The clock goes back to three minutes through setTime,
     * which also pauses it. Period and flags are cleared, and every score, card counter and
     * priority is zeroed and redrawn.
     */
    public void resetBout() {
        resetTimer();
        currentPeriod = 0;
        updatePeriod();
        breakStarted = false;
        priorityStarted = false;
        // resetTimer ran while breakStarted or priorityStarted could still be true and may have
        // left support views showing, so they are hidden here after the flags are cleared.
        supportIcon.setVisibility(View.GONE);
        supportButton.setVisibility(View.INVISIBLE);
        supportText.setVisibility(View.INVISIBLE);

        // set cards and score to 0
        for (int i = 0; i < fencers.size(); i++) {
            fencers.get(i).score = 0;
            fencers.get(i).yellowCards = 0;
            fencers.get(i).redCards = 0;
            fencers.get(i).blackCards = 0;
            fencers.get(i).pYellowCards = 0;
            fencers.get(i).pRedCards = 0;
            fencers.get(i).pBlackCards = 0;
            fencers.get(i).hasPriority = false;

            // set the score on the screen to 0
            fencers.get(i).updateScore();

            // reset the cards on the screen to 0
            fencers.get(i).updateCards();

            // reset the priority display
            fencers.get(i).updatePriorty(false);
        }

        // setTime has already restarted the passivity count; this call sets the same zero state
        // again.
        resetPassivity();

        toast("Set & Mise A Zero!");
    }

    /**
     * Pauses the clock, then changes scoreLeft (fencer 0) or scoreRight (fencer 1) and draws the
     * result in the matching score view. Subtract stops at 0. Other fencer values only pause the
     * clock.
     */
    public void updateScore(int fencer, String operation) {

        // pause the timer when score is updated
        pauseTimer();

        // fencer1 is the left fencer
        if (fencer == 0) {
            if (operation == "add") {
                scoreLeft++;
                ((TextView) findViewById(R.id.scoreLeft)).setText(Integer.toString(scoreLeft));
            } else if (operation == "subtract") {
                if (scoreLeft >= 1) {
                    scoreLeft--;
                }
                ((TextView) findViewById(R.id.scoreLeft)).setText(Integer.toString(scoreLeft));
            }
        } else if (fencer == 1) {
            if (operation == "add") {
                scoreRight++;
                ((TextView) findViewById(R.id.scoreRight)).setText(Integer.toString(scoreRight));
            } else if (operation == "subtract") {
                if (scoreRight >= 1) {
                    scoreRight--;
                }
                ((TextView) findViewById(R.id.scoreRight)).setText(Integer.toString(scoreRight));
            }
        }
    }

    /**
     * Uses the application context, so the toast does not depend on this activity's window.
     */
    public void toast(String message) {
        Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
    }

    /**
     * Applies a card chosen in CardActivity. Any result other than RESULT_OK changes nothing. Each
     * card name adds one to its counter and saves it at once. "Reset" zeroes all six counters. An
     * unknown name leaves the counters alone but still redraws them.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();

        // Check which request we're responding to
        if (requestCode == CARD_CONFIRMED) {
            // Make sure the request was successful
            if (resultCode == RESULT_OK) {
                // return the button text from CardActivity
                String txtcard = data.getStringExtra("card");
                String txtFencer = data.getStringExtra("fencer");

                // Chooses the fencer from the returned "fencer" extra; chooseCardLeft and
                // chooseCardRight send "left" and "right".
                if (txtFencer.equals("left")) {

                    if (txtcard.equals("Yellow")) {
                        fencer1.yellowCards++;
                        editor.putInt("fencer1yellowCards", fencer1.yellowCards);
                    } else if (txtcard.equals("pYellow")) {
                        fencer1.pYellowCards++;
                        editor.putInt("fencer1pYellowCards", fencer1.pYellowCards);
                    } else if (txtcard.equals("Red")) {
                        fencer1.redCards++;
                        editor.putInt("fencer1redCards", fencer1.redCards);
                    } else if (txtcard.equals("pRed")) {
                        fencer1.pRedCards++;
                        editor.putInt("fencer1pRedCards", fencer1.pRedCards);
                    } else if (txtcard.equals("Black")) {
                        fencer1.blackCards++;
                        editor.putInt("fencer1blackCards", fencer1.blackCards);
                    } else if (txtcard.equals("pBlack")) {
                        fencer1.pBlackCards++;
                        editor.putInt("fencer1pBlackCards", fencer1.pBlackCards);
                    } else if (txtcard.equals("Reset")) {
                        fencer1.resetCards();
                        editor.putInt("fencer1yellowCards", fencer1.yellowCards);
                        editor.putInt("fencer1redCards", fencer1.redCards);
                        editor.putInt("fencer1blackCards", fencer1.blackCards);
                        editor.putInt("fencer1pYellowCards", fencer1.pYellowCards);
                        editor.putInt("fencer1pRedCards", fencer1.pRedCards);
                        editor.putInt("fencer1pBlackCards", fencer1.pBlackCards);
                    }

                    fencer1.updateCards();
                } else if (txtFencer.equals("right")) {
                    if (txtcard.equals("Yellow")) {
                        fencer2.yellowCards++;
                        editor.putInt("fencer2yellowCards", fencer2.yellowCards);
                    } else if (txtcard.equals("pYellow")) {
                        fencer2.pYellowCards++;
                        editor.putInt("fencer2pYellowCards", fencer2.pYellowCards);
                    } else if (txtcard.equals("Red")) {
                        fencer2.redCards++;
                        editor.putInt("fencer2redCards", fencer2.redCards);
                    } else if (txtcard.equals("pRed")) {
                        fencer2.pRedCards++;
                        editor.putInt("fencer2pRedCards", fencer2.pRedCards);
                    } else if (txtcard.equals("Black")) {
                        fencer2.blackCards++;
                        editor.putInt("fencer2blackCards", fencer2.blackCards);
                    } else if (txtcard.equals("pBlack")) {
                        fencer2.pBlackCards++;
                        editor.putInt("fencer2pBlackCards", fencer2.pBlackCards);
                    } else if (txtcard.equals("Reset")) {
                        fencer2.resetCards();
                        editor.putInt("fencer2yellowCards", fencer2.yellowCards);
                        editor.putInt("fencer2redCards", fencer2.redCards);
                        editor.putInt("fencer2blackCards", fencer2.blackCards);
                        editor.putInt("fencer2pYellowCards", fencer2.pYellowCards);
                        editor.putInt("fencer2pRedCards", fencer2.pRedCards);
                        editor.putInt("fencer2pBlackCards", fencer2.pBlackCards);
                    }

                    fencer2.updateCards();
                }

                // A single apply writes every counter changed above.
                editor.apply();

            }
        }
    }

    // CUSTOM CLASSES
    public class Fencer {
        /**
         * Two sets of counters, each with its own indicators: plain yellow, red and black cards,
         * and the p-prefixed set with separate pYellow, pRed and pBlack views.
         */
        int score = 0, yellowCards = 0, redCards = 0, blackCards = 0, pYellowCards = 0, pRedCards = 0, pBlackCards = 0;
        // does fencer have the priority?
        boolean hasPriority = false;

        /**
         * Also used in the priority toasts, and it decides which side's views the constructor
         * binds.
         */
        String name;
        TextView scoreText;
        /**
         * pRed has two indicators, so up to two such cards can be shown. updateCards shows plain
         * cards only as present or absent.
         */
        ImageView yellowCardIndicator, redCardIndicator, pYellowCardIndicator, pRedCardIndicator1, pRedCardIndicator2, pBlackCardIndicator;
        TextView priorityIndicator;

        // this constructor sets the Views
        public Fencer(String n) {
            // Binds this fencer's views by comparing the name with the fencer1 and fencer2 string
            // resources. Must run after setContentView, since it uses findViewById.
            name = n;

            // set the views related to the left fencer
            if (name == getString(R.string.fencer1)) {
                scoreText = (TextView) findViewById(R.id.scoreLeft);
                yellowCardIndicator = (ImageView) findViewById(R.id.cardsLeft_yellow);
                redCardIndicator = (ImageView) findViewById(R.id.cardsLeft_red);
                priorityIndicator = (TextView) findViewById(R.id.cardsLeft_priority);
                pYellowCardIndicator = (ImageView) findViewById(R.id.cardsLeft_p_yellow);
                pRedCardIndicator1 = (ImageView) findViewById(R.id.cardsLeft_p_red_1);
                pRedCardIndicator2 = (ImageView) findViewById(R.id.cardsLeft_p_red_2);
                pBlackCardIndicator = (ImageView) findViewById(R.id.cardsLeft_p_black);
            }
            // set the views related to the right fencer
            else if (name == getString(R.string.fencer2)) {
                scoreText = (TextView) findViewById(R.id.scoreRight);
                yellowCardIndicator = (ImageView) findViewById(R.id.cardsRight_yellow);
                redCardIndicator = (ImageView) findViewById(R.id.cardsRight_red);
                priorityIndicator = (TextView) findViewById(R.id.cardsRight_priority);
                pYellowCardIndicator = (ImageView) findViewById(R.id.cardsRight_p_yellow);
                pRedCardIndicator1 = (ImageView) findViewById(R.id.cardsRight_p_red_1);
                pRedCardIndicator2 = (ImageView) findViewById(R.id.cardsRight_p_red_2);
                pBlackCardIndicator = (ImageView) findViewById(R.id.cardsRight_p_black);
            }
        }

        /**
         * Caps the score at 99. The passivity count restarts even when the score is already at the
         * cap.
         */
        public void addPoint() {
            if (score < 99) {
                score++;
                updateScore();
            }
            resetPassivity();
        }

        /**
         * Stops at 0. The score view is redrawn only when the value actually changes.
         */
        public void subtractPoint() {
            if (score > 0) {
                score--;
                updateScore();
            }
        }

        /**
         * Every redraw of the score also pauses the clock, so adding, removing or reloading a
         * score stops a running bout.
         */
        public void updateScore() {
            // update the TextView with the passed score for the fencer
            scoreText.setText(Integer.toString(score));
            // pause the timer
            pauseTimer();
        }

        /**
         * Changes only the counters; the caller must call updateCards to refresh the indicators.
         */
        public void resetCards() {
            yellowCards = 0;
            redCards = 0;
            blackCards = 0;
            pYellowCards = 0;
            pRedCards = 0;
            pBlackCards = 0;
        }

        /**
         * Indicators show only whether a card is held, except pRed. Example: pRedCards 1 shows the
         * first pRed indicator, 2 or more shows both, and 0 hides both.
         */
        public void updateCards() {
            if (yellowCards > 0) {
                yellowCardIndicator.setVisibility(View.VISIBLE);
            } else {
                yellowCardIndicator.setVisibility(View.INVISIBLE);
            }

            if (redCards > 0) {
                redCardIndicator.setVisibility(View.VISIBLE);
            } else {
                redCardIndicator.setVisibility(View.INVISIBLE);
            }

            if (pYellowCards > 0) {
                pYellowCardIndicator.setVisibility(View.VISIBLE);

            } else {
                pYellowCardIndicator.setVisibility(View.INVISIBLE);
            }

            if (pRedCards > 0) {
                pRedCardIndicator1.setVisibility(View.VISIBLE);
                if (pRedCards > 1) {
                    pRedCardIndicator2.setVisibility(View.VISIBLE);
                }
            } else {
                pRedCardIndicator1.setVisibility(View.INVISIBLE);
                pRedCardIndicator2.setVisibility(View.INVISIBLE);
            }

            if (pBlackCards > 0) {
                pBlackCardIndicator.setVisibility(View.VISIBLE);
            } else {
                pBlackCardIndicator.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Acts on both fencers whichever instance is called, using the two hasPriority flags. If
         * both flags are true, the fencer1 branch wins. Only the holder's indicator slides in when
         * animate is true, and the other side's animation is cleared before it is hidden.
         */
        public void updatePriorty(boolean animate) {
            Animation slideLeftIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_from_left);
            Animation slideRightIn = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_in_from_right);

            // clear the existing animation if there is one
            // otherwise the visibility won't work if animation is complete but still present on the view
            // note: setVisibility(View.VISIBLE) still works
            if (fencer1.hasPriority) {
                if (animate) {
                    fencer1.priorityIndicator.startAnimation(slideLeftIn);
                }
                fencer1.priorityIndicator.setVisibility(View.VISIBLE);

                fencer2.priorityIndicator.clearAnimation();
                fencer2.priorityIndicator.setVisibility(View.INVISIBLE);
            } else if (fencer2.hasPriority) {
                fencer1.priorityIndicator.clearAnimation();
                fencer1.priorityIndicator.setVisibility(View.INVISIBLE);
                if (animate) {
                    fencer2.priorityIndicator.startAnimation(slideRightIn);
                }
                fencer2.priorityIndicator.setVisibility(View.VISIBLE);
            } else if (fencer1.hasPriority == false && fencer2.hasPriority == false) {
                fencer1.priorityIndicator.clearAnimation();
                fencer1.priorityIndicator.setVisibility(View.INVISIBLE);

                fencer2.priorityIndicator.clearAnimation();
                fencer2.priorityIndicator.setVisibility(View.INVISIBLE);
            }
        }
    }


    /**
     * A 10 ms pulse for button feedback, through the system Vibrator service, which needs the
     * VIBRATE permission.
     */
    public void vibrate() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(10);
    }

    /**
     * A 170 ms pulse marks the end of a timer.
     */
    public void vibrateLong() {
        Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        v.vibrate(170);
    }

    /**
     * Pauses the clock and opens a dialog with minute (0 to 15, starting at 3) and second (0 to
     * 59, shown with two digits) pickers. Set converts the choice to milliseconds and passes it to
     * setTime.
     */
    public void openCustomTime() {

        pauseTimer();

        // create and open the dialog fragment
        final Dialog dialog = new Dialog(this);
        dialog.setContentView(R.layout.number_picker);

        final Button cancelCustomTime = (Button) dialog.findViewById(R.id.cancelCustomTimeButton);
        final Button setCustomTimeButton = (Button) dialog.findViewById(R.id.setCustomTimeButton);
        final NumberPicker np_minutes = (NumberPicker) dialog.findViewById(R.id.numberPicker_minutes);
        np_minutes.setMaxValue(15);
        np_minutes.setMinValue(0);
        np_minutes.setValue(3);

        final NumberPicker np_seconds = (NumberPicker) dialog.findViewById(R.id.numberPicker_seconds);
        np_seconds.setMaxValue(59);
        np_seconds.setMinValue(0);
        np_seconds.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int i) {
                return String.format("%02d", i);
            }
        });

        cancelCustomTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        setCustomTimeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                long minutes = np_minutes.getValue();
                long seconds = np_seconds.getValue();

                // Example: 2 minutes and 30 seconds gives 120,000 + 30,000 = 150,000 ms.
                long customTime = (minutes * 60 * 1000) + (seconds * 1000);

                setTime(customTime);
                dialog.dismiss();
                toast("Custom time set");
            }
        });


        dialog.show();

    }

    /**
     * Pauses the clock before leaving. When the user returns, onResume applies any changed
     * settings.
     */
    public void openSettings() {
        pauseTimer();
        Intent intent = new Intent(this, SettingsActivity.class);
        startActivity(intent);
    }

    /**
     * Goes through setTime, so it also pauses the clock, re-enables the timer button and restarts
     * the passivity count.
     */
    public void resetTimer() {
        setTime(threeMinutes);
    }


    /**
     * Returns true for the two items it handles, and false otherwise so the popup can treat other
     * items as unhandled.
     */
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(this, v);
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_custom_time:
                        // Open custom time menu
                        openCustomTime();
                        return true;
                    case R.id.action_settings:
                        // Open settings
                        openSettings();
                        return true;
                    default:
                        return false;
                }
            }
        });
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_main, popup.getMenu());
        popup.show();
    }

    /**
     * Sets and displays a new clock value. It pauses the clock, enables the timer button that
     * onFinish disables, shows the clock, hides the dice and prompts, then stores the time and
     * formats it as onTick does. Example: 180,000 ms shows "3:00" with the hundredths hidden;
     * 8,500 ms shows "8" and ".50".
     */
    public void setTime(long time) {

        pauseTimer();
        findViewById(R.id.timerButton).setEnabled(true);


        final TextView timerText = (TextView) findViewById(R.id.timerText);
        final TextView millisText = (TextView) findViewById(R.id.millisecondsText);
        timerText.setVisibility(View.VISIBLE);
        millisText.setVisibility(View.VISIBLE);

        // hide the large dice on priority start
        largeDice.setVisibility(View.INVISIBLE);
        supportText.setVisibility(View.INVISIBLE);
        supportButton.setVisibility(View.INVISIBLE);
        supportIcon.setVisibility(View.GONE);

        // A running break keeps its text and coffee icon, and a priority minute keeps its text.
        // Without either flag, all support views stay hidden.
        if (breakStarted) {
            supportText.setVisibility(View.VISIBLE);
            supportIcon.setVisibility(View.VISIBLE);
        } else if (priorityStarted) {
            supportText.setVisibility(View.VISIBLE);
        }

        timerText.setTextColor(getResources().getColor(R.color.clockColor));
        millisText.setTextColor(getResources().getColor(R.color.clockColor));

        currentTime = time;

        if (time > 10000) {
            millisText.setVisibility(View.GONE);
        } else {
            millisText.setVisibility(View.VISIBLE);
        }

        int milliseconds = (int) (time % 1000) / 10;
        int seconds = (int) (time / 1000) % 60;
        int m = (int) ((time / (1000 * 60)) % 60);

        if (time > 10000) {
            timerText.setText("" + String.format("%d:%02d", m, seconds));
        } else {
            timerText.setText("" + String.format("%d", seconds));
            millisText.setVisibility(View.VISIBLE);
            millisText.setText("" + String.format(".%02d", milliseconds));
        }

        confirmTimeSet = false;

        // reset the passivity timer when a new time is set
        resetPassivity();
    }

    /**
     * Asks before resetting a bout whose clock is running. Only the positive button calls
     * resetBout.
     */
    private void confirmReset() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmResetTitle);
        builder.setMessage(R.string.confirmResetMessage);

        builder.setNegativeButton(R.string.confirmResetNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.confirmResetPositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                resetBout();
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * The chosen time is captured as a final parameter so the positive button can pass it to
     * setTime after the dialog.
     */
    private void confirmTime(final long time) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.confirmTimeTitle);
        builder.setMessage(R.string.confirmTimeMessage);

        builder.setNegativeButton(R.string.confirmTimeNegative, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        builder.setPositiveButton(R.string.confirmTimePositive, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setTime(time);
                dialog.dismiss();
            }
        });

        AlertDialog alert = builder.create();
        alert.show();

    }

    /**
     * Zeroes the count and anchors it to the current clock right away. The flag makes the next
     * tick anchor it again to that tick's time, since a reset during a paused clock would
     * otherwise count the first tick from an older anchor.
     */
    private void resetPassivity() {
        resetPassivity = true;
        currentPassivitySeconds = 0;
        passivityStartTime = currentTime;
        passivityTimerText.setText(Integer.toString(currentPassivitySeconds));
    }

    // seconds elapsed since the passivity timer started, counted from the rounded-up start time
    public int convertMilliToSeconds(long milli) {
        // Example: start 180,000 and 175,500 left gives ceil(180.0) × 1000 + 1000 − 175,500 =
        // 5,500, which divides to 5. A start of 179,960 also rounds up to 180,000, so a count
        // starts at 1 on the first tick.
        return (int)(Math.ceil(passivityStartTime / 1000.0) * 1000 + 1000 - milli) / 1000;
    }

    /**
     * Runs on each tick after the count is computed. A pending reset wins over the computed value
     * for that tick.
     */
    private void updatePassivityTimer() {

        // Sets passivityStartTime to this tick's time, so later ticks count from here, and clears
        // the flag so the reset happens only once.
        if (resetPassivity) {
            currentPassivitySeconds = 0;
            passivityStartTime = currentTime;
            // reset the reset boolean
            resetPassivity = false;

        }

        passivityTimerText.setText(Integer.toString(currentPassivitySeconds));

    }

}
