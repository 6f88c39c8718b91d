/*
 * Sends Firebase Analytics events built from app entities. The constructor takes the
 * FirebaseAnalytics instance and the stored client user once, so a later login is not seen by an
 * existing object. sendUserInfo picks which fields go into the event Bundle by the event name and
 * casts the given object to the matching type. Tow truck and insurance events expect
 * DetailRequestObject, repair requests expect PostResponse, and every other name takes
 * RequestService or ServiceProvider. A null object sends nothing, and a NullPointerException while
 * the Bundle is built drops the event.
 */
package com.dalvinor.automecanica.utils.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dalvinor.automecanica.data.entity.DetailRequestObject;
import com.dalvinor.automecanica.data.entity.RequestService;
import com.dalvinor.automecanica.data.entity.ServiceProvider;
import com.dalvinor.automecanica.data.entity.UserClient;
import com.dalvinor.automecanica.data.local.AppPreference;
import com.dalvinor.automecanica.data.remote.response.PostResponse;

public class UtilFirebaseAnalytics {

    /**
     * These constants are both the Firebase event names and the switch labels in sendUserInfo.
     */
    public static final String EVENT_LLAMAR = "llamar";
    public static final String EVENT_CONTACTAR_POR_TEL = "contactar_por_telefono";
    public static final String EVENT_SOLICITAR_REPARACION = "solicitar_reparacion";
    public static final String EVENT_GRUA = "grua";
    public static final String EVENT_SEGURO = "seguro";
    public static final String EVENT_INFO = "info";

    private FirebaseAnalytics mFirebaseAnalytics;
    /**
     * Read only from AppPreference.getUser, with no fallback to the provider user. It is used only
     * for user_name on repair events.
     */
    private UserClient userClient;

    public UtilFirebaseAnalytics(Context context) {
        this.mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        this.userClient = AppPreference.getUser(context);
    }

