/*
 * Holds the Gson targets of the moot answers; ApiRequest parses each body into the class that
 * MootRequests passes for that call. Gson fills the fields by their JSON names, so renaming a
 * field changes what is read. A key the answer lacks leaves its field null or zero. The getters on
 * the private fields only read them.
 */
package com.naver.plug.moot.api.response;

import com.naver.plug.core.api.Response;
import com.naver.plug.moot.model.Paging;
import com.naver.plug.moot.model.Post.Post;
import com.naver.plug.moot.model.comment.Comment;
import com.naver.plug.moot.model.lounge.Board;
import com.naver.plug.moot.model.lounge.Lounge;

import java.util.List;

/**
 * The answers of the moot API, each as the server sends it: the value under "data", and "paging" for lists.
 */
public class MootResponses {

    /** The lounges (language channels) of the community. */
    public static class MootLoungesResponse extends Response {
        public List<Lounge> data;
    }

    /** The community as seen from one lounge: its name and the lounge's boards. */
    public static class MootCommunityInfo extends Response {
        private String name;
        private List<Board> boards;

        public String getName() {
            return name;
        }

        /** Whether the lounge has a board to show and write in. */
        public boolean checkBoardsValidation() {
            // False both for a missing "boards" key, which stays null, and for an empty list.
            return boards != null && !boards.isEmpty();
        }

        public List<Board> getBoards() {
            return boards;
        }
    }

    /** The boards a post can be written in. */
    public static class MootBoards {
        public List<Board> data;
    }

    public static class MootBoardPostsResponse {
        public List<Post> data;
        /**
         * Carries the parameters for the next page; it is null when the answer has no "paging".
         */
        public Paging paging;
    }

    public static class MootBoardPostResponse {
        /**
         * The answer of both getPost and vote, which both return the full post.
         */
        public Post data;
    }

    public static class MootBoardPostCommentsResponse {
        /**
         * One batch of comments, in the order the request asked for.
         */
        public List<Comment> data;
    }

    /** The post's title and its text contents, in order, translated into the asked language. */
    public static class MootTranslatePost {
        public Data data;

        public static class Data {
            public String title;
            public List<String> texts;
        }
    }

    public static class MootTranslateText {
        /**
         * The translated text itself, with no wrapper object.
         */
        public String data;
    }

    public static class MootPostingResult {
        public Data data;

        public static class Data {
            /**
             * The lounge, board and post numbers of the post that was just created or updated.
             */
            private PostKey postKey;

            public PostKey getPostKey() {
                return postKey;
            }
        }

        public static class PostKey {
            private int loungeNo;
            private long boardNo;
            private long postNo;

            public int getLoungeNo() {
                return loungeNo;
            }

            public long getBoardNo() {
                return boardNo;
            }

            public long getPostNo() {
                return postNo;
            }
        }
    }

    /** The key that lets the upload server take the photos of one post. */
    public static class MootPhotoUploadKeyResponse {
        public Data data;

        public static class Data {
            /**
             * One key covers the photo uploads of one post.
             */
            private String key;

            public String getKey() {
                return key;
            }
        }
    }

    public static class MootVideoUploadKeyResponse {
        public Data data;

        public static class Data {
            /**
             * The video key and auth token come together and are used together for one video
             * upload.
             */
            private String videoKey;
            private String authToken;

            public String getVideoKey() {
                return videoKey;
            }

            public String getAuthToken() {
                return authToken;
            }
        }
    }

    /** The key that lets the VOD server give out the play information of one video. */
    public static class MootVideoPlayKey {
        public Data data;

        public static class Data {
            private String key;

            public String getKey() {
                return key;
            }
        }
    }

    /** Photos or videos of the community's posts, newest first, paged by the "mediaNo" cursor. */
    public static class MootMediaResponse {
        public List<Data> data;
        public Paging paging;

        public static class Data {
            public PostImage postImage;
            /**
             * An item is a photo when postImage is set and a video when postVideo is set; with
             * neither set, both checks give false.
             */
            public PostVideo postVideo;

            public boolean isPhotoItem() {
                return postImage != null;
            }

            public boolean isVideoItem() {
                return postVideo != null;
            }
        }

        public static class PostImage {
            public Content content;
            public int postNo;
        }

        public static class PostVideo {
            public Content content;
            public int postNo;
        }

        public static class Content {
            /**
             * One class serves both photo and video items; any key the answer lacks stays null.
             */
            public String imageUrl;
            public String videoId;
        }
    }
}
