/*
 * Exposes profile and sharing actions to the Capacitor web layer: a username prompt, a fixed
 * location reply, a profile picture flow and a leaderboard share. The picture flow runs in two
 * stages. First, triggerUpdateProfilePic opens a chooser that launches the camera or gallery with
 * the PluginCall saved. Capacitor later hands that call to cameraImageResult or pickImageResult by
 * name. Each result handler crops the image to a centred square, uploads it as JPEG to Firebase
 * Storage, fetches its download URL and records it through BackendHandler and PopScoreManager
 * before resolving. shareLeaderboard snapshots the screen, crops a band, uploads it under a random
 * name and opens a Facebook link share.
 */
package com.zalrilor.onehundredpicsquiz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.annotation.NonNull;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.ActivityCallback;
import com.getcapacitor.annotation.CapacitorPlugin;
import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * The name given here is the one the web layer uses to reach these plugin methods.
 */
@CapacitorPlugin(name = "LB")
public class LBPlugin extends Plugin {
    private static String TAG = "LBPlugin";
    private LB implementation = new LB();

    /**
     * Shows a text prompt prefilled with the username passed in; OK resolves with the edited text
     * and Cancel resolves with the value the call was given.
     */
    @PluginMethod
    public void updateProfileUsername(PluginCall call) {
        Log.d(TAG, "updateProfileUsername");

        //Retrieve username
        String currentUsername = call.getString("username");

        //Username dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getActivity());
        builder.setTitle("Enter Username:");
        final EditText input = new EditText(this.getActivity());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        input.setText(currentUsername);
        builder.setView(input);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String username = input.getText().toString();
                Log.d(TAG, "updateProfileUsername | Username: " + username);
                // The literal name Anonymous is still returned to JS but is not written to the
                // user database; any other text, including an empty string, is sent with a null
                // second argument.
                if (!username.equals("Anonymous")) BackendHandler.getInstance().updateUserDatabase(username, null);

                //Send result back to WebView
                JSObject data = new JSObject();
                data.put("username", username);
                call.resolve(data);
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

                JSObject data = new JSObject();
                // Cancel resolves rather than rejects, handing back the username the call was
                // given.
                data.put("username", currentUsername);
                call.resolve(data);
            }
        });
        builder.show();
    }

    /**
     * Resolves at once with the same fixed location string on every call; no device location is
     * read.
     */
    @PluginMethod
    public void triggerGetLocation(PluginCall call) {
        Log.d(TAG, "triggerGetLocation");

        JSObject data = new JSObject();
        data.put("location", "London, CA");

        call.resolve(data);
    }

    /**
     * Offers camera, gallery or cancel. The call stays pending after this returns, until the
     * chosen activity's result handler or a rejection here settles it.
     */
    @PluginMethod
    public void triggerUpdateProfilePic(PluginCall call) {
        Log.d(TAG, "triggerUpdateProfilePic");

        //Dialog
        final CharSequence[] options = { "Take Photo", "Choose from Gallery", "Cancel" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this.getContext());
        builder.setTitle("Choose your profile picture");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (options[which].equals("Take Photo")) {
                    Intent takePicture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Capacitor saves the call and, when the launched activity finishes, invokes
                    // the @ActivityCallback method whose name matches the string given here.
                    startActivityForResult(call, takePicture, "cameraImageResult");
                } else if (options[which].equals("Choose from Gallery")) {
                    Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(call, pickPhoto, "pickImageResult");
                } else if (options[which].equals("Cancel")) {
                    // Choosing Cancel dismisses the dialog and rejects the call.
                    dialog.dismiss();
                    call.reject("Cancelled");
                }
            }
        });
        // Backing out of the dialog chooses nothing either.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Fires on back press or an outside tap; the Cancel item uses dismiss(), which
                // does not trigger this listener, so the call is rejected only once.
                call.reject("Cancelled");
            }
        });
        builder.show();
    }

    /**
     * Handles the gallery pick. RESULT_CANCELED rejects with Cancelled; any other code without an
     * OK result and data, or an image that can't be opened or decoded, rejects with No image.
     */
    @ActivityCallback
    private void pickImageResult(PluginCall call, ActivityResult result) {
        // With no saved call there is nothing to settle, so the result is dropped.
        if(call == null) return;

        Log.d(TAG, "pickImageResult | Result Code: " + result.getResultCode() + " | Data: " + result.getData());
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        Bitmap selectedImage = null;

        //Pick image path & results handler
        if(result.getResultCode() != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Uri imageUri = data.getData();
                try (InputStream imageStream = getContext().getContentResolver().openInputStream(imageUri)) {
                    // decodeStream gives null for data it cannot decode, which the null check
                    // below turns into a rejection.
                    selectedImage = BitmapFactory.decodeStream(imageStream);
                } catch (IOException e) {
                    e.printStackTrace();
                    // After the toast selectedImage is still null, so the call is also rejected
                    // below.
                    Toast.makeText(getContext(), "Something went wrong.", Toast.LENGTH_LONG).show();
                }
            }

            //Check
            if (selectedImage == null) {
                call.reject("No image");
                return;
            }

            //Image tasks
            Log.d(TAG, "pickImageResult | Profile Picture: " + selectedImage);
            Log.d(TAG, "pickImageResult | Profile Picture Dims | W: " + selectedImage.getWidth() + " / H: " + selectedImage.getHeight());

            //Crop & convert to byte array
            int targetWidth = Math.min(selectedImage.getWidth(), selectedImage.getHeight());
            Log.d(TAG, "pickImageResult | Profile Picture Dims | W/H: " + targetWidth);

            // The output is square with the shorter side as its edge: a 4000x3000 photo gives
            // targetWidth 3000.
            Bitmap outputBitmap = Bitmap.createBitmap(targetWidth, targetWidth, Bitmap.Config.ARGB_8888);
            // The crop is centred on the longer axis: for 4000x3000, left = (4000-3000)/2 = 500
            // and top = 0, so the source rect is (500, 0, 3500, 3000); the shorter axis is used
            // whole.
            int left = (selectedImage.getWidth() - targetWidth) / 2;
            int top = (selectedImage.getHeight() - targetWidth) / 2;
            Rect targetRect = new Rect(left, top, left + targetWidth, top + targetWidth);

            Canvas canvas = new Canvas(outputBitmap);
            // The black fill sits under the drawn image, so any transparent source pixels come out
            // black, as JPEG keeps no alpha channel.
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(selectedImage, targetRect, new Rect(0, 0, targetWidth, targetWidth), null);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Quality 100 keeps the most detail at the cost of file size; the bytes are uploaded
            // straight from memory without touching disk.
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageData = baos.toByteArray();

            //Firebase storage
            final StorageReference picRef = FirebaseStorage.getInstance().getReference().child("userprofile/" + PopScoreManager.getInstance().getUserId() + "/profilepic" + ".jpg");
            //Upload file & retrieve URL
            UploadTask uploadTask = picRef.putBytes(imageData);
            // The storage path depends only on the user id, so a new picture overwrites the last
            // one. The continuation chains the download URL request onto the finished upload, so
            // onComplete receives the URL task.
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    // Rethrowing the upload error fails the chained task, so an upload failure
                    // reaches onComplete as an unsuccessful task instead of a URL request for a
                    // file that was not stored.
                    if (!task.isSuccessful()) throw task.getException();
                    // Continue with the task to get the download URL
                    return picRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    // On failure the call is rejected.
                    if (task.isSuccessful()) {
                        // The same URL goes to the backend, the local profile and JS, in that
                        // order; the call resolves only after both updates are issued.
                        Uri downloadUrl = task.getResult();
                        Log.d(TAG, "pickImageResult | Profile Picture | Download URL: " + downloadUrl.toString());
                        //Save URL to backend
                        BackendHandler.getInstance().updateUserDatabase(null, downloadUrl.toString());
                        //Save URL to user profile
                        PopScoreManager.getInstance().updateProfile(null, downloadUrl.toString());
                        //Send result to JS
                        JSObject data = new JSObject();
                        data.put("picurl", downloadUrl.toString());
                        call.resolve(data);
                    } else {
                        Log.d(TAG, "pickImageResult | Profile Picture | Upload Failure");
                        call.reject("Upload failure", task.getException());
                    }
                }
            });
        } else call.reject("Cancelled");
    }

    /**
     * Handles the camera result with the same crop, upload and reporting steps as pickImageResult;
     * only the image source differs, and there is no decode step since the bitmap arrives
     * ready-made.
     */
    @ActivityCallback
    private void cameraImageResult(PluginCall call, ActivityResult result) {
        if(call == null) return;

        Log.d(TAG, "cameraImageResult | Result Code: " + result.getResultCode() + " | Data: " + result.getData());
        int resultCode = result.getResultCode();
        Intent data = result.getData();
        Bitmap selectedImage = null;

        //Take photo path & result handler
        if(result.getResultCode() != Activity.RESULT_CANCELED) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                Bundle extras = data.getExtras();
                // Without an output URI, ACTION_IMAGE_CAPTURE returns a small bitmap under the
                // data extra, so the uploaded picture is at most that thumbnail's size.
                selectedImage = (Bitmap) extras.get("data");
            }

            //Check
            if (selectedImage == null) {
                call.reject("No image");
                return;
            }

            //Image tasks
            Log.d(TAG, "cameraImageResult | Profile Picture: " + selectedImage);
            Log.d(TAG, "cameraImageResult | Profile Picture Dims | W: " + selectedImage.getWidth() + " / H: " + selectedImage.getHeight());

            //Crop & convert to byte array
            int targetWidth = Math.min(selectedImage.getWidth(), selectedImage.getHeight());
            Log.d(TAG, "cameraImageResult | Profile Picture Dims | W/H: " + targetWidth);

            Bitmap outputBitmap = Bitmap.createBitmap(targetWidth, targetWidth, Bitmap.Config.ARGB_8888);
            int left = (selectedImage.getWidth() - targetWidth) / 2;
            int top = (selectedImage.getHeight() - targetWidth) / 2;
            Rect targetRect = new Rect(left, top, left + targetWidth, top + targetWidth);

            Canvas canvas = new Canvas(outputBitmap);
            canvas.drawColor(Color.BLACK);
            canvas.drawBitmap(selectedImage, targetRect, new Rect(0, 0, targetWidth, targetWidth), null);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
            byte[] imageData = baos.toByteArray();

            //Firebase storage
            final StorageReference picRef = FirebaseStorage.getInstance().getReference().child("userprofile/" + PopScoreManager.getInstance().getUserId() + "/profilepic" + ".jpg");
            //Upload file & retrieve URL
            UploadTask uploadTask = picRef.putBytes(imageData);
            uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
                @Override
                public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                    if (!task.isSuccessful()) throw task.getException();
                    // Continue with the task to get the download URL
                    return picRef.getDownloadUrl();
                }
            }).addOnCompleteListener(new OnCompleteListener<Uri>() {
                @Override
                public void onComplete(@NonNull Task<Uri> task) {
                    if (task.isSuccessful()) {
                        Uri downloadUrl = task.getResult();
                        Log.d(TAG, "cameraImageResult | Profile Picture | Download URL: " + downloadUrl.toString());
                        //Save URL to backend
                        BackendHandler.getInstance().updateUserDatabase(null, downloadUrl.toString());
                        //Save URL to user profile
                        PopScoreManager.getInstance().updateProfile(null, downloadUrl.toString());
                        //Send result to JS
                        JSObject data = new JSObject();
                        data.put("picurl", downloadUrl.toString());
                        call.resolve(data);
                    } else {
                        Log.d(TAG, "cameraImageResult | Profile Picture | Upload Failure");
                        call.reject("Upload failure", task.getException());
                    }
                }
            });
        } else call.reject("Cancelled");
    }

    /**
     * Captures the visible screen, cuts out a band starting at the given top offset and shares a
     * link to it on Facebook.
     */
    @PluginMethod
    public void shareLeaderboard(PluginCall call) {
        Log.d(TAG, "shareLeaderboard");

        // topposition must be present: getInt returns an Integer, and unboxing a missing value
        // into int throws.
        int topPosition = call.getInt("topposition");

        //Snapshot screen
        View rootView = getBridge().getWebView().getRootView();
        rootView.setDrawingCacheEnabled(true);
        // The cache bitmap is copied first because turning the cache off discards it.
        Bitmap bitmap = Bitmap.createBitmap(rootView.getDrawingCache());
        rootView.setDrawingCacheEnabled(false);

        //Crop leaderboard image only
        float imageWidth = bitmap.getWidth();
        float imageHeight = bitmap.getHeight();
        // The band height is a fixed share of the screen width: a 1080-pixel-wide capture gives
        // 1080 * 0.525 = 567 pixels.
        float croppedHeight = imageWidth * 0.525f;
        Log.d(TAG, "shareLeaderboard | Share W: " + imageWidth + " | H: " + imageHeight + imageWidth + " | Top: " + topPosition + " | New Height: " + croppedHeight);

        Bitmap outputBitmap = Bitmap.createBitmap((int)imageWidth, (int)croppedHeight, Bitmap.Config.ARGB_8888);
        // The source rect starts at topPosition in screen pixels: topPosition 200 on a 1080-wide
        // capture selects (0, 200, 1080, 767), drawn at full size into the output.
        Rect targetRect = new Rect(0, topPosition, (int)imageWidth, (int)(topPosition + croppedHeight));

        Canvas canvas = new Canvas(outputBitmap);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(bitmap, targetRect, new Rect(0, 0, (int)imageWidth, (int)croppedHeight), null);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        byte[] imageData = baos.toByteArray();

        //Upload to Firebase
        String uid = UUID.randomUUID().toString();
        // A random UUID names the file, so every share uploads a new object rather than replacing
        // an earlier one.
        Log.d(TAG, "shareLeaderboard | Unique ID: " + uid);
        final StorageReference shareRef = FirebaseStorage.getInstance().getReference().child("fbshare/" + uid + ".jpg");
        //Upload file & retrieve URL
        UploadTask uploadTask = shareRef.putBytes(imageData);
        uploadTask.continueWithTask(new Continuation<UploadTask.TaskSnapshot, Task<Uri>>() {
            @Override
            public Task<Uri> then(@NonNull Task<UploadTask.TaskSnapshot> task) throws Exception {
                if (!task.isSuccessful()) throw task.getException();
                // Continue with the task to get the download URL
                return shareRef.getDownloadUrl();
            }
        }).addOnCompleteListener(new OnCompleteListener<Uri>() {
            @Override
            public void onComplete(@NonNull Task<Uri> task) {
                if (task.isSuccessful()) {
                    Uri downloadUrl = task.getResult();
                    Log.d(TAG, "shareLeaderboard | Download URL: " + downloadUrl.toString());

                    //Prep fbshare URL
                    try {
                        // Encoding lets the whole download URL, with its own ? and & characters,
                        // travel as the single imageurl parameter.
                        String encodedUrl = URLEncoder.encode(downloadUrl.toString(), "UTF-8");
                        Log.d(TAG, "shareLeaderboard | Download URL [Encoded]: " + encodedUrl);

                        // The width and height of the cropped band go along with the image URL as
                        // query parameters.
                        String finalurl = "https://quizapp.example/fbshare?imageurl=" + encodedUrl + "&imagewidth=" + (int)imageWidth + "&imageheight=" + (int)croppedHeight;
                        Log.d(TAG, "shareLeaderboard | Final URL: " + finalurl);

                        //Open FB Dialog
                        ShareLinkContent content = new ShareLinkContent.Builder().setContentUrl(Uri.parse(finalurl)).build();
                        // The Facebook share dialog gets a link to that page, not the image bytes
                        // themselves.
                        ShareDialog.show(getActivity(), content);
                    } catch (UnsupportedEncodingException e) {
                        // A failed encoding is only logged; no dialog opens and JS is not told.
                        Log.d(TAG, "shareLeaderboard | Unable to encode URL");
                    }
                } else Log.d(TAG, "shareLeaderboard | Upload Failure");
            }
        });

        // Resolves straight away, before the upload finishes, so the result carries no data and
        // upload or share failures never reach JS.
        call.resolve();
    }
}
