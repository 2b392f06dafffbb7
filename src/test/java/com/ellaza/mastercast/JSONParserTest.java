package com.ellaza.mastercast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.ellaza.mastercast.models.AudioModel;
import com.ellaza.mastercast.utils.JSONParser;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rules that the home and search lists and the sign-up rest on. */
@RunWith(RobolectricTestRunner.class)
public class JSONParserTest {
    private final JSONParser parser = new JSONParser();

    @Test
    public void listItemsFollowTheFieldRules() {
        ArrayList<AudioModel> list = parser.parseAudioList("{\"medias\":["
                + "{\"id\":1,\"title\":\"A\",\"create_time\":\"2026-13-09 10:00:00\",\"likes\":3,\"is_like\":2,\"play_count\":4,\"audio_file\":\"u1\"},"
                + "{\"id\":2,\"title\":\"no audio\",\"create_time\":\"2026-07-01 10:00:00\"},"
                + "{\"id\":3,\"title\":\"C\",\"create_time\":\"2026-07-01\",\"is_like\":0,\"audio_file\":\"u3\"}]}", "medias");

        assertEquals(2, list.size());
        AudioModel first = list.get(0);
        assertEquals("09", first.getDate());
        assertEquals("Jan", first.getMonth());
        assertEquals("3", first.getLikes());
        assertEquals("4", first.getNumberOfTimesPlayed());
        assertTrue(new Gson().toJson(first).contains("\"isLike\":true"));
        AudioModel third = list.get(1);
        assertEquals("3", third.getId());
        assertNull(third.getDate());
        assertNull(third.getMonth());
        assertTrue(new Gson().toJson(third).contains("\"isLike\":false"));
    }

    @Test
    public void loginReadsTheTopUserIdNotTheEchoedPostData() {
        assertEquals("5", parser.loginParse("{\"post_data\":{\"User\":{\"username\":\"user_id\",\"user_id\":\"99\","
                + "\"password\":\"user_id\"}},\"user_id\":\"5\"}"));
        assertEquals("12", parser.loginParse("{\"user_id\":12}"));
    }

    /** Fails, rather than hangs, when the parser does not come back. */
    private static <T> T within10s(Callable<T> call) throws Exception {
        ExecutorService executor = Executors.newSingleThreadExecutor(task -> {
            Thread thread = new Thread(task);
            thread.setDaemon(true);
            return thread;
        });
        try {
            return executor.submit(call).get(10, TimeUnit.SECONDS);
        } finally {
            executor.shutdownNow();
        }
    }

    @Test
    public void emptyOrCutAnswersReturnWhatTheyHold() throws Exception {
        assertTrue(within10s(() -> parser.parseAudioList("", "medias")).isEmpty());
        assertEquals(1, (int) within10s(() -> parser.parseAudioList(
                "{\"medias\":[{\"id\":1,\"audio_file\":\"u\"},{\"id\":2", "medias").size()));
        assertEquals("", within10s(() -> parser.loginParse("")));
        assertEquals("", within10s(() -> parser.loginParse("{\"post_data\":{\"User\":{\"email\":\"a\"")));
    }
}
