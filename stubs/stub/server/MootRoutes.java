/*
 * Each register call makes one Store and locks it on every /moot/ and /vod/ request, so its maps
 * and counters are never touched by two requests at once. Store.moot and Store.vod take base from
 * the Host header, then match the path against regexes in turn. The first match wins, and a
 * Failure thrown anywhere becomes a JSON error answer. lounge() seeds a lounge the first time it
 * is asked for, and seeding also registers the lounge's videos, so VOD lookups for seeded videos
 * succeed only after that lounge was requested. Both write and seed rebuild the media index
 * through indexMedia, and playInfo accepts only the key that playKey handed out last.
 */
package stub.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Part of the stand-in server: the community plug-in's lounge (moot) API: lounges, community info, boards, posts (and the popular ones), members, comments, media, translation, photo upload keys and the VOD play server.
 * Everything lives in memory, per server: a lounge is made (with three boards and 40 posts, some with photos,
 * videos, polls, links and comments) the first time it is asked for; posts written through the API join it. Seed
 * images are the cafe routes' generated ones (/photo/seed/). The signed-in user comes in the X-Moot-User header.
 * Errors answer 4xx with {"errorCode", "errorMessage"}.
 */
final class MootRoutes {

    static final String USER_HEADER = "X-Moot-User";
    static final String NICKNAME_HEADER = "X-Moot-Nickname";

    private static final int SEEDED_POSTS = 40;
    private static final String[] REGIONS = {"English", "日本語", "Español", "ภาษาไทย", "Deutsch"};
    private static final String[] BOARDS = {"공지사항", "자유게시판", "스크린샷"};
    private static final String[] NICKNAMES = {"Mira", "Tobi", "Ren", "Alba", "Kato"};
    /** The stand-in's translator: Korean words and their English words, used both ways. */
    private static final String[][] WORDS = {
            {"안녕하세요", "Hello"}, {"오늘", "today"}, {"게임", "game"}, {"업데이트", "update"}, {"이벤트", "event"},
            {"공략", "guide"}, {"질문", "question"}, {"감사합니다", "thank you"}, {"스크린샷", "screenshot"},
            {"보스", "boss"}, {"길드", "guild"}, {"모집", "recruiting"}, {"안내", "notice"}};

    private MootRoutes() {
    }

    static void register(StandInServer server) {
        final Store store = new Store();
        server.route("/moot/", request -> {
            synchronized (store) {
                return store.moot(request);
            }
        });
        server.route("/vod/", request -> {
            synchronized (store) {
                return store.vod(request);
            }
        });
    }

    /** A 4xx answer with the error body the plug-in reads. */
    static final class Failure extends Exception {
        final int status;
        final String code;

        Failure(int status, String code, String message) {
            super(message);
            this.status = status;
            this.code = code;
        }
    }

    static final class Lounge {
        int loungeNo;
        String regionName;
        final List<Board> boards = new ArrayList<>();
    }

    static final class Board {
        int loungeNo;
        long boardNo;
        String name;
        boolean notice;
    }

    static final class Post {
        long postNo;
        int loungeNo;
        long boardNo;
        String title;
        JsonArray contents;
        String writerId;
        String writerName;
        final Set<String> likers = new LinkedHashSet<>();
        /** Who voted for each subject of the post's poll. */
        final Map<Long, Set<String>> voters = new HashMap<>();
        final List<Comment> comments = new ArrayList<>();
    }

    static final class Comment {
        long commentNo;
        String text;
        String writerId;
        String writerName;
        boolean deleted;
        boolean forcedDeletion;
    }

    static final class Media {
        long mediaNo;
        long postNo;
        boolean video;
        String imageUrl;
        String videoId;
    }

    static final class Video {
        String videoId;
        /** Encoding option names, and which of them are done. */
        final Map<String, Boolean> options = new LinkedHashMap<>();
        String playKey;
    }

    static final class Store {
        final Map<Integer, Lounge> lounges = new HashMap<>();
        final Map<Integer, Set<Integer>> communities = new HashMap<>();
        final Map<Long, Post> posts = new LinkedHashMap<>();
        final Map<Integer, List<Media>> media = new HashMap<>();
        final Map<String, Video> videos = new HashMap<>();
        long nextPostNo = 1000;
        long nextCommentNo = 1;
        long nextMediaNo = 1;
        long serial = 1;
        String base;

        StandInServer.Response moot(StandInServer.Request request) throws Exception {
            base = "http://" + (request.header("Host") != null ? request.header("Host") : "127.0.0.1");
            try {
                return StandInServer.Response.json(route(request, request.path.substring("/moot".length())).toString());
            } catch (Failure failure) {
                return error(failure);
            }
        }

