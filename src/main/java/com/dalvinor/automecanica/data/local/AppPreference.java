/*
 * Keeps the signed-in client or provider, the device token and the current conversation id in one
 * private SharedPreferences file, so they last between app runs. Users and the token are written
 * as Gson JSON text and parsed back on read, while the conversation id is a plain int. Every
 * method opens the same file by name, so a value saved by a setter is seen by any later getter.
 * Writes use apply, which updates memory at once and saves to disk in the background.
 */
package com.dalvinor.automecanica.data.local;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.entity.UserProvider;

/**
 * SharedPreferences para almacenar datos en variables en el dispositivo
 */
public class AppPreference {

    /**
     * Name of the one preferences file all methods share; changing it would hide every value saved
     * under the old name.
     */
    private static final String PREFS_NAME = "TattooUPrefrence";
    private static final int MODE = Context.MODE_PRIVATE;
    private final static String USER_CLIENT = "USER_CLIENT";
    private final static String USER_PROVIDER = "USER_PROVIDER";
    private final static String DEVICE_TOKEN = "DEVICE_TOKEN";

    private static final String CURRENT_CONVERSATION_ID = "CURRENT_CONVERSATION_ID";

    /**
     * Returns the stored client parsed from JSON, or null once deleteUserData has written JSON
     * null under this key.
     */
    public static UserClient getUser(Context context) {
        SharedPreferences save = context.getSharedPreferences(PREFS_NAME, MODE);
        String json = save.getString(USER_CLIENT, "");
        Gson gson = new Gson();
        return gson.fromJson(json, UserClient.class);
    }

    /**
     * The token is saved as a JSON string, so it is parsed back with Gson rather than read raw;
     * e.g. abc is stored as "abc" and read back as abc.
     */
    public static String getDeviceToken(Context context) {
        SharedPreferences save = context.getSharedPreferences(PREFS_NAME, MODE);
        String json = save.getString(DEVICE_TOKEN, "");
        Gson gson = new Gson();
        return gson.fromJson(json, String.class);
    }

    public static void setDeviceToken(Context context, String token) {

        // Returns without saving when there is no context; the other methods have no such check.
        if (context == null) {
            return;
        }

        SharedPreferences save = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = save.edit();
        Gson gson = new Gson();
        editor.putString(DEVICE_TOKEN, gson.toJson(token));
        editor.apply();
    }

    public static UserProvider getUserProvider(Context context) {
        SharedPreferences save = context.getSharedPreferences(PREFS_NAME, MODE);
        String json = save.getString(USER_PROVIDER, "");
        Gson gson = new Gson();
        return gson.fromJson(json, UserProvider.class);
    }

    public static void setUser(Context context, UserClient user) {
        SharedPreferences save = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = save.edit();
        Gson gson = new Gson();
        editor.putString(USER_CLIENT, gson.toJson(user));
        editor.apply();
    }

    public static void setUser(Context context, UserProvider provider) {
        SharedPreferences save = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = save.edit();
        Gson gson = new Gson();
        editor.putString(USER_PROVIDER, gson.toJson(provider));
        editor.apply();
    }

    /**
     * Writes JSON null under both user keys instead of removing them, so getUser and
     * getUserProvider then return null; the device token and conversation id are kept.
     */
    public static void deleteUserData(Context context) {
        SharedPreferences save = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = save.edit();
        Gson gson = new Gson();

        UserClient client = null;
        editor.putString(USER_CLIENT, gson.toJson(client));
        UserProvider provider = null;
        editor.putString(USER_PROVIDER, gson.toJson(provider));
        editor.apply();
    }

    public static void setCurrentConversationId(Context context, int _conversationId) {
        SharedPreferences save = context.getSharedPreferences(PREFS_NAME, MODE);
        SharedPreferences.Editor editor = save.edit();
        editor.putInt(CURRENT_CONVERSATION_ID, _conversationId);
        editor.apply();
    }

    public static int getCurrentConversationId(Context context) {
        SharedPreferences save = context.getSharedPreferences(PREFS_NAME, MODE);
        // Gives -1 when no conversation id has been saved.
        return save.getInt(CURRENT_CONVERSATION_ID, -1);
    }

    public static boolean isUserClient(Context context) {

        UserClient client = getUser(context);
        UserProvider proovedor = getUserProvider(context);
        // True when a client is stored or no provider is stored, so it is false only when there is
        // no client but there is a provider; e.g. a file with only a provider saved gives false,
        // while a file with neither user gives true.
        if (client != null || proovedor == null) {
            return true;
        }

        return false;
    }

}
