/*
 * Singleton wrapper over a Retrofit interface for push registration, update checks and badge-count
 * updates. Each public method builds a fresh Retrofit and service proxy, enqueues the call
 * asynchronously and reports through a RestCallBack. Registration forwards every response body,
 * even null, to onSuccess, and transport failures to onFailure. The update check reports only
 * non-null bodies. The badge update reports nothing.
 */
package com.brisabex.enterprise.rest;

import android.content.Context;

import com.brisabex.enterprise.interfaces.RestCallBack;
import com.brisabex.enterprise.model.PushIdResponse;
import com.brisabex.enterprise.rest.dto.requests.BadgeCountUpdateDTO;
import com.brisabex.enterprise.rest.dto.requests.PushDataDTO;
import com.brisabex.enterprise.rest.dto.response.UpdateCheckDTO;
import com.brisabex.enterprise.utils.AppPreferences;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Query;

public class RestServiceFactory extends BaseRestService {

    private AppPreferences appPreferences;

    /**
     * Created eagerly when the class loads; getInstance always returns this one object.
     */
    private static RestServiceFactory instance = new RestServiceFactory();

    public static RestServiceFactory getInstance() {
        return instance;
    }

    /**
     * Retrofit turns these annotated methods into HTTP calls relative to the base URL from
     * getRetrofit. Each one sends and accepts JSON.
     */
    public interface RetrofitServiceForPush {

        @Headers({
                "Accept: application/json",
                "Content-Type: application/json"
        })
        @POST("notifications/create")
        Call<PushIdResponse> registerToServer(@Body PushDataDTO requestBody);

        @Headers({
                "Accept: application/json",
                "Content-Type: application/json"
        })
        @GET("release-trackers/latest")
        Call<UpdateCheckDTO> checkUpdate();

        /**
         * The count and token go in the JSON body, and clearBadge goes in the query, for example
         * ?clearBadge=true.
         */
        @Headers({
                "Accept: application/json",
                "Content-Type: application/json"
        })
        @PUT("notifications/badge")
        Call<ResponseBody> updatePushBadgeCount(@Body BadgeCountUpdateDTO badgeCountUpdateDTO,
                                                @Query("clearBadge") boolean clearBadge);
    }

    public void checkForUpdate(final Context context, final RestCallBack restCallBack) {

        Retrofit retrofit = getRetrofit(context);
        RetrofitServiceForPush retrofitServiceForPush = retrofit.create(RetrofitServiceForPush.class);
        Call<UpdateCheckDTO> call = retrofitServiceForPush.checkUpdate();
        call.enqueue(new Callback<UpdateCheckDTO>() {
            @Override
            public void onResponse(Call<UpdateCheckDTO> call, Response<UpdateCheckDTO> response) {

                // Retrofit gives no parsed body for error statuses, so those, like empty
                // successes, never reach the callback.
                if (response.body() != null){

                    restCallBack.onSuccess(response.body());
                }
            }

            @Override
            public void onFailure(Call<UpdateCheckDTO> call, Throwable t) {

            }
        });
    }

    public void registerToServer(final Context context, final PushDataDTO pushDataDTO, final RestCallBack restCallBack) {

        Retrofit retrofit = getRetrofit(context);
        RetrofitServiceForPush retrofitServiceForPush = retrofit.create(RetrofitServiceForPush.class);
        Call<PushIdResponse> call = retrofitServiceForPush.registerToServer(pushDataDTO);
        // On Android, Retrofit delivers these callbacks on the main thread, so SplashActivity can
        // show dialogs and use its handler from them.
        call.enqueue(new Callback<PushIdResponse>() {
            @Override
            public void onResponse(final Call<PushIdResponse> call, final Response<PushIdResponse> response) {

                // Retrofit calls onResponse for any HTTP status, so an error status arrives here
                // as a null body. The caller has to handle that case.
                restCallBack.onSuccess(response.body());
            }

            @Override
            public void onFailure(final Call<PushIdResponse> call, final Throwable t) {

                // Network errors and failures to build the request or parse the response land
                // here.
                restCallBack.onFailure(t);
            }
        });
    }

    /**
     * Sends count and deviceToken as a BadgeCountUpdateDTO. The result is never passed back, so
     * restCallBack is not invoked.
     */
    public void updateBadgeCount(final Context context, int count, boolean clearBadge, String deviceToken,
                                 final RestCallBack restCallBack) {

        Retrofit retrofit = getRetrofit(context);
        RetrofitServiceForPush retrofitServiceForPush = retrofit.create(RetrofitServiceForPush.class);
        BadgeCountUpdateDTO badgeCountUpdateDTO = new BadgeCountUpdateDTO(count, deviceToken);
        Call<ResponseBody> call = retrofitServiceForPush.updatePushBadgeCount(badgeCountUpdateDTO, clearBadge);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

            }
        });
    }
}
