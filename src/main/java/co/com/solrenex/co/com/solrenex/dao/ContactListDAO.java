/*
 * Talks to the chat backend over HTTP POST for contact-list work: linking a contact, fetching a
 * user's contacts, adding one by nickname and blocking one. Each method builds its own client and
 * form body, sends the request synchronously on the calling thread, and reads a JSON reply whose
 * "code" field decides the result. Inserting returns a boolean, adding and blocking return the raw
 * code string, and fetching turns "userContacts" into UserBO objects.
 */
package co.com.solrenex.co.com.solrenex.dao;

import co.com.solrenex.co.com.solrenex.entity.ContactListBO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;
import co.com.solrenex.co.com.solrenex.idao.IContactListDAO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactListDAO implements IContactListDAO {

    @Override
    public boolean insertContactList(ContactListBO contactListBO) {
        OkHttpClient okHttpClient = new OkHttpClient();

        String URL = "https://chat-backend.example/android_api/insert_contact_list.php";
        // The int ids become form strings through concatenation, so id 12 is sent as "12".
        RequestBody formBody = new FormBody.Builder()
                .add( "idUser", ""+contactListBO.getIdUser() )
                .add( "idContact", ""+contactListBO.getIdContact() ).build();

        Request request = new Request.Builder()
                .url( URL )
                .post(formBody)
                .addHeader("Connection", "close")
                .build();
        try {
            // execute() is OkHttp's synchronous call and blocks the calling thread until a reply
            // or a failure.
            Response response = okHttpClient.newCall(request).execute();
            JSONObject JsonResponse = new JSONObject( response.body().string() );
            // toString yields "201" whether the server sent the code as a number or as a string,
            // so both count as success; any other code, a missing "code" key or a network error
            // gives false.
            return JsonResponse.get( "code" ).toString().equals( "201" );
        } catch (IOException | JSONException e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public UserBO[] getContactListByIdUer(int idUser) {

        // Stays null on every path that returns before parsing, so callers get null rather than an
        // empty array when the request or reply fails.
        UserBO[] contactList = null;
        JSONObject JsonResponse;

        try {
            URL url = new URL("https://chat-backend.example/android_api/get_contact_list.php");
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            Map<String,String> params = new HashMap<>();
            params.put("idUser", idUser + "");
            StringBuilder postData = new StringBuilder();
            // The form body is built by hand; with the single entry, user 7 produces "idUser=7",
            // with key and value URL-encoded as UTF-8.
            for (Map.Entry<String,String> param : params.entrySet()) {
                if (postData.length() != 0) {
                    postData.append('&');
                }
                postData.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                postData.append('=');
                postData.append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            }
            byte[] postDataBytes = postData.toString().getBytes("UTF-8");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // setDoOutput(true) must come before getOutputStream(), which otherwise refuses to
            // open a stream for the body.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
            urlConnection.getOutputStream().write(postDataBytes);
            // getResponseCode() sends the request and waits for the status; only HTTP 200 goes on
            // to read the body.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200 ) {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String currentLine;
                StringBuilder responseBody = new StringBuilder();
                while ((currentLine = in.readLine()) != null) {  //loop the buffer reader and the content that is stored in buffer I made it init in the stringBuilder
                    responseBody.append(currentLine);
                }
                in.close();
                // The empty default means an unparsable body, or one without "code", falls to the
                // final else and returns null.
                String bodyResponseCode = "";
                JsonResponse= null;
                try {
                    JsonResponse = new JSONObject(responseBody.toString());
                    bodyResponseCode = JsonResponse.get( "code" ).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only a body code of "200" leaves this block without returning, so callers get
                // the same null for "404" as for any other code.
                if( bodyResponseCode.equals("404" )){
                    return contactList;
                }
                else if( bodyResponseCode.equals( "200" )){
                }
                else{
                    return contactList;
                }
            }
            else{
                return contactList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return contactList;
        }

        try {
            // JsonResponse is non-null here, since reaching this point needs a parsed body whose
            // code was "200".
            JSONArray contactsArray = JsonResponse.getJSONArray( "userContacts" );
            // The array is sized before filling, so if an element fails to parse, the catch below
            // lets it be returned with that slot and the later ones null.
            contactList = new UserBO[ contactsArray.length() ];
            for( int i = 0; i < contactsArray.length(); i++ ){
                JSONObject auxContact = (JSONObject) contactsArray.get( i );
                contactList[i] = new UserBO();
                contactList[i].setCompleteName( auxContact.getString( "contactName" ) );
                // The contact id arrives as a string and is parsed to int; a non-numeric value
                // throws and ends the loop through the catch.
                contactList[i].setId(  Integer.parseInt( auxContact.getString("idContact")) );
                contactList[i].setUniqueUsername( auxContact.getString("contactNickName") );
                contactList[i].setBase64profilePicture( auxContact.getString( "profilePicture" ) );
            }
        }
        catch ( Exception e ){}
        return contactList;
    }

    @Override
    public boolean deleteContactList(ContactListBO contactListBO) {
        return false;
    }

    //requests adding a contact by nickname and returns the response code sent by the server
    public String addContact(int idUser, String contactNickname ){
        // Connect, write and read timeouts of one minute each replace OkHttp's defaults for this
        // request.
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();

        String URL = "https://chat-backend.example/android_api/add_contact.php";
        RequestBody formBody = new FormBody.Builder()
                .add( "idUser", ""+idUser )
                .add( "nicknameContact", contactNickname ).build();

        Request request = new Request.Builder()
                .url( URL )
                .post(formBody)
                .addHeader("Connection", "close")
                .build();
        Response response;
        String responseCode = "";
        try {
            // On a network or JSON failure, including a reply without "code", responseCode stays
            // empty, so callers get "" rather than an exception.
            response = okHttpClient.newCall(request).execute();
            final String myResponse = response.body().string();
            JSONObject JsonResponse = new JSONObject( myResponse );
            responseCode = JsonResponse.get( "code" ).toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return responseCode;
    }

    /**
     * Takes both ids as strings and sends them unchanged with a default OkHttpClient; like
     * addContact, it returns the server's code as text, or "" when the call or parsing fails.
     */
    public String blockContact(String idUser, String idContact ){
        OkHttpClient okHttpClient = new OkHttpClient();

        String URL = "https://chat-backend.example/android_api/block_contact.php";
        RequestBody formBody = new FormBody.Builder()
                .add( "idUser", idUser)
                .add( "idContact", idContact).build();

        Request request = new Request.Builder()
                .url( URL )
                .post(formBody)
                .addHeader("Connection", "close")
                .build();
        Response response;
        String responseCode = "";
        try {
            response = okHttpClient.newCall(request).execute();
            final String myResponse = response.body().string();
            JSONObject JsonResponse = new JSONObject( myResponse );
            responseCode = JsonResponse.get( "code" ).toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return responseCode;
    }
}
