// Stand-in for the Firebase Auth SDK (not reachable here): a locally signed-in user.
package com.google.firebase.auth;

import android.net.Uri;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FirebaseUser {

    private final String uid;
    // Providers this user signed in with; empty for an anonymous user.
    private final List<UserInfo> providerData;
    private String displayName;
    private Uri photoUrl;

    /**
     * Name and photo start null even for a provider user, unlike the real SDK, which fills them
     * from the provider's profile.
     */
    FirebaseUser(String uid, final String providerId) {
        this.uid = uid;
        List<UserInfo> providers = new ArrayList<>();
        if (providerId != null) {
            providers.add(new UserInfo() {
                @Override
                public String getProviderId() {
                    return providerId;
                }
            });
        }
        this.providerData = Collections.unmodifiableList(providers);
    }

    boolean isAnonymousUser() {
        return providerData.isEmpty();
    }

    @NonNull
    public String getUid() {
        return uid;
    }

    @NonNull
    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

    public synchronized String getDisplayName() {
        return displayName;
    }

    public synchronized Uri getPhotoUrl() {
        return photoUrl;
    }

    @NonNull
    public Task<Void> updateProfile(@NonNull UserProfileChangeRequest request) {
        synchronized (this) {
            if (request.displayNameSet) {
                displayName = request.displayName;
            }
            if (request.photoUriSet) {
                photoUrl = request.photoUri;
            }
        }
        // Completes at once; the real update reaches the server first.
        return Tasks.forResult(null);
    }
}
