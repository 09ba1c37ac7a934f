/*
 * Checks the LearnWords flash cards for lesson 3 and the LessonDataHelper loaders, telling sounds
 * apart by the asset path the SoundPool shadow records.
 */
package com.obnevio.chineseword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.media.AudioPlaybackConfiguration;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LearnWordsTest {

    /** How the SoundPool stand-in names a sound loaded from assets/audio/N.mp3. */
    static String sound(int n) throws IOException {
        // Builds the same "startOffset+length" key the shadow records for a descriptor load; a
        // missing asset makes openFd throw, and the descriptor is closed either way.
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("audio/" + n + ".mp3")) {
            return afd.getStartOffset() + "+" + afd.getLength();
        }
    }

    @Test
    public void flashCardsShowWordThenPictureThenMoveOn() throws Exception {
        MainActivityTest.choose("multi_choice_learn", "3");
        MainActivity home = MainActivityTest.launch();
        home.findViewById(R.id.main_text1).performClick();
        ActivityController<LearnWords> controller = Robolectric.buildActivity(LearnWords.class,
                shadowOf(home).getNextStartedActivity()).setup();
        LearnWords activity = controller.get();
        TextView word = activity.findViewById(R.id.learn_words_text);
        ImageView picture = activity.findViewById(R.id.learn_words_image);
        SoundPool soundPool = ReflectionHelpers.getField(activity, "mSoundPool");
        ShadowSoundPool pool = shadowOf(soundPool);
        // Expected text size: a third of the screen width divided by the number of characters, so
        // a two-character word gets a sixth.
        float third = activity.getResources().getDisplayMetrics().widthPixels / 3f;
        // Lesson 3's words in order, numbered 9 to 12, hence sound(9 + i).
        String[] words = {"山", "天", "妈妈", "朋友"};

        for (int i = 0; i < 4; i++) {
            assertEquals(words[i], word.getText().toString());
            assertEquals(third / words[i].length(), word.getTextSize(), 1f);
            assertEquals(View.GONE, picture.getVisibility());
            // Showing a card plays its word once; tapping the word plays it a second time and
            // reveals the picture.
            assertEquals(1, pool.getPathPlaybacks(sound(9 + i)).size());

            word.performClick();
            assertEquals(View.VISIBLE, picture.getVisibility());
            assertNotNull(picture.getDrawable());
            assertEquals(2, pool.getPathPlaybacks(sound(9 + i)).size());

            // A card moves on by a second tap on the word, or by a tap on the picture.
            (i % 2 == 0 ? word : picture).performClick();
            // Runs the posted work that brings up the next card.
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("山", word.getText().toString());
        // After the fourth card the first returns, and its word is played a third time.
        assertEquals(3, pool.getPathPlaybacks(sound(9)).size());

        // Leaving the screen releases its SoundPool.
        controller.pause().stop().destroy();
        // Reads the real SoundPool's private state field.
        assertEquals(AudioPlaybackConfiguration.PLAYER_STATE_RELEASED,
                (int) ReflectionHelpers.getField(soundPool, "mState"));
    }

    @Test
    public void missingPictureGivesNullAndMissingSoundGivesNoSample() {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        // 13 is past the twelve numbered words, so there is neither picture nor sound: getImage
        // gives null and loadWordSound gives 0.
        assertNull(LessonDataHelper.getImage(assets, 13));
        SoundPool pool = new SoundPool.Builder().build();
        assertEquals(0, LessonDataHelper.loadWordSound(assets, pool, 13));
    }
}
