// Stand-in for Firebase's com.google.firebase.FirebaseApp (firebase-common): the real library
// needs google-services configuration that this build has not got. Only the call the app makes.
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {

    private static FirebaseApp instance;

    /**
     * The context is ignored here; real Firebase reads its options from resources and returns null
     * when they are missing.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (instance == null) {
            instance = new FirebaseApp();
        }
        return instance;
    }
}
