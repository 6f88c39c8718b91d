/*
 * Static helpers that need no shared state: they show UI feedback, hide the keyboard and restrict
 * time-picker minutes, format dates with Spanish month names, and read the signed-in user from
 * AppPreference. The user lookups try the client user first and fall back to the provider user.
 * The image helpers turn a Bitmap into a JPEG cache file, a base64 data string, or a marker bitmap
 * drawn from an inflated layout.
 */
package com.dalvinor.automecanica.utils;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TimePicker;

import com.google.android.material.snackbar.Snackbar;
import com.dalvinor.automecanica.R;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class Util {

    /**
     * The color argument is a color resource id, not an ARGB value. When it is null the bar takes
     * R.color.colorPrimary.
     */
    public static void showSnackBar(View view, String message, Integer color) {
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        snackbar.show();
        snackbar.getView().setBackgroundResource(color != null ? color : R.color.colorPrimary);
    }

    /**
     * The Calendar is cloned so the caller's instance keeps its day. Only the day field changes,
     * so the month and year stay the same, and the result is yyyy-MM-dd.
     */
    public static String getFirstDayOfMonth(Calendar date) {
        Calendar calendar = (Calendar) date.clone();
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * getActualMaximum gives the real length of that month, from 28 to 31, so February in a leap
     * year ends on day 29.
     */
    public static String getLastDayOfMonth(Calendar date) {
        Calendar calendar = (Calendar) date.clone();
        calendar.set(Calendar.DAY_OF_MONTH, calendar.getActualMaximum(Calendar.DAY_OF_MONTH));
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        return dateFormat.format(calendar.getTime());
    }

    /**
     * The index is zero-based, as in Calendar.MONTH, so 0 is Enero and 11 is Diciembre. Any value
     * outside 0 to 11 throws ArrayIndexOutOfBoundsException.
     */
    public static String getMonthName(int month) {
        String[] months = {"Enero", "Febrero", "Marzo", "Abril", "Mayo", "Junio", "Julio", "Agosto", "Septiembre", "Octubre", "Noviembre", "Diciembre"};
        return months[month];
    }

    /**
     * The client user wins when present, otherwise the provider user is used. If neither is
     * stored, getAccessToken is called on null and throws.
     */
    public static String getAccessTokenUser(Context context) {
        UserClient user;
        user = AppPreference.getUser(context) != null ? AppPreference.getUser(context) : AppPreference.getUserProvider(context);
        return user.getAccessToken();
    }

    /**
     * The input must be year-month-day separated by hyphens. A month part of 03 parses to 3, drops
     * to index 2 and gives "Marzo", so the result reads "day de Marzo del year".
     */
    public static String formatDate(String date) {
        String[] split = date.split("-");
        return split[2] + " de " + getMonthName(Integer.parseInt(split[1]) - 1) + " del " + split[0];
    }

    /**
     * The picker's internal minute NumberPicker is found through the platform id "minute", and its
     * range is rewritten to whole steps. With an interval of 15 the max is 60/15 - 1 = 3, so the
     * picker shows 00, 15, 30, 45 and reports an index from 0 to 3, not a minute. Any exception,
     * including divide by zero for an interval of 0, is only logged.
     */
    public static void setTimePickerInterval(TimePicker timePicker, int minutesInterval) {
        try {
            NumberPicker minutePicker = timePicker.findViewById(Resources.getSystem().getIdentifier("minute", "id", "android"));
            minutePicker.setMinValue(0);
            minutePicker.setMaxValue((60 / minutesInterval) - 1);
            List<String> displayedValues = new ArrayList<>();
            for (int i = 0; i < 60; i += minutesInterval) {
                displayedValues.add(String.format("%02d", i));
            }
            minutePicker.setDisplayedValues(displayedValues.toArray(new String[0]));
        } catch (Exception e) {
            Log.e("RoundedImageView", "Exception: " + e);
        }
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // check if no view has focus:
        View currentFocusedView = activity.getCurrentFocus();
        // A throwaway View is used when nothing has focus, so there is still a token to pass to
        // the input manager.
        if (currentFocusedView == null) {
            currentFocusedView = new View(activity);
        }
        inputManager.hideSoftInputFromWindow(currentFocusedView.getWindowToken(), 0);
    }

    /**
     * Client user first, provider user second. The result is null only when both are absent, and
     * the two callers below then throw.
     */
    public static UserClient getUser(Context context) {
        UserClient user = AppPreference.getUser(context);
        return user != null ? user : AppPreference.getUserProvider(context);
    }

    public static String getAccessToken(Context context) {
        return getUser(context).getAccessToken();
    }

    public static Integer getUserId(Context context) {
        return getUser(context).getId();
    }

    /**
     * The file goes in the app cache dir, named from the current time in milliseconds. The bitmap
     * is written as JPEG at quality 50. Creation and write errors are only printed, so the
     * returned File may be empty.
     */
    public static File compressImageAndCreateFile(Context context, Bitmap bitmap) {
        String filename = "TMP_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        File sd = context.getCacheDir();
        File dest = new File(sd, filename);

        try {
            dest.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, bytes);
        byte[] bitmapData = bytes.toByteArray();
        //write the bytes in file
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dest);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        try {
            fos.write(bitmapData);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return dest;
    }

    /**
     * The bitmap is first resized by BitmapUtils, then written as JPEG at quality 80 and base64
     * encoded. The result is prefixed with a data URI header that has a space after the comma.
     */
    public static String toBase64(Bitmap bitmap) {
        Bitmap bitmapResized = BitmapUtils.getResizedBitmap(bitmap);
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmapResized.compress(Bitmap.CompressFormat.JPEG, 80, outputStream);
        String base64EncodedImage = Base64.encodeToString(outputStream.toByteArray(), Base64.DEFAULT);
        return "data:image/jpeg;base64, " + base64EncodedImage;
    }

    /**
     * The layout must contain an ImageView with id mPin. The view is measured unconstrained, laid
     * out at its natural size and drawn into a fresh ARGB_8888 bitmap of that size. The background
     * drawable is painted before the view itself.
     */
    public static Bitmap getMarkerBitmapFromView(View view, Bitmap bitmap) {
        ImageView customMarkerView = view.findViewById(R.id.mPin);
        customMarkerView.setImageBitmap(bitmap);
        view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        view.buildDrawingCache();
        Bitmap returnedBitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(returnedBitmap);
        canvas.drawColor(Color.WHITE, PorterDuff.Mode.SRC_IN);
        Drawable drawable = view.getBackground();
        if (drawable != null)
            drawable.draw(canvas);
        view.draw(canvas);
        return returnedBitmap;
    }

}
