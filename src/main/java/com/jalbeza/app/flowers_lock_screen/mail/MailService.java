package com.jalbeza.app.flowers_lock_screen.mail;

import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * The mail API: a POST of the JSON mail that AndroidLauncher.sendMail builds.
 */
public interface MailService {
    @POST("mail/send")
    Call<ResponseBody> sendMail(@Body RequestBody body);
}