        StandInServer.Response vod(StandInServer.Request request) throws Exception {
            base = "http://" + (request.header("Host") != null ? request.header("Host") : "127.0.0.1");
            try {
                Matcher m;
                if ((m = match("/vod/videos/([^/]+)/playKey", request.path)) != null && "GET".equals(request.method)) {
                    return StandInServer.Response.json(playKey(m.group(1)).toString());
                }
                if ((m = match("/vod/play/v2\\.0/([^/]+)", request.path)) != null && "GET".equals(request.method)) {
                    return StandInServer.Response.json(playInfo(m.group(1), request.params()).toString());
                }
                throw new Failure(404, "NOT_FOUND", "No such VOD path: " + request.path);
            } catch (Failure failure) {
                return error(failure);
            }
        }

        private static StandInServer.Response error(Failure failure) {
            JsonObject body = new JsonObject();
            body.addProperty("errorCode", failure.code);
            body.addProperty("errorMessage", failure.getMessage());
            return new StandInServer.Response(failure.status, "application/json; charset=utf-8",
                    body.toString().getBytes(StandardCharsets.UTF_8));
        }

        private JsonObject route(StandInServer.Request request, String path) throws Failure {
            Map<String, String> params = request.params();
            String user = user(request);
            String method = request.method;
            Matcher m;
            if ((m = match("/communities/(-?\\d+)/lounges", path)) != null && "GET".equals(method)) {
                return data(lounges(community(m.group(1))));
            }
            if ((m = match("/communities/(-?\\d+)/info", path)) != null && "GET".equals(method)) {
                return communityInfo(community(m.group(1)), params);
            }
            if ((m = match("/communities/(-?\\d+)/(photos|videos)", path)) != null && "GET".equals(method)) {
                community(m.group(1));
                return mediaPage(params, "videos".equals(m.group(2)));
            }
            if ((m = match("/lounges/(-?\\d+)/boards", path)) != null && "GET".equals(method)) {
                JsonArray boards = new JsonArray();
                for (Board board : lounge(m.group(1)).boards) {
                    if (!board.notice) {
                        boards.add(toJson(board));
                    }
                }
                return data(boards);
            }
            if ((m = match("/lounges/(-?\\d+)/posts", path)) != null && "GET".equals(method)) {
                Lounge lounge = lounge(m.group(1));
                List<Post> list = postsOf(lounge, 0, null);
                if ("popular".equals(params.get("sort"))) {
                    list.removeIf(post -> post.likers.isEmpty());
                    list.sort((a, b) -> b.likers.size() - a.likers.size());
                }
                return postsPage(list, params, user);
            }
            if ((m = match("/lounges/(-?\\d+)/members/([^/]+)", path)) != null && "GET".equals(method)) {
                return member(lounge(m.group(1)), decode(m.group(2)), request);
            }
            if ((m = match("/lounges/(-?\\d+)/members/([^/]+)/posts", path)) != null && "GET".equals(method)) {
                Lounge lounge = lounge(m.group(1));
                String member = decode(m.group(2));
                return postsPage(memberPosts(lounge, member, "commented".equals(params.get("type"))), params, user);
            }
            if ((m = match("/lounges/(-?\\d+)/boards/(-?\\d+)/posts", path)) != null) {
                Lounge lounge = lounge(m.group(1));
                long boardNo = Long.parseLong(m.group(2));
                if ("POST".equals(method)) {
                    return write(null, lounge, boardNo, request, user);
                }
                if (boardNo == -1 && user == null) {
                    throw new Failure(401, "LOGIN_REQUIRED", "Sign in to see your posts.");
                }
                if (boardNo != -1) {
                    board(lounge, boardNo);
                }
                return postsPage(postsOf(lounge, boardNo, user), params, user);
            }
            if ((m = match("/lounges/(-?\\d+)/boards/(-?\\d+)/posts/(\\d+)", path)) != null && "PUT".equals(method)) {
                Lounge lounge = lounge(m.group(1));
                return write(post(lounge, m.group(3)), lounge, Long.parseLong(m.group(2)), request, user);
            }
            if ((m = match("/lounges/(-?\\d+)/posts/(\\d+)", path)) != null && "GET".equals(method)) {
                return data(toJson(post(lounge(m.group(1)), m.group(2)), user));
            }
            if ((m = match("/lounges/(-?\\d+)/posts/(\\d+)/votes", path)) != null && "POST".equals(method)) {
                return vote(post(lounge(m.group(1)), m.group(2)), params, user);
            }
            if ((m = match("/lounges/(-?\\d+)/posts/(\\d+)/comments", path)) != null && "GET".equals(method)) {
                return commentsPage(post(lounge(m.group(1)), m.group(2)), params);
            }
            if ((m = match("/lounges/(-?\\d+)/posts/(\\d+)/translation", path)) != null && "GET".equals(method)) {
                return data(translate(post(lounge(m.group(1)), m.group(2)), language(params)));
            }
            if (match("/translation", path) != null && "POST".equals(method)) {
                String text = params.get("text");
                if (text == null || text.isEmpty()) {
                    throw new Failure(400, "TEXT_REQUIRED", "Nothing to translate.");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("data", translate(text, language(params)));
                return answer;
            }
            if ((m = match("/v1\\.1/searchPosts", path)) != null && "GET".equals(method)) {
                String keyword = params.get("keyword");
                if (keyword == null || keyword.trim().isEmpty()) {
                    throw new Failure(400, "KEYWORD_REQUIRED", "Enter a word to search for.");
                }
                return postsPage(search(lounge(required(params, "loungeNo")), keyword.trim()), params, user);
            }
            if (match("/photos/uploadKey", path) != null && "GET".equals(method)) {
                if (user == null) {
                    throw new Failure(401, "LOGIN_REQUIRED", "Sign in to upload photos.");
                }
                String keyText = "up-" + Integer.toHexString((user + ":" + serial).hashCode()) + "-" + serial++;
                JsonObject key = new JsonObject();
                key.addProperty("key", keyText);
                return data(key);
            }
            if (match("/videos/uploadKey", path) != null && "GET".equals(method)) {
                if (user == null) {
                    throw new Failure(401, "LOGIN_REQUIRED", "Sign in to upload videos.");
                }
                JsonObject key = new JsonObject();
                key.addProperty("videoKey", "vk" + serial++);
                key.addProperty("authToken", "token-" + Integer.toHexString(user.hashCode()));
                return data(key);
            }
            throw new Failure(404, "NOT_FOUND", "No such API: " + method + " " + path);
        }

        private static Matcher match(String pattern, String path) {
            Matcher m = Pattern.compile(pattern).matcher(path);
            return m.matches() ? m : null;
        }

        private static String user(StandInServer.Request request) {
            String user = request.header(USER_HEADER);
            return user == null || user.isEmpty() ? null : user;
        }

        private static String decode(String text) {
            return URLDecoder.decode(text, StandardCharsets.UTF_8);
        }

        private static String required(Map<String, String> params, String name) throws Failure {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new Failure(400, "PARAMETER_REQUIRED", name + " is required.");
            }
            return value;
        }

