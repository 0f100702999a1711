/*
 * Keeps a cached copy of a bundled web app up to date from a live-update server. The singleton's
 * constructor seeds the cache directory from the app's assets. checkForUpdatesV3 fetches a list of
 * packages, picks one, saves and parses its package.json, and uses Fetch to download each file
 * whose local SHA-256 differs into a staging directory. When every queued download has completed
 * or failed, checkStaging rehashes the staged files and sets newCodePending only if all of them
 * match. A later call to updateCode copies them into the live directory and records the package
 * code; fileList, packageCode and newCodePending are the state these steps hand to one another.
 */
package com.zalrilor.onehundredpicsquiz;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.preference.PreferenceManager;
import android.util.Log;

import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2.Fetch;
import com.tonyodev.fetch2.FetchConfiguration;
import com.tonyodev.fetch2.FetchListener;
import com.tonyodev.fetch2.NetworkType;
import com.tonyodev.fetch2.Priority;
import com.tonyodev.fetch2.Status;
import com.tonyodev.fetch2core.DownloadBlock;
import com.tonyodev.fetch2core.Func;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.DigestInputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.FileUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only one instance exists, reached through getInstance, so every step of an update reads and
 * writes the same paths, lists and flags.
 */
public class HTMLFileManager {
    private static HTMLFileManager sInstance;

    static String TAG = "HTMLFileManager";

    // The live-update server is a setting, so that a run can point it at another host
    private static String liveUpdateUrl() {
        return System.getProperty("liveupdate.url", "https://liveupdate.quizupdates.example/");
    }

    SharedPreferences appPreferences;

    private Context context;

    /**
     * Asset folder names copied into wwwDir when it is seeded; each becomes a subfolder of the
     * same name.
     */
    private ArrayList<String> portalList;

    /**
     * Live copy of the web app under the app cache; manifest file names are resolved against it,
     * and package.json is saved at its root.
     */
    File wwwDir;
    /**
     * Downloads land here first, under the same relative names, and reach wwwDir only after
     * checkStaging has verified their hashes.
     */
    File wwwStagingDir;

    private FetchListener fetchListener;
    private Fetch fetch;

    /**
     * Set to the number of queued downloads and decremented in onCompleted and onError.
     */
    int filesPending = 0;

    boolean loadWhenComplete = false;
    boolean appInitialLoadComplete = false;
    /**
     * Set by checkStaging when every staged file matches its hash, and cleared by updateCode after
     * a full copy.
     */
    boolean newCodePending = false;
    boolean updateCheckedSession = false;

    String liveUpdateAppId = "";

    ArrayList<String> baseFileList;

    /**
     * Package code stored in preferences: the initializer value when assets seed the cache,
     * otherwise the value read from package.json, or 0.0.0 when the manifest has none.
     */
    String packageCode = "1.0.0";

    /**
     * Files of the current package that need downloading, each a map with keys file and hash;
     * built by parsePackageManifest and read by the download listener, checkStaging and
     * updateCode.
     */
    ArrayList<HashMap<String, String>> fileList;

    JSONObject manifestObject;

    String releaseVersion;

    /**
     * Double-checked locking: the unlocked test skips the lock once the instance exists, and the
     * second test inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static HTMLFileManager getInstance() {
        if ( sInstance == null ) { //if there is no instance available... create new one

            synchronized ( HTMLFileManager.class ) {

                if ( sInstance == null ) sInstance = new HTMLFileManager();

            }
        }

        return sInstance;
    }

    /**
     * Reached once through getInstance; the guard makes any further construction throw.
     */
    private HTMLFileManager() {
        if ( sInstance != null ) {
            throw new RuntimeException( "Use getInstance() method to get the single instance of this class." );
        }

        Log.d( TAG, "Initialise" );

        context = App.getContext();

        // Passing false applies the defaults from the preferences XML only if they were never
        // applied, so stored values are not overwritten.
        PreferenceManager.setDefaultValues( App.getContext(), R.xml.preferences, false );

        appPreferences = PreferenceManager.getDefaultSharedPreferences( App.getContext() );

        portalList = new ArrayList<>();

        portalList.add( "WEBGAME_PORTAL" );


        wwwDir = new File( context.getCacheDir(), "webapp" );

        //App Version Check
        if ( !appPreferences.getBoolean( "appversion_vnext2", false ) ) {

            // Runs only while the appversion_vnext2 flag is unset: the cached web app is wiped
            // once and the flag is stored. A failed delete is ignored and the flag is still set.
            try {

                FileUtils.deleteDirectory( wwwDir );

            } catch ( Exception x ) {

            }

            SharedPreferences.Editor editor = appPreferences.edit();
            editor.putBoolean( "appversion_vnext2", true );
            editor.apply();
        }


        wwwStagingDir = new File( context.getCacheDir(), "webappstaging" );

        // Because wwwDir may have just been deleted, this reseeds it from assets; an existing
        // directory is left as it is.
        if ( !wwwDir.exists() ) this.initWebDir();

    }

