// Stand-in for the Cloud Storage for Firebase SDK (not reachable here): an object, a file under the local storage
// folder. Its custom metadata, if any, is a properties file (UTF-8) beside it named <object>.metadata.
package com.google.firebase.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Properties;

public class StorageReference {

    private static final int CHUNK = 256 * 1024;

    private final FirebaseStorage storage;
    // Slash-separated object path, without leading or trailing slash; "" for the bucket root.
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    @NonNull
    public StorageReference child(@NonNull String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                if (childPath.length() > 0) {
                    childPath.append('/');
                }
                childPath.append(segment);
            }
        }
        return new StorageReference(storage, childPath.toString());
    }

    // Copies the object to destinationFile, telling progress listeners as it goes.
    @NonNull
    public FileDownloadTask getFile(@NonNull File destinationFile) {
        // The copy runs on the calling thread, and the task is already complete when it is
        // returned, unlike the SDK, which transfers in the background.
        FileDownloadTask task = new FileDownloadTask();
        File object = objectFile();
        if (object == null) {
            task.fail(notFound());
            return task;
        }
        long total = object.length();
        long transferred = 0;
        try (InputStream in = new FileInputStream(object); OutputStream out = new FileOutputStream(destinationFile)) {
            byte[] buffer = new byte[CHUNK];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
                transferred += count;
                task.progress(new FileDownloadTask.TaskSnapshot(transferred, total));
            }
        } catch (IOException e) {
            task.fail(new StorageException(StorageException.ERROR_UNKNOWN, "Download of " + path + " failed", e));
            return task;
        }
        if (total == 0) {
            task.progress(new FileDownloadTask.TaskSnapshot(0, 0));
        }
        task.succeed(new FileDownloadTask.TaskSnapshot(transferred, total));
        return task;
    }

    // Fails (ERROR_UNKNOWN) if the object is larger than maxDownloadSizeBytes.
    @NonNull
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        // The size check and the read both run on the calling thread before the task is returned,
        // while the SDK downloads in the background.
        File object = objectFile();
        if (object == null) {
            return Tasks.forException(notFound());
        }
        if (object.length() > maxDownloadSizeBytes) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, "Object " + path + " is "
                    + object.length() + " bytes, more than the " + maxDownloadSizeBytes + " allowed", null));
        }
        try {
            return Tasks.forResult(Files.readAllBytes(object.toPath()));
        } catch (IOException e) {
            return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN, "Read of " + path + " failed", e));
        }
    }

    @NonNull
    public Task<StorageMetadata> getMetadata() {
        // Only custom metadata is filled, from the side file, whereas the SDK's StorageMetadata
        // also carries server fields such as size, content type and times.
        File object = objectFile();
        if (object == null) {
            return Tasks.forException(notFound());
        }
        Properties custom = new Properties();
        File metadataFile = new File(object.getPath() + ".metadata");
        if (metadataFile.isFile()) {
            try (Reader reader = new InputStreamReader(new FileInputStream(metadataFile), StandardCharsets.UTF_8)) {
                custom.load(reader);
            } catch (IOException e) {
                return Tasks.forException(new StorageException(StorageException.ERROR_UNKNOWN,
                        "Read of the metadata of " + path + " failed", e));
            }
        }
        return Tasks.forResult(new StorageMetadata(custom));
    }

    // A file: Uri of the object.
    @NonNull
    public Task<Uri> getDownloadUrl() {
        // The SDK gives an https URL carrying an access token instead; a file: Uri here only
        // points into this device's storage folder.
        File object = objectFile();
        if (object == null) {
            return Tasks.forException(notFound());
        }
        return Tasks.forResult(Uri.fromFile(object));
    }

    @NonNull
    public UploadTask putBytes(@NonNull byte[] bytes) {
        return upload(new ByteArrayInputStream(bytes));
    }

    // Only file: Uris can be read here.
    @NonNull
    public UploadTask putFile(@NonNull Uri uri) {
        if (!"file".equals(uri.getScheme()) || uri.getPath() == null) {
            UploadTask task = new UploadTask();
            task.fail(new StorageException(StorageException.ERROR_UNKNOWN, "Cannot read " + uri, null));
            return task;
        }
        try {
            return upload(new FileInputStream(uri.getPath()));
        } catch (IOException e) {
            UploadTask task = new UploadTask();
            task.fail(new StorageException(StorageException.ERROR_UNKNOWN, "Cannot read " + uri, e));
            return task;
        }
    }

    // Writes the object whole (through a temporary file) and drops any old custom metadata.
    private UploadTask upload(InputStream source) {
        // The write happens on the calling thread with a single progress event, unlike the SDK's
        // background upload, which reports progress as bytes are sent.
        UploadTask task = new UploadTask();
        File object = new File(storage.folder(), path);
        try (InputStream in = source) {
            if (path.isEmpty()) {
                throw new IOException("The bucket root is not an object");
            }
            File parent = object.getParentFile();
            if (!parent.isDirectory() && !parent.mkdirs()) {
                throw new IOException("Cannot make folder " + parent);
            }
            File partial = new File(parent, object.getName() + ".uploading");
            Files.copy(in, partial.toPath(), StandardCopyOption.REPLACE_EXISTING);
            Files.move(partial.toPath(), object.toPath(), StandardCopyOption.REPLACE_EXISTING);
            new File(object.getPath() + ".metadata").delete();
        } catch (IOException e) {
            task.fail(new StorageException(StorageException.ERROR_UNKNOWN, "Upload of " + path + " failed", e));
            return task;
        }
        UploadTask.TaskSnapshot snapshot = new UploadTask.TaskSnapshot();
        task.progress(snapshot);
        task.succeed(snapshot);
        return task;
    }

    // The object's file, or null when there is no such object.
    private File objectFile() {
        if (path.isEmpty()) {
            return null;
        }
        File object = new File(storage.folder(), path);
        return object.isFile() ? object : null;
    }

    private StorageException notFound() {
        return new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND, "Object does not exist at location: " + path,
                null);
    }
}
