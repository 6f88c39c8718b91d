/*
 * Builds and caches Retrofit clients for four HTTP APIs and declares their endpoints as annotated
 * interfaces. Each public getter builds its client on first use through a matching init method,
 * which sets up an OkHttp client, a Gson converter and an RxJava2 call adapter, then stores the
 * generated proxy in a static field that later calls reuse. The backend base URL comes from a
 * system property and is joined with version paths when the class loads, while the CuponStar API
 * has its own URL. attendError turns a Retrofit HttpException into an ApiError by parsing the
 * error body, or falls back to a fixed message. Nested constant interfaces hold shared codes and
 * strings.
 */
package com.dalvinor.automecanica.data.remote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.dalvinor.automecanica.data.entity.Category;
import com.dalvinor.automecanica.data.entity.Conversation;
import com.dalvinor.automecanica.data.entity.Coupon;
import com.dalvinor.automecanica.data.entity.Crane;
import com.dalvinor.automecanica.data.entity.ErrorApi;
import com.dalvinor.automecanica.data.entity.Favorite;
import com.dalvinor.automecanica.data.entity.Insurance;
import com.dalvinor.automecanica.data.entity.Mark;
import com.dalvinor.automecanica.data.entity.Message;
import com.dalvinor.automecanica.data.entity.Notification;
import com.dalvinor.automecanica.data.entity.PaymentHistory;
import com.dalvinor.automecanica.data.entity.Review;
import com.dalvinor.automecanica.data.entity.SettingDescription;
import com.dalvinor.automecanica.data.entity.Turn;
import com.dalvinor.automecanica.data.entity.Vehicle;
import com.dalvinor.automecanica.data.remote.requests.AddCouponRequest;
import com.dalvinor.automecanica.data.remote.requests.AddEditVehicleRequest;
import com.dalvinor.automecanica.data.remote.requests.AddReviewRequest;
import com.dalvinor.automecanica.data.remote.requests.AdvertisingRequest;
import com.dalvinor.automecanica.data.remote.requests.DeleteRequest;
import com.dalvinor.automecanica.data.remote.requests.DeleteVehicleRequest;
import com.dalvinor.automecanica.data.remote.requests.DiscountRequest;
import com.dalvinor.automecanica.data.remote.requests.EditProfileRequest;
import com.dalvinor.automecanica.data.remote.requests.FavGarageRequest;
import com.dalvinor.automecanica.data.remote.requests.ForgotPasswordRequest;
import com.dalvinor.automecanica.data.remote.requests.GetCraneRequest;
import com.dalvinor.automecanica.data.remote.requests.GetFavoriteGarageRequest;
import com.dalvinor.automecanica.data.remote.requests.GetInsuranceRequest;
import com.dalvinor.automecanica.data.remote.requests.LoginRequest;
import com.dalvinor.automecanica.data.remote.requests.LogoutRequest;
import com.dalvinor.automecanica.data.remote.requests.MPCheckout;
import com.dalvinor.automecanica.data.remote.requests.MyRequestServiceRequest;
import com.dalvinor.automecanica.data.remote.requests.MyVehiclesRequest;
import com.dalvinor.automecanica.data.remote.requests.PlanRequest;
import com.dalvinor.automecanica.data.remote.requests.PostContactRequest;
import com.dalvinor.automecanica.data.remote.requests.PostRequest;
import com.dalvinor.automecanica.data.remote.requests.PostSaveRemoveRequest;
import com.dalvinor.automecanica.data.remote.requests.RateRequest;
import com.dalvinor.automecanica.data.remote.requests.RegisterDeviceTokenRequest;
import com.dalvinor.automecanica.data.remote.requests.RegisterFacebookRequest;
import com.dalvinor.automecanica.data.remote.requests.RegisterRequest;
import com.dalvinor.automecanica.data.remote.requests.ReportRequest;
import com.dalvinor.automecanica.data.remote.requests.ResetBadgeRequest;
import com.dalvinor.automecanica.data.remote.requests.ServiceProviderIdRequest;
import com.dalvinor.automecanica.data.remote.requests.ServiceProviderRequest;
import com.dalvinor.automecanica.data.remote.requests.SetCurrentVehicleRequest;
import com.dalvinor.automecanica.data.remote.requests.SetNotificationAsReadRequest;
import com.dalvinor.automecanica.data.remote.requests.TurnAddRequest;
import com.dalvinor.automecanica.data.remote.requests.TurnEditRequest;
import com.dalvinor.automecanica.data.remote.requests.UserAndNonceRequest;
import com.dalvinor.automecanica.data.remote.requests.UserIdRequest;
import com.dalvinor.automecanica.data.remote.requests.VoidRequest;
import com.dalvinor.automecanica.data.remote.response.AdvertisingResponse;
import com.dalvinor.automecanica.data.remote.response.AvailableJobsResponse;
import com.dalvinor.automecanica.data.remote.response.CategoryResponse;
import com.dalvinor.automecanica.data.remote.response.CouponCatalogsResponse;
import com.dalvinor.automecanica.data.remote.response.CouponCuponStarResponse;
import com.dalvinor.automecanica.data.remote.response.DeleteCouponUserResponse;
import com.dalvinor.automecanica.data.remote.response.DeleteVehicleResponse;
import com.dalvinor.automecanica.data.remote.response.FavoriteResponse;
import com.dalvinor.automecanica.data.remote.response.MessageResponse;
import com.dalvinor.automecanica.data.remote.response.NotificationBadgeResponse;
import com.dalvinor.automecanica.data.remote.response.PlanResponse;
import com.dalvinor.automecanica.data.remote.response.PostCouponResponse;
import com.dalvinor.automecanica.data.remote.response.PostResponse;
import com.dalvinor.automecanica.data.remote.response.RegisterDeviceTokenRespons;
import com.dalvinor.automecanica.data.remote.response.RegisterResponse;
import com.dalvinor.automecanica.data.remote.response.ServiceProviderResponse;
import com.dalvinor.automecanica.data.remote.response.TokenBraintreeResponse;
import com.dalvinor.automecanica.data.remote.response.TurnProvider;
import com.mercadopago.preferences.CheckoutPreference;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.OnErrorNotImplementedException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.logging.HttpLoggingInterceptor;