    /**
     * Creates wwwDir, copies each portal asset folder into it, and records the bundled packageCode
     * (1.0.0 from the field initializer) in preferences and as a user property, so the stored code
     * matches the seeded files.
     */
    private void initWebDir() {
        Log.d( TAG, "initWebDir" );

        wwwDir.mkdir();

        for ( String portalDir : portalList ) {
            File fileDir = new File( wwwDir, portalDir );
            fileDir.mkdir();

            //Copy Portal Dir
            copyAssetFolder( context.getAssets(), portalDir, fileDir.getAbsolutePath() );

        }
        SharedPreferences.Editor editor = appPreferences.edit();
        editor.putString( "WebPackageCode", packageCode );
        editor.apply();

        PlatformHelper.getInstance().setUserProperty( "WebPackageCode", packageCode );
    }

    /**
     * Copies an asset folder recursively: names containing a dot are copied as files, and any
     * other name is handled as a subfolder. Results are ANDed, so one failure makes the call
     * return false while the remaining entries are still copied; an exception returns false at
     * once.
     */
    private static boolean copyAssetFolder( AssetManager assetManager, String fromAssetPath, String toPath ) {

        Log.d( TAG, "copyAssetFolder | Destination: " + toPath );

        try {
            String[] files = assetManager.list( fromAssetPath );
            boolean res = true;

            new File( toPath ).mkdirs();

            for ( String file : files )
                if ( file.contains( "." ) )
                    res &= copyAsset( assetManager, fromAssetPath + "/" + file, toPath + "/" + file );
                else
                    res &= copyAssetFolder( assetManager, fromAssetPath + "/" + file, toPath + "/" + file );
            return res;
        } catch ( Exception e ) {
            e.printStackTrace();
            return false;
        }
    }

    private static boolean copyAsset( AssetManager assetManager, String fromAssetPath, String toPath ) {

        Log.d( TAG, "copyAsset | Destination: " + toPath );

        try ( InputStream in = assetManager.open( fromAssetPath ) ) {
            // createNewFile makes an empty file if none exists; the FileOutputStream then
            // truncates any existing file before the copy.
            new File( toPath ).createNewFile();
            try ( OutputStream out = new FileOutputStream( toPath ) ) {
                copyFile( in, out );
                out.flush();
            }
            return true;
        } catch ( Exception e ) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Streams in 1 KB chunks until read returns -1; it closes neither stream, because the callers'
     * try-with-resources do that.
     */
    private static void copyFile( InputStream in, OutputStream out ) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ( ( read = in.read( buffer ) ) != -1 ) {
            out.write( buffer, 0, read );
        }
    }


    /**
     * Reading through the DigestInputStream feeds every byte to the digest, so the loop body is
     * empty. A SHA-256 digest is 32 bytes, which Hex encodes as 64 lowercase characters, the span
     * appended here. Any exception, such as a missing file, yields null.
     */
    public static String sha256( String path ) {
        try ( FileInputStream fis = new FileInputStream( path ) ) {
            MessageDigest digest = MessageDigest.getInstance( "SHA-256" );
            DigestInputStream dis = new DigestInputStream( fis, digest );
            byte[] buffer = new byte[64 * 1024];
            while ( dis.read( buffer ) != -1 );
            return new StringBuilder().append( Hex.encodeHex( digest.digest() ), 0, 64 ).toString();
        }
        catch ( Exception ignore ) {}
        return null;
    }

    /**
     * Canonical paths resolve .. and symbolic links, so a name like /../x is judged by where it
     * really points. The trailing separator keeps a sibling with a longer name from matching:
     * /cache/webappstaging/a does not start with /cache/webapp/. baseDir itself does not count as
     * inside, and an IOException counts as outside.
     */
    private static boolean isInsideDir( File baseDir, File file ) {
        try {
            String basePath = baseDir.getCanonicalPath();
            String filePath = file.getCanonicalPath();
            return filePath.startsWith( basePath + File.separator );
        } catch ( IOException e ) {
            return false;
        }
    }