    /**
     * The event name sets the cast, so the caller must pass the entity type that matches it. All
     * Bundle values are put as strings, and numbers go through String.valueOf.
     */
    public void sendUserInfo(String eventName, Object object) {
        if (object != null) {
            try {
                Bundle bundle = new Bundle();
                switch (eventName) {
                    // Insurance and tow truck share one branch because both carry a
                    // DetailRequestObject with the same contact and rating fields.
                    case EVENT_SEGURO:
                    case EVENT_GRUA:
                        bundle.putString("id", String.valueOf(((DetailRequestObject) object).getId()));
                        bundle.putString("name", ((DetailRequestObject) object).getName());
                        bundle.putString("description", ((DetailRequestObject) object).getDescription());
                        bundle.putString("phone", ((DetailRequestObject) object).getPhone());
                        bundle.putString("cell_phone", ((DetailRequestObject) object).getCell_phone());
                        bundle.putString("nextel_id", ((DetailRequestObject) object).getNextel_id());
                        bundle.putString("timeframe", ((DetailRequestObject) object).getTimeframe());
                        bundle.putString("web", ((DetailRequestObject) object).getWeb());
                        bundle.putString("email", ((DetailRequestObject) object).getEmail());
                        bundle.putString("average_review", String.valueOf(((DetailRequestObject) object).getAverage_review()));
                        bundle.putString("featured", String.valueOf(((DetailRequestObject) object).getFeatured()));
                        bundle.putString("logo", ((DetailRequestObject) object).getLogo());
                        bundle.putString("ubication", ((DetailRequestObject) object).getUbication());
                        bundle.putString("rating", String.valueOf(((DetailRequestObject) object).getRating()));
                        break;
                    // Java matches case labels wherever they sit, so default runs only for names
                    // not listed, such as llamar, contactar_por_telefono and info. The break at
                    // its end keeps it from falling into the repair case.
                    default:
                        // A RequestService keeps its provider's details in a nested user provider.
                        // Any other object is treated as a flat ServiceProvider.
                        if (object instanceof RequestService) {
                            bundle.putString("id", String.valueOf(((RequestService) object).getId()));
                            // With no provider, the event carries only id, latitude and longitude.
                            // The category name is also skipped when the category is null.
                            if (((RequestService) object).getUserProvider() != null) {
                                bundle.putString("name", ((RequestService) object).getUserProvider().getCompleteName());
                                bundle.putString("email", ((RequestService) object).getUserProvider().getEmail());
                                bundle.putString("phone_number", ((RequestService) object).getUserProvider().getMobile());
                                bundle.putString("city", ((RequestService) object).getUserProvider().getCity());
                                bundle.putString("state", ((RequestService) object).getUserProvider().getState());
                                bundle.putString("country", ((RequestService) object).getUserProvider().getCountry());
                                if (((RequestService) object).getUserProvider().getCategory() != null){
                                    bundle.putString("category_name", ((RequestService) object).getUserProvider().getCategory().getName());
                                }
                                bundle.putString("address", ((RequestService) object).getUserProvider().getAddress());
                            }
                            // The coordinates are added whether or not a provider exists.
                            bundle.putString("latitude", String.valueOf(((RequestService) object).getLatitude()));
                            bundle.putString("longitude", String.valueOf(((RequestService) object).getLongitude()));
                        } else {
                            bundle.putString("id", String.valueOf(((ServiceProvider) object).getId()));
                            bundle.putString("name", ((ServiceProvider) object).getName());
                            bundle.putString("email", ((ServiceProvider) object).getEmail());
                            bundle.putString("phone_number", ((ServiceProvider) object).getPhoneNumber());
                            bundle.putString("city", ((ServiceProvider) object).getCity());
                            bundle.putString("state", ((ServiceProvider) object).getState());
                            bundle.putString("country", ((ServiceProvider) object).getCountry());
                            if (((ServiceProvider) object).getCategory() != null) {
                                if (!((ServiceProvider) object).getCategory().isEmpty()) {
                                    // Only the first category is reported.
                                    bundle.putString("category_name", ((ServiceProvider) object).getCategory().get(0).getName());
                                }
                            }
                            bundle.putString("address", ((ServiceProvider) object).getAddress());
                            bundle.putString("latitude", String.valueOf(((ServiceProvider) object).getLatitude()));
                            bundle.putString("longitude", String.valueOf(((ServiceProvider) object).getLongitude()));
                        }
                        break;
                    // PostResponse already holds latitude and longitude as strings, so they are
                    // put directly.
                    case EVENT_SOLICITAR_REPARACION:
                        bundle.putString("id", String.valueOf(((PostResponse) object).getId()));
                        bundle.putString("status", ((PostResponse) object).getStatus());
                        bundle.putString("latitude", ((PostResponse) object).getLatitude());
                        bundle.putString("longitude", ((PostResponse) object).getLongitude());
                        if (((PostResponse) object).getCategoryResponse() != null) {
                            bundle.putString("category_name", ((PostResponse) object).getCategoryResponse().getName());
                        }
                        // This reads the user captured in the constructor. If no client user was
                        // stored, the call throws, the catch takes it, and the event is not sent.
                        bundle.putString("user_name", userClient.getCompleteName());
                        bundle.putString("title", ((PostResponse) object).getTitle());
                        bundle.putString("picture", ((PostResponse) object).getPicture());
                        if (((PostResponse) object).getVehicle() != null) {
                            bundle.putString("vehicle_brand_and_model", ((PostResponse) object).getVehicle().getBrandAndModel());
                        }
                        break;
                }
                // The event is logged locally and sent only after the whole Bundle has been built
                // without error.
                Log.d("FIREBASE_ANALYTICS", eventName);
                this.mFirebaseAnalytics.logEvent(eventName, bundle);
            } catch (NullPointerException e) {
                Log.e("ERROR to Firebase", "Event Firebase Failed");
            }
        }

    }
}
