/*
 * Retrofit interface that declares a form-encoded POST to report_wrong_parking.php, relative to
 * the client's base URL. Each argument is sent as the named form field, and the reply is converted
 * to RetrofitResponse.
 */
package com.example.pmis.Retrofit;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface RetrofitClient {

    /**
     * All five values, the photo included, are sent as plain string form fields rather than as a
     * multipart upload.
     */
    @FormUrlEncoded
    @POST("report_wrong_parking.php")
    Call<RetrofitResponse> reportWrongParking(
            @Field("plate_number") String PlateNumber,
            @Field("reported_by_id") String reportedBy,
            @Field("description") String complainDescription,
            @Field("location_id") String fk_location_id,
            @Field("vehicle_photo") String Image
    );
}