    /**
     * Looks only at the top level of the assets and matches the name exactly.
     */
    private boolean isAssetExists( AssetManager assetManager, String fileName ) {
        Log.d( TAG, "isAssetExists: " + fileName );

        boolean isExists = false;
        try {
            String[] fileList = assetManager.list( "" );
            if ( Arrays.asList( fileList ).contains( fileName ) ) {
                Log.d( TAG, "isAssetExists | Exists" );
                isExists = true;
            } else {
                Log.d( TAG, "isAssetExists | Not Exists" );
                isExists = false;
            }
        }
        catch ( IOException e ) {
            e.printStackTrace();
        }
        return isExists;
    }

    /**
     * execute() is synchronous, so this blocks the calling thread through the manifest request and
     * on through getPackageManifest, parsePackageManifest and downloadPackageFiles; only the
     * downloads then finish asynchronously in Fetch. Any exception along the way is logged and
     * ends the check.
     */
    public void checkForUpdatesV3() {

        // Debug builds never check for updates.
        if ( App.mpDebug ) return;


        liveUpdateAppId = "YOUR_LIVE_UPDATE_APP_ID";

        Log.d( TAG, "checkForUpdatesV3 | App Build Number: " + 426 );

        //Get Manifest
        String url = liveUpdateUrl() + liveUpdateAppId + "/manifest.json";

        try {

            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url( url ).build();

            Response response = null;

            try {
                response = client.newCall( request ).execute();
            } catch ( IOException io ) {

                io.printStackTrace();
            }

            String manifestResponse = response.body().string();
            Log.d( TAG, "checkForUpdatesV3 | Manifest JSON: " + manifestResponse );


            JSONArray jsonArray = new JSONArray( manifestResponse );

            String packageId = null;

            // Each entry's android minversion is compared with 426. An entry with no android
            // platform keeps minVersion at -1 and so qualifies. The last qualifying entry wins:
            // with A (minversion 400) then B (500), B is skipped and A is chosen; if both were
            // 400, B would be chosen.
            for ( int i = 0; i < jsonArray.length(); i++ ) {
                JSONObject jsonObject = jsonArray.getJSONObject( i );

                String packageIdIt = jsonObject.getString( "packageId" );

                // Read only so that an entry without an integer packageVersion throws and ends the
                // check.
                jsonObject.getInt( "packageVersion" );

                int minVersion = -1;

                JSONArray jsonArrayPlatforms = jsonObject.getJSONArray( "platforms" );
                for ( int a = 0; a < jsonArrayPlatforms.length(); a++ ) {
                    JSONObject jsonObjectPlatform = jsonArrayPlatforms.getJSONObject( a );

                    String osStr = jsonObjectPlatform.getString( "os" );
                    int minVersionPlatform = jsonObjectPlatform.getInt( "minversion" );

                    if ( osStr.equals( "android" ) ) {
                        minVersion = minVersionPlatform;
                    }

                }
                if ( 426 >= minVersion ) packageId = packageIdIt;
            }

            // When no package qualifies, no further request is made and the cache is unchanged.
            if ( packageId != null ) {
                getPackageManifest( packageId );
            }

        } catch ( Exception x ) {
            Log.d( TAG, "checkForUpdatesV3 | Exception: " + x.getLocalizedMessage() );
        }

    }

    /**
     * Saves the package manifest as package.json in wwwDir, then parses it from that file rather
     * than from the response string.
     */
    private void getPackageManifest( String packageId ) {
        Log.d( TAG, "getPackageManifest | PackageId: " + packageId );

        String url = liveUpdateUrl() + liveUpdateAppId + "/" + packageId + "/package.json";

        try {
            OkHttpClient client = new OkHttpClient();
            Request request = new Request.Builder().url( url ).build();

            Response response = null;
            try {
                response = client.newCall( request ).execute();
            } catch ( IOException io ) {
                io.printStackTrace();
            }

            String manifestResponse = response.body().string();
            // A failed save is only logged; parsePackageManifest then reads whatever package.json
            // is already in wwwDir, and does nothing if there is none.
            try {
                try ( FileWriter fileWriter = new FileWriter( wwwDir.getAbsolutePath() + "/package.json" ) ) {
                    fileWriter.write( manifestResponse );
                    fileWriter.flush();
                }
            } catch ( Exception x ) {
                Log.d( TAG, "getPackageManifest | Save Package JSON | Exception: " + x.getLocalizedMessage() );
            }


            //Load Manifest
            parsePackageManifest();

        } catch ( Exception x ) {
            Log.d( TAG, "getPackageManifest | Exception: " + x.getLocalizedMessage() );
        }
    }

