/*
 * Loads lesson content from the app's assets: the word list from a text index with one word per
 * line, numbered JPEG pictures and numbered MP3 recordings, which are loaded into a
 * caller-supplied SoundPool. Each method is static and stateless, opening and closing its own
 * asset. An I/O failure is logged rather than thrown, so callers get an empty or partial list, a
 * null drawable or a sound id of 0.
 */
package com.obnevio.chineseword;

import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.media.SoundPool;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LessonDataHelper
{
    /**
     * Lesson n covers word indices (n-1)*4 to (n-1)*4+3, so lesson 2 spans indices 4 to 7.
     */
    public final static int WORD_NUM_PER_LESSON = 4;

    private final static String TAG = "LessonDataHelper";
    public final static String INDEX_FILENAME = "index.txt";
    public final static String AUDIO_DIR = "audio/";
    public final static String IMAGE_DIR = "image/";


    /**
     * Each line of the index becomes one entry, in file order; if reading fails partway, the lines
     * already read are returned, and closing in the finally block still runs.
     */
    public static ArrayList<String> getWordList(AssetManager am) {
        ArrayList<String> wordList = new ArrayList<>();
        BufferedReader br = null;
        try {
            br = new BufferedReader(new InputStreamReader(am.open(INDEX_FILENAME)));
            String line = br.readLine();
            while (null != line) {
                wordList.add(line);
                line = br.readLine();
            }
        } catch (IOException e) {
            Log.e(TAG, "Asset read error.", e);
        } finally {
            try {
                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                Log.e(TAG, "Asset file close error.", e);
            }
        }

        return wordList;
    }


    /**
     * The number maps directly to the path, so 5 opens "image/5.jpg"; a missing file yields null.
     */
    public static Drawable getImage(AssetManager am, int imageNum) {
        Drawable drawable = null;
        try {
            InputStream is = am.open(IMAGE_DIR + Integer.toString(imageNum) + ".jpg");
            drawable = Drawable.createFromStream(is, null);
            is.close();
        } catch (IOException e) {
            Log.e(TAG, "Image reading error.", e);
        }
        return drawable;
    }

    /**
     * The result is the id returned by SoundPool.load, or 0 if the file could not be opened;
     * SoundPool loads asynchronously, so the sample may not be playable immediately.
     */
    public static int loadWordSound(AssetManager am, SoundPool soundPool, int imageNum) {
        int wordSoundId = 0;
        String filename = AUDIO_DIR + Integer.toString(imageNum) + ".mp3";
        try {
            AssetFileDescriptor afd = am.openFd(filename);
            wordSoundId = soundPool.load(afd, 1);
            afd.close();
        } catch (IOException e) {
            Log.e(TAG, "Load word mp3 error.", e);
        }

        return wordSoundId;
    }
}
