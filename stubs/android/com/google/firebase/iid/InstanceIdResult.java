/*
 * Plain stand-in for Firebase's InstanceIdResult (firebase-iid; the Firebase service can't be
 * reached from this project): the push token made by FirebaseInstanceId.
 */
package com.google.firebase.iid;

public interface InstanceIdResult {

    String getToken();
}