    /**
     * Compares each manifest file with its live copy, queues those that are missing or whose
     * SHA-256 differs, and hands the queue to downloadPackageFiles. Nothing happens when
     * package.json is absent.
     */
    private void parsePackageManifest() {

        // Reset first, so that a manifest without packageCode is recorded as 0.0.0 instead of the
        // previous code.
        packageCode = "0.0.0";

        try {

            //Load Manifest from File
            File file = new File( wwwDir, "package.json" );

            if ( file.exists() ) {

                String manifest = FileUtils.readFileToString( file, "UTF-8" );

                JSONObject manifestObject = new JSONObject( manifest );
                String manifestPackageId = manifestObject.getString( "packageId" );

                if ( manifestObject.has( "packageCode" ) ) {
                    packageCode = manifestObject.getString( "packageCode" );
                }

                Log.d( TAG, "parsePackageManifest | File PackageID: " + manifestPackageId + " | PackageCode: " + packageCode );

                JSONArray jsonArray = manifestObject.getJSONArray( "files" );

                // A fresh list replaces the previous queue, so the listener and checkStaging see
                // only this manifest's files.
                fileList = new ArrayList<>();

                for ( int i = 0; i < jsonArray.length(); i++ ) {
                    JSONObject jsonObject = jsonArray.getJSONObject( i );

                    String filename = jsonObject.getString( "file" );
                    String hash = jsonObject.getString( "hash" );

                    // The manifest lists itself; it is already saved, so it is never downloaded or
                    // hashed.
                    if ( !filename.equals( "/package.json" ) ) {
                        File liveFile = new File( wwwDir, filename );

                        // Both the live and the staged target must stay inside their directory,
                        // because the same name is later used as the download path and as the copy
                        // target in wwwDir. A name such as /../x fails and is left out of the
                        // queue entirely.
                        if ( !isInsideDir( wwwDir, liveFile ) || !isInsideDir( wwwStagingDir, new File( wwwStagingDir, filename ) ) ) {
                            Log.d( TAG, "parsePackageManifest | Skip file outside web directory: " + filename );
                            continue;
                        }

                        Log.d( TAG, "parsePackageManifest | File: " + filename + " [Hash: " + hash + "] | " + liveFile.getAbsolutePath() );

                        // A live file whose hash equals the manifest's is left alone; a changed
                        // one is queued here and replaced after staging; a missing one is queued
                        // in the branch below.
                        if ( liveFile.exists() ) {
                            String localHash = sha256( liveFile.getAbsolutePath() );
                            Log.d( TAG, "parsePackageManifest | Local File: " + filename + " [Hash: " + hash + "]" );

                            if ( !localHash.equals( hash ) ) {
                                Log.d( TAG, "parsePackageManifest | Add file to queue [Hash Mismatch]: " + filename );

                                HashMap<String, String> fileItem = new HashMap<>();

                                fileItem.put( "file", filename );
                                fileItem.put( "hash", hash );

                                fileList.add( fileItem );
                            }

                        } else {
                            Log.d( TAG, "parsePackageManifest | Add file to queue [Missing]: " + filename );

                            HashMap<String, String> fileItem = new HashMap<>();

                            fileItem.put( "file", filename );
                            fileItem.put( "hash", hash );

                            fileList.add( fileItem );
                        }
                    }


                }

                Log.d( TAG, "parsePackageManifest | File queue: " + fileList + " [Count: " + fileList.size() + "]" );

                downloadPackageFiles( manifestPackageId );

            }


        } catch ( Exception x ) {
            Log.d( TAG, "parsePackageManifest | Exception: " + x.getLocalizedMessage() );
        }
    }

