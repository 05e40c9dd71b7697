/*
 * Uploads a file to the server in steps, each one started from the success callback of the step
 * before. enqueue records the file and puts a create-upload request, tagged with the caller's
 * callback, into a static queue that runNextQueued drains one request at a time. start then sends
 * the file either as a single chunk or as 5 MiB chunks, one after another. After the last chunk it
 * commits the chunk list as JSON, fetches thumbnails, and completes the upload with the first
 * thumbnail. Completion starts the next queued create-upload request, and UploadProgressListener
 * reports progress, completion or errors along the way.
 */
package com.naver.plug.cafe.ui.write;

import android.content.Context;

import androidx.annotation.NonNull;

import com.google.gson.GsonBuilder;
import com.naver.plug.cafe.api.ConnectionResponse;
import com.naver.plug.cafe.api.requests.ArticleListRequests;
import com.naver.plug.cafe.api.requests.UploadRequests;
import com.naver.plug.core.api.PlugError;
import com.naver.plug.core.api.Response;
import com.naver.plug.core.api.request.Request;
import com.naver.plug.core.api.request.RequestListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class ChunkedUploader {

	/**
	 * 5 MiB = 5,242,880 bytes per chunk; files at or under this size take the single-chunk path in
	 * start.
	 */
	private static final int CHUNK_SIZE = 5 * 1024 * 1024;

	/**
	 * Static, so create-upload requests from every instance share one FIFO queue; each entry
	 * carries its RequestListener as its tag.
	 */
	private static Vector<Request> queue = new Vector<>();

	/**
	 * Built fresh by start, where index i holds the request for server chunk number i + 1; cleared
	 * after a failed commit or thumbnail step and after completion.
	 */
	private Vector<Request> chunkRequests;
	/**
	 * Count of chunks acknowledged so far, which is also the index of the next request to send.
	 */
	private int currentChunk;
	private UploadProgressListener listener;
	private File file;

	private ChunkedUploader() {
	}

	// Number of chunks, rounded up
	private int getChunkCount(File file) {
		// Example: a 12 MiB file gives 2 full chunks plus 1 for the 2 MiB remainder, so 3; exactly
		// 10 MiB gives 2.
		return (int)(file.length() / CHUNK_SIZE) + (file.length() % CHUNK_SIZE == 0 ? 0 : 1);
	}

	public synchronized static ChunkedUploader newInstance() {
		return new ChunkedUploader();
	}

	/**
	 * Executes the oldest queued create-upload request with the listener stored as its tag, then
	 * removes it. Does nothing when the queue is empty, and is called after an upload completes so
	 * the next file can start.
	 */
	public static void runNextQueued(Context context) {
		if (queue == null || queue.size() == 0) {
			return;
		}

		Request request = queue.get(0);

		if (request != null) {
			request.execute(context, (RequestListener)request.getTag());
		}
		// A null head is skipped but still removed, so each call advances the queue by one.
		queue.remove(0);
	}

	private void uploadChunk(final Context context, final String uploadId, final int chunkNumber) {
		// Out-of-range chunk numbers are ignored, which also ends the chain once chunkRequests has
		// been cleared.
		if (chunkRequests == null || chunkRequests.size() <= chunkNumber) {
			return;
		}

		final Request request = chunkRequests.get(chunkNumber);
		request.execute(context, new RequestListener() {

			@Override
			public void onSuccess(@NonNull Response response) {
				onChunkSuccess((UploadRequests.ChunkResponse)response);
			}

			public void onChunkSuccess(@NonNull UploadRequests.ChunkResponse response) {
				synchronized (this) {
					// The counter moves before the next chunk is started, so chunks go out one at
					// a time and in order.
					currentChunk++;

					if (chunkRequests == null || chunkRequests.size() <= currentChunk) {
						// do nothing
					} else {
						uploadChunk(context, uploadId, currentChunk);
					}

					if (listener != null) {
						// The total reported is the number of prepared chunk requests.
						listener.onChunkProgress(currentChunk, chunkRequests.size());
					}
				}

				// With 3 chunks, the third success raises currentChunk to 3, which reaches
				// getChunkCount and triggers the commit.
				if (currentChunk >= getChunkCount(file)) {
					commitUpload(context, uploadId);
				}
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				// A failed chunk stops the chain: no further chunks are sent and chunkRequests is
				// left as it is.
				if (listener != null) {
					listener.onError(null, error, request);
				}
			}
		});
	}

	public static void cancelAll() {
		for (Request request : queue) {
			request.cancel();
		}

		queue.clear();
	}

	/**
	 * Fetches connection data and picks one of the listed video API endpoints at random for
	 * UploadRequests; a null or empty video list leaves the current setting unchanged.
	 */
	public static void selectUploadServer(final Context context) {
		ArticleListRequests.connectionsRequest().execute(context, new RequestListener() {
			public void onConnectionSuccess(@NonNull ConnectionResponse.ConnectionData response) {
				if (response.optional.apis.video == null || response.optional.apis.video.size() == 0) {
					return;
				}

				// Math.random() lies in [0, 1), so with 3 endpoints the index is 0, 1 or 2.
				int selection = (int)(Math.random() * response.optional.apis.video.size());
				UploadRequests.setVideoApi(response.optional.apis.video.get(selection));
			}

			@Override
			public void onSuccess(@NonNull Response response) {
				onConnectionSuccess((ConnectionResponse.ConnectionData)response);
			}
		});
	}

	private void uploadChunks(Context context, String uploadId) {
		int chunkCount = getChunkCount(file);

		for (int i = 0, offset = 0; i < chunkCount; i++) {
			int size;

			if (i == chunkCount - 1) {
				// (length - 1) % CHUNK_SIZE + 1 gives the last chunk's size in the range
				// 1..CHUNK_SIZE: for 12 MiB it is 2 MiB, and for exactly 10 MiB it is a full 5 MiB
				// rather than 0.
				size = (int)((file.length() - 1) % CHUNK_SIZE) + 1;
			} else {
				size = CHUNK_SIZE;
			}

			// Chunk numbers sent to the server are 1-based, while the list index is 0-based.
			Request<UploadRequests.ChunkResponse> request = UploadRequests.uploadChunk(i + 1, size, uploadId, file, offset);
			offset += (i == chunkCount - 1) ? (int)((file.length() - 1) % CHUNK_SIZE) + 1 : CHUNK_SIZE;
			chunkRequests.add(request);
		}

		// Only the first chunk is sent here; each success callback sends the next one.
		uploadChunk(context, uploadId, 0);
	}

	/**
	 * Builds a JSON array with one object per chunk holding chunkNum and chunkSize as strings;
	 * every size is CHUNK_SIZE except the last, which uses the remainder size.
	 */
	private String buildChunkMetadataJson() {
		int lastChunkSize = (int)((file.length() - 1) % CHUNK_SIZE) + 1;
		int chunkCount = getChunkCount(file);

		List<Map<String, String>> chunks = new ArrayList<>();

		for (int i = 0; i < chunkCount; i++) {
			Map<String, String> chunk = new HashMap<>();
			chunk.put("chunkNum", String.valueOf(i + 1));
			chunk.put("chunkSize", String.valueOf((i == chunkCount - 1) ? lastChunkSize : CHUNK_SIZE));
			chunks.add(chunk);
		}

		return new GsonBuilder().create().toJson(chunks);
	}

	private void commitUpload(final Context context, final String uploadId) {
		final Request request = UploadRequests.commitChunks(uploadId, file.getName(), buildChunkMetadataJson());
		request.execute(context, new RequestListener() {

			@Override
			public void onSuccess(@NonNull Response response) {
				onCommitSuccess((UploadRequests.CommitResponse)response);
			}

			public void onCommitSuccess(@NonNull UploadRequests.CommitResponse response) {
				// A true resultCode moves the flow on to thumbnails; otherwise the listener gets
				// the response with a null error.
				if (response.resultCode) {
					fetchThumbnail(context, uploadId);
				} else {
					if (listener != null) {
						listener.onError(response, null, request);
					}
					ChunkedUploader.this.clearChunkRequests();
				}
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				if (listener != null) {
					listener.onError(null, error, request);
				}
			}
		});
	}

	private void clearChunkRequests() {
		chunkRequests.clear();
	}

	private void fetchThumbnail(final Context context, final String uploadId) {
		final Request request = UploadRequests.getThumbnails(uploadId, file.getName());
		request.execute(context, new RequestListener() {

			@Override
			public void onSuccess(@NonNull Response response) {
				onThumbnailSuccess((UploadRequests.ThumbnailResponse)response);
			}

			public void onThumbnailSuccess(@NonNull UploadRequests.ThumbnailResponse response) {
				// A failed result or an empty thumbnail list ends the upload as an error;
				// otherwise the first thumbnail is used.
				if (!response.resultCode || response.data.thumbnailList.size() == 0) {
					if (listener != null) {
						listener.onError(response, null, request);
					}
					ChunkedUploader.this.clearChunkRequests();
					return;
				}

				completeUpload(context, uploadId, response.data.thumbnailList.get(0));
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				if (listener != null) {
					listener.onError(null, error, request);
				}
			}
		});
	}

	private void completeUpload(final Context context, final String uploadId, String thumbnail) {
		final Request request = UploadRequests.completeUpload(uploadId, file.getName(), thumbnail);
		request.execute(context, new RequestListener() {

			@Override
			public void onSuccess(@NonNull Response response) {
				onCompleteSuccess((UploadRequests.CompleteResponse)response);
			}

			public void onCompleteSuccess(@NonNull UploadRequests.CompleteResponse response) {
				super.onSuccess(response);
				if (listener != null) {
					listener.onComplete(response, request);
				}
				// Completion starts the next queued create-upload request before this upload's
				// chunk list is cleared.
				runNextQueued(context);
				ChunkedUploader.this.clearChunkRequests();
			}

			@Override
			public void onFailure(@NonNull PlugError error) {
				if (listener != null) {
					listener.onError(null, error, request);
				}
				ChunkedUploader.this.clearChunkRequests();
			}
		});
	}


	/**
	 * Stores the file even when it is then rejected. Returns the queued create-upload request, or
	 * null when the file is missing or when a video API still has to be chosen; in that case only
	 * server selection runs and nothing is queued for this file.
	 */
	public Request enqueue(Context context, File file, RequestListener<UploadRequests.CreateUploadResponse> callback) {
		this.file = file;
		if (file == null || !file.exists()) {
			return null;
		}

		if (UploadRequests.needsVideoApi()) {
			selectUploadServer(context);
		} else {
			Request<UploadRequests.CreateUploadResponse> request = UploadRequests.createUpload(file.length(), file.getName());
			request.setTag(callback);
			// The request is not executed here; runNextQueued sends it.
			queue.add(request);
			return request;
		}

		return null;
	}

	/**
	 * Needs the file set by enqueue; uploadId identifies the upload on the server for every chunk,
	 * commit, thumbnail and completion request.
	 */
	public void start(final Context context, final String uploadId) {
		chunkRequests = new Vector<>();

		// A file of exactly 5 MiB still goes here as a single chunk.
		if (file.length() <= CHUNK_SIZE) {
			final Request request = UploadRequests.uploadSingleChunk(1, file.length(), uploadId, file);
			request.execute(context, new RequestListener() {

				@Override
				public void onSuccess(@NonNull Response response) {
					onSingleChunkSuccess((UploadRequests.ChunkResponse)response);
				}

				public void onSingleChunkSuccess(@NonNull UploadRequests.ChunkResponse response) {
					if (listener != null) {
						// A single-chunk upload reports progress as 1 of 1.
						listener.onChunkProgress(1, 1);
					}

					commitUpload(context, uploadId);
				}

				@Override
				public void onFailure(@NonNull PlugError error) {
					if (listener != null) {
						listener.onError(null, error, request);
					}
				}
			});
		} else {
			uploadChunks(context, uploadId);
		}
	}

	public void setListener(UploadProgressListener listener) {
		this.listener = listener;
	}

	/**
	 * onError receives either a server response with a failed result and a null error, or a null
	 * response with the request error.
	 */
	public interface UploadProgressListener {
		void onChunkProgress(int currentChunk, int totalChunk);

		void onComplete(Response response, Request request);

		void onError(Response response, PlugError rootError, Request request);
	}

}
