/*
 * Sends and fetches chat messages by POSTing form data to the backend and reading a JSON reply
 * whose "code" field decides the result. insertMessage uses OkHttp with one-minute timeouts and
 * reports success only for "201". listMessages uses HttpURLConnection and turns the "messages"
 * array into MessageBO objects. Unlike the contact lookup, it returns an empty list rather than
 * null on failure.
 */
package co.com.solrenex.co.com.solrenex.dao;

import co.com.solrenex.co.com.solrenex.entity.MessageBO;
import co.com.solrenex.co.com.solrenex.idao.IMessageDAO;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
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

public class MessageDAO implements IMessageDAO {

    @Override
    public boolean insertMessage(MessageBO messageBO) {
        OkHttpClient okHttpClient = new OkHttpClient.Builder().connectTimeout(1, TimeUnit.MINUTES)
                .writeTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
        String url = "https://chat-backend.example/android_api/insert_new_message.php";
        // Concatenation turns every field into text, so a null message text is sent as the four
        // letters "null" rather than left out.
        RequestBody formBody = new FormBody.Builder()
                .add( "idUserSender", ""+ messageBO.getUserIdSender()  )
                .add( "idUserReceiver", ""+ messageBO.getUserIdReceiver() )
                .add( "message", ""+ messageBO.getText() ).build();
        Request request = new Request.Builder()
                .url( url )
                .post(formBody)
                .addHeader("Connection", "close")
                .build();
        Response response;
        // Stays empty when the call or JSON parsing fails, so the check below returns false.
        String responseCode = "";
        try {
            response = okHttpClient.newCall(request).execute();
            JSONObject JsonResponse = new JSONObject( response.body().string() );
            responseCode = JsonResponse.get( "code" ).toString();
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        // Only "201" counts as stored; toString makes a numeric 201 and the string "201" compare
        // alike.
        if( responseCode.equals( "201" ) ){
            return true;
        }else{
            return false;
        }
    }

    @Override
    public boolean updateMessage(MessageBO messageBO) {
        return false;
    }

    @Override
    public List<MessageBO> listMessages(int idUser, int idContact) {
        // Created up front so every early return hands back an empty list, never null.
        ArrayList<MessageBO> messagesList = new ArrayList<>();
        JSONObject JsonResponse;
        // Declared outside the try so the finally block can reach it.
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://chat-backend.example/android_api/get_messages.php");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            Map<String,String> params = new HashMap<>();
            params.put("idUser", idUser + "");
            params.put("idContact", idContact + "");
            StringBuilder postData = new StringBuilder();
            // HashMap iteration order is unspecified, so for user 3 and contact 9 the body is
            // either "idUser=3&idContact=9" or the same pair reversed.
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
            // setDoOutput(true) has to precede getOutputStream(), which otherwise throws.
            urlConnection.setDoOutput(true);
            urlConnection.setRequestProperty("Content-Length", String.valueOf(postDataBytes.length));
            urlConnection.getOutputStream().write(postDataBytes);
            // This call sends the request and reads the status; any status but 200 returns the
            // empty list.
            int responseCode = urlConnection.getResponseCode();
            if (responseCode == 200 ) {
                BufferedReader in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
                String currentLine;
                StringBuilder responseBody = new StringBuilder();
                while ((currentLine = in.readLine()) != null) {  //loop the buffer reader and the content that is stored in buffer I made it init in the stringBuilder
                    responseBody.append(currentLine);
                }
                in.close();
                // The empty default means a body that fails to parse, or lacks "code", ends in the
                // else branch.
                String bodyResponseCode = "";
                JsonResponse= null;
                try {
                    JsonResponse = new JSONObject(responseBody.toString());
                    bodyResponseCode = JsonResponse.get( "code" ).toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Only "200" falls through to parsing after the finally block; disconnect has
                // already run by then, but the whole body is already held in JsonResponse.
                if( bodyResponseCode.equals( "200" )){
                }
                else{
                    return messagesList;
                }
            }
            else{
                return messagesList;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return messagesList;
        } finally {
            // The connection is released on every path, early returns and failures included
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }


        try {
            // JsonResponse is set here, because only a parsed body with code "200" reaches this
            // point.
            JSONArray messagesArray = JsonResponse.getJSONArray( "messages" );
            for( int i = 0; i <  messagesArray.length(); i++ ){
                JSONObject auxMessage = (JSONObject) messagesArray.get( i );
                MessageBO auxMessageBO = new MessageBO();
                // Sender and receiver arrive as strings and are parsed to int; a non-numeric value
                // throws, and the catch below returns the messages added before it.
                auxMessageBO.setUserIdSender(  Integer.parseInt( auxMessage.getString( "sender" ) ) );
                auxMessageBO.setUserIdReceiver(  Integer.parseInt( auxMessage.getString( "receiver" ) ) );
                auxMessageBO.setText( auxMessage.getString( "message" ) );
                messagesList.add( auxMessageBO );
            }
        }
        catch ( Exception e ){}
        return messagesList;
    }
}
