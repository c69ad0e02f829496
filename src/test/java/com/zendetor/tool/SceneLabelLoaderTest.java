package com.zendetor.tool;

import android.content.Context;

import com.zendetor.TestSupport;
import com.zendetor.bean.SceneLabel;
import com.zendetor.presenter.MapDataPresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import localserver.LocalServer;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class SceneLabelLoaderTest {

    @Test
    public void fetchedSceneLabelsAreReadBackUnderTheirVersion() throws Exception {
        TestSupport.reset();
        LocalServer server = LocalServer.start(0);
        try {
            TestSupport.useServer(server.address());
            Context app = RuntimeEnvironment.getApplication();
            Map<String, String> params = new HashMap<>();
            params.put("version", "2");
            new MapDataPresenter(null).fetchSceneLabel(params);
            TestSupport.waitFor(() -> app.getSharedPreferences("cacheData", 0).contains("sceneLabel2"));

            List<SceneLabel> labels = new SceneLabelLoader(app, "2").getLabels();
            assertEquals(2, labels.size());
            assertEquals("laoxitai", labels.get(1).scene);
            assertEquals(1, labels.get(1).layer);
            assertEquals("http://share.example/scene/laoxitai.html", labels.get(1).share);
        } finally {
            server.stop();
        }
    }
}
