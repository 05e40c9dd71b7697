/*
 * Parses JSON with the shared Gson from GsonFactory: untyped maps give Long for numbers without a
 * fraction and Double otherwise, and each post content is read into the class that matches its
 * type field.
 */
package com.naver.plug.cafe.util.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.google.gson.reflect.TypeToken;
import com.naver.plug.moot.model.Post.Post;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The shared Gson reads maps with Long for whole numbers, Double otherwise, and post contents by their type. */
public class GsonFactoryTest {

    @Test
    public void mapsKeepWholeNumbersAsLongAndFractionsAsDouble() {
        Map<String, Object> map = GsonFactory.getGson().fromJson(
                "{'whole': 3.0, 'half': 2.5, 'negative': -2.5, 'list': [1, 'x', true, null], 'inner': {'n': -4}}",
                new TypeToken<Map<String, Object>>() { }.getType());
        // 3.0 has no fractional part, so it reads as Long 3 even though it is written with a
        // decimal point.
        assertEquals(3L, map.get("whole"));
        assertEquals(2.5, map.get("half"));
        assertEquals(-2.5, map.get("negative"));
        // The same rules hold inside lists and nested maps, and a JSON null stays null.
        assertEquals(Arrays.asList(1L, "x", true, null), map.get("list"));
        assertEquals(-4L, ((Map<?, ?>) map.get("inner")).get("n"));
    }

    @Test
    public void postContentsComeAsTheirType() {
        Post post = GsonFactory.getGson().fromJson("{'postNo': 9, 'contents': ["
                + "{'type': 'PHOTO', 'content': {'imageUrl': 'http://127.0.0.1/p.png'}},"
                + "{'type': 'VIDEO', 'content': {'imageUrl': 'http://127.0.0.1/v.png', 'videoId': 'v9'}},"
                + "{'type': 'HOLOGRAM', 'content': {'x': 1}}]}", Post.class);
        List<Post.Content> contents = post.getContents();
        assertEquals("http://127.0.0.1/p.png", ((Post.Content.Photo) contents.get(0).getContent()).getImageUrl());
        assertEquals("v9", ((Post.Content.Video) contents.get(1).getContent()).getVideoId());
        // An unknown type becomes UNKNOWN with null content rather than failing the whole parse.
        assertEquals(Post.Content.ContentType.UNKNOWN, contents.get(2).getContentType());
        assertNull(contents.get(2).getContent());
    }
}
