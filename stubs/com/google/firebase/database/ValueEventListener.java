// Stand-in for the Firebase Realtime Database SDK (not reachable here): hears the value at a location of the local tree.
package com.google.firebase.database;

import androidx.annotation.NonNull;

public interface ValueEventListener {

    void onDataChange(@NonNull DataSnapshot snapshot);

    void onCancelled(@NonNull DatabaseError error);
}
