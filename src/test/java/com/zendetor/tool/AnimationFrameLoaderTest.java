/*
 * Checks that AnimationFrameLoader turns the app's plist asset into one map per dict, keyed in
 * file order, each value a FrameParam holding the element's type and text. A context whose asset
 * manager has only the system's assets shows that a missing plist yields an empty list instead of
 * an error.
 */
package com.zendetor.tool;

import android.content.ContextWrapper;
import android.content.res.AssetManager;
import android.content.res.Resources;

import com.zendetor.tool.plist.FrameParam;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AnimationFrameLoaderTest {

    @Test
    public void getFramesGivesEachDictOfThePlistInOrder() {
        List<Map<String, FrameParam>> frames = new AnimationFrameLoader(RuntimeEnvironment.getApplication()).getFrames();

        assertEquals(2, frames.size());
        // Key order follows the plist, so the returned map keeps insertion order.
        assertEquals(Arrays.asList("name", "count"), Arrays.asList(frames.get(0).keySet().toArray()));
        assertEquals("halo", frames.get(0).get("name").text);
        assertEquals("pulse", frames.get(1).get("name").text);
        // Values keep their XML element type, and the integer stays the text "8".
        assertEquals("integer", frames.get(1).get("count").type);
        assertEquals("8", frames.get(1).get("count").text);
    }

    @Test
    public void withoutThePlistThereAreNoFrames() {
        // a context whose assets lack data/Frame_animations.plist
        ContextWrapper context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return Resources.getSystem().getAssets();
            }
        };
        assertTrue(new AnimationFrameLoader(context).getFrames().isEmpty());
    }
}
