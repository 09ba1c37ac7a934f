/*
 * Shows one word at a time from the intent's word list in large text; the first tap on the text
 * reveals its image and speaks it, and the next tap on the text or image moves to the next word,
 * wrapping at the end. Each word's sound is loaded when the word appears, and the load listener
 * plays it as soon as loading finishes, so a new word is spoken without a tap. Only one word sound
 * stays loaded, since the previous one is unloaded on each advance.
 */
package com.obnevio.chineseword;

import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

public class LearnWords extends AppCompatActivity {
    private static final int STATE_TEXT_ONLY = 0;
    private static final int STATE_TEXT_AND_IMAGE = 1;
    private static final long AnimationTime = 200L;
    private String[] mWordList;
    private int[] mImageNumList;
    private TextView mWordView;
    private ImageView mPicView;
    private Drawable mDrawable;
    private SoundPool mSoundPool;
    private int mWordSoundPoolId;
    private int mCurrentWordIdx;
    private float mTextSize;
    private int mCurrentState;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_words);
        // Starts at -1 so the first proceedToNextWord moves to index 0 and skips unloading.
        mCurrentWordIdx = -1;
        mCurrentState = STATE_TEXT_ONLY;
        mWordView = findViewById(R.id.learn_words_text);
        mPicView = findViewById(R.id.learn_words_image);
        Bundle extras = getIntent().getExtras();
        mWordList = extras.getStringArray("com.obnevio.EXTRA_WORD_LIST");
        mImageNumList = extras.getIntArray("com.obnevio.EXTRA_IMAGE_NUM_LIST");
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        this.mSoundPool = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build();
        this.mSoundPool.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                playWord();
            }
        });
        Display display = getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Converts the screen size from pixels to dp so the base text size follows the physical
        // screen.
        float density = getResources().getDisplayMetrics().density;
        float dpWidth = outMetrics.widthPixels / density;
        float dpHeight = outMetrics.heightPixels / density;
        // Uses the height in landscape and the width in portrait; on a 360 dp wide portrait screen
        // the base size is 120.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.mTextSize = dpHeight/3;
        } else {
            this.mTextSize = dpWidth/3;
        }
        this.mWordView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first tap on the text shows the picture and speaks; a second tap advances.
                if (mCurrentState == STATE_TEXT_ONLY) {
                    mDrawable = LessonDataHelper.getImage(getAssets(), mImageNumList[mCurrentWordIdx]);
                    mPicView.setImageDrawable(mDrawable);
                    mPicView.setVisibility(View.VISIBLE);
                    playWord();
                    mCurrentState = STATE_TEXT_AND_IMAGE;
                }
                else {
                    LearnWords.this.proceedToNextWord();
                }
            }
        });
        this.mPicView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LearnWords.this.proceedToNextWord();
            }
        });
        this.proceedToNextWord();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.mSoundPool.release();
    }

    private void proceedToNextWord() {
        this.mPicView.setVisibility(View.GONE);
        if (this.mCurrentWordIdx >= 0 ) {
            this.mSoundPool.unload(this.mWordSoundPoolId);
        }
        // Wraps to the first word after the last, for example (4 + 1) % 5 = 0.
        this.mCurrentWordIdx = (this.mCurrentWordIdx + 1) % this.mWordList.length;
        this.mWordView.setText(this.mWordList[this.mCurrentWordIdx]);
        // Longer words get smaller text, for example 120 / 3 characters = 40, so the word fits the
        // base width.
        this.mWordView.setTextSize(this.mTextSize/this.mWordList[this.mCurrentWordIdx].length());
        // The load listener speaks this word as soon as its sound finishes loading.
        this.mWordSoundPoolId = LessonDataHelper.loadWordSound(this.getAssets(), this.mSoundPool, this.mImageNumList[this.mCurrentWordIdx]);
        this.mCurrentState = STATE_TEXT_ONLY;
    }

    private void playWord() {
        this.mSoundPool.play(this.mWordSoundPoolId, 1, 1, 1, 0, 1f);
    }
}
