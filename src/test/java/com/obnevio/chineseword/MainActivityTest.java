/*
 * Tests the home screen and its settings, and gives the other tests their helpers: launch starts
 * the launcher activity, choose writes a lesson choice into the default preferences, tap reads
 * back which words an entry sends, and lessons builds the expected word-to-number map. Tests call
 * choose before launch, then compare tap with lessons.
 */
package com.obnevio.chineseword;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.preference.MultiSelectListPreference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.support.v7.widget.Toolbar;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    static MainActivity launch() throws Exception {
        // Resolves the launcher entry from the manifest; asSubclass throws if that entry is not
        // MainActivity or a subclass.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.obnevio.chineseword");
        // setup brings the activity to a resumed, visible state.
        return Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName())
                .asSubclass(MainActivity.class), launch).setup().get();
    }

    static void choose(String key, String... lessons) {
        // commit writes synchronously; passing no lessons stores an empty set.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putStringSet(key, new HashSet<>(Arrays.asList(lessons))).commit();
    }

    /** Taps the view and returns the started intent's words, each with its number. */
    static Map<String, Integer> tap(MainActivity activity, int viewId, Class<?> expected) {
        activity.findViewById(viewId).performClick();
        // getNextStartedActivity takes the intent off the shadow's queue, so two taps in a row
        // each see their own.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        String[] words = intent.getStringArrayExtra(MainActivity.EXTRA_WORD_LIST);
        int[] numbers = intent.getIntArrayExtra(MainActivity.EXTRA_IMAGE_NUM_LIST);
        // Words and numbers are parallel arrays: the word at i has number i.
        assertEquals(words.length, numbers.length);
        Map<String, Integer> result = new HashMap<>();
        for (int i = 0; i < words.length; i++) {
            result.put(words[i], numbers[i]);
        }
        // A repeated word would collapse in the map, so the size check catches duplicates.
        assertEquals(words.length, result.size());
        return result;
    }

    static Map<String, Integer> lessons(int... lessons) {
        String[] all = {"人", "大", "小", "口", "日", "月", "水", "火", "山", "天", "妈妈", "朋友"};
        Map<String, Integer> result = new HashMap<>();
        for (int lesson : lessons) {
            // Lesson L holds numbers 4L-3 to 4L, and number n is all[n - 1]: lesson 3 gives 9 to
            // 12, that is 山 天 妈妈 朋友. A lesson above 3 runs past the array and throws.
            for (int n = lesson * 4 - 3; n <= lesson * 4; n++) {
                result.put(all[n - 1], n);
            }
        }
        return result;
    }

    @Test
    public void launcherShowsBothEntriesAndSettingsMenu() throws Exception {
        MainActivity activity = launch();
        ImageView study = activity.findViewById(R.id.main_image1);
        ImageView fight = activity.findViewById(R.id.main_image2);
        assertEquals(R.drawable.study, shadowOf(study.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.fight, shadowOf(fight.getDrawable()).getCreatedFromResId());
        assertEquals("学习", ((TextView) activity.findViewById(R.id.main_text1)).getText().toString());
        assertEquals("汉字大战", ((TextView) activity.findViewById(R.id.main_text2)).getText().toString());
        // The support action bar is a Toolbar under this id, and it holds the options menu.
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        assertEquals("设置", bar.getMenu().findItem(R.id.action_settings).getTitle().toString());
    }

    @Test
    public void settingsListLessonsAndKeepTheChoiceMainActivityReads() throws Exception {
        MainActivity activity = launch();
        Toolbar bar = activity.findViewById(android.support.v7.appcompat.R.id.action_bar);
        // Runs the menu item as a tap would, which starts SettingsActivity.
        bar.getMenu().performIdentifierAction(R.id.action_settings, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager()
                .findFragmentById(android.R.id.content);
        for (String key : new String[] {"multi_choice_learn", "multi_choice_fight"}) {
            MultiSelectListPreference lessons = (MultiSelectListPreference) fragment.findPreference(key);
            assertEquals(Arrays.asList("1", "2", "3"), Arrays.asList(lessons.getEntryValues()));
            assertEquals(3, lessons.getEntries().length);
            // Both lists offer lessons 1 to 3 and start with lesson 1 only.
            assertEquals(new HashSet<>(Arrays.asList("1")), lessons.getValues());
        }

        // The user opens the study list, ticks lesson 3 beside lesson 1, and confirms.
        ListView list = fragment.getListView();
        // Row 0 is the study list, and row 2 in its dialog is lesson 3.
        list.performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getListView().performItemClick(null, 2, 2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();

        // A fresh launch reads the saved choice.
        assertEquals(lessons(1, 3), tap(launch(), R.id.main_text1, LearnWords.class));
    }

    @Test
    public void entriesStartTheirScreenWithTheChosenLessons() throws Exception {
        choose("multi_choice_learn", "1", "3");
        choose("multi_choice_fight", "2", "3");
        MainActivity activity = launch();
        // The text and the image of each entry start the same screen with the same lessons.
        assertEquals(lessons(1, 3), tap(activity, R.id.main_text1, LearnWords.class));
        assertEquals(lessons(1, 3), tap(activity, R.id.main_image1, LearnWords.class));
        assertEquals(lessons(2, 3), tap(activity, R.id.main_text2, Fight.class));
        assertEquals(lessons(2, 3), tap(activity, R.id.main_image2, Fight.class));
    }

    @Test
    public void noChosenLessonGivesLessonOne() throws Exception {
        // An empty choice falls back to lesson 1 for both screens.
        choose("multi_choice_learn");
        choose("multi_choice_fight");
        MainActivity activity = launch();
        assertEquals(lessons(1), tap(activity, R.id.main_image1, LearnWords.class));
        assertEquals(lessons(1), tap(activity, R.id.main_image2, Fight.class));
    }
}
