/*
 * Declares the Retrofit service that the fragments call for every server request. Each method
 * sends a form-encoded POST to a path that is resolved against the base URL in RetrofitClient, and
 * Gson parses the JSON reply into the named model. Callers get an implementation with
 * RetrofitClient.getRetrofit().create(ApiIHandler.class) and enqueue the Call it returns. Every
 * method also sends the caller's secret key in a secret_key field, which the fragments take from
 * ApiUrls.SECRET_KEY.
 */
package com.teldatra.base;

import com.teldatra.models.AddToCartResponse;
import com.teldatra.models.AddressBookResponse;
import com.teldatra.models.AddressResponse;
import com.teldatra.models.CartResponse;
import com.teldatra.models.CategoryResponse;
import com.teldatra.models.LabProductResponse;
import com.teldatra.models.LatestProduct;
import com.teldatra.models.LoginResponse;
import com.teldatra.models.OtpResponse;
import com.teldatra.models.ProductDetailResponse;
import com.teldatra.models.RegisterResponse;
import com.teldatra.models.RemoveCartResponse;
import com.teldatra.models.UserAuthResponse;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiIHandler
{
    @FormUrlEncoded
    @POST("login")
    Call<LoginResponse> getLoginAuthentication(@Field("username") String username,
                                               @Field("password") String password,
                                               @Field("secret_key") String secret_key);

    @FormUrlEncoded
    @POST("register")
    Call<RegisterResponse> getRegisterAuthentication(@Field("name") String name,
                                               @Field("password") String password,
                                               @Field("email") String email,
                                               @Field("mobile_number") String mobile_number,
                                               @Field("secret_key") String secret_key);

    /**
     * The Java parameter is named username, but its value is sent in the mobile_number field.
     */
    @FormUrlEncoded
    @POST("confirm_user")
    Call<UserAuthResponse> getUserAuthentication(@Field("mobile_number") String username,
                                                 @Field("otp") String otp,
                                                 @Field("secret_key") String secret_key);

    /**
     * Asks the server to send a one-time code for the given mobile number; getOTPAuthentication
     * sends that code back together with the new password.
     */
    @FormUrlEncoded
    @POST("sendfpasswordotp")
    Call<OtpResponse> getOTPFromServer(@Field("mobile_number") String mobile_number,
                                       @Field("secret_key") String secret_key);

    /**
     * Several endpoints with different purposes share the AddressResponse model, so only the
     * fields that model declares are read from their replies.
     */
    @FormUrlEncoded
    @POST("updatePasswordotp")
    Call<AddressResponse> getOTPAuthentication(@Field("user_id") String user_id,
                                               @Field("password") String password,
                                               @Field("otp") String otp,
                                               @Field("secret_key") String secret_key);

    @FormUrlEncoded
    @POST("latestProduct")
    Call<LatestProduct> getHomeListData(@Field("secret_key") String secret_key);

    @FormUrlEncoded
    @POST("getAddress")
    Call<AddressBookResponse> getAddressBook(@Field("user_id") String user_id,
                                             @Field("secret_key") String secret_key);

    /**
     * All parameters are Strings and bind by position, so passing zip and state in the wrong order
     * still compiles. The order here is city, zip, state, country, and callers must follow it.
     * primary_address takes the text form of the 0 or 1 flag.
     */
    @FormUrlEncoded
    @POST("addAddress")
    Call<AddressResponse> getNewAddress(@Field("user_id") String user_id,
                                               @Field("shipping_address") String shipping_address,
                                               @Field("shipping_address2") String shipping_address2,
                                               @Field("shipping_city") String shipping_city,
                                               @Field("shipping_zip") String shipping_zip,
                                               @Field("shipping_state") String shipping_state,
                                               @Field("shipping_country") String shipping_country,
                                               @Field("primary_address") String primary_address,
                                               @Field("secret_key") String secret_key);

    /**
     * Takes the same fields in the same order as getNewAddress, plus address_id just before
     * secret_key to pick the record to change.
     */
    @FormUrlEncoded
    @POST("editAddress")
    Call<AddressResponse> editCurrentAddress(@Field("user_id") String user_id,
                                               @Field("shipping_address") String shipping_address,
                                               @Field("shipping_address2") String shipping_address2,
                                               @Field("shipping_city") String shipping_city,
                                               @Field("shipping_zip") String shipping_zip,
                                               @Field("shipping_state") String shipping_state,
                                               @Field("shipping_country") String shipping_country,
                                               @Field("primary_address") String primary_address,
                                               @Field("address_id") String address_id,
                                               @Field("secret_key") String secret_key);

    @FormUrlEncoded
    @POST("doctorCategories")
    Call<CategoryResponse> getCategory(@Field("secret_key") String secret_key);

    /**
     * The email parameter is sent in the email_id field.
     */
    @FormUrlEncoded
    @POST("contact")
    Call<AddressResponse> getContactUS(@Field("user_id") String user_id,
                                       @Field("first_name") String first_name,
                                       @Field("email_id") String email,
                                       @Field("mobile_number") String mobile_number,
                                       @Field("subject") String subject,
                                       @Field("message") String message,
                                       @Field("secret_key") String secret_key);

    /**
     * Sends both product_id and service_id on every call, so the caller supplies a value or null
     * for each.
     */
    @FormUrlEncoded
    @POST("addToCart")
    Call<AddToCartResponse> addToCart(@Field("user_id") String user_id,
                                             @Field("product_id") String product_id,
                                             @Field("service_id") String service_id,
                                             @Field("secret_key") String secret_key);

    @FormUrlEncoded
    @POST("removeCart")
    Call<RemoveCartResponse> removeCartItem(@Field("user_id") String user_id,
                                          @Field("product_id") String product_id,
                                          @Field("secret_key") String secret_key);

    @FormUrlEncoded
    @POST("cartSummery")
    Call<CartResponse> getCartData(@Field("user_id") String user_id,
                                             @Field("secret_key") String secret_key);

    @FormUrlEncoded
    @POST("labProduct")
    Call<LabProductResponse> getLabProducts(@Field("secret_key") String secret_key);

    @FormUrlEncoded
    @POST("productDetail")
    Call<ProductDetailResponse> getProductDetails(@Field("product_id") String product_id,
                                                  @Field("secret_key") String secret_key);

    @FormUrlEncoded
    @POST("addUnique")
    Call<AddressResponse> uniqueCodeForServices(@Field("user_id") String user_id,
                                              @Field("unique_id") String unique_id,
                                              @Field("secret_key") String secret_key);

    @FormUrlEncoded
    @POST("serviceCart")
    Call<AddressResponse> savePaymentForService(@Field("user_id") String user_id,
                                                @Field("razorpay_payment_id") String razorpay_payment_id,
                                                @Field("razorpay_order_id") String razorpay_order_id,
                                                @Field("amount") String amount,
                                                @Field("service_time") String service_time,
                                                @Field("zipcode") String zipcode,
                                                @Field("service_id") String service_id,
                                                @Field("address_id") String address_id,
                                                @Field("secret_key") String secret_key);
    /**
     * The whole cart goes in one cartdata string. No separate user_id field is sent, so the caller
     * must build any user data into that string.
     */
    @FormUrlEncoded
    @POST("productCart")
    Call<AddressResponse> savePaymentForItem(@Field("cartdata") String cartData,
                                                @Field("secret_key") String secret_key);

    /**
     * The longitude parameter is sent in the field "long". long is a reserved word in Java, so it
     * cannot be used as the parameter name.
     */
    @FormUrlEncoded
    @POST("panicApi")
    Call<AddressResponse> sendLatLng(@Field("user_id") String user_id,
                                             @Field("lat") String lat,
                                             @Field("long") String longitude,
                                             @Field("secret_key") String secret_key);

}
