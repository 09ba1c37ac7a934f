// Stand-in for the device's part of SoundPool, which Robolectric (this app's host here) lacks: on a
// device every load gets a sample id and completes by itself. Registered in robolectric.properties.

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowSoundPool;

/**
 * Each load, of a resource or of an asset file descriptor, gets a sample id and is reported
 * complete to the OnLoadCompleteListener on the main looper. Plays stay recorded by
 * ShadowSoundPool; a sound loaded from a descriptor is recorded under the path
 * "startOffset+length", the place of its bytes.
 */
@Implements(SoundPool.class)
public class DeviceSoundPoolShadow extends ShadowSoundPool {
    @RealObject
    private SoundPool pool;
    private SoundPool.OnLoadCompleteListener loadListener;

    @Override
    @Implementation
    protected void setOnLoadCompleteListener(SoundPool.OnLoadCompleteListener listener) {
        super.setOnLoadCompleteListener(listener);
        loadListener = listener;
    }

    @Override
    @Implementation
    protected int load(Context context, int resId, int priority) {
        return completeLater(super.load(context, resId, priority));
    }

    @Implementation
    protected int load(AssetFileDescriptor afd, int priority) {
        // The descriptor's bytes are never read in this stub; only its offset and length are kept,
        // whereas a device's SoundPool decodes the audio they hold.
        return completeLater(super.load(afd.getStartOffset() + "+" + afd.getLength(), priority));
    }

    private int completeLater(final int sampleId) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (loadListener != null) {
                    loadListener.onLoadComplete(pool, sampleId, 0);
                }
            }
        });
        return sampleId;
    }
}
