/*
 * Shows the home screen, with one picture-and-label pair that opens LearnWords and another that
 * opens Fight, plus a settings menu entry. Preference defaults are applied and the full word list
 * is loaded when the activity is created. On a click, the lesson numbers chosen in that mode's
 * multi-select preference are each expanded into four consecutive words and their image numbers.
 * The two parallel arrays are then passed as extras to the chosen activity.
 */
package com.obnevio.chineseword;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Set;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Receivers get a String[] of words and an int[] of image numbers of equal length, where entry
     * i of each describes the same word.
     */
    public final static String EXTRA_IMAGE_NUM_LIST = "com.obnevio.EXTRA_IMAGE_NUM_LIST";
    public final static String EXTRA_WORD_LIST = "com.obnevio.EXTRA_WORD_LIST";
    private final static int NUM_OF_ICONS = 2;

    /**
     * Parallel to mTexts and to the view arrays: index 0 is the learning entry, index 1 the fight
     * entry.
     */
    private int[] mIconIds = { R.drawable.study, R.drawable.fight };
    private String[] mTexts = { "学习", "汉字大战" };

    private ImageView[] mImageViews;
    private TextView[] mTextViews;
    private ArrayList<String> wordList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mImageViews = new ImageView[NUM_OF_ICONS];
        mTextViews = new TextView[NUM_OF_ICONS];
        mImageViews[0] = findViewById(R.id.main_image1);
        mImageViews[1] = findViewById(R.id.main_image2);
        mTextViews[0] = findViewById(R.id.main_text1);
        mTextViews[1] = findViewById(R.id.main_text2);

        for (int i = 0; i < NUM_OF_ICONS; i++) {
            mImageViews[i].setImageResource(mIconIds[i]);
            mTextViews[i].setText(mTexts[i]);
        }

        // set default values in settings
        PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

        // load word list
        wordList = LessonDataHelper.getWordList(getAssets());

        // The picture and the label both route to onClick, which tells them apart by view id.
        for (int i = 0; i < NUM_OF_ICONS; i++) {
            mImageViews[i].setOnClickListener(this);
            mTextViews[i].setOnClickListener(this);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        boolean result;

        // Returning true marks the menu item as handled.
        if (id == R.id.action_settings) {
            Intent intent = new Intent(this, SettingsActivity.class);
            startActivity(intent);
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }

        return result;
    }

    @Override
    public void onClick(View v) {
        Intent intentNextActivity = null;
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        Set<String> s = null;
        int id = v.getId();

        // The image and the text of a pair behave identically, choosing the target activity and
        // its preference key.
        switch (id) {
            case R.id.main_image1:
            case R.id.main_text1:
                intentNextActivity = new Intent(this, LearnWords.class);
                // The preference holds the selected lesson numbers as strings such as "1" or "3".
                s = sharedPref.getStringSet("multi_choice_learn", null);
                break;

            case R.id.main_image2:
            case R.id.main_text2:
                intentNextActivity = new Intent(this, Fight.class);
                s = sharedPref.getStringSet("multi_choice_fight", null);
                break;
        }

        if (s.isEmpty())
        {
            // An empty selection falls back to lesson 1 alone.
            s = Collections.singleton("1");
        }

        // fill in word list and image num list
        int totalWordNum = s.size() * LessonDataHelper.WORD_NUM_PER_LESSON;
        // Four slots per selected lesson, so selecting two lessons gives arrays of 8.
        String[] intentWordList = new String[totalWordNum];
        int[] intentImgNumList = new int[totalWordNum];
        int idx = 0;
        // Lessons are appended in the set's iteration order, not necessarily in numeric order.
        for (String select: s)
        {
            // Lesson "3" gives start index 8, so words 8 to 11 are copied with image numbers 9 to
            // 12.
            int wordNumStart = (Integer.parseInt(select) - 1) * LessonDataHelper.WORD_NUM_PER_LESSON;
            for (int i = 0; i < LessonDataHelper.WORD_NUM_PER_LESSON; i++)
            {
                intentWordList[idx] = wordList.get(wordNumStart + i);
                // Image numbers are one past the word index, matching the 1-based names of the
                // image and audio assets.
                intentImgNumList[idx] = wordNumStart + i + 1;
                idx++;
            }
        }

        if (null != intentNextActivity && null != s)
        {
            // The keys above let the target activity read both arrays back.
            intentNextActivity.putExtra(EXTRA_WORD_LIST, intentWordList);
            intentNextActivity.putExtra(EXTRA_IMAGE_NUM_LIST, intentImgNumList);
            startActivity(intentNextActivity);
        }
    }
}
