/*
 * Builds the steps of the chunked video upload. The caller picks a VideoApi from connections and
 * hands it to setVideoApi; every later step targets that host under /upload/video. The steps then
 * run in order: createUpload returns an uploadId, and uploadChunk or uploadSingleChunk sends the
 * pieces under that id. commitChunks lists the pieces, getThumbnails offers candidate images, and
 * completeUpload picks one and yields the vid. The chosen server lives in one static field shared
 * by all uploads.
 */
package com.naver.plug.cafe.api.requests;

import com.naver.glink.android.sdk.SdkConfig;
import com.naver.plug.cafe.api.ConnectionResponse;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestBuilder;

import java.io.File;
import java.util.List;

/**
 * The chunked video upload to the video API chosen from the cafe's connection: create an upload, send its chunks,
 * commit the chunk list, fetch the thumbnails, complete with one thumbnail.
 */
public class UploadRequests {
    private static final int UPLOAD_TIMEOUT_MS = 60000;

    /**
     * Read by every upload step and null until setVideoApi is called. upload dereferences it, so
     * building a step before a server is set throws a NullPointerException.
     */
    private static ConnectionResponse.VideoApi videoApi;

    private UploadRequests() {
    }

    /** The cafe's connection, which lists its video upload servers. */
    public static Request<ConnectionResponse.ConnectionData> connections() {
        return CafeApi.cafe(CafeApi.GET, "/connections", ConnectionResponse.ConnectionData.class).toRequest();
    }

    /**
     * Replaces the server for all later steps; a request already built keeps the host string it
     * was built with.
     */
    public static void setVideoApi(ConnectionResponse.VideoApi api) {
        videoApi = api;
    }

    public static boolean needsVideoApi() {
        return videoApi == null;
    }

    /**
     * length is the whole file's size in bytes, and fileName is the name the later steps repeat.
     * The answer's uploadId keys every following step.
     */
    public static Request<CreateUploadResponse> createUpload(long length, String fileName) {
        return upload(CafeApi.POST, "/create", CreateUploadResponse.class)
                .parameter("cafeId", SdkConfig.getCommunityId())
                .parameter("fileName", fileName)
                .parameter("fileSize", length)
                .toRequest();
    }

    /**
     * Sends size bytes of the file, starting at offset, as chunk chunkNumber. For example, a 25 MB
     * file in 10 MB chunks is sent as pieces of 10, 10 and 5 MB at offsets 0, 10 and 20 MB.
     */
    public static Request<ChunkResponse> uploadChunk(int chunkNumber, int size, String uploadId, File file, int offset) {
        return chunk(chunkNumber, size, uploadId, file, offset);
    }

    /**
     * The whole file as one chunk from offset 0; size is a long here, so it can carry the full
     * file length.
     */
    public static Request<ChunkResponse> uploadSingleChunk(int chunkNumber, long size, String uploadId, File file) {
        return chunk(chunkNumber, size, uploadId, file, 0);
    }

    /**
     * Both public forms end here. The chunk size is sent both as the chunkSize parameter and as
     * the length of the file part, so the two always match.
     */
    private static Request<ChunkResponse> chunk(int chunkNumber, long size, String uploadId, File file, long offset) {
        return upload(CafeApi.POST, "/" + uploadId + "/chunks", ChunkResponse.class)
                .parameter("chunkNum", chunkNumber)
                .parameter("chunkSize", size)
                .file("chunk", file, offset, size)
                .timeoutMs(UPLOAD_TIMEOUT_MS)
                .toRequest();
    }

    /** chunks: the JSON list of {chunkNum, chunkSize} sent. */
    public static Request<CommitResponse> commitChunks(String uploadId, String fileName, String chunks) {
        return upload(CafeApi.POST, "/" + uploadId + "/commit", CommitResponse.class)
                .parameter("fileName", fileName)
                .parameter("chunks", chunks)
                .toRequest();
    }

    public static Request<ThumbnailResponse> getThumbnails(String uploadId, String fileName) {
        return upload(CafeApi.GET, "/" + uploadId + "/thumbnails", ThumbnailResponse.class)
                .parameter("fileName", fileName)
                .toRequest();
    }

    /**
     * thumbnail is the one image the caller picked from the thumbnailList that getThumbnails
     * returned.
     */
    public static Request<CompleteResponse> completeUpload(String uploadId, String fileName, String thumbnail) {
        return upload(CafeApi.POST, "/" + uploadId + "/complete", CompleteResponse.class)
                .parameter("fileName", fileName)
                .parameter("thumbnail", thumbnail)
                .toRequest();
    }

    /**
     * Every step's path is /upload/video followed by its own part, such as /{uploadId}/chunks, on
     * the host of the server set last.
     */
    private static <T extends Response> RequestBuilder<T> upload(int method, String path, Class<T> responseClass) {
        return new RequestBuilder<T>()
                .method(method)
                .host(videoApi.host)
                .path("/upload/video" + path)
                .responseClass(responseClass);
    }

    public static class CreateUploadResponse extends Response {
        public String uploadId;
    }

    public static class ChunkResponse extends Response {
        public String uploadId;
        public int chunkNum;
        public long received;
    }

    public static class CommitResponse extends Response {
        public boolean resultCode;
        public long fileSize;
    }

    public static class ThumbnailResponse extends Response {
        public boolean resultCode;
        public Data data;

        public static class Data {
            public List<String> thumbnailList;
        }
    }

    public static class CompleteResponse extends Response {
        public String vid;
        public String thumbnail;
        public String fileName;
    }
}