        private static String language(Map<String, String> params) {
            String language = params.get("targetLanguage");
            return language == null || language.isEmpty() ? "en" : language;
        }

        private static JsonObject data(JsonElement value) {
            JsonObject answer = new JsonObject();
            answer.add("data", value);
            return answer;
        }

        private static int limit(Map<String, String> params, int defaultLimit) {
            String limit = params.get("limit");
            return limit == null || limit.isEmpty() ? defaultLimit : Math.max(1, Math.min(100, Integer.parseInt(limit)));
        }

        // ----- communities, lounges, boards

        private Set<Integer> community(String id) throws Failure {
            int communityId = Integer.parseInt(id);
            if (communityId <= 0) {
                throw new Failure(404, "COMMUNITY_NOT_FOUND", "No such community.");
            }
            Set<Integer> loungeNos = communities.get(communityId);
            if (loungeNos == null) {
                loungeNos = new LinkedHashSet<>();
                for (int i = 1; i <= 3; i++) {
                    loungeNos.add(i);
                }
                communities.put(communityId, loungeNos);
            }
            return loungeNos;
        }

        private JsonArray lounges(Set<Integer> loungeNos) throws Failure {
            JsonArray list = new JsonArray();
            for (int loungeNo : loungeNos) {
                Lounge lounge = lounge(String.valueOf(loungeNo));
                JsonObject json = new JsonObject();
                json.addProperty("loungeNo", lounge.loungeNo);
                json.addProperty("regionName", lounge.regionName);
                json.addProperty("coverUrl", base + "/photo/seed/720x240/lounge-" + lounge.loungeNo + ".png");
                list.add(json);
            }
            return list;
        }

        /** The community from the lounge asked for: its boards, notice board first. */
        private JsonObject communityInfo(Set<Integer> loungeNos, Map<String, String> params) throws Failure {
            Lounge lounge = lounge(required(params, "loungeNo"));
            loungeNos.add(lounge.loungeNo);
            JsonObject info = new JsonObject();
            info.addProperty("name", lounge.regionName + " lounge");
            JsonArray boards = new JsonArray();
            for (Board board : lounge.boards) {
                boards.add(toJson(board));
            }
            info.add("boards", boards);
            return info;
        }

