package co.com.solrenex.co.com.solrenex.dao;

import co.com.solrenex.co.com.solrenex.entity.UserBO;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Users on the server. Every call is a blocking form POST, so it runs off the main thread or with
 * StrictMode relaxed, as its callers do.
 */
public class UserDAO {

    /**
     * The base of every call; each method appends its PHP script name.
     */
    private static final String URL = "https://chat-backend.example/android_api/";

    // Posts the form to the endpoint and returns the JSON answer; an empty object when the request
    // or the parsing fails.
    private JSONObject post(String endpoint, FormBody formBody) {
        // A new client is built for every call. Connecting, writing and reading may each wait up
        // to a minute before the call fails.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
        Request request = new Request.Builder()
                .url( URL + endpoint )
                .post(formBody)
                .addHeader("Connection", "close")
                .build();
        try {
            Response response = okHttpClient.newCall(request).execute();
            // A body that is not JSON throws JSONException and yields the empty object. An HTTP
            // error status with a JSON body is still parsed, so callers see only the fields it
            // carries.
            return new JSONObject( response.body().string() );
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return new JSONObject();
        }
    }

    // True when the server created the user (code 201)
    public boolean insertUser(UserBO userBO) {
        // On the empty object, optString gives "", so a failed request reads as a refusal.
        return post( "insert_new_user.php", new FormBody.Builder()
                .add( "completeName", userBO.getCompleteName() )
                .add( "nickname", userBO.getUniqueUsername() )
                .add( "password", userBO.getPassword() ).build() )
                .optString( "code" ).equals( "201" );
    }

    // The user with its id and names; an empty UserBO (id 0) when the server refuses the login
    public UserBO getUserByUsernameAndPassword(String username, String password) {
        // The default id 0 marks a refused or failed login; callers test getId() == 0.
        UserBO userBO = new UserBO();
        JSONObject userData = post( "start_session.php", new FormBody.Builder()
                .add( "nickname", username )
                .add( "password", password ).build() )
                .optJSONObject( "data" );
        if( userData != null && userData.optJSONObject( "userData" ) != null ){
            userData = userData.optJSONObject( "userData" );
            // idUser must be a decimal string. A missing one ("") makes parseInt throw, and
            // nothing here catches that.
            userBO.setId( Integer.parseInt( userData.optString( "idUser" ) ) );
            userBO.setCompleteName( userData.optString( "userCompleteName" ) );
            userBO.setUniqueUsername( userData.optString( "userNickname" ) );
        }
        return userBO;
    }

    // True when the server changed the name (code 201); the pictures stay as they are
    public boolean updateUser(UserBO userBO) {
        // Only code 201 counts; the "" from a failed request gives false.
        return updateProfile( userBO.getId(), userBO.getCompleteName(), "", "" ).equals( "201" );
    }

    // The server's code for the picture change, "" when the request fails; the name stays
    public String updateProfilePicture(UserBO userBO) {
        return updateProfile( userBO.getId(), "", userBO.getBase64profilePicture(), userBO.getBase64miniProfilePicture() );
    }

    /**
     * All four fields are always sent, and callers pass "" for the part they leave unchanged.
     */
    private String updateProfile(int idUser, String newCompleteName, String image, String miniImage) {
        return post( "update_profile.php", new FormBody.Builder()
                .add( "idUser", "" + idUser )
                .add( "newCompleteName", newCompleteName )
                .add( "image", image )
                .add( "miniImage", miniImage ).build() )
                .optString( "code" );
    }

    // A UserBO whose bitmap is the user's picture; empty when there is none or the call fails
    public UserBO getUserProfilePicture(String idUser) {
        UserBO userBO = new UserBO();
        // optString gives "" when the key is missing or the request failed. A JSON null arrives as
        // the string "null", which getProfilePictureBitmap also treats as no picture.
        userBO.setBase64profilePicture( getPictures( idUser ).optString( "profilePicture" ) );
        return userBO;
    }

    // A UserBO whose bitmap is the user's miniature; empty when there is none or the call fails
    public UserBO getMiniUserProfilePicture(String idUser) {
        UserBO userBO = new UserBO();
        // The miniature is stored in the profile picture field, so getProfilePictureBitmap decodes
        // it.
        userBO.setBase64profilePicture( getPictures( idUser ).optString( "miniProfilePicture" ) );
        return userBO;
    }

    /**
     * Both pictures come in one answer, and each getter keeps one of them.
     */
    private JSONObject getPictures(String idUser) {
        return post( "get_profile_picture.php", new FormBody.Builder().add( "idUser", idUser ).build() );
    }
}