import org.json.JSONObject;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.HttpException;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * Every member is static, so callers go through the getters and nested types rather than creating
 * instances.
 */
public class EquineServices {

    public static String BASE_URL = System.getProperty("automecanica.backend.url", "https://backend.example/");
    /**
     * Derived values are computed only at class load, so assigning BASE_URL later does not change
     * them. API_URL_EQUINE and API_URL hold the same string, so the v1 and Equine clients share
     * one prefix but expose different endpoint sets.
     */
    public static String API_URL_EQUINE = BASE_URL + "api/v1/";
    public static String API_URL = BASE_URL + "api/v1/";
    /**
     * Used only by initApiV2Client.
     */
    private static String API_URL_V2 = BASE_URL + "api/v2/";
    /**
     * Set by its own system property, independent of BASE_URL.
     */
    private static String API_URL_CUPONSTAR = System.getProperty("automecanica.cuponstar.url", "https://apiv1.cuponstar.com/api/");

    /**
     * Shared by all four init methods, and each one overwrites it, so it holds whichever adapter
     * was built last; the cached proxies below keep working because each was created before the
     * overwrite.
     */
    private static Retrofit sRestAdapter;

    /**
     * Each client field stays null until its getter first runs, then holds the proxy for the life
     * of the process.
     */
    private static ApiClientInterface sApiClient;
    private static ApiClientEquineInterface sApiClientEquine;
    private static ApiClientCuponStar sApiClientCuponStar;
    private static ApiClientV2Interface sApiClientV2;

    /**
     * The first call builds the client and later calls return that same instance; the other three
     * getters follow the same pattern with their own init method.
     */
    public static ApiClientInterface getServiceClient() {
        if (sApiClient == null) initApiClient();
        return sApiClient;
    }

