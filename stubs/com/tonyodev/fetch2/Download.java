// Stand-in for the Fetch download library (not served here): one enqueued request and how far it has got.
package com.tonyodev.fetch2;

public class Download {
    private final int id;
    private final Request request;
    volatile Status status = Status.QUEUED;
    volatile long downloaded;
    volatile long total = -1;
    volatile Error error;

    Download(int id, Request request) {
        this.id = id;
        this.request = request;
    }

    public int getId() {
        return id;
    }

    public String getUrl() {
        return request.getUrl();
    }

    public String getFile() {
        return request.getFile();
    }

    public int getGroup() {
        return request.getGroupId();
    }

    public Request getRequest() {
        return request;
    }

    public Status getStatus() {
        return status;
    }

    public Error getError() {
        return error;
    }

    public long getDownloaded() {
        return downloaded;
    }

    /** The size in bytes, or -1 while unknown. */
    public long getTotal() {
        return total;
    }

    /** Percent done, or -1 while the size is unknown. */
    public int getProgress() {
        if (status == Status.COMPLETED) {
            return 100;
        }
        long size = total;
        if (size <= 0) {
            return -1;
        }
        return (int) (downloaded * 100 / size);
    }

    @Override
    public String toString() {
        return "Download(id=" + id + ", url=" + getUrl() + ", file=" + getFile() + ", group=" + getGroup()
                + ", status=" + status + ", downloaded=" + downloaded + ", total=" + total
                + (error != null ? ", error=" + error : "") + ")";
    }
}
