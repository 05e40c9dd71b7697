/*
 * Models a moot post as Gson reads it and as MootRequests sends it in the JSON body of createPost
 * and updatePost. The post fields map to JSON by name. contents holds typed Content entries, whose
 * value class depends on their "type" string. Gson cannot choose that class from the generic
 * Content<T>, so PostDeserializer reads the type and deserializes "content" into the matching
 * class. New photos are told apart from uploaded ones by whether their URL is a local path.
 */
package com.naver.plug.moot.model.Post;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.naver.plug.moot.model.comment.PhotoMetadata;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * A moot post: its key (lounge, board, post number), title, writer's name and contents in order (text, photos, memes,
 * giphies, videos, polls, link snippets), with the counts and what the signed-in viewer did with it.
 */
public class Post {

    private long postNo;
    private long boardNo;
    private int loungeNo;
    private String title;
    /**
     * Starts empty, and a missing key keeps it empty; an explicit "contents": null sets it to
     * null, which getSummary guards against.
     */
    private List<Content> contents = new ArrayList<>();
    private String writerName;
    private int likeCount;
    private int commentCount;
    /**
     * Null when the answer has no "viewer" object.
     */
    private Viewer viewer;

    public long getPostNo() {
        return postNo;
    }

    public void setPostNo(long postNo) {
        this.postNo = postNo;
    }

    public long getBoardNo() {
        return boardNo;
    }

    public void setBoardNo(long boardNo) {
        this.boardNo = boardNo;
    }

    public int getLoungeNo() {
        return loungeNo;
    }