        private Lounge lounge(String no) throws Failure {
            int loungeNo = Integer.parseInt(no);
            if (loungeNo <= 0) {
                throw new Failure(404, "LOUNGE_NOT_FOUND", "No such lounge.");
            }
            Lounge lounge = lounges.get(loungeNo);
            if (lounge == null) {
                lounge = seed(loungeNo);
            }
            return lounge;
        }

        private static Board board(Lounge lounge, long boardNo) throws Failure {
            for (Board board : lounge.boards) {
                if (board.boardNo == boardNo) {
                    return board;
                }
            }
            throw new Failure(404, "BOARD_NOT_FOUND", "No such board.");
        }

        private Post post(Lounge lounge, String no) throws Failure {
            Post post = posts.get(Long.parseLong(no));
            if (post == null || post.loungeNo != lounge.loungeNo) {
                throw new Failure(404, "POST_NOT_FOUND", "The post was deleted or does not exist.");
            }
            return post;
        }

        private static JsonObject toJson(Board board) {
            JsonObject json = new JsonObject();
            json.addProperty("loungeNo", board.loungeNo);
            json.addProperty("boardNo", board.boardNo);
            json.addProperty("boardName", board.name);
            return json;
        }

        // ----- posts

        /** The lounge's posts, newest first: all (board 0), the user's (board -1) or one board's. */
        private List<Post> postsOf(Lounge lounge, long boardNo, String user) {
            List<Post> list = new ArrayList<>();
            for (Post post : posts.values()) {
                if (post.loungeNo == lounge.loungeNo && (boardNo == 0 || post.boardNo == boardNo
                        || boardNo == -1 && post.writerId.equals(user))) {
                    list.add(post);
                }
            }
            Collections.reverse(list);
            return list;
        }

        private List<Post> search(Lounge lounge, String keyword) {
            String word = keyword.toLowerCase(Locale.ROOT);
            List<Post> found = new ArrayList<>();
            for (Post post : postsOf(lounge, 0, null)) {
                StringBuilder text = new StringBuilder(post.title);
                for (JsonElement content : post.contents) {
                    JsonObject object = content.getAsJsonObject();
                    if ("TEXT".equals(object.get("type").getAsString())) {
                        text.append('\n').append(object.getAsJsonObject("content").get("text").getAsString());
                    }
                }
                if (text.toString().toLowerCase(Locale.ROOT).contains(word)) {
                    found.add(post);
                }
            }
            return found;
        }

        /**
         * "limit" posts (30 by default): after the "postNo" cursor in a list newest first, or from the "offset" of a
         * list sorted otherwise (sort=popular: most liked first).
         */
        private JsonObject postsPage(List<Post> list, Map<String, String> params, String user) {
            boolean byOffset = params.get("sort") != null;
            String cursor = params.get(byOffset ? "offset" : "postNo");
            int limit = limit(params, 30);
            int start = 0;
            if (cursor != null && !cursor.isEmpty()) {
                if (byOffset) {
                    start = Math.min(list.size(), Integer.parseInt(cursor));
                } else {
                    long after = Long.parseLong(cursor);
                    while (start < list.size() && list.get(start).postNo >= after) {
                        start++;
                    }
                }
            }
            int end = Math.min(list.size(), start + limit);
            JsonArray page = new JsonArray();
            for (Post post : list.subList(start, end)) {
                page.add(toJson(post, user));
            }
            JsonObject answer = data(page);
            String next = byOffset ? String.valueOf(end) : end > start ? String.valueOf(list.get(end - 1).postNo) : cursor;
            JsonObject paging = paging(byOffset ? "offset" : "postNo", next, params.get("limit"), end >= list.size());
            if (byOffset) {
                paging.getAsJsonObject("nextParams").addProperty("sort", params.get("sort"));
            }
            answer.add("paging", paging);
            return answer;
        }

        /** The lounge's posts that the member wrote, or that the member commented on, newest first. */
        private List<Post> memberPosts(Lounge lounge, String member, boolean commented) {
            List<Post> list = new ArrayList<>();
            for (Post post : postsOf(lounge, 0, null)) {
                boolean match = !commented && post.writerId.equals(member);
                for (Comment comment : post.comments) {
                    match |= commented && member.equals(comment.writerId) && !comment.deleted && !comment.forcedDeletion;
                }
                if (match) {
                    list.add(post);
                }
            }
            return list;
        }

