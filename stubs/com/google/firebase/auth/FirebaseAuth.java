// Stand-in for the Firebase Auth SDK (not reachable here): signs in locally, in memory for the life of the process.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class FirebaseAuth {

    public interface AuthStateListener {
        void onAuthStateChanged(@NonNull FirebaseAuth auth);
    }

    private static FirebaseAuth instance;

    // Users signed in with a provider credential, by provider id and token.
    private final Map<String, FirebaseUser> credentialUsers = new HashMap<>();
    private final List<AuthStateListener> listeners = new CopyOnWriteArrayList<>();
    private FirebaseUser currentUser;

    private FirebaseAuth() {
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    // The listener hears the current state now (on the main looper) and every later change of user.
    public void addAuthStateListener(@NonNull AuthStateListener listener) {
        listeners.add(listener);
        tell(listener);
    }

    public Task<AuthResult> signInAnonymously() {
        FirebaseUser user;
        synchronized (this) {
            user = currentUser;
            if (user == null || !user.isAnonymousUser()) {
                user = new FirebaseUser(UUID.randomUUID().toString(), null);
            }
        }
        changeUser(user);
        // The task is already complete, where the real one finishes later, after a server call.
        return Tasks.forResult(new AuthResult(user));
    }

    public Task<AuthResult> signInWithCredential(@NonNull AuthCredential credential) {
        FirebaseUser user;
        synchronized (this) {
            // Unlike the real service, the token is not verified, and the user is found by
            // provider id and token, so a fresh token for the same account makes a new user.
            String key = credential.providerId + "\n" + credential.token;
            user = credentialUsers.get(key);
            if (user == null) {
                user = new FirebaseUser(UUID.randomUUID().toString(), credential.providerId);
                credentialUsers.put(key, user);
            }
        }
        changeUser(user);
        return Tasks.forResult(new AuthResult(user));
    }

    public void signOut() {
        changeUser(null);
    }

    private void changeUser(FirebaseUser user) {
        synchronized (this) {
            if (currentUser == user) {
                return;
            }
            currentUser = user;
        }
        for (AuthStateListener listener : listeners) {
            tell(listener);
        }
    }

    private void tell(final AuthStateListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onAuthStateChanged(FirebaseAuth.this);
            }
        });
    }
}