    /**
     * Sets Fetch to at most three parallel downloads and queues one request per fileList entry
     * into staging; the listener, not this method, detects when they are finished.
     */
    private void downloadPackageFiles( String packageId ) {

        Log.d( TAG, "downloadPackageFiles | PackageID: " + packageId );

        FetchConfiguration fetchConfiguration = new FetchConfiguration.Builder( context )
                .setDownloadConcurrentLimit( 3 )
                .build();

        fetch = Fetch.Impl.getInstance( fetchConfiguration );

        // Removing the group first clears downloads left over from an earlier run, so the
        // COMPLETED and FAILED count in the listener covers only the requests queued below.
        fetch.removeGroup( 123456 );

        // onCompleted and onError run the same check: they ask Fetch for the group's completed or
        // failed downloads, and once that count equals fileList.size() they detach the listener
        // and run checkStaging. With 5 queued files, 3 completed and 1 failed gives 4 and nothing
        // happens; the fifth result brings it to 5.
        fetchListener = new FetchListener() {
            @Override
            public void onWaitingNetwork( Download download ) {
                Log.d( TAG, "downloadPackageFiles | onWaitingNetwork" );
            }

            @Override
            public void onStarted( Download download, List<? extends DownloadBlock> list, int i ) {
                Log.d( TAG, "downloadPackageFiles | onStarted" );
            }

            @Override
            public void onError( Download download, com.tonyodev.fetch2.Error error, Throwable throwable ) {

                Log.d( TAG, "downloadPackageFiles | onError: " + download.getFile() + " | Error: " + error.getHttpResponse() );

                //Method for Completion
                List<Status> downloadCompletionList = new ArrayList<>();
                downloadCompletionList.add( Status.COMPLETED );
                downloadCompletionList.add( Status.FAILED );

                // A failed file also counts toward completion; checkStaging then finds it missing
                // or mismatched and does not set newCodePending.
                fetch.getDownloadsInGroupWithStatus( 123456, downloadCompletionList, new Func<List<Download>>() {
                    @Override
                    public void call( List<Download> downloads ) {
                        Log.d( TAG, "downloadPackageFiles | onCompleted | " + downloads.toString() );

                        if ( downloads.size() == fileList.size() ) {
                            fetch.removeListener( fetchListener );
                            Log.d( TAG, "downloadPackageFiles | onCompleted | All files downloaded" );

                            //Check Integrity of the Download
                            checkStaging();
                        }
                    }
                } );

                filesPending--;
            }

            @Override
            public void onDownloadBlockUpdated( Download download, DownloadBlock downloadBlock, int i ) {
                Log.d( TAG, "downloadPackageFiles | onStarted" );
            }

            @Override
            public void onAdded( Download download ) {
                Log.d( TAG, "updateCode | onAdded" );
            }

            @Override
            public void onQueued( Download download, boolean b ) {

                Log.d( TAG, "downloadPackageFiles | onQueued" );
            }

            @Override
            public void onCompleted( Download download ) {
                Log.d( TAG, "downloadPackageFiles | onCompleted" );

                //Method for Completion
                List<Status> downloadCompletionList = new ArrayList<>();
                downloadCompletionList.add( Status.COMPLETED );
                downloadCompletionList.add( Status.FAILED );

                fetch.getDownloadsInGroupWithStatus( 123456, downloadCompletionList, new Func<List<Download>>() {
                    @Override
                    public void call( List<Download> downloads ) {
                        Log.d( TAG, "downloadPackageFiles | onCompleted | " + downloads.toString() );

                        if ( downloads.size() == fileList.size() ) {
                            fetch.removeListener( fetchListener );
                            Log.d( TAG, "downloadPackageFiles | onCompleted | All files downloaded" );

                            //Check Integrity of the Download
                            checkStaging();
                        }
                    }
                } );

                filesPending--;
            }

            @Override
            public void onProgress( Download download, long etaInMilliseconds, long downloadedBytesPerSecond ) {

                int progress = download.getProgress();

                Log.d( TAG, "downloadPackageFiles | onProgress | Progress: " + progress );
            }

            @Override
            public void onPaused( Download download ) {
                Log.d( TAG, "downloadPackageFiles | onPaused" );
            }

            @Override
            public void onResumed( Download download ) {
                Log.d( TAG, "downloadPackageFiles | onResumed" );
            }

            @Override
            public void onCancelled( Download download ) {
                Log.d( TAG, "downloadPackageFiles | onCancelled" );
            }

            @Override
            public void onRemoved( Download download ) {
                Log.d( TAG, "downloadPackageFiles | onRemoved" );
            }

            @Override
            public void onDeleted( Download download ) {
                Log.d( TAG, "downloadPackageFiles | onDeleted" );
            }
        };


        // With an empty queue the listener is never added, so checkStaging does not run and
        // newCodePending keeps its value.
        if ( fileList.size() == 0 ) {
            Log.d( TAG, "downloadPackageFiles | All files up to date" );

        } else {
            Log.d( TAG, "downloadPackageFiles | Files to download: " + fileList.size() );
            filesPending = fileList.size();

            fetch.addListener( fetchListener );

            for ( HashMap<String, String> file : fileList ) {

                String filename = file.get( "file" );
                // The URL is the server base, the app id, the package id and then the file name as
                // the manifest lists it.
                String url = liveUpdateUrl() + liveUpdateAppId + "/" + packageId + filename;
                String filePath = wwwStagingDir.getAbsolutePath() + "/" + filename;

                Log.d( TAG, "downloadPackageFiles | URL: " + url + " | " + filePath );

                final com.tonyodev.fetch2.Request request = new com.tonyodev.fetch2.Request( url, filePath );

                request.setPriority( Priority.HIGH );
                request.setNetworkType( NetworkType.ALL );
                // Every request shares group 123456, which the listener queries to count finished
                // downloads.
                request.setGroupId( 123456 );

                fetch.enqueue( request, updatedRequest -> {
                    Log.d( TAG, "downloadPackageFiles | Request enqueued" );
                }, error -> {
                    Log.d( TAG, "downloadPackageFiles | Request error: " + error );
                } );
            }
        }

    }