    public static ApiClientEquineInterface getServiceClientEquine() {
        if (sApiClientEquine == null) initApiClientEquine();
        return sApiClientEquine;
    }

    public static ApiClientCuponStar getServiceClientCuponStar() {
        if (sApiClientCuponStar == null) initApiClientCuponStar();
        return sApiClientCuponStar;
    }

    public static ApiClientV2Interface getServiceClientV2() {
        if (sApiClientV2 == null) initApiV2Client();
        return sApiClientV2;
    }

    /**
     * Builds the v1 client: an OkHttp client with logging and long timeouts, Gson with the
     * Category adapter, and RxJava2 return types.
     */
    private static void initApiClient() {
        HttpLoggingInterceptor interceptor  = new HttpLoggingInterceptor();
        // At NONE the interceptor logs nothing; raising the level here would log every request and
        // response of this client.
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        // Five minutes each for read, connect and write, so a stalled call can take that long
        // before the Observable errors.
        httpClientBuilder.readTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.connectTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.writeTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.addInterceptor(interceptor);

        // Registering Category.TypeAdapter makes Gson use it for every Category value instead of
        // field reflection.
        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Category.class, new Category.TypeAdapter())
                .create();

        // Endpoint paths below have no leading slash, so they resolve under this base; for example
        // "get_categories" becomes BASE_URL + "api/v1/get_categories". The RxJava2 factory lets
        // interface methods return Observable, Single or Completable, and with create() the HTTP
        // call runs on the thread that subscribes.
        sRestAdapter = new Retrofit.Builder()
                .baseUrl(API_URL)
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        sApiClient = sRestAdapter.create(ApiClientInterface.class);
    }
    /**
     * Same setup as initApiClient, but rooted at API_URL_EQUINE and producing the Equine
     * interface.
     */
    private static void initApiClientEquine() {
        HttpLoggingInterceptor interceptor  = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.readTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.connectTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.writeTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.addInterceptor(interceptor);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Category.class, new Category.TypeAdapter())
                .create();

        sRestAdapter = new Retrofit.Builder()
                .baseUrl(API_URL_EQUINE)
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        sApiClientEquine = sRestAdapter.create(ApiClientEquineInterface.class);
    }
    /**
     * Builds the CuponStar client, which decodes responses with a default Gson that has no
     * Category adapter.
     */
    private static void initApiClientCuponStar(){
        HttpLoggingInterceptor interceptor  = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.readTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.connectTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.writeTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.addInterceptor(interceptor);

        // The CuponStar client uses a separate builder with default timeouts
        final OkHttpClient.Builder okClientCuponstarBuilder = new OkHttpClient.Builder()
                .addInterceptor(interceptor);


        // Only the logging interceptor is added to this client, so its timeouts differ from the
        // five-minute ones used by the backend clients.
        sRestAdapter = new Retrofit.Builder()
                .baseUrl(API_URL_CUPONSTAR)
                .client(okClientCuponstarBuilder.build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        sApiClientCuponStar = sRestAdapter.create(ApiClientCuponStar.class);
    }
    /**
     * Same setup as initApiClient, but rooted at the api/v2/ path and producing the v2 interface.
     */
    private static void initApiV2Client() {
        HttpLoggingInterceptor interceptor  = new HttpLoggingInterceptor();
        interceptor.setLevel(HttpLoggingInterceptor.Level.NONE);

        OkHttpClient.Builder httpClientBuilder = new OkHttpClient.Builder();
        httpClientBuilder.readTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.connectTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.writeTimeout(5, TimeUnit.MINUTES);
        httpClientBuilder.addInterceptor(interceptor);

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(Category.class, new Category.TypeAdapter())
                .create();

        sRestAdapter = new Retrofit.Builder()
                .baseUrl(API_URL_V2)
                .client(httpClientBuilder.build())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        sApiClientV2 = sRestAdapter.create(ApiClientV2Interface.class);
    }

    /**
     * Reads the error body of a failed HTTP response and parses it as ErrorApi with a plain Gson.
     * Every failure path returns an ErrorApi carrying a fixed message and the code "418", so
     * callers always get a non-null result when the body can be read.
     */
    public static ApiError attendError(HttpException erro){
        try{
            // string() reads the whole error body and consumes it, so the caller cannot read the
            // same body again afterwards.
            ErrorApi parsed = new Gson().fromJson(erro.response().errorBody().string(), ErrorApi.class);
            // Gson returns null for an empty body, so an empty error response ends here with the
            // generic message rather than a null result.
            if (parsed == null) return new ErrorApi("Something was wrong", "418");
            return parsed;
        }catch (IOException e){
            // Raised if reading the body stream fails partway.
            return new ErrorApi("IOException", "418");
        }catch (OnErrorNotImplementedException e){
            return new ErrorApi("Something was wrong", "418");
        }catch (CompositeException e){
            return new ErrorApi("Something was wrong", "418");
        } catch (JsonParseException e){
            return new ErrorApi("Something was wrong", "418");
        }
    }


    /**
     * Shape of the value attendError returns; ErrorApi instances are handed back through it, so
     * callers see only these two getters.
     */
    public interface ApiError {
        String getError();
        String getCode();
    }

    /**
     * Endpoints under the v1 prefix. Each Completable method completes on a 2xx reply and ignores
     * the body; on other codes the stream errors with an HttpException that attendError can read.
     */
    public interface ApiClientInterface {

        /**
         * The int is sent as a query parameter named new_version.
         */
        @GET("get_categories")
        Observable<List<CategoryResponse>> getCategories(@Query("new_version") int newVersion);

        @POST("post_contact_request")
        Completable postContactRequest(@Body PostContactRequest postContactRequest);

        /**
         * Posts to the same endpoint as getServiceProviders but decodes the reply as one object;
         * the caller must pick the method whose type matches the shape the server returns, or Gson
         * fails to parse.
         */
        @POST("get_service_provider")
        Observable<ServiceProviderResponse> getServiceProvidersInfo(@Body ServiceProviderRequest serviceProviderRequest);


        /**
         * List form of the call above; a reply that is a single JSON object will not parse here.
         */
        @POST("get_service_provider")
        Observable<List<ServiceProviderResponse>> getServiceProviders(@Body ServiceProviderRequest serviceProviderRequest);

        @GET("get_terms_of_use")
        Observable<SettingDescription> getTermsOfUse();

        @GET("get_privacy_policy")
        Observable<SettingDescription> getPrivacyPolicy();

        @GET("get_advertising_banner")
        Observable<List<AdvertisingResponse>> getAdvertisingBanner();

        /**
         * Unlike the banner call, this one is a POST whose filter goes in the JSON body.
         */
        @POST("get_advertising_popover")
        Observable<List<AdvertisingResponse>> getAdvertisingPopOver(@Body AdvertisingRequest advertisingRequest);

        @POST("send_rating")
        Observable<JSONObject> sendRate(@Body RateRequest rateRequest);

        @POST("send_report")
        Observable<JSONObject> sendReport(@Body ReportRequest reportRequest);
    }

    /**
     * Account, vehicle, favorite, plan, payment and post endpoints, also under the v1 prefix.
     */
    public interface ApiClientEquineInterface{
        @POST("register")
        Observable<RegisterResponse> register(@Body RegisterRequest registerRequest);

        @POST("login")
        Observable<RegisterResponse> login(@Body LoginRequest loginRequest);

        @POST("register_with_fb")
        Observable<RegisterResponse> registerFacebook(@Body RegisterFacebookRequest registerFacebookRequest);

        /**
         * Sent as a form-encoded body with one user_id field; Retrofit drops a field whose value
         * is null, so a null id sends an empty form.
         */
        @FormUrlEncoded
        @POST("get_notifications")
        Observable<ArrayList<Notification>> getNotifications(@Field("user_id") Integer userID);

        @POST("forgot_password")
        Observable<JSONObject> forgotPassword(@Body ForgotPasswordRequest forgotPasswordRequest);

        /**
         * The reply is decoded into the same class that is sent as the request.
         */
        @POST("edit_profile")
        Observable<EditProfileRequest> editProfile(@Body EditProfileRequest editProfileRequest);

        @POST("add_edit_vehicle")
        Observable<Vehicle> addEditVehicle(@Body AddEditVehicleRequest addEditVehicleRequest);

        @POST("get_user_vehicles")
        Observable<ArrayList<Vehicle>> getMyVehicles(@Body MyVehiclesRequest myVehiclesRequest);

        @POST("delete_vehicle")
        Observable<DeleteVehicleResponse> deleteVehicle(@Body DeleteVehicleRequest deleteVehicleRequest);

        @POST("add_favorite")
        Observable<FavoriteResponse> addFavorite(@Body FavGarageRequest favGarageRequest);

        @POST("remove_favorite")
        Observable<FavoriteResponse> removeFavorite(@Body FavGarageRequest favGarageRequest);

        @GET("get_plan")
        Observable<List<PlanResponse>> getPlan();

        /**
         * setPlan and setPlan2 post to the same endpoint; the Completable form discards the reply
         * and reports only success or an HTTP error.
         */
        @POST("set_plan")
        Observable<JSONObject> setPlan(@Body PlanRequest planRequest);

        @POST("set_plan")
        Completable setPlan2(@Body PlanRequest planRequest);

        @POST("get_favorites")
        Observable<ArrayList<Favorite>> getFavoriteGarage(@Body GetFavoriteGarageRequest getFavoriteGarageRequest);

        @POST("set_current_vehicle")
        Observable<JSONObject> setCurrentVehicle(@Body SetCurrentVehicleRequest setCurrentVehicleRequest);

        /**
         * Both checkout methods hit one endpoint with different body types, a user with nonce pair
         * or an MPCheckout, each serialized by Gson into the JSON body.
         */
        @POST("checkout")
        Observable<JSONObject> sendNonceBraintree(@Body UserAndNonceRequest userAndNonceRequest);

        @POST("checkout")
        Completable checkout(@Body MPCheckout mercardoPagoCheckout);

        @POST("get_payment_token")
        Observable<TokenBraintreeResponse> getTokenBraintree(@Body UserIdRequest userIdRequest);

        @POST("get_payment")
        Observable<List<PaymentHistory>> getPaymentHistory(@Body ServiceProviderIdRequest serviceProviderIdRequest);

        @POST("get_available_jobs")
        Observable<AvailableJobsResponse> getAvailableJobs(@Body ServiceProviderIdRequest serviceProviderIdRequest);

        @POST("create_edit_post")
        Observable<PostResponse> createEditPost(@Body PostRequest postRequest);

        @POST("get_post")
        Observable<List<PostResponse>> getPosts(@Body MyRequestServiceRequest myRequestServiceRequest);

        @POST("delete_post")
        Observable<JSONObject> deletePost(@Body DeleteRequest deleteRequest);

        @POST("save_post")
        Observable<JSONObject> savePost(@Body PostSaveRemoveRequest postSaveRemoveRequest);

        @POST("remove_post")
        Observable<JSONObject> removePost(@Body PostSaveRemoveRequest postSaveRemoveRequest);

        @POST("get_insurance")
        Observable<List<Insurance>> getInsurance(@Body GetInsuranceRequest getInsuranceRequest);

        @POST("get_towing")
        Observable<List<Crane>> getTowing(@Body GetCraneRequest getCraneRequest);

        @POST("logout")
        Observable<JSONObject> logout(@Body LogoutRequest logoutRequest);

        @POST("get_saved_post")
        Observable<List<PostResponse>> getSavePost(@Body ServiceProviderIdRequest serviceProviderIdRequest);

        @POST("register_device_token")
        Observable<RegisterDeviceTokenRespons> registerDeviceToken(@Body RegisterDeviceTokenRequest registerDeviceTokenRequest);

        @POST("discount_jobs_count")
        Observable<JSONObject> discountJobsCount(@Body DiscountRequest discountRequest);

        /**
         * The map is serialized by Gson as a JSON object, and the Single emits the one parsed
         * CheckoutPreference or an error.
         */
        @POST("preferences")
        Single<CheckoutPreference> preferences(@Body Map<String, Object> params);

        /**
         * Sends a VoidRequest as the JSON body even though the call carries no user input.
         */
        @POST("get_car_makes")
        Observable<ArrayList<Mark>> getCarMakes(@Body VoidRequest voidRequest);

        @POST("get_motorcycle_makes")
        Observable<ArrayList<Mark>> getMotorcycleMakes(@Body VoidRequest voidRequest);

        @POST("set_notification_as_read")
        Observable<JSONObject> setNotificationAsRead(@Body SetNotificationAsReadRequest setNotificationAsReadRequest);
    }
    /**
     * Endpoints of the separate CuponStar API, rooted at API_URL_CUPONSTAR.
     */
    public interface ApiClientCuponStar {

        /**
         * All query parameters are fixed in the annotation, so this call takes no arguments and
         * changing any of them, categoria included, means editing this string.
         */
        @GET("cupones?key=CUPONSTAR_API_KEY&micrositio_id=CUPONSTAR_MICROSITE_ID&codigo_afiliado=CUPONSTAR_AFFILIATE_CODE&categoria=64")
        Observable<CouponCuponStarResponse> getCoupons();

        /**
         * Each RequestBody is sent as its own named multipart part, and id_coupon replaces the
         * path segment after being URL-encoded by Retrofit.
         */
        @Multipart
        @POST("texto-sms/{id_coupon}")
        Single<PostCouponResponse> postCoupon(@Path("id_coupon") String id_coupon,
                                              @Part("key") RequestBody key,
                                              @Part("micrositio_id") RequestBody micrositio_id,
                                              @Part("codigo_afiliado") RequestBody codigo_afiliado,
                                              @Part("cupon_id") RequestBody cupon_id);
    }
    /**
     * Endpoints under the v2 prefix; nearly every call identifies the user with an access_token
     * sent as a query parameter, a form field or inside the request body.
     */
    public interface ApiClientV2Interface{
        /**
         * The trailing slash is part of the path, so the request goes to "coupon_catalogs/"
         * exactly.
         */
        @GET("coupon_catalogs/")
        Observable<CouponCatalogsResponse> couponCatalogs(@Query("access_token") String access_token, @Query("service_provider_id") Integer service_provider_id);

        @POST("coupons/add/")
        Observable<Coupon> addCouponUser(@Body AddCouponRequest addCouponRequest);

        @GET("coupons")
        Observable<ArrayList<Coupon>>getCouponsUser(@Query("access_token") String access_token);

        /**
         * Form-encoded; the token and coupon id travel as body fields rather than in the URL.
         */
        @FormUrlEncoded
        @POST("coupons/delete/")
        Observable<DeleteCouponUserResponse> deleteCouponUser(@Field("access_token") String access_token, @Field("coupon_id") Integer coupon_id);

        /**
         * Retrofit omits a query parameter whose value is null, so callers pass null to skip a
         * filter; for example getTurns(token, null, "active", null, null) requests
         * turns/?access_token=token&status=active.
         */
        @GET("turns/")
        Observable<List<Turn>> getTurns(@Query("access_token") String access_token,
                                        @Query("turn_id") String turn_id,
                                        @Query("status") String status,
                                        @Query("date_from") String date_from,
                                        @Query("date_to") String date_to);
        /**
         * Same endpoint and parameters as getTurns, but decoded as TurnProvider items, so the
         * caller picks the method that matches the reply for its user type.
         */
        @GET("turns/")
        Observable<List<TurnProvider>> getTurnsProvider(@Query("access_token") String access_token,
                                                        @Query("turn_id") String turn_id,
                                                        @Query("status") String status,
                                                        @Query("date_from") String date_from,
                                                        @Query("date_to") String date_to);

        @POST("turns/add")
        Observable<MessageResponse> turnsAdd(@Body TurnAddRequest turnAddRequest);

        @POST("turns/edit")
        Observable<MessageResponse> turnsEdit(@Body TurnEditRequest turnEditRequest);


        /**
         * DELETE with its arguments in the query string and no body.
         */
        @DELETE("turns/delete")
        Observable<MessageResponse> turnDelete(@Query("access_token") String access_token, @Query("turn_id") Integer turn_id);

        @FormUrlEncoded
        @POST("coupon_redeem")
        Observable<Coupon> couponRedeem(@Field("access_token") String access_token, @Field("coupon_id") Integer coupon_id);

        @FormUrlEncoded
        @POST("coupon_validate")
        Observable<MessageResponse> couponValidate( @Field("access_token")String access_token, @Field("code")String code);

        @GET("get_notification_badges")
        Observable<NotificationBadgeResponse> getNotificationBadges(@Query("access_token") String access_token);

        @POST("reset_notification_badge")
        Observable<NotificationBadgeResponse> resetNotificationBadges(@Body ResetBadgeRequest resetBadgeRequest);

        @GET("conversations")
        Observable<List<Conversation>> getConversations(@Query("access_token") String access_token);

        /**
         * page is passed as given; a null page or receiver_id leaves that parameter out of the
         * URL.
         */
        @GET("messages")
        Observable<List<Message>> getMessage(@Query("access_token") String access_token, @Query("receiver_id") Integer receiver_id, @Query("page") Integer page);

        /**
         * A POST whose data all go in the query string, with no request body.
         */
        @POST("conversation")
        Observable<Conversation> postConversation( @Query("access_token") String access_token, @Query("service_provider_id") Integer service_provider_id);

        /**
         * Two overloads post to one endpoint: this one sends the Message as JSON, and the next
         * sends form parts plus one file as multipart.
         */
        @POST("message")
        Observable<Message> postMessage(@Body Message message);

        /**
         * Each map entry becomes a part named by its key, and the file part carries its own name
         * and headers.
         */
        @Multipart
        @POST("message")
        Observable<Message> postMessage(@PartMap Map<String, RequestBody> data, @Part MultipartBody.Part file);

        @DELETE("conversation")
        Observable<MessageResponse> deleteConversation(@Query("access_token") String access_token, @Query("conversation_id") Integer conversation_id);

        /**
         * message_id is a String here while the other delete calls take Integer ids.
         */
        @DELETE("message")
        Observable<MessageResponse> deleteMessage(@Query("access_token") String access_token, @Query("message_id") String message_id);

        @GET("reviews")
        Observable<List<Review>> getReviews(@Query("access_token") String access_token, @Query("service_provider_id") Integer service_provider_id);

        @POST("review/add")
        Observable<MessageResponse> addReview(@Body AddReviewRequest addReviewRequest);

    }

    /**
     * Fields of an interface are implicitly public static final, so these compile-time constants
     * are copied into calling code, and changing a value requires recompiling those callers.
     */
    public interface UserType {
        int USER = 1;
        int PROVIDER = 2;
    }
    /**
     * Two int settings kept together under one name; this code gives them no unit.
     */
    public interface RadiusSearch {
        int RADIUS = 100;
        int INTERVAL = 1;
    }

    /**
     * String values compared or sent as plain text, so their exact spelling matters.
     */
    public interface AdType {
        String BOTH = "both";
        String PROVIDER = "provider";
        String OWNER = "owner";
    }

    /**
     * Two int codes, one for posted jobs and one for providers.
     */
    public interface FilterProvider {
        int POSTED_JOB = 1;
        int PROVIDER = 2;
    }

    /**
     * The status strings can be passed as the status filter of getTurns or getTurnsProvider.
     */
    public interface StatusRequest {
        String ACTIVE = "active";
        String FINISHED = "finished";
    }
}
