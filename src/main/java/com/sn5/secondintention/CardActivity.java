package com.sn5.secondintention;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.Toast;

/**
 * The caller starts this screen with a "fencer" extra and card-count extras. It gets back a result
 * intent that names the chosen card, or "Reset", and the fencer side.
 */
public class CardActivity extends AppCompatActivity{
    //Initialize static strings and integers to keep track of cards
    static String card;
    /**
     * These fields are static so the static PlaceholderFragment can read them. Each onCreate
     * overwrites them, so they hold only the latest launch's values.
     */
    static String fencer;
    static int yellowCards;
    static int redCards;
    static int blackCards;
    static int pYellowCards;
    static int pRedCards;
    static int pBlackCards;

    //SectionsPagerAdapter that will provide fragments for each of the sections
    private SectionsPagerAdapter mSectionsPagerAdapter;

    //ViewPager, supplied with the SectionsPagerAdapter
    private ViewPager mViewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card);

        //Populates the fencer and the card counts
        // from the extra information given by the parent activity intent
        fencer = getIntent().getStringExtra("fencer");
        // A missing count extra defaults to 0, so a caller that passes nothing shows 0 on every
        // page.
        yellowCards = getIntent().getIntExtra("yellowCards", 0);
        redCards = getIntent().getIntExtra("redCards", 0);
        blackCards = getIntent().getIntExtra("blackCards", 0);
        pYellowCards = getIntent().getIntExtra("pYellowCards", 0);
        pRedCards = getIntent().getIntExtra("pRedCards", 0);
        pBlackCards = getIntent().getIntExtra("pBlackCards", 0);

        //Sets the system UI to match the SDK
        if (Build.VERSION.SDK_INT > 11 && Build.VERSION.SDK_INT < 19) {
            // This branch covers API 12 to 18 only. API 11 and below keep the default system UI.
            View v = this.getWindow().getDecorView();
            v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= 19) {
            //for new api versions.
            View decorView = this.getWindow().getDecorView();
            // With sticky immersive mode, a swipe shows the navigation bar briefly and it hides
            // again with no further code here.
            int uiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
            decorView.setSystemUiVisibility(uiOptions);
        }

        //Create adapter for fragments of each card
        mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());

        //Sets ViewPager to the fragment container
        mViewPager = (ViewPager) findViewById(R.id.container);
        // Each page's done button asks the pager through its activity which page is showing.
        mViewPager.setAdapter(mSectionsPagerAdapter);

        //Sets tabDots (TabLayout) to display dots underneath card pages for navigation
        TabLayout dotsView = (TabLayout) findViewById(R.id.tabDots);
        // Passing true makes the dots follow later changes to the pager's adapter.
        dotsView.setupWithViewPager(mViewPager, true);

        //Get reset_cards_button (Button) that resets the cards
        Button resetBtn = (Button) findViewById(R.id.reset_cards_button);
        // The launching intent must set "fencer", since equals is called on it. Only "left" or
        // "right" adds a fencer extra and a toast; any other value returns "Reset" with no side.
        // Reset still returns RESULT_OK, so the caller tells it apart only by the "card" extra.
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent myIntent = new Intent();
                myIntent.putExtra("card", "Reset");

                //Checks if this is a left fencer and applies change to intent
                if (fencer.equals("left")) {
                    myIntent.putExtra("fencer", "left");
                    //Display message letting user know that cards for fencer has been reset
                    Toast.makeText(getApplicationContext(), "Cards left reset",
                        Toast.LENGTH_SHORT).show();
                }
                //Checks if this is a right fencer and applies change to intent
                else if (fencer.equals("right")) {
                    myIntent.putExtra("fencer", "right");
                    //Display message letting user know that cards for fencer has been reset
                    Toast.makeText(getApplicationContext(), "Cards right reset",
                        Toast.LENGTH_SHORT).show();
                }

                //Ends this activity
                setResult(RESULT_OK, myIntent);
                // setResult comes before finish so the result is delivered to the caller.
                finish();
            }
        });
    }

    /**
     * A [FragmentPagerAdapter] that returns a fragment corresponding to
     * one of the sections/tabs/pages.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        public SectionsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Pager positions start at 0 and section numbers start at 1. Position 0 gives section 1
         * (yellow) and position 2 gives section 3 (black).
         */
        @Override
        public Fragment getItem(int position) {
            //Get a PlaceholderFragment to show as the view
            return PlaceholderFragment.newInstance(position + 1);
        }

        /**
         * This count must stay at 3, because the done button's switch only maps pages 0 to 2 to a
         * card.
         */
        @Override
        public int getCount() {
            //There are three card views: yellow, red, and black
            return 3;
        }
    }

    /**
     * A placeholder fragment containing a simple view.
     */
    public static class PlaceholderFragment extends Fragment {
        private static final String ARG_SECTION_NUMBER = "section_number";
        View rootView;

        /**
         * The framework needs this empty public constructor to re-create the fragment. The section
         * number then comes back from the arguments bundle.
         */
        public PlaceholderFragment() { }

        /**
         * Returns a new instance of this fragment for the given section number.
         */
        public static PlaceholderFragment newInstance(int sectionNumber) {
            PlaceholderFragment fragment = new PlaceholderFragment();
            Bundle args = new Bundle();
            args.putInt(ARG_SECTION_NUMBER, sectionNumber);
            fragment.setArguments(args);
            return fragment;
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            // Sections 1 to 3 pick the yellow, red and black layouts. Each layout must contain
            // card_count, cardCountGroup, p_card_toggle, cardColorTextSwitcher, card_cancel and
            // card_done.
            int sectionNumber = getArguments().getInt(ARG_SECTION_NUMBER);

            //Creation of slide_in_left animation
            Animation slide_in_left = AnimationUtils.loadAnimation(
                        getActivity().getApplicationContext(), android.R.anim.slide_in_left);
            // Both animations run for 400 ms, so the old label leaves over the same time the new
            // one enters.
            slide_in_left.setDuration(400);

            //Creation of slide_out_right animation;
            Animation slide_out_right = AnimationUtils.loadAnimation(
                        getActivity().getApplicationContext(), android.R.anim.slide_out_right);
            slide_out_right.setDuration(400);

            switch (sectionNumber) {
                case 1:
                    //Populates yellow card view
                    rootView = inflater.inflate(R.layout.fragment_yellow_card, container, false);

                    //cardCountGroup is contains all views of a card minus the slide toggle
                    final LinearLayout yellowCountGroup = (LinearLayout) rootView.findViewById(
                        R.id.cardCountGroup);
                    //yellowCountView is the TextView that displays the number of yellow cards
                    TextView yellowCountView = (TextView) rootView.findViewById(R.id.card_count);
                    // The count is the value passed in at launch. This screen only shows it and
                    // never changes it.
                    yellowCountView.setText(Integer.toString(yellowCards));

                    //Sets the action for the slide toggle to change the card text if toggled
                    final Switch yellowSwitchView = (Switch) rootView.findViewById(
                        R.id.p_card_toggle);
                    final TextSwitcher yellowCardTextSwitcher =
                        (TextSwitcher) rootView.findViewById(R.id.cardColorTextSwitcher);
                    yellowCardTextSwitcher.setInAnimation(slide_in_left);
                    yellowCardTextSwitcher.setOutAnimation(slide_out_right);
                    yellowSwitchView.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                            // Checked means a penalty card: the label switches to the penalty
                            // text. INVISIBLE rather than GONE keeps the count group's space, so
                            // the page layout does not shift.
                            if (isChecked) {
                                yellowCardTextSwitcher.setText(getString(R.string.card_p_yellow));
                                yellowCountGroup.setVisibility(View.INVISIBLE);
                            } else {
                                yellowCardTextSwitcher.setText(getString(R.string.card_yellow));
                                yellowCountGroup.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                case 2:
                    //Loads red card layout
                    rootView = inflater.inflate(R.layout.fragment_red_card, container, false);

                    //cardCountGroup is contains all views of a card minus the slide toggle
                    final LinearLayout redCountGroup = (LinearLayout) rootView.findViewById(
                        R.id.cardCountGroup);
                    //redCountView is the TextView that displays the number of red cards
                    TextView redCountView = (TextView) rootView.findViewById(R.id.card_count);
                    redCountView.setText(Integer.toString(redCards));

                    //Sets the action for the slide toggle to change the card text if toggled
                    final Switch redSwitchView = (Switch) rootView.findViewById(R.id.p_card_toggle);
                    final TextSwitcher redCardTextSwitcher =
                            (TextSwitcher) rootView.findViewById(R.id.cardColorTextSwitcher);
                    redCardTextSwitcher.setInAnimation(slide_in_left);
                    redCardTextSwitcher.setOutAnimation(slide_out_right);
                    redSwitchView.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                            if (isChecked) {
                                redCardTextSwitcher.setText(getString(R.string.card_p_red));
                                redCountGroup.setVisibility(View.INVISIBLE);
                            } else {
                                redCardTextSwitcher.setText(getString(R.string.card_red));
                                redCountGroup.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                case 3:
                    //Loads black card layout
                    rootView = inflater.inflate(R.layout.fragment_black_card, container, false);

                    //cardCountGroup is contains all views of a card minus the slide toggle
                    final LinearLayout blackCountGroup = (LinearLayout) rootView.findViewById(
                        R.id.cardCountGroup);
                    //blackCountView is the TextView that displays the number of black cards
                    TextView blackCountView = (TextView) rootView.findViewById(R.id.card_count);
                    blackCountView.setText(Integer.toString(blackCards));

                    //Sets the action for the slide toggle to change the card text if toggled
                    final Switch blackSwitchView = (Switch) rootView.findViewById(
                        R.id.p_card_toggle);
                    final TextSwitcher blackCardTextSwitcher =
                        (TextSwitcher) rootView.findViewById(R.id.cardColorTextSwitcher);
                    blackCardTextSwitcher.setInAnimation(slide_in_left);
                    blackCardTextSwitcher.setOutAnimation(slide_out_right);
                    blackSwitchView.setOnCheckedChangeListener(
                        new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView,
                                                         boolean isChecked) {
                            if (isChecked) {
                                blackCardTextSwitcher.setText(getString(R.string.card_p_black));
                                blackCountGroup.setVisibility(View.INVISIBLE);
                            } else {
                                blackCardTextSwitcher.setText(getString(R.string.card_black));
                                blackCountGroup.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                    break;
                // The adapter only asks for sections 1 to 3, so this case is not reached from it.
                // This page gets no toggle listener.
                default:
                    //Loads yellow card layout by default
                    rootView = inflater.inflate(R.layout.fragment_yellow_card, container, false);
                    break;
            }

            //Sets cancel_button (Button) to close the activity
            Button cancelBtn = (Button) rootView.findViewById(R.id.card_cancel);
            // Going back finishes without setting a result, so the caller receives
            // RESULT_CANCELED.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //If cancel_button pressed, call the system's back button
                    getActivity().onBackPressed();
                }
            });

            //Sets card_done (Button) to apply the selected card to the scoreboard and return
            Button doneBtn = (Button) rootView.findViewById(R.id.card_done);
            // The page index comes from the pager, while the toggle is read from this fragment's
            // own view. The two agree because the button pressed is on the showing page. If the
            // index is outside 0 to 2, card keeps whatever value it last held.
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //Switch for the current view as chosen in the bottom dots
                    switch(((CardActivity) getActivity()).mViewPager.getCurrentItem()){
                        case 0:
                            //Checks if the slideToggle for yellow object is on
                            if(((Switch)rootView.findViewById(R.id.p_card_toggle)).isChecked()){
                                //If the slideToggle is true, then make it a penalty card
                                card = "pYellow";
                            }else {
                                card = "Yellow";
                            }
                            break;
                        case 1:
                            //Checks if the slideToggle for red object is on
                            if(((Switch)rootView.findViewById(R.id.p_card_toggle)).isChecked()){
                                //If the slideToggle is true, then make it a penalty card
                                card = "pRed";
                            }else{
                                card = "Red";
                            }
                            break;
                        case 2:
                            //Checks if the slideToggle for black object is on
                            if(((Switch)rootView.findViewById(R.id.p_card_toggle)).isChecked()){
                                //If the slideToggle is true, then make it a penalty card
                                card = "pBlack";
                            }else{
                                card = "Black";
                            }
                            break;
                    }

                    Intent myIntent = new Intent();
                    // The card is "Yellow", "Red" or "Black", or the same name with a "p" prefix
                    // for a penalty card, e.g. "pRed".
                    myIntent.putExtra("card", card);

                    //checks if this is a left fencer and adds change to intent
                    if (fencer.equals("left")){
                        myIntent.putExtra("fencer", "left");
                    }
                    //checks if this is a right fencer and adds change to intent
                    else if (fencer.equals("right")){
                        myIntent.putExtra("fencer", "right");
                    }

                    //Also passes the card as the intent data
                    myIntent.setData(Uri.parse(card));

                    //Ends activity, displays message to user letting them know the card was applied
                    getActivity().setResult(RESULT_OK, myIntent);
                    // The result must be set before finish so it reaches the caller.
                    getActivity().finish();
                    Toast.makeText(getContext(), "Card applied", Toast.LENGTH_SHORT).show();
                }
            });
            return rootView;
        }
    }
}