    public void setLoungeNo(int loungeNo) {
        this.loungeNo = loungeNo;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<Content> getContents() {
        return contents;
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    /** The text of the first text content, as the post list shows it; null without one. */
    public String getSummary() {
        // For example, contents [PHOTO, TEXT "hi", TEXT "b"] gives "hi". A TEXT entry with no
        // value is skipped.
        if (contents != null) {
            for (Content content : contents) {
                if (content.getContentType() == Content.ContentType.TEXT && content.getContent() != null) {
                    // The cast holds because the deserializer reads TEXT into Text; a Content
                    // built by hand with TEXT and another value would throw ClassCastException
                    // here.
                    return ((Content.Text) content.getContent()).getText();
                }
            }
        }
        return null;
    }

    public String getWriterName() {
        return writerName;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public Viewer getViewer() {
        return viewer;
    }

    /** What the signed-in user did with the post. */
    public static class Viewer {

        private EMOTION emotion;

        public EMOTION getEmotion() {
            return emotion;
        }

        public enum EMOTION {
            /**
             * Gson matches these names to the JSON strings; a string that matches none leaves
             * emotion null.
             */
            LIKE, NONE
        }
    }

    /**
     * One piece of a post's contents: its type and the value of that type. JSON: {"type":"PHOTO","content":{..}};
     * a type this version does not know comes out as UNKNOWN with no value.
     */
    public static class Content<T> {

        private ContentType type;
        /**
         * Null for UNKNOWN, or when "content" is missing or null.
         */
        private T content;

        public Content(ContentType type, T content) {
            this.type = type;
            this.content = content;
        }

        public ContentType getContentType() {
            return type;
        }

        public T getContent() {
            return content;
        }

        public enum ContentType {
            /**
             * The names must equal the JSON "type" strings exactly, because valueOf is
             * case-sensitive.
             */
            TEXT(Text.class), PHOTO(Photo.class), MEME(Meme.class), GIPHY(Giphy.class), VIDEO(Video.class),
            POLL(Poll.class), SNIPPET(Snippet.class), UNKNOWN(null);

            /**
             * PostDeserializer reads "content" into this class; it is null for UNKNOWN, so no
             * value is read.
             */
            final Class<?> valueClass;

            ContentType(Class<?> valueClass) {
                this.valueClass = valueClass;
            }
        }

        public static class Text {

            private String text;

            public Text(String text) {
                this.text = text;
            }

            public String getText() {
                return text;
            }
        }

        /** A photo; while its image URL is a local file path, it is new and still has to be uploaded. */
        public static class Photo {

            private String imageUrl;
            private PhotoMetadata metadata;

            public Photo(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public String getImageUrl() {
                return imageUrl;
            }

            public void setImageUrl(String imageUrl) {
                this.imageUrl = imageUrl;
            }

            public PhotoMetadata getMetadata() {
                return metadata;
            }

            public void setMetadata(PhotoMetadata metadata) {
                this.metadata = metadata;
            }

            public boolean isNew() {
                return imageUrl != null && !imageUrl.startsWith("http://") && !imageUrl.startsWith("https://");
            }
        }

        /**
         * Meme, and Giphy below, reuse Photo's fields and its new-or-uploaded check.
         */
        public static class Meme extends Photo {

            public Meme(String imageUrl) {
                super(imageUrl);
            }
        }

        public static class Giphy extends Photo {

            public Giphy(String imageUrl) {
                super(imageUrl);
            }
        }

        public static class Video {

            private String imageUrl;
            private String videoId;

            public String getImageUrl() {
                return imageUrl;
            }

            public String getVideoId() {
                return videoId;
            }

            public void setVideoId(String videoId) {
                this.videoId = videoId;
            }
        }

        public static class Poll {

            private String title;
            private boolean multiple;
            private List<Subject> subjects = new ArrayList<>();

            public String getTitle() {
                return title;
            }

            public List<Subject> getSubjects() {
                return subjects;
            }

            /** Adds or takes back the user's vote for the subject; a single-choice poll keeps one vote. */
            public void toggleMyVote(long subjectNo) {
                // Single-choice example: subject 1 has myVote true and 5 votes, subject 2 has
                // false and 3. toggleMyVote(2) sets subject 2's myVote to true, and subject 1
                // loses its vote and drops to 4.
                for (Subject subject : subjects) {
                    if (subject.subjectNo == subjectNo) {
                        subject.myVote = !subject.myVote;
                    } else if (!multiple && subject.myVote) {
                        subject.myVote = false;
                        subject.voteCount--;
                    }
                }
            }

            public static class Subject {

                private long subjectNo;
                private String text;
                private int voteCount;
                private boolean myVote;

                public long getSubjectNo() {
                    return subjectNo;
                }

                public String getText() {
                    return text;
                }

                public int getVoteCount() {
                    return voteCount;
                }

                /**
                 * Lets a caller set the count itself after a vote changes.
                 */
                public void setVoteCount(int voteCount) {
                    this.voteCount = voteCount;
                }

                public boolean isMyVote() {
                    return myVote;
                }
            }
        }

        /** The preview of a link. */
        public static class Snippet {

            private String url;
            private String title;
            private String description;
            private String imageUrl;

            public String getUrl() {
                return url;
            }

            public String getTitle() {
                return title;
            }

            public String getDescription() {
                return description;
            }

            public String getImageUrl() {
                return imageUrl;
            }
        }
    }

    /** Reads a {@link Content} into the value class of its type. */
    public static class PostDeserializer implements JsonDeserializer<Content> {

        @Override
        public Content deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
                throws JsonParseException {
            // Throws IllegalStateException when the element is not a JSON object.
            JsonObject object = json.getAsJsonObject();
            Content.ContentType type = Content.ContentType.UNKNOWN;
            // A missing or null "type" leaves UNKNOWN.
            if (object.has("type") && !object.get("type").isJsonNull()) {
                try {
                    // A name with no match, for example "photo" in lower case, throws
                    // IllegalArgumentException and falls back to UNKNOWN below.
                    type = Content.ContentType.valueOf(object.get("type").getAsString());
                } catch (IllegalArgumentException e) {
                    type = Content.ContentType.UNKNOWN;
                }
            }
            JsonElement value = object.get("content");
            // For example, {"type":"TEXT","content":{"text":"hi"}} gives Content(TEXT, Text "hi");
            // UNKNOWN always gets a null value, whatever "content" holds.
            Object content = type.valueClass == null || value == null || value.isJsonNull()
                    ? null : context.deserialize(value, type.valueClass);
            return new Content<>(type, content);
        }
    }
}