        /** A member of the lounge (any user key): their nickname (else the key) and their counts. */
        private JsonObject member(Lounge lounge, String member, StandInServer.Request request) {
            String nickname = member.equals(user(request)) && request.header(NICKNAME_HEADER) != null
                    ? decode(request.header(NICKNAME_HEADER)) : null;
            for (Post post : postsOf(lounge, 0, null)) {
                for (Comment comment : post.comments) {
                    if (nickname == null && member.equals(comment.writerId)) {
                        nickname = comment.writerName;
                    }
                }
                if (nickname == null && post.writerId.equals(member)) {
                    nickname = post.writerName;
                }
            }
            JsonObject json = new JsonObject();
            json.addProperty("userKey", member);
            json.addProperty("nickname", nickname != null ? nickname : member);
            json.addProperty("postCount", memberPosts(lounge, member, false).size());
            json.addProperty("commentedPostCount", memberPosts(lounge, member, true).size());
            return json;
        }

        private static JsonObject paging(String cursorName, String cursor, String limit, boolean last) {
            JsonObject next = new JsonObject();
            if (cursor != null && !cursor.isEmpty()) {
                next.addProperty(cursorName, cursor);
            }
            if (limit != null && !limit.isEmpty()) {
                next.addProperty("limit", limit);
            }
            JsonObject paging = new JsonObject();
            paging.add("nextParams", next);
            paging.addProperty("last", last);
            return paging;
        }

        /** The post as the user sees it: the poll's counts with the votes cast and the user's own votes marked. */
        private static JsonObject toJson(Post post, String user) {
            JsonObject json = new JsonObject();
            json.addProperty("postNo", post.postNo);
            json.addProperty("loungeNo", post.loungeNo);
            json.addProperty("boardNo", post.boardNo);
            json.addProperty("title", post.title);
            JsonArray contents = post.contents.deepCopy();
            for (JsonElement content : contents) {
                if ("POLL".equals(content.getAsJsonObject().get("type").getAsString())) {
                    for (JsonElement subject : content.getAsJsonObject().getAsJsonObject("content").getAsJsonArray("subjects")) {
                        JsonObject s = subject.getAsJsonObject();
                        Set<String> voters = post.voters.getOrDefault(s.get("subjectNo").getAsLong(), Collections.<String>emptySet());
                        s.addProperty("voteCount", s.get("voteCount").getAsInt() + voters.size());
                        s.addProperty("myVote", user != null && voters.contains(user));
                    }
                }
            }
            json.add("contents", contents);
            json.addProperty("writerName", post.writerName);
            json.addProperty("likeCount", post.likers.size());
            json.addProperty("commentCount", post.comments.size());
            JsonObject viewer = new JsonObject();
            viewer.addProperty("emotion", user != null && post.likers.contains(user) ? "LIKE" : "NONE");
            json.add("viewer", viewer);
            return json;
        }

        /** Casts or takes back the user's vote for a subject; a single-choice poll keeps one vote per user. */
        private JsonObject vote(Post post, Map<String, String> params, String user) throws Failure {
            if (user == null) {
                throw new Failure(401, "LOGIN_REQUIRED", "Sign in to vote.");
            }
            long subjectNo = Long.parseLong(required(params, "subjectNo"));
            for (JsonElement content : post.contents) {
                JsonObject object = content.getAsJsonObject();
                if (!"POLL".equals(object.get("type").getAsString())) {
                    continue;
                }
                JsonObject poll = object.getAsJsonObject("content");
                for (JsonElement subject : poll.getAsJsonArray("subjects")) {
                    if (subject.getAsJsonObject().get("subjectNo").getAsLong() != subjectNo) {
                        continue;
                    }
                    if (!poll.get("multiple").getAsBoolean()) {
                        for (Set<String> voters : post.voters.values()) {
                            voters.remove(user);
                        }
                    }
                    Set<String> voters = post.voters.computeIfAbsent(subjectNo, k -> new LinkedHashSet<>());
                    if (Boolean.parseBoolean(required(params, "vote"))) {
                        voters.add(user);
                    } else {
                        voters.remove(user);
                    }
                    return data(toJson(post, user));
                }
            }
            throw new Failure(404, "SUBJECT_NOT_FOUND", "The poll has no such subject.");
        }

