/*
 * Declares the app server's endpoints for Retrofit, which builds the implementation inside Holder;
 * each call returns a Flowable of parsed JSON, mostly wrapped in Result. Holder is initialised on
 * the first getInstance call, and it reads the base URL through TheApplication's instance. The
 * application's onCreate must therefore have run by then. The base URL and client are fixed from
 * that point on.
 */
package lib.ocr.app.core.api;

import com.tencent.app.ocr.R;
import com.tencent.app.ocr.TheApplication;
import com.tencent.app.ocr.model.AppInfo;
import com.tencent.app.ocr.model.Data;
import com.tencent.app.ocr.model.Order;
import com.tencent.app.ocr.model.Package;
import com.tencent.app.ocr.model.PayOrder;
import com.tencent.app.ocr.model.Result;

import io.reactivex.rxjava3.core.Flowable;

import java.util.List;

import lib.ocr.app.core.util.AppSettings;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava3.RxJava3CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The app's server API over HTTP with JSON. The base URL is the "domain" setting; each request
 * carries the stored token in the "token" header.
 */
public interface ApiClient {

    /**
     * The JVM initialises Holder only once, on this first call, so the client is built lazily and
     * then shared.
     */
    static ApiClient getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Form-encoded POST: the annotated parameters go into the body as mobile and event fields.
     */
    @FormUrlEncoded
    @POST("api/sms/send")
    Flowable<Result<Object>> sendSmsCode(@Field("mobile") String mobile, @Field("event") String event);

    @FormUrlEncoded
    @POST("api/user/mobilelogin")
    Flowable<Result<Data>> loginByMobile(@Field("mobile") String mobile, @Field("captcha") String captcha);

    @FormUrlEncoded
    @POST("api/user/wxlogin")
    Flowable<Result<Data>> wxLogin(@Field("code") String code);

    @GET("api/user/packages")
    Flowable<Result<Data>> getUserPackages();

    @GET("api/user/info")
    Flowable<Result<Data>> getUserInfo();

    @GET("api/packages")
    Flowable<Result<List<Package>>> getPackages();

    @FormUrlEncoded
    @POST("api/order/create")
    Flowable<Result<PayOrder>> createOrder(@Field("packageId") int packageId);

    @GET("api/orders")
    Flowable<Result<List<Order>>> getOrders();

    /**
     * The given URL is resolved against the base URL, and an absolute one replaces it; the answer
     * is parsed straight into AppInfo, with no Result wrapper.
     */
    @GET
    Flowable<AppInfo> getAppInfo(@Url String url);

    final class Holder {
        /**
         * Gson converts the JSON bodies and the RxJava 3 adapter lets the methods return Flowable;
         * the client adds the token interceptor to every call.
         */
        static final ApiClient INSTANCE = new Retrofit.Builder()
                .baseUrl(TheApplication.getInstance().getString(R.string.domain))
                .client(new OkHttpClient.Builder()
                        .addInterceptor(chain -> {
                            // The token is read on each request, so a token stored after login is
                            // used without rebuilding the client; with no token the request goes
                            // out unchanged, and header replaces any earlier token value.
                            String token = AppSettings.getToken();
                            return chain.proceed(token == null ? chain.request()
                                    : chain.request().newBuilder().header("token", token).build());
                        })
                        .build())
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava3CallAdapterFactory.create())
                .build()
                .create(ApiClient.class);

        private Holder() {
        }
    }
}
