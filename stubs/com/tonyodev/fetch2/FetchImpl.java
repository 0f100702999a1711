// Stand-in for the Fetch download library (not served here): the download queue behind Fetch.
package com.tonyodev.fetch2;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Each request is downloaded whole by okhttp on a worker thread; every state change and callback happens on the
 * main looper.
 */
final class FetchImpl implements Fetch {
    private static final OkHttpClient httpClient = new OkHttpClient();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<FetchListener> listeners = new CopyOnWriteArrayList<>();
    // Touched only on the main looper.
    private final Map<Integer, Download> downloads = new LinkedHashMap<>();
    private final ExecutorService executor;
    /**
     * Downloads live only in this map and are gone when the process ends; the real Fetch keeps
     * them in a database.
     */
    private int nextId = 1;

    FetchImpl(FetchConfiguration configuration) {
        int limit = configuration.getConcurrentLimit();
        ThreadPoolExecutor pool = new ThreadPoolExecutor(limit, limit, 30, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(), new ThreadFactory() {
                    @Override
                    public Thread newThread(Runnable r) {
                        Thread thread = new Thread(r, "fetch-download");
                        thread.setDaemon(true);
                        return thread;
                    }
                });
        // Idle workers end, so a queue nobody uses any more holds no threads.
        pool.allowCoreThreadTimeOut(true);
        executor = pool;
    }

    @Override
    public Fetch enqueue(final Request request, final Func<Request> func, final Func<Error> func2) {
        onMain(new Runnable() {
            @Override
            public void run() {
                if (request.getUrl() == null || request.getUrl().isEmpty()
                        || request.getFile() == null || request.getFile().isEmpty()) {
                    if (func2 != null) {
                        func2.call(new Error("INVALID_REQUEST", null));
                    }
                    return;
                }
                // Ids come from a counter starting at 1; the real Fetch derives a request's id
                // from its url and file, so ids differ.
                final Download download = new Download(nextId++, request);
                downloads.put(download.getId(), download);
                if (func != null) {
                    func.call(request);
                }
                for (FetchListener listener : listeners) {
                    listener.onAdded(download);
                }
                for (FetchListener listener : listeners) {
                    // Never reports waiting on the network; a queued request starts as soon as a
                    // worker is free.
                    listener.onQueued(download, false);
                }
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        runDownload(download);
                    }
                });
            }
        });
        return this;
    }

    @Override
    public Fetch removeGroup(final int id) {
        onMain(new Runnable() {
            @Override
            public void run() {
                List<Download> removed = new ArrayList<>();
                for (Download download : new ArrayList<>(downloads.values())) {
                    if (download.getGroup() == id) {
                        downloads.remove(download.getId());
                        download.status = Status.REMOVED;
                        removed.add(download);
                    }
                }
                for (Download download : removed) {
                    for (FetchListener listener : listeners) {
                        listener.onRemoved(download);
                    }
                }
            }
        });
        return this;
    }

    @Override
    public Fetch getDownloadsInGroupWithStatus(final int groupId, final List<Status> statuses,
            final Func<List<Download>> func) {
        final List<Status> wanted = new ArrayList<>(statuses);
        onMain(new Runnable() {
            @Override
            public void run() {
                List<Download> found = new ArrayList<>();
                for (Download download : downloads.values()) {
                    if (download.getGroup() == groupId && wanted.contains(download.status)) {
                        found.add(download);
                    }
                }
                func.call(found);
            }
        });
        return this;
    }

    @Override
    public Fetch addListener(FetchListener listener) {
        listeners.add(listener);
        return this;
    }

    @Override
    public Fetch removeListener(FetchListener listener) {
        listeners.remove(listener);
        return this;
    }

    // On a worker thread.
    private void runDownload(final Download download) {
        if (download.status == Status.REMOVED) {
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (download.status != Status.QUEUED) {
                    return;
                }
                download.status = Status.DOWNLOADING;
                // No blocks are reported: each file is fetched in one request from its start, with
                // none of the real Fetch's split parts or resuming of a partial file.
                List<? extends DownloadBlock> blocks = Collections.emptyList();
                for (FetchListener listener : listeners) {
                    listener.onStarted(download, blocks, 0);
                }
            }
        });
        File file = new File(download.getFile());
        okhttp3.Request httpRequest;
        try {
            httpRequest = new okhttp3.Request.Builder().url(download.getUrl()).build();
        } catch (IllegalArgumentException e) {
            // Failures carry Error names made up here, not the constants of the real Fetch's Error
            // enum.
            fail(download, new Error("INVALID_URL", null), e, file);
            return;
        }
        try (Response response = httpClient.newCall(httpRequest).execute()) {
            if (!response.isSuccessful()) {
                String statusLine = "HTTP " + response.code() + " " + response.message();
                fail(download, new Error("HTTP_ERROR", statusLine), new IOException(statusLine), file);
                return;
            }
            ResponseBody body = response.body();
            download.total = body.contentLength();
            File parent = file.getParentFile();
            if (parent != null && !parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot create folder " + parent);
            }
            long started = SystemClock.elapsedRealtime();
            int lastProgress = -1;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(file)) {
                int read;
                while ((read = in.read(buffer)) != -1) {
                    if (download.status == Status.REMOVED) {
                        out.close();
                        file.delete();
                        return;
                    }
                    out.write(buffer, 0, read);
                    download.downloaded += read;
                    int progress = download.getProgress();
                    if (progress != lastProgress) {
                        lastProgress = progress;
                        postProgress(download, started);
                    }
                }
            }
            download.total = download.downloaded;
        } catch (IOException e) {
            fail(download, new Error("IO_ERROR", null), e, file);
            return;
        }
        onMain(new Runnable() {
            @Override
            public void run() {
                if (download.status == Status.REMOVED) {
                    return;
                }
                download.status = Status.COMPLETED;
                for (FetchListener listener : listeners) {
                    listener.onCompleted(download);
                }
            }
        });
    }

    private void postProgress(final Download download, long started) {
        long elapsed = Math.max(1, SystemClock.elapsedRealtime() - started);
        final long bytesPerSecond = download.downloaded * 1000 / elapsed;
        long left = download.total - download.downloaded;
        final long eta = download.total > 0 && bytesPerSecond > 0 ? left * 1000 / bytesPerSecond : -1;
        onMain(new Runnable() {
            @Override
            public void run() {
                if (download.status != Status.DOWNLOADING) {
                    return;
                }
                for (FetchListener listener : listeners) {
                    listener.onProgress(download, eta, bytesPerSecond);
                }
            }
        });
    }

    private void fail(final Download download, final Error error, final Throwable throwable, File file) {
        file.delete();
        onMain(new Runnable() {
            @Override
            public void run() {
                if (download.status == Status.REMOVED) {
                    return;
                }
                download.status = Status.FAILED;
                download.error = error;
                for (FetchListener listener : listeners) {
                    listener.onError(download, error, throwable);
                }
            }
        });
    }

    private void onMain(Runnable runnable) {
        mainHandler.post(runnable);
    }
}