        /** Creates a post (post null) or updates it, from the JSON body; the writer is the signed-in user. */
        private JsonObject write(Post post, Lounge lounge, long boardNo, StandInServer.Request request, String user)
                throws Failure {
            if (user == null) {
                throw new Failure(401, "LOGIN_REQUIRED", "Sign in to write.");
            }
            Board board = board(lounge, boardNo);
            if (board.notice) {
                throw new Failure(403, "NOT_WRITABLE", "Only managers write in " + board.name + ".");
            }
            if (post != null && !post.writerId.equals(user)) {
                throw new Failure(403, "NOT_WRITER", "Only the writer can edit the post.");
            }
            JsonObject body = JsonParser.parseString(request.bodyText()).getAsJsonObject();
            String title = body.has("title") && !body.get("title").isJsonNull() ? body.get("title").getAsString() : "";
            JsonArray contents = body.has("contents") && body.get("contents").isJsonArray()
                    ? body.getAsJsonArray("contents") : new JsonArray();
            if (title.trim().isEmpty() && contents.size() == 0) {
                throw new Failure(400, "EMPTY_POST", "Write something first.");
            }
            for (JsonElement content : contents) {
                JsonObject object = content.getAsJsonObject();
                String type = object.get("type").getAsString();
                JsonObject value = object.getAsJsonObject("content");
                if (("PHOTO".equals(type) || "MEME".equals(type) || "GIPHY".equals(type))
                        && !value.get("imageUrl").getAsString().startsWith("http")) {
                    throw new Failure(400, "PHOTO_NOT_UPLOADED", "A photo was not uploaded.");
                }
                if ("VIDEO".equals(type) && !videos.containsKey(value.get("videoId").getAsString())) {
                    // an uploaded video: its encoding is done
                    video(value.get("videoId").getAsString(), true, true);
                }
                if ("VIDEO".equals(type) && !value.has("imageUrl")) {
                    // the server makes an uploaded video's thumbnail
                    value.addProperty("imageUrl", base + "/photo/seed/640x360/" + value.get("videoId").getAsString() + ".png");
                }
            }
            if (post == null) {
                post = new Post();
                post.postNo = nextPostNo++;
                post.loungeNo = lounge.loungeNo;
                post.writerId = user;
                String nickname = request.header(NICKNAME_HEADER);
                post.writerName = nickname == null || nickname.isEmpty() ? user : decode(nickname);
                posts.put(post.postNo, post);
            }
            post.boardNo = boardNo;
            post.title = title;
            post.contents = contents;
            indexMedia(post);
            JsonObject key = new JsonObject();
            key.addProperty("loungeNo", post.loungeNo);
            key.addProperty("boardNo", post.boardNo);
            key.addProperty("postNo", post.postNo);
            JsonObject result = new JsonObject();
            result.add("postKey", key);
            return data(result);
        }

        // ----- comments

        /**
         * "limit" comments (20 by default), oldest first: the newest ones, those just "before" a comment number or
         * those just "after" it.
         */
        private static JsonObject commentsPage(Post post, Map<String, String> params) {
            List<Comment> all = post.comments;
            int limit = limit(params, 20);
            int start;
            int end;
            if (params.get("after") != null) {
                long after = Long.parseLong(params.get("after"));
                start = 0;
                while (start < all.size() && all.get(start).commentNo <= after) {
                    start++;
                }
                end = Math.min(all.size(), start + limit);
            } else {
                end = all.size();
                if (params.get("before") != null) {
                    long before = Long.parseLong(params.get("before"));
                    while (end > 0 && all.get(end - 1).commentNo >= before) {
                        end--;
                    }
                }
                start = Math.max(0, end - limit);
            }
            JsonArray page = new JsonArray();
            for (Comment comment : all.subList(start, end)) {
                JsonObject json = new JsonObject();
                json.addProperty("commentNo", comment.commentNo);
                json.addProperty("postNo", post.postNo);
                json.addProperty("text", comment.deleted || comment.forcedDeletion ? "" : comment.text);
                json.addProperty("writerName", comment.writerName);
                json.addProperty("deleted", comment.deleted);
                json.addProperty("forcedDeletion", comment.forcedDeletion);
                page.add(json);
            }
            return data(page);
        }

        // ----- media

        private void indexMedia(Post post) {
            List<Media> list = media.computeIfAbsent(post.loungeNo, k -> new ArrayList<>());
            list.removeIf(item -> item.postNo == post.postNo);
            for (JsonElement content : post.contents) {
                JsonObject object = content.getAsJsonObject();
                String type = object.get("type").getAsString();
                JsonObject value = object.getAsJsonObject("content");
                if ("PHOTO".equals(type) || "VIDEO".equals(type)) {
                    Media item = new Media();
                    item.mediaNo = nextMediaNo++;
                    item.postNo = post.postNo;
                    item.video = "VIDEO".equals(type);
                    item.imageUrl = value.get("imageUrl").getAsString();
                    item.videoId = item.video ? value.get("videoId").getAsString() : null;
                    list.add(item);
                }
            }
        }

