/*
 * Runs a word-recognition battle: one of four word buttons is the target, its recorded sound is
 * spoken, and tapping the matching button fires a bullet at the opponent while a wrong tap fires
 * at the player's character. onCreate wires the views and animation listeners, onStart builds two
 * SoundPools and loads word, effect and character sounds, and onStop releases them, so sounds only
 * play between those calls. Each word-button click closes a gate and lowers one side's blood at
 * once. The animation's end callback then reads that blood to tilt the hit character, and either
 * speaks the next word or opens the end dialog.
 */
package com.obnevio.chineseword;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Random;

public class Fight extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "Fight Activity";
    /**
     * Number of word buttons; BUTTON_ID, mCurrentWordList, mBulletImages and mWordSoundPoolIds are
     * all indexed 0 to BUTTON_NUM-1 and must match this count.
     */
    private int BUTTON_NUM = 4;
    private static final int[] BUTTON_ID = {R.id.word1, R.id.word2, R.id.word3, R.id.word4};
    /**
     * Read with the same index as GOOD_GUY_EXPLODE_SOUND_LIST, so entry k of each belongs together
     * and both arrays must keep the same length; the bad guy pair works the same way.
     */
    private static final int[] GOOD_GUY_ID_LIST = {
            R.drawable.black_cat,
            R.drawable.captain_america,
            R.drawable.doraemon,
            R.drawable.ironman,
            R.drawable.superman,
            R.drawable.buzz,
            R.drawable.bumblebee,
            R.drawable.spiderman
    };
    private static final int[] GOOD_GUY_EXPLODE_SOUND_LIST = {
            R.raw.black_cat,
            R.raw.captain_america,
            R.raw.doraemon,
            R.raw.ironman,
            R.raw.superman,
            R.raw.buzz,
            R.raw.bumblebee,
            R.raw.spiderman
    };
    private static final int[] BAD_GUY_ID_LIST = {
            R.drawable.devil,
            R.drawable.dragon,
            R.drawable.ghost,
            R.drawable.ultron,
            R.drawable.witch,
            R.drawable.wolf,
            R.drawable.trex,
            R.drawable.megatron
    };
    private static final int[] BAD_GUY_EXPLODE_SOUND_LIST = {
            R.raw.devil,
            R.raw.dragon,
            R.raw.ghost,
            R.raw.ultron,
            R.raw.witch,
            R.raw.wolf,
            R.raw.trex,
            R.raw.megatron
    };
    /**
     * Index into the character image and sound arrays, picked at random for each game and advanced
     * by tapping the character.
     */
    private int goodGuyImageIdx;
    private int badGuyImageIdx;
    private Button[] mButtons;
    private ImageView mGoodGuy;
    private ImageView mBadGuy;
    private ImageView mBullet;
    private LinearLayout mButtonLinearLayout;
    private Button mReplayButton;
    private AssetManager mAssetManager;
    private Animation mAnimationBulletToRight;
    private Animation mAnimationBulletToLeft;
    private Drawable[] mBulletImages;
    private SoundPool mSoundPoolWord;
    private SoundPool mSoundPoolEffect;
    private int[] mWordSoundPoolIds;
    /**
     * Number of load callbacks on the effect pool that marks it ready; see onStart.
     */
    private int SOUND_EFFECT_NUM = 4;
    private int mSoundIdExplodeGood;
    private int mSoundIdExplodeBad;
    private int mSoundIdCorrect;
    private int mSoundIdWrong;
    private int mSoundIdWin;
    private int mSoundIdLoose;
    /**
     * Each hit costs 18, and full blood is 5 * 18 = 90, so five hits end a game; the rotation in
     * degrees equals the blood lost and reaches 90 on the last hit.
     */
    private final int BLOOD_LOSS = 18;
    private int mGoodGuyBlood;
    private int mBadGuyBlood;
    private String[] mCurrentWordList;
    private int mCurrentWordNum;
    private String[] mWordList;
    private int[] mImageNumList;
    /**
     * Holds word indices; its first BUTTON_NUM entries choose the words shown on the buttons.
     * mButtonPosList holds the on-screen order of the buttons.
     */
    private ArrayList<Integer> mRandomList = new ArrayList<Integer>();
    private ArrayList<Integer> mButtonPosList = new ArrayList<Integer>();
    /**
     * False while a bullet is flying; word-button clicks are ignored until the animation end sets
     * it back to true.
     */
    private boolean mRotateDone;
    private Handler mHandler;
    /**
     * The word flag turns true after BUTTON_NUM load callbacks, the effect flag after
     * SOUND_EFFECT_NUM.
     */
    private boolean mSpWordLoadReady;
    private boolean mSpEffectLoadReady;
    private int mSpWordLoadCount;
    private int mSpEffectLoadCount;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fight);
        Bundle extras = getIntent().getExtras();
        // Both arrays are read with the same index, and the word list needs at least BUTTON_NUM
        // entries or prepareWordAndImage goes out of range.
        this.mWordList = extras.getStringArray("com.obnevio.EXTRA_WORD_LIST");
        this.mImageNumList = extras.getIntArray("com.obnevio.EXTRA_IMAGE_NUM_LIST");
        this.mGoodGuy = findViewById(R.id.goodGuy);
        this.mBadGuy = findViewById(R.id.badGuy);
        this.mBullet = findViewById(R.id.bullet);
        this.mButtonLinearLayout = findViewById(R.id.fight_button_linear_layout);
        this.mReplayButton = findViewById(R.id.fight_replay_button);
        this.mAnimationBulletToRight = AnimationUtils.loadAnimation(this, R.anim.bullet_to_right);
        this.mAnimationBulletToLeft = AnimationUtils.loadAnimation(this, R.anim.bullet_to_left);
		
        this.mGoodGuyBlood = BLOOD_LOSS * 5;
        this.mBadGuyBlood = BLOOD_LOSS * 5;
        this.mAssetManager = this.getAssets();
        this.mCurrentWordList = new String[BUTTON_NUM];
        this.mBulletImages = new Drawable[BUTTON_NUM];
        this.mWordSoundPoolIds = new int[BUTTON_NUM];
        this.mRandomList = new ArrayList<Integer>();
        this.mButtonPosList = new ArrayList<Integer>();
        this.mRotateDone = true;
        this.mHandler = new Handler();

        // Until a replay shuffles it, this list stays in order, so the first game shows words 0 to
        // 3.
        for (int i=0; i<this.mWordList.length; i++) {
            this.mRandomList.add(i);
        }
        for (int i=0; i<BUTTON_NUM; i++) {
            this.mButtonPosList.add(i);
        }
        this.mButtons = new Button[BUTTON_NUM];
        for (int i = 0; i< BUTTON_NUM; i++) {
            this.mButtons[i] = findViewById(BUTTON_ID[i]);
            this.mButtons[i].setOnClickListener(this);
        }
        this.mGoodGuy.setOnClickListener(this);
        this.mBadGuy.setOnClickListener(this);
        this.mReplayButton.setOnClickListener(this);

        prepareWordAndImage();

        // Target button index from 0 to 3, chosen at random.
        mCurrentWordNum = (int)(Math.random() * BUTTON_NUM);

        this.mAnimationBulletToRight.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Fight.this.mBullet.setVisibility(View.INVISIBLE);
                Fight.this.mSoundPoolEffect.play(mSoundIdExplodeBad, 1, 1, 1, 0, 1f);
                Fight.this.mBadGuy.setPivotX(Fight.this.mBadGuy.getWidth()/2);
                Fight.this.mBadGuy.setPivotY(Fight.this.mBadGuy.getHeight()/2);
                // Blood was lowered at click time, so after the first hit 90 - 72 = 18 and the bad
                // guy tilts 18 degrees counterclockwise; setting the pivot first makes it turn
                // about its center.
                Fight.this.mBadGuy.setRotation(-(BLOOD_LOSS * 5 - Fight.this.mBadGuyBlood));
                // Reopens the gate for the next shot before deciding what happens next.
                Fight.this.mRotateDone = true;
                if (Fight.this.mBadGuyBlood > 0) {
                    // Adding 1 to 3 modulo 4 always picks a different button from the last one.
                    // For example, 2 + 3 = 5 gives 5 % 4 = 1.
                    mCurrentWordNum = (mCurrentWordNum + (int) (Math.random() * 3) + 1) % BUTTON_NUM;
                    playWordDelayed(mCurrentWordNum);
                }
                else {
                    // The win sound plays only if effects are loaded; the dialog is shown either
                    // way.
                    if (mSpEffectLoadReady) {
                        playSoundDelayed(mSoundIdWin);
                    }
                    // Title and message say the player won and offer another round.
                    showGameEndDialog("你赢了", "你赢了，再来一次？");
                }
            }
        });

        this.mAnimationBulletToLeft.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
            @Override
            public void onAnimationEnd(Animation animation) {
                Fight.this.mBullet.setVisibility(View.INVISIBLE);
                Fight.this.mSoundPoolEffect.play(mSoundIdExplodeGood, 1, 1, 1, 0, 1f);
                Fight.this.mGoodGuy.setPivotX(Fight.this.mGoodGuy.getWidth()/2);
                Fight.this.mGoodGuy.setPivotY(Fight.this.mGoodGuy.getHeight()/2);
                // A positive angle turns the good guy clockwise by the blood it has lost.
                Fight.this.mGoodGuy.setRotation(BLOOD_LOSS * 5 - Fight.this.mGoodGuyBlood);
                Fight.this.mRotateDone = true;
                if (Fight.this.mGoodGuyBlood > 0) {
                    // After a wrong answer the target stays the same, and the same word is spoken
                    // again.
                    playWordDelayed(mCurrentWordNum);
                }
                else {
                    if (mSpEffectLoadReady) {
                        playSoundDelayed(mSoundIdLoose);
                    }
                    // Title and message say the player lost and offer another round.
                    showGameEndDialog("你输了", "你输了，再来一次？");
                }
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Flags and counters are reset because the pools are rebuilt on every start.
        this.mSpWordLoadReady = false;
        this.mSpEffectLoadReady = false;
        this.mSpWordLoadCount = 0;
        this.mSpEffectLoadCount = 0;
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_GAME)
                .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                .build();
        // The word pool plays one stream at a time, so a new word cuts off the previous one; the
        // effect pool lets three effects overlap.
        this.mSoundPoolWord = new SoundPool.Builder()
                .setMaxStreams(1)
                .setAudioAttributes(audioAttributes)
                .build();
        this.mSoundPoolEffect = new SoundPool.Builder()
                .setMaxStreams(3)
                .setAudioAttributes(audioAttributes)
                .build();
        this.mSoundPoolWord.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                // Counts every callback without checking its status; on the fourth the current
                // target word is spoken at once.
                mSpWordLoadCount++;
                if (mSpWordLoadCount == BUTTON_NUM) {
                    Fight.this.playWord(mCurrentWordNum);
                    mSpWordLoadReady = true;
                }
            }
        });
        this.mSoundPoolEffect.setOnLoadCompleteListener(new SoundPool.OnLoadCompleteListener() {
            @Override
            public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
                mSpEffectLoadCount++;
                // This pool gets six loads in onStart, four effects and two explode sounds, and
                // the flag is set on the fourth callback, whichever samples those were; later
                // loads push the count past four, so equality holds only once per start.
                if (mSpEffectLoadCount == SOUND_EFFECT_NUM) {
                    mSpEffectLoadReady = true;
                }
            }
        });
        // Word sounds load first, then effects, then character explode sounds; all of them load
        // asynchronously.
        prepareWordSound();
        prepareSoundEffect();
        setCharacterImageAndSound();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Pending delayed plays are dropped first so that none of them runs against a released
        // pool.
        this.mHandler.removeCallbacksAndMessages(null);
        this.mSoundPoolWord.release();
        this.mSoundPoolEffect.release();
        mSoundPoolWord = null;
        mSoundPoolEffect = null;
    }

    private void playWord(int i) {
        this.mSoundPoolWord.play(this.mWordSoundPoolIds[i], 1, 1, 1, 0, 1f);
    }

    /**
     * Speaks word num after 1500 ms, which leaves time for the explosion sound to finish first.
     */
    private void playWordDelayed(final int num) {
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Fight.this.mSoundPoolWord.play(Fight.this.mWordSoundPoolIds[num], 1, 1, 1, 0, 1f);
            }
        }, 1500);
    }

    /**
     * Plays the given effect after 1200 ms.
     */
    private void playSoundDelayed(final int soundId) {
        this.mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mSoundPoolEffect.play(soundId, 1, 1, 1, 0, 1f);
            }
        }, 1200);
    }

    private void showGameEndDialog(String title, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(title)
                .setMessage(message)
                .setPositiveButton("    再来一次    ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Unloads the old explode and word sounds, then picks new characters,
                        // which loads new explode sounds. It refills both bloods, straightens both
                        // characters, shuffles the word indices and loads four new words. The word
                        // load listener then speaks the new target.
                        unLoadExplodeSound(mSoundIdExplodeGood);
                        unLoadExplodeSound(mSoundIdExplodeBad);
                        for (int i=0; i<BUTTON_NUM; i++) {
                            mSoundPoolWord.unload(mWordSoundPoolIds[i]);
                        }
                        setCharacterImageAndSound();
                        mGoodGuyBlood = BLOOD_LOSS * 5;
                        mBadGuyBlood = BLOOD_LOSS * 5;
                        mGoodGuy.setRotation(0f);
                        mBadGuy.setRotation(0f);
                        mCurrentWordNum = (int)(Math.random() * BUTTON_NUM);
                        shuffleRandomList();
                        prepareWordAndImage();
                        prepareWordSound();
                    }
                })
                .setNegativeButton("    退出    ", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Fight.this.finish();
                    }
                });
        AlertDialog alertDialog = builder.create();
        // Cannot be dismissed by back or outside taps, so one of the two buttons must be chosen.
        alertDialog.setCancelable(false);
        alertDialog.show();
        // Styled after show(), because the dialog's buttons exist only once it is built.
        Button posButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE);
        Button negButton = alertDialog.getButton(AlertDialog.BUTTON_NEGATIVE);
        posButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        posButton.setTextColor(Color.BLUE);
        negButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        negButton.setTextColor(Color.RED);
        // Centers the button bar and hides its child at index 1, so the two buttons sit together
        // in the middle.
        LinearLayout parent = (LinearLayout) posButton.getParent();
        parent.setGravity(Gravity.CENTER_HORIZONTAL);
        View leftSpacer = parent.getChildAt(1);
        leftSpacer.setVisibility(View.GONE);
    }

    private void setBulletImage(int idx) {
        this.mBullet.setImageDrawable(this.mBulletImages[idx]);
    }

    private void unLoadExplodeSound(int soundId) {
        this.mSoundPoolEffect.unload(soundId);
    }

    /**
     * Picks new random characters for both sides and loads their explode sounds into the effect
     * pool, so that pool must already exist.
     */
    private void setCharacterImageAndSound() {
        Random rand = new Random();
        goodGuyImageIdx = rand.nextInt(GOOD_GUY_ID_LIST.length);
        badGuyImageIdx = rand.nextInt(BAD_GUY_ID_LIST.length);
        this.mGoodGuy.setImageResource(GOOD_GUY_ID_LIST[goodGuyImageIdx]);
        this.mBadGuy.setImageResource(BAD_GUY_ID_LIST[badGuyImageIdx]);
        mSoundIdExplodeGood = mSoundPoolEffect.load(this, GOOD_GUY_EXPLODE_SOUND_LIST[goodGuyImageIdx], 1);
        mSoundIdExplodeBad = mSoundPoolEffect.load(this, BAD_GUY_EXPLODE_SOUND_LIST[badGuyImageIdx], 1);
    }

    /**
     * Steps to the next character and wraps from the last to the first, for example 7 + 1 = 8
     * gives 0. It then swaps the explode sound to match.
     */
    private void changeGoodGuyImageAndSound() {
        goodGuyImageIdx = (goodGuyImageIdx + 1) % GOOD_GUY_ID_LIST.length;
        this.mGoodGuy.setImageResource(GOOD_GUY_ID_LIST[goodGuyImageIdx]);
        unLoadExplodeSound(mSoundIdExplodeGood);
        mSoundIdExplodeGood = mSoundPoolEffect.load(this, GOOD_GUY_EXPLODE_SOUND_LIST[goodGuyImageIdx], 1);
    }

    private void changeBadGuyImageAndSound() {
        badGuyImageIdx = (badGuyImageIdx + 1) % BAD_GUY_ID_LIST.length;
        this.mBadGuy.setImageResource(BAD_GUY_ID_LIST[badGuyImageIdx]);
        unLoadExplodeSound(mSoundIdExplodeBad);
        mSoundIdExplodeBad = mSoundPoolEffect.load(this, BAD_GUY_EXPLODE_SOUND_LIST[badGuyImageIdx], 1);
    }

    @Override
    public void onClick(View v) {
        // Word buttons respond only once effects are loaded and no bullet is in flight; character
        // taps and replay below work regardless.
        if (mSpEffectLoadReady) {
            for (int i = 0; i < BUTTON_NUM; i++) {
                if (v.getId() == BUTTON_ID[i] && mRotateDone == true) {
                    mRotateDone = false;
                    if (mCurrentWordNum == i) {
                        // correct choice
                        mSoundPoolEffect.play(mSoundIdCorrect, 1, 1, 1, 0, 1f);
                        setBulletImage(i);
                        this.mBullet.setVisibility(View.VISIBLE);
                        mBullet.startAnimation(this.mAnimationBulletToRight);
                        // Blood drops now, before the bullet lands, and the animation end callback
                        // reads the new value.
                        this.mBadGuyBlood -= BLOOD_LOSS;
                    } else {
                        // wrong choice
                        mSoundPoolEffect.play(mSoundIdWrong, 1, 1, 1, 0, 1f);
                        setBulletImage(i);
                        this.mBullet.setVisibility(View.VISIBLE);
                        mBullet.startAnimation(this.mAnimationBulletToLeft);
                        this.mGoodGuyBlood -= BLOOD_LOSS;
                    }
                    // Reorders buttons only on screen; button i keeps word i, so mCurrentWordNum
                    // still names a button index.
                    shuffleButtons();
                }
            }
        }
        if (v.getId() == R.id.goodGuy) {
            changeGoodGuyImageAndSound();
        }
        else if (v.getId() == R.id.badGuy) {
            changeBadGuyImageAndSound();
        }
        else if (v.getId() == R.id.fight_replay_button) {
            // Repeats the target word, but only once all four word sounds have loaded.
            if (this.mSpWordLoadReady) {
                this.playWord(this.mCurrentWordNum);
            }
        }
    }

    private void shuffleRandomList() {
        Collections.shuffle(mRandomList);
    }

    /**
     * Button i gets word mRandomList.get(i) as its text, and that word's image becomes its bullet.
     */
    private void prepareWordAndImage() {
        for (int i=0; i<BUTTON_NUM; i++) {
            int idx = mRandomList.get(i);
            this.mCurrentWordList[i] = this.mWordList[idx];
            this.mButtons[i].setText(this.mCurrentWordList[i]);
            this.mBulletImages[i] = LessonDataHelper.getImage(this.mAssetManager, this.mImageNumList[idx]);
        }
    }

    private void prepareWordSound() {
        // Resetting the counter lets the load listener call playWord again after these four loads.
        this.mSpWordLoadCount = 0;
        this.mSpWordLoadReady = false;
        for (int i=0; i<BUTTON_NUM; i++) {
            int idx = mRandomList.get(i);
            this.mWordSoundPoolIds[i] = LessonDataHelper.loadWordSound(this.mAssetManager, this.mSoundPoolWord, this.mImageNumList[idx]);
        }
    }

    private void prepareSoundEffect() {
        this.mSpEffectLoadReady = false;
        this.mSoundIdCorrect = this.mSoundPoolEffect.load(this, R.raw.correct, 1);
        this.mSoundIdWrong = this.mSoundPoolEffect.load(this, R.raw.wrong, 1);
        this.mSoundIdWin = this.mSoundPoolEffect.load(this, R.raw.win, 1);
        this.mSoundIdLoose = this.mSoundPoolEffect.load(this, R.raw.loose, 1);
    }

    private void shuffleButtons() {
        Collections.shuffle(this.mButtonPosList);
        // Removes the same button views and re-adds them in the shuffled order.
        this.mButtonLinearLayout.removeAllViews();
        for (int i=0; i<BUTTON_NUM; i++) {
            this.mButtonLinearLayout.addView(this.mButtons[this.mButtonPosList.get(i)]);
        }
    }
}