    /**
     * Rehashes every queued file in staging; a missing file hashes to null and counts as a
     * mismatch.
     */
    private void checkStaging() {
        try {

            int fileCount = fileList.size();
            boolean integrityCheck = true;


            for ( int a = 0; a < fileCount; a++ ) {
                HashMap<String, String> file = fileList.get( a );

                String filename = file.get( "file" );
                String hash = file.get( "hash" );

                Log.d( TAG, "checkStaging | Manifest: " + filename + " [" + hash + "]" );

                File stagedFile = new File( wwwStagingDir, filename );

                String sha256 = sha256( stagedFile.getAbsolutePath() );

                Log.d( TAG, "checkStaging | Local: " + stagedFile.getAbsolutePath() + " [" + sha256 + "]" );

                if ( sha256 == null || !sha256.equals( hash ) ) {


                    Log.d( TAG, "checkStaging | Hash Mismatch" );

                    integrityCheck = false;

                }
            }

            // Every file must match; one mismatch leaves newCodePending as it was, so updateCode
            // copies nothing. An empty queue also leaves it unchanged.
            if ( integrityCheck && fileList.size() > 0 ) newCodePending = true;

            Log.d( TAG, "checkStaging | Status: " + integrityCheck + " | NewCodePending: " + newCodePending );



        } catch ( Exception ignore ) {
        }
    }

    /**
     * Copies verified staged files into the live directory and records the new package code; it
     * does nothing unless checkStaging set newCodePending, and clears the flag once every file is
     * copied, so the copy happens once per verified download.
     */
    public void updateCode() {
        if ( newCodePending ) {
            boolean copied = true;
            //Copy staged files to live
            for ( HashMap<String, String> file : fileList ) {
                String filename = file.get( "file" );

                File liveFile = new File( wwwDir, filename );
                File stagedFile = new File( wwwStagingDir, filename );

                Log.d( TAG, "updateCode | Copy " + stagedFile + " -> " + liveFile );

                // After a failed copy the remaining files are still copied, but the package
                // code is not recorded and the update stays pending for the next call.
                try {
                    FileUtils.copyFile( stagedFile, liveFile );
                } catch ( IOException e ) {
                    Log.d( TAG, "updateCode | Copy to Live Error" );
                    copied = false;
                }
            }
            if ( !copied ) return;

            //Update Package Code
            SharedPreferences.Editor editor = appPreferences.edit();
            // packageCode is the value set by the last parsePackageManifest, the same run that
            // built fileList.
            editor.putString( "WebPackageCode", packageCode );
            editor.apply();

            PlatformHelper.getInstance().setUserProperty( "WebPackageCode", packageCode );


            //Set Flag
            newCodePending = false;
        }
    }

}