        /** The lounge's photos or videos after the "mediaNo" cursor, newest first, "limit" of them (30 by default). */
        private JsonObject mediaPage(Map<String, String> params, boolean videosOnly) throws Failure {
            Lounge lounge = lounge(required(params, "loungeNo"));
            List<Media> list = new ArrayList<>();
            for (Media item : media.getOrDefault(lounge.loungeNo, Collections.<Media>emptyList())) {
                if (item.video == videosOnly) {
                    list.add(0, item);
                }
            }
            String cursor = params.get("mediaNo");
            int start = 0;
            if (cursor != null && !cursor.isEmpty()) {
                long after = Long.parseLong(cursor);
                while (start < list.size() && list.get(start).mediaNo >= after) {
                    start++;
                }
            }
            int end = Math.min(list.size(), start + limit(params, 30));
            JsonArray page = new JsonArray();
            for (Media item : list.subList(start, end)) {
                JsonObject content = new JsonObject();
                content.addProperty("imageUrl", item.imageUrl);
                if (item.video) {
                    content.addProperty("videoId", item.videoId);
                }
                JsonObject holder = new JsonObject();
                holder.add("content", content);
                holder.addProperty("postNo", item.postNo);
                JsonObject data = new JsonObject();
                data.add(item.video ? "postVideo" : "postImage", holder);
                page.add(data);
            }
            JsonObject answer = data(page);
            answer.add("paging", paging("mediaNo", end > start ? String.valueOf(list.get(end - 1).mediaNo) : cursor,
                    params.get("limit"), end >= list.size()));
            return answer;
        }

        // ----- videos

        private Video video(String videoId, boolean lowDone, boolean highDone) {
            Video video = new Video();
            video.videoId = videoId;
            video.options.put("360P", lowDone);
            video.options.put("720P", highDone);
            videos.put(videoId, video);
            return video;
        }

        /** A new key for playing the video; it replaces the one given out before. */
        private JsonObject playKey(String videoId) throws Failure {
            Video video = videos.get(decode(videoId));
            if (video == null) {
                throw new Failure(404, "VIDEO_NOT_FOUND", "No such video.");
            }
            video.playKey = "pk" + Integer.toHexString((video.videoId + ":" + serial++).hashCode());
            JsonObject key = new JsonObject();
            key.addProperty("key", video.playKey);
            return data(key);
        }

        /** The play information of a video, for the play key last given out for it. */
        private JsonObject playInfo(String videoId, Map<String, String> params) throws Failure {
            Video video = videos.get(decode(videoId));
            if (video == null) {
                throw new Failure(404, "VIDEO_NOT_FOUND", "No such video.");
            }
            if (video.playKey == null || !video.playKey.equals(params.get("key"))) {
                throw new Failure(403, "INVALID_KEY", "The play key is not valid for this video.");
            }
            String sid = params.get("sid");
            if (!"2027".equals(sid) && !"22027".equals(sid)) {
                throw new Failure(400, "INVALID_SERVICE", "Unknown service " + sid + ".");
            }
            JsonArray list = new JsonArray();
            boolean first = true;
            for (Map.Entry<String, Boolean> option : video.options.entrySet()) {
                JsonObject encoding = new JsonObject();
                encoding.addProperty("name", option.getKey());
                encoding.addProperty("isEncodingComplete", option.getValue());
                JsonObject info = new JsonObject();
                info.add("encodingOption", encoding);
                info.addProperty("source", option.getValue()
                        ? base + "/vod/stream/" + video.videoId + "/" + option.getKey().toLowerCase(Locale.ROOT) + ".mp4"
                        : "");
                info.addProperty("isDefault", first);
                first = false;
                list.add(info);
            }
            JsonObject videosJson = new JsonObject();
            videosJson.add("list", list);
            JsonObject answer = new JsonObject();
            answer.add("videos", videosJson);
            return answer;
        }

        // ----- translation

        private static String translate(String text, String language) {
            boolean toKorean = language.startsWith("ko");
            String result = text;
            for (String[] word : WORDS) {
                result = toKorean ? result.replace(word[1], word[0]) : result.replace(word[0], word[1]);
            }
            return result;
        }

