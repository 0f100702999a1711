// Stand-in for the Firebase Auth SDK (not reachable here): the profile fields to change on a local user.
package com.google.firebase.auth;

import android.net.Uri;

public class UserProfileChangeRequest {

    final boolean displayNameSet;
    final String displayName;
    final boolean photoUriSet;
    final Uri photoUri;

    private UserProfileChangeRequest(Builder builder) {
        this.displayNameSet = builder.displayNameSet;
        this.displayName = builder.displayName;
        this.photoUriSet = builder.photoUriSet;
        this.photoUri = builder.photoUri;
    }

    public static class Builder {

        private boolean displayNameSet;
        private String displayName;
        private boolean photoUriSet;
        private Uri photoUri;

        public Builder setDisplayName(String displayName) {
            this.displayNameSet = true;
            this.displayName = displayName;
            return this;
        }

        public Builder setPhotoUri(Uri photoUri) {
            this.photoUriSet = true;
            this.photoUri = photoUri;
            return this;
        }

        public UserProfileChangeRequest build() {
            return new UserProfileChangeRequest(this);
        }
    }
}
