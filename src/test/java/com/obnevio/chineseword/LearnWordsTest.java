package com.obnevio.chineseword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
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
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class LearnWordsTest {

    /** How the SoundPool stand-in names a sound loaded from assets/audio/N.mp3. */
    static String sound(int n) throws IOException {
        try (AssetFileDescriptor afd = RuntimeEnvironment.getApplication().getAssets()
                .openFd("audio/" + n + ".mp3")) {
            return afd.getStartOffset() + "+" + afd.getLength();
        }
    }

    @Test
    public void flashCardsShowWordThenPictureThenMoveOn() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LearnWords.class)
                .putExtra(MainActivity.EXTRA_WORD_LIST, new String[] {"山", "妈妈"})
                .putExtra(MainActivity.EXTRA_IMAGE_NUM_LIST, new int[] {9, 11});
        LearnWords activity = Robolectric.buildActivity(LearnWords.class, intent).setup().get();
        TextView word = activity.findViewById(R.id.learn_words_text);
        ImageView picture = activity.findViewById(R.id.learn_words_image);
        ShadowSoundPool pool = shadowOf((SoundPool) ReflectionHelpers.getField(activity, "mSoundPool"));
        float third = activity.getResources().getDisplayMetrics().widthPixels / 3f;

        assertEquals("山", word.getText().toString());
        assertEquals(third, word.getTextSize(), 1f);
        assertEquals(View.GONE, picture.getVisibility());
        assertEquals(1, pool.getPathPlaybacks(sound(9)).size());

        word.performClick();
        assertEquals(View.VISIBLE, picture.getVisibility());
        assertNotNull(picture.getDrawable());
        assertEquals(2, pool.getPathPlaybacks(sound(9)).size());

        word.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("妈妈", word.getText().toString());
        assertEquals(third / 2, word.getTextSize(), 1f);
        assertEquals(View.GONE, picture.getVisibility());
        assertEquals(1, pool.getPathPlaybacks(sound(11)).size());

        word.performClick();
        picture.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("山", word.getText().toString());
        assertEquals(3, pool.getPathPlaybacks(sound(9)).size());
    }

    @Test
    public void missingPictureGivesNullAndMissingSoundGivesNoSample() {
        AssetManager assets = RuntimeEnvironment.getApplication().getAssets();
        assertNull(LessonDataHelper.getImage(assets, 13));
        SoundPool pool = new SoundPool.Builder().build();
        assertEquals(0, LessonDataHelper.loadWordSound(assets, pool, 13));
    }
}
