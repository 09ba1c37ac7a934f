/*
 * Drives the Fight screen through Robolectric as a player would. Each test starts from
 * MainActivity with lessons 2 and 3 chosen, then checks rotations, dialogs and sounds. The target
 * word is found by asking the word SoundPool's shadow which sound played, so clearPlayed must come
 * before each action whose spoken word is checked. Time passes only through idle, which runs the
 * main looper's delayed work.
 */
package com.obnevio.chineseword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FightTest {
    /**
     * The four answer buttons, in the order button(i) uses.
     */
    private static final int[] WORDS = {R.id.word1, R.id.word2, R.id.word3, R.id.word4};
    /**
     * Word to sound number for lessons 2 and 3; spoken() maps each button's text through it to the
     * asset that word would play.
     */
    private Map<String, Integer> lessons;
    private ActivityController<Fight> controller;
    private Fight fight;

    /** Starts Fight as a user does: lessons 2 and 3 chosen, then a tap on 汉字大战. */
    @Before
    public void startFromHomeScreen() throws Exception {
        // Written before MainActivity starts, so the intent it builds carries these lessons.
        MainActivityTest.choose("multi_choice_fight", "2", "3");
        lessons = MainActivityTest.lessons(2, 3);
        MainActivity home = MainActivityTest.launch();
        home.findViewById(R.id.main_text2).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        // Only created here; show() moves on to the visible screen, so a test can tap before the
        // round starts.
        controller = Robolectric.buildActivity(Fight.class, intent).create();
        fight = controller.get();
    }

    private void show() {
        controller.start().resume().visible();
    }

    private Button button(int i) {
        return fight.findViewById(WORDS[i]);
    }

    private ShadowSoundPool pool(String name) {
        // Reads Fight's private SoundPool field by name, so renaming mSoundPoolWord or
        // mSoundPoolEffect breaks these tests.
        return shadowOf((SoundPool) ReflectionHelpers.getField(fight, name));
    }

    /** The one button whose word was played since the last clearPlayed, or null. */
    private Button spoken() throws Exception {
        Button result = null;
        for (int i = 0; i < 4; i++) {
            Integer n = lessons.get(button(i).getText().toString());
            // A button text missing from lessons gives a null number, and unboxing it for sound()
            // throws.
            if (pool("mSoundPoolWord").wasPathPlayed(LearnWordsTest.sound(n))) {
                // Fails if two buttons' words were both played, so a non-null result is the single
                // target.
                assertNull(result);
                result = button(i);
            }
        }
        return result;
    }

    private Button wrong(Button target) {
        return button(target == button(0) ? 1 : 0);
    }

    private void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the button, lets the bullet land and the next word be spoken. */
    private Button hit(Button button) throws Exception {
        pool("mSoundPoolWord").clearPlayed();
        button.performClick();
        // 3000 ms covers the bullet landing within 1000 ms and the next word being spoken by 3000
        // ms, as the second test times it.
        idle(3000);
        return spoken();
    }

    private int[] list(String name) {
        return ReflectionHelpers.getStaticField(Fight.class, name);
    }

    private int indexOf(int[] list, ImageView view) {
        int resId = shadowOf(view.getDrawable()).getCreatedFromResId();
        for (int i = 0; i < list.length; i++) {
            if (list[i] == resId) {
                return i;
            }
        }
        throw new AssertionError("not in the list: " + resId);
    }

    @Test
    public void fightShowsWordsAndCharactersAndSpeaksTheTarget() throws Exception {
        show();
        Set<String> shown = new HashSet<>();
        for (int i = 0; i < 4; i++) {
            shown.add(button(i).getText().toString());
        }
        assertEquals(4, shown.size());
        assertTrue(lessons.keySet().containsAll(shown));
        // Results unused: indexOf throws if either character's image is not from its list.
        indexOf(list("GOOD_GUY_ID_LIST"), fight.findViewById(R.id.goodGuy));
        indexOf(list("BAD_GUY_ID_LIST"), fight.findViewById(R.id.badGuy));
        assertNotNull(spoken());
    }

    @Test
    public void targetHitsBadGuyAndWrongWordHitsGoodGuy() throws Exception {
        ImageView bullet = fight.findViewById(R.id.bullet);
        // Tapped before show(): no bullet is fired before the round begins.
        button(0).performClick();
        assertEquals(View.INVISIBLE, bullet.getVisibility());
        show();
        Button target = spoken();

        target.performClick();
        assertEquals(View.VISIBLE, bullet.getVisibility());
        assertNotNull(bullet.getDrawable());
        // After 1000 ms the bullet has landed and the bad guy leans by -18 degrees.
        idle(1000);
        assertEquals(View.INVISIBLE, bullet.getVisibility());
        assertEquals(-18f, fight.findViewById(R.id.badGuy).getRotation(), 0f);
        // Cleared after landing, so only the word spoken in the next 2000 ms counts.
        pool("mSoundPoolWord").clearPlayed();
        idle(2000);
        Button next = spoken();
        assertNotEquals(target, next);

        // A miss speaks the same target again and tilts the good guy by 18 degrees, leaving the
        // bad guy's -18.
        assertEquals(next, hit(wrong(next)));
        assertEquals(18f, fight.findViewById(R.id.goodGuy).getRotation(), 0f);
        assertEquals(-18f, fight.findViewById(R.id.badGuy).getRotation(), 0f);
    }

    @Test
    public void fiveHitsEndTheRoundThenPlayAgainOrQuit() throws Exception {
        show();
        LinearLayout buttons = fight.findViewById(R.id.fight_button_linear_layout);
        Set<List<View>> orders = new HashSet<>();
        Button target = spoken();
        for (int i = 0; i < 5; i++) {
            target = hit(target);
            List<View> order = new ArrayList<>();
            for (int j = 0; j < buttons.getChildCount(); j++) {
                order.add(buttons.getChildAt(j));
            }
            assertEquals(4, new HashSet<>(order).size());
            orders.add(order);
        }
        // At least two of the five orders differ, so the buttons are reordered between words.
        assertTrue(orders.size() > 1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你赢了", shadowOf(dialog).getTitle().toString());

        pool("mSoundPoolWord").clearPlayed();
        // The positive button starts a new round: within 100 ms the bad guy stands upright and a
        // new target is spoken.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals(0f, fight.findViewById(R.id.badGuy).getRotation(), 0f);
        target = spoken();
        assertNotNull(target);
        for (int i = 0; i < 5; i++) {
            // Five misses: the first four repeat the target, and the fifth speaks nothing because
            // the round ends with the losing dialog.
            assertEquals(i < 4 ? target : null, hit(wrong(target)));
        }
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("你输了", shadowOf(dialog).getTitle().toString());
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle(100);
        assertTrue(fight.isFinishing());
    }

    @Test
    public void tappingACharacterShowsTheNextAndLoadsItsSound() throws Exception {
        show();
        ImageView good = fight.findViewById(R.id.goodGuy);
        ImageView bad = fight.findViewById(R.id.badGuy);
        // Expected next images; % 8 wraps the last of eight characters back to index 0.
        int goodNext = (indexOf(list("GOOD_GUY_ID_LIST"), good) + 1) % 8;
        int badNext = (indexOf(list("BAD_GUY_ID_LIST"), bad) + 1) % 8;
        good.performClick();
        bad.performClick();
        idle(100);
        assertEquals(goodNext, indexOf(list("GOOD_GUY_ID_LIST"), good));
        assertEquals(badNext, indexOf(list("BAD_GUY_ID_LIST"), bad));

        // One hit then one miss, so each side's explosion sound plays; it must be the one at the
        // new character's index.
        Button target = hit(spoken());
        hit(wrong(target));
        assertTrue(pool("mSoundPoolEffect").wasResourcePlayed(list("BAD_GUY_EXPLODE_SOUND_LIST")[badNext]));
        assertTrue(pool("mSoundPoolEffect").wasResourcePlayed(list("GOOD_GUY_EXPLODE_SOUND_LIST")[goodNext]));
    }

    @Test
    public void replayButtonSpeaksTheTargetAgain() throws Exception {
        show();
        Button target = spoken();
        pool("mSoundPoolWord").clearPlayed();
        fight.findViewById(R.id.fight_replay_button).performClick();
        assertEquals(target, spoken());
    }
}
