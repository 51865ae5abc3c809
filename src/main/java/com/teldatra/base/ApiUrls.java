/*
 * Holds app-wide constants: the secret key that every request sends, the drawable ids for the home
 * banners, and absolute endpoint URLs. The URLs use the same host and paths that RetrofitClient
 * and ApiIHandler combine from a base URL and a relative path. The trailing notes on the URL lines
 * list the main parameters each endpoint takes.
 */
package com.teldatra.base;

import com.teldatra.R;

public class ApiUrls
{
    /**
     * The fragments pass this value as the secret_key field on every ApiIHandler call. It is not
     * final, so reassigning it at runtime changes every request sent after that.
     */
    public static String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * Drawable resource ids in display order, stored as boxed Integers. Adding or removing an
     * entry changes how many banners there are.
     */
    public static final Integer[] BANNER_IMAGES = {
            R.drawable.ic_banner_1,
            R.drawable.ic_banner_2,
            R.drawable.ic_banner_3,
            R.drawable.ic_banner_4,
            R.drawable.ic_banner_5,
            R.drawable.ic_banner_6,
    };

    //API URLS
    public static String LOGIN_URL = "https://healthstore.example/api/login";
    public static String REGISTER_URL = "https://healthstore.example/api/register";
    public static String CONFIRM_USER_URL = "https://healthstore.example/api/confirm_user";
    public static String SEND_FPASSWORD_OTP_URL = "https://healthstore.example/api/sendfpasswordotp";
    public static String UPDATE_PASSWORD_OTP_URL = "https://healthstore.example/api/updatePasswordotp";
    public static String LATEST_PRODUCT_URL = "https://healthstore.example/api/latestProduct";
    public static String CHECK_PRESC_OTC_LAB_URL = "https://healthstore.example/api/checkPrescOtcLab";
    public static String CHECK_DOC_NURSE_PHYSO_URL = "https://healthstore.example/api/checkDocNursePhyso";
    public static String UPLOAD_PRESCRIPTION_URL = "https://healthstore.example/api/uploadPrescription";
    public static String GET_ADDRESS_URL = "https://healthstore.example/api/getAddress"; //user_id
    public static String ADD_ADDRESS_URL = "https://healthstore.example/api/addAddress"; //user_id
    public static String DELETE_ADDRESS_URL = "https://healthstore.example/api/deleteAddress";
    public static String EDIT_ADDRESS_URL = "https://healthstore.example/api/editAddress"; //user_id
    public static String LAB_PRODUCT_URL = "https://healthstore.example/api/labProduct";
    public static String PRODUCT_DETAIL_URL = "https://healthstore.example/api/productDetail"; //product_id
    public static String ADD_TO_CART_URL = "https://healthstore.example/api/addToCart"; //user_id,service_id / product_id
    public static String CART_SUMMARY_URL = "https://healthstore.example/api/cartSummery"; // user_id
    public static String REMOVE_CART_URL = "https://healthstore.example/api/removeCart"; // user_id
    public static String ADD_UNIQUE_URL = "https://healthstore.example/api/addUnique"; // user_id
    public static String SERVICE_CART_URL = "https://healthstore.example/api/serviceCart"; // user_id
    public static String CONTACT_URL = "https://healthstore.example/api/contact"; // user_id
    public static String DOCTOR_CATEGORIES_URL = "https://healthstore.example/api/doctorCategories";
    public static String SLIDER_IMAGE_URL = "https://healthstore.example/api/sliderImage";
    public static String ORDER_HISTORY_URL = "https://healthstore.example/api/orderHistory";
    public static String NURSE_CATEGORIES_URL = "https://healthstore.example/api/nurseCategories";
}