        /** The post's title and text contents, in order, translated. */
        private static JsonObject translate(Post post, String language) {
            JsonObject translation = new JsonObject();
            translation.addProperty("title", translate(post.title, language));
            JsonArray texts = new JsonArray();
            for (JsonElement content : post.contents) {
                JsonObject object = content.getAsJsonObject();
                if ("TEXT".equals(object.get("type").getAsString())) {
                    texts.add(translate(object.getAsJsonObject("content").get("text").getAsString(), language));
                }
            }
            translation.add("texts", texts);
            return translation;
        }

        // ----- seed

        /** A new lounge: a notice board and two boards, and posts spread over them. */
        private Lounge seed(int loungeNo) {
            Lounge lounge = new Lounge();
            lounge.loungeNo = loungeNo;
            lounge.regionName = REGIONS[(loungeNo - 1) % REGIONS.length];
            for (int i = 0; i < BOARDS.length; i++) {
                Board board = new Board();
                board.loungeNo = loungeNo;
                board.boardNo = i + 1;
                board.name = BOARDS[i];
                board.notice = i == 0;
                lounge.boards.add(board);
            }
            lounges.put(loungeNo, lounge);
            for (int i = 1; i <= SEEDED_POSTS; i++) {
                Post post = new Post();
                post.postNo = nextPostNo++;
                post.loungeNo = loungeNo;
                post.boardNo = i % 10 == 0 ? 1 : 2 + i % 2;
                int w = i % NICKNAMES.length;
                post.writerId = "moot-" + w;
                post.writerName = NICKNAMES[w];
                post.title = (post.boardNo == 1 ? "이벤트 안내 " : i % 3 == 0 ? "공략 질문 " : "오늘 게임 ") + "#" + i;
                post.contents = new JsonArray();
                post.contents.add(content("TEXT", "text", "안녕하세요 " + lounge.regionName + " 길드 모집 " + i + " 감사합니다"));
                if (i % 4 == 0) {
                    post.contents.add(content("PHOTO", "imageUrl", base + "/photo/seed/640x480/moot-" + post.postNo + ".png"));
                }
                if (i % 7 == 0) {
                    String videoId = "v" + post.postNo;
                    JsonObject video = content("VIDEO", "imageUrl", base + "/photo/seed/640x360/" + videoId + ".png");
                    video.getAsJsonObject("content").addProperty("videoId", videoId);
                    post.contents.add(video);
                    video(videoId, i % 21 != 0, i % 14 != 0 && i % 21 != 0);
                }
                if (i % 10 == 5) {
                    post.contents.add(poll(post.postNo));
                }
                if (i % 9 == 0) {
                    JsonObject snippet = content("SNIPPET", "url", base + "/activity/page?guide=" + i);
                    snippet.getAsJsonObject("content").addProperty("title", "게임 공략 " + i);
                    snippet.getAsJsonObject("content").addProperty("description", "보스 공략 " + i);
                    snippet.getAsJsonObject("content").addProperty("imageUrl", base + "/photo/seed/200x200/guide-" + i + ".png");
                    post.contents.add(snippet);
                }
                for (int l = 0; l < i % 4; l++) {
                    post.likers.add("moot-" + l);
                }
                for (int c = 0; c < (i == SEEDED_POSTS ? 25 : i % 5); c++) {
                    Comment comment = new Comment();
                    comment.commentNo = nextCommentNo++;
                    int cw = (i + c) % NICKNAMES.length;
                    comment.writerId = "moot-" + cw;
                    comment.writerName = NICKNAMES[cw];
                    comment.text = "오늘 보스 " + (c + 1) + " 감사합니다";
                    comment.deleted = c == 3;
                    comment.forcedDeletion = c == 7;
                    post.comments.add(comment);
                }
                posts.put(post.postNo, post);
                indexMedia(post);
            }
            return lounge;
        }

        private static JsonObject content(String type, String field, String value) {
            JsonObject inner = new JsonObject();
            inner.addProperty(field, value);
            JsonObject content = new JsonObject();
            content.addProperty("type", type);
            content.add("content", inner);
            return content;
        }

        private static JsonObject poll(long postNo) {
            JsonObject poll = new JsonObject();
            poll.addProperty("title", "보스 공략 " + postNo);
            poll.addProperty("multiple", false);
            JsonArray subjects = new JsonArray();
            for (int s = 1; s <= 3; s++) {
                JsonObject subject = new JsonObject();
                subject.addProperty("subjectNo", postNo * 10 + s);
                subject.addProperty("text", "길드 " + s);
                subject.addProperty("voteCount", (int) (postNo % 7) * s);
                subjects.add(subject);
            }
            poll.add("subjects", subjects);
            JsonObject content = new JsonObject();
            content.addProperty("type", "POLL");
            content.add("content", poll);
            return content;
        }
    }
}
