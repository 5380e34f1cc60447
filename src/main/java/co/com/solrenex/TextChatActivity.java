/*
 * Runs a text chat screen. It reads the logged-in user id and the selected contact from shared
 * preferences, then listens to a Firebase Realtime Database node whose name is built from both
 * ids. Each message on that node is appended to a RecyclerView, and messages sent by the contact
 * are read aloud. Outgoing text, typed or recognized from speech, is pushed to that node and also
 * posted to a web server through the shared Volley queue, whose replies land in onResponse or
 * onErrorResponse on this activity. onCreate runs its setup steps in a fixed order, since later
 * steps read the ids, name and views set by earlier ones, and onDestroy releases the Firebase
 * listener, the recognizer and the speech engine.
 */
package co.com.solrenex;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.StrictMode;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import co.com.solrenex.co.com.solrenex.adapter.TextMessagesAdapter;
import co.com.solrenex.co.com.solrenex.dao.MessageDAO;
import co.com.solrenex.co.com.solrenex.dao.UserDAO;
import co.com.solrenex.co.com.solrenex.entity.MessageBO;
import co.com.solrenex.co.com.solrenex.entity.UserBO;
import co.com.solrenex.util.AccessibilityHandler;
import co.com.solrenex.util.IChatMenuConnection;
import co.com.solrenex.util.IGeneralInterface;
import co.com.solrenex.util.MenusHandler;
import co.com.solrenex.util.RequestQueueSingleton;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.database.ChildEventListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for its buttons and as both Volley listeners for the two upload
 * requests, so every server reply for a sent message ends in onResponse or onErrorResponse here.
 */
public class TextChatActivity extends AppCompatActivity implements IGeneralInterface, IChatMenuConnection, Response.Listener<String>, Response.ErrorListener
{

    private FirebaseDatabase database;
    /**
     * Set in createDatabaseNode to the shared chat node; sendMessage pushes into it and onDestroy
     * detaches childEventListener from it.
     */
    private DatabaseReference databaseReference;
    /**
     * Holds the listener returned by addChildEventListener so the same object can be removed
     * later.
     */
    private ChildEventListener childEventListener;
    private RecyclerView mainRecyclerView;
    /**
     * Messages in arrival order; onChildAdded appends here and uses the last index both for the
     * insert notice and for the scroll target.
     */
    private List<MessageBO> messagesList;
    private TextMessagesAdapter messagesAdapter;
    private LinearLayoutManager rvLinearLayoutManager;
    /**
     * Sent with the microphone permission request and matched in onRequestPermissionsResult, so
     * only this request's answer starts recognition.
     */
    private static final int REQUEST_MICROPHONE_PERMISSION = 1;
    private SpeechRecognizer speechRecognizer;
    private Intent speechRecognizerIntent;
    private RecognitionListener recognitionListener;
    private TextToSpeech textToSpeech;
    /**
     * Kept as a field so onEndOfSpeech, onError and the snackbar's own action can all dismiss the
     * indefinite "microphone active" bar.
     */
    private Snackbar micSnackbar;
    private ImageButton voiceInputButton;

    // =========================================================================================
    // Variables de datos a usar por el activity
    // =========================================================================================
    private int idUser = 0;
    /**
     * Stays 0 when no contact is stored or when its JSON can't be read before this key.
     */
    private int idContact = 0;
    private String contactName = "";
    /**
     * Defaults to 1; a value of 3 makes insertMessage post to the group endpoint instead of the
     * direct one.
     */
    private int contactStateId = 1;
    private boolean isListening = false;


    // =========================================================================================
    // Referencias a objetos graficos de la interfaz del activity
    // =========================================================================================
    ImageButton sendMessageImageButton;
    ImageButton accessibilityMenuImageButton;
    EditText messageEditText;
    ImageButton chatMenuOptionsImageButton;
    ImageView contactProfilePicture;
    TextView contactNameTextView;

    // =========================================================================================
    // Variables para modificar el menu de opciones de accesibilidad
    // =========================================================================================
    private boolean accessibilityMenuIsVisible = false;
    /**
     * One instance reused on every toggle; showAccessibilityMenu receives the current visibility
     * flag and returns the new one, which onClick stores back.
     */
    AccessibilityMenuFragment accessibilityMenuFragment = new AccessibilityMenuFragment();
    AccessibilityHandler accessibilityHandler = new AccessibilityHandler();
    MenusHandler menusHandler = new MenusHandler();

    // =========================================================================================
    // Variables para modificar el menu de opciones del chat
    // =========================================================================================
    private boolean chatMenuOptionsIsVisible = false;
    ChatMenuFragment chatMenuFragment = new ChatMenuFragment();

    // =========================================================================================
    // --> valores guardados en el shared preferences <--
    // =========================================================================================
    SharedPreferences sharedPreferences;
    private SharedPreferences sessionData;
    private SharedPreferences contactInformation;

    // =========================================================================================
    // datos extraidos de los sharedPreferences
    // =========================================================================================
    String contactData;
    /**
     * Parsed form of contactData, filled only when a selection is stored.
     */
    JSONObject jsonContactData;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created first so the adapter built in createDatabaseNode and the Firebase callback work
        // on this same list object.
        messagesList = new ArrayList<MessageBO>();
        // verifySession sets idUser and getContactInformation sets idContact and contactName; both
        // must run before the header shows the name and before the node name is built from the
        // ids.
        verifySession();
        getContactInformation();
        // Applies the theme and inflates the layout, so it has to precede createDatabaseNode,
        // which looks up the RecyclerView.
        createGraphicElements();
        createDatabaseNode();

        // startVoiceRecognition passes its own intent to this recognizer; the listener set below
        // receives all of its callbacks.
        speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);

        // Free-form language model in the device's default locale.
        speechRecognizerIntent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        speechRecognizerIntent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());


        // Turns recognizer events into feedback: an indefinite snackbar while listening, a short
        // one when speech ends, a toast on error, and on a result the text is put in the field and
        // sent.
        recognitionListener = new RecognitionListener()
        {
            @Override
            public void onReadyForSpeech(Bundle params)
            {
                // --> Snackbar que indica que esta activo
                micSnackbar = Snackbar.make(findViewById(android.R.id.content), "Micr\u00f3fono activo, habla ahora!", Snackbar.LENGTH_INDEFINITE);

                // Personalizar la vista del Snackbar
                View snackbarView = micSnackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(TextChatActivity.this, R.color.black)); // Color de fondo

                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(TextChatActivity.this, R.color.white)); // Color del texto
                textView.setMaxLines(3);

                // Configurar color de la acci\u00f3n del Snackbar
                micSnackbar.setActionTextColor(ContextCompat.getColor(TextChatActivity.this, R.color.teal_200)); // Color de la acci\u00f3n
                // Lets the user stop listening early; stopListening ends capture and the bar is
                // dismissed by hand because it never times out.
                micSnackbar.setAction("Cerrar", v ->
                {
                    if (speechRecognizer != null)
                    {
                        speechRecognizer.stopListening();
                        isListening = false; // Cambiar el estado
                        micSnackbar.dismiss();
                    }
                });

                // Mostrar el Snackbar
                micSnackbar.show();
            }

            @Override
            public void onBeginningOfSpeech()
            {

            }

            @Override
            public void onRmsChanged(float rmsdB)
            {

            }

            @Override
            public void onBufferReceived(byte[] buffer)
            {

            }

            // Replaces the indefinite bar with a short "microphone closed" notice, checking
            // isShown so a bar already closed by its action isn't dismissed again.
            @Override
            public void onEndOfSpeech()
            {
                // --> Ocultar el primer Snackbar (micr\u00f3fono activo)
                if (micSnackbar != null && micSnackbar.isShown())
                {
                    micSnackbar.dismiss();
                }

                // --> Snackbar que indica el cierre del microfono
                Snackbar closedMicSnackbar = Snackbar.make(findViewById(android.R.id.content), "Micr\u00f3fono cerrado", Snackbar.LENGTH_SHORT);

                // Personalizar la vista del Snackbar de cierre
                View snackbarView = closedMicSnackbar.getView();
                snackbarView.setBackgroundColor(ContextCompat.getColor(TextChatActivity.this, R.color.black)); // Color de fondo

                TextView textView = snackbarView.findViewById(R.id.snackbar_text);
                textView.setTextColor(ContextCompat.getColor(TextChatActivity.this, R.color.white)); // Color del texto

                // Mostrar el Snackbar de cierre
                closedMicSnackbar.show();
            }

            @Override
            public void onError(int error)
            {
                // Listening has ended, with or without an end-of-speech event
                if (micSnackbar != null)
                {
                    micSnackbar.dismiss();
                }
                Toast.makeText(TextChatActivity.this, "Voz no capturada", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onResults(Bundle results)
            {
                // The recognizer orders matches by confidence, so index 0 is the best guess; a
                // missing or empty list leaves the field untouched and sends nothing.
                ArrayList<String> matches = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
                if (matches != null && !matches.isEmpty())
                {
                    String spokenText = matches.get(0); // Tomar el primer resultado
                    messageEditText.setText(spokenText); // Colocar el texto en el EditText
                    // sendMessage reads the text just placed, clears the field and sends it, so a
                    // spoken phrase goes out with no further tap.
                    sendMessage();
                }
            }

            @Override
            public void onPartialResults(Bundle partialResults)
            {

            }

            @Override
            public void onEvent(int eventType, Bundle params)
            {

            }
        };
        speechRecognizer.setRecognitionListener(recognitionListener);

        initializeTextToSpeech(); // Inicializar TextToSpeech
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    // =========================================================================================
    // Permite obtener la informacion del usuario del shared preferences
    // =========================================================================================
    private void verifySession()
    {
        // "0000" is the default returned when no ID_USER is stored; in that case logoutOption
        // clears the session and finishes the activity.
        sessionData = this.getSharedPreferences("SESSION_VALUES", this.MODE_PRIVATE);
        String idUserSession = sessionData.getString("ID_USER", "0000");
        if (idUserSession.equals("0000"))
        {
            logoutOption();
        }
        // Runs even after logoutOption, so with no session "0000" parses to 0 and idUser stays 0.
        idUser = Integer.parseInt(sessionData.getString("ID_USER", "0000"));
    }

    // =========================================================================================
    // Permite obtener la informacion del contacto del shared preferences
    // =========================================================================================
    private void getContactInformation()
    {
        contactInformation = this.getSharedPreferences("CONTACT_VALUES", this.MODE_PRIVATE);
        // "NONE" marks a missing selection; then every contact field keeps its default.
        contactData = contactInformation.getString("SELECTED_CONTACT", "NONE");
        if (!contactData.equals("NONE"))
        {
            try
            {
                // Keys are read one after another, so if a later key fails the earlier fields stay
                // set and the rest keep their defaults; idContact is stored as a string and
                // parsed.
                jsonContactData = new JSONObject(contactData);
                contactName = jsonContactData.getString("contactName");
                contactStateId = jsonContactData.getInt("contactStateId");
                idContact = Integer.parseInt(jsonContactData.getString("idContact"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }


    private void createDatabaseNode()
    {
        database = FirebaseDatabase.getInstance();
        String nodeReference = "";
        // Ordering the two ids makes both participants reach the same node: user 7 with contact 3
        // and user 3 with contact 7 both compute "chat_3_7"; equal ids take the else branch.
        if(idUser < idContact)
        {
            nodeReference = "chat_"+idUser+"_"+idContact;
        }
        else
        {
            nodeReference = "chat_"+idContact+"_"+idUser;
        }
        databaseReference = database.getReference(nodeReference);

        // Needs the layout inflated by createGraphicElements earlier in onCreate.
        mainRecyclerView = findViewById(R.id.id_messages_recyvler_view);

        //Inicializamos el layout manager para controlar cuando se agregan nuevos elementos a la lista
        //y asi establecer el scrolling en el item que aparece
        rvLinearLayoutManager = new LinearLayoutManager(this);
        mainRecyclerView.setLayoutManager(rvLinearLayoutManager);

        // Built with the default sending and receiving balloon drawables and with idUser, over the
        // list the Firebase callback fills.
        messagesAdapter = new TextMessagesAdapter(messagesList,R.drawable.sending_text_balloon, R.drawable.receiving_text_balloon, idUser);
        mainRecyclerView.setAdapter(messagesAdapter);

        // The listener is kept so that onDestroy can remove it from the node
        childEventListener = databaseReference.addChildEventListener(new ChildEventListener()
        {
            @Override
            public void onChildAdded(@NonNull DataSnapshot dataSnapshot, @Nullable String s)
            {
                // Firebase calls this once for each child already under the node when the listener
                // is attached, then for each new one, so it loads the history and receives live
                // messages alike.
                MessageBO newMessage = dataSnapshot.getValue(MessageBO.class);
                if (newMessage != null)
                {
                    messagesList.add(newMessage);
                    // The new item is always the last one: with 4 messages already shown, the
                    // fifth is inserted at index 4 and the list scrolls to it.
                    messagesAdapter.notifyItemInserted(messagesList.size() - 1);
                    mainRecyclerView.scrollToPosition(messagesList.size() - 1);

                    // Messages this user sends come back through this callback after sendMessage
                    // pushes them; only messages from someone else are spoken.
                    if(newMessage.getUserIdSender() != idUser)
                    {
                        speakMessage(newMessage.getText());
                    }
                }
            }

            @Override
            public void onChildChanged(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {}

            @Override
            public void onChildRemoved(@NonNull DataSnapshot dataSnapshot) {}

            @Override
            public void onChildMoved(@NonNull DataSnapshot dataSnapshot, @Nullable String s) {}

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {}
        });
    }

    // =========================================================================================
    // Creacion de los elementos graficos estaticos del formulario
    // =========================================================================================
    private void createGraphicElements()
    {
        // Defaults 10, 30 and 70 are used when no accessibility choice was saved yet.
        sharedPreferences = getSharedPreferences("VALUES", this.MODE_PRIVATE);
        int selectedMainTheme = sharedPreferences.getInt("MAIN_THEME", 10);
        int selectedSecondaryTheme = sharedPreferences.getInt("SECONDARY_THEME", 30);
        int selectedFontFamily = sharedPreferences.getInt("FAMILY_FONT", 70);

        // setTheme must come before setContentView for the chosen theme to style the inflated
        // views.
        setTheme(accessibilityHandler.getSelectedTheme(selectedMainTheme, selectedSecondaryTheme, selectedFontFamily));
        setContentView(R.layout.activity_text_chat);
        // The screen draws its own header with the contact's picture and name, so the action bar
        // is hidden.
        getSupportActionBar().hide();

        accessibilityMenuImageButton = findViewById(R.id.id_accessibility_text_image_button_main);
        accessibilityMenuImageButton.setOnClickListener(this);

        sendMessageImageButton = findViewById(R.id.id_send_message_imagebutton);
        sendMessageImageButton.setOnClickListener(this);

        messageEditText = findViewById(R.id.id_message_edittext);
        // Relies on sendMessageImageButton assigned just above, since the delayed task reads its
        // height.
        setMinHeightToEditText();

        chatMenuOptionsImageButton = findViewById(R.id.id_chat_menu_options);
        chatMenuOptionsImageButton.setOnClickListener(this);

        contactProfilePicture = findViewById(R.id.id_mini_contact_profile_picture);

        contactNameTextView = findViewById(R.id.id_contact_chat_header_text_view_user_name);
        // contactName was filled by getContactInformation, which onCreate runs before this method.
        contactNameTextView.setText(contactName);

        // permitAll removes StrictMode thread checks for the main thread.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);
        // getMiniProfilePicture calls the DAO on its own thread, so a slow server doesn't hold the
        // screen, and sets the picture on the UI thread.
        new Thread(getMiniProfilePicture).start();

        voiceInputButton = findViewById(R.id.id_voice_message_imagebutton);
        voiceInputButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // With the permission already granted recognition starts now; otherwise
                // onRequestPermissionsResult starts it once the user grants it.
                if (ContextCompat.checkSelfPermission(TextChatActivity.this, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED)
                {
                    startVoiceRecognition();
                }
                else
                {
                    ActivityCompat.requestPermissions(TextChatActivity.this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MICROPHONE_PERMISSION);
                }
            }
        });
    }

    // =========================================================================================
    // Inicializar las caracteristicas de TexttoSpeech
    // =========================================================================================
    private void initializeTextToSpeech()
    {
        // The engine initializes asynchronously; speakMessage can be called before onInit, and a
        // language failure is only reported with a toast.
        textToSpeech = new TextToSpeech(getApplicationContext(), new TextToSpeech.OnInitListener()
        {
            @Override
            public void onInit(int status)
            {
                if (status == TextToSpeech.SUCCESS)
                {
                    // Uses the device locale, matching the language the recognizer is given.
                    int result = textToSpeech.setLanguage(Locale.getDefault());
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED)
                    {
                        Toast.makeText(TextChatActivity.this, "Idioma no soportado", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void speakMessage(String message)
    {
        if (textToSpeech != null)
        {
            // QUEUE_FLUSH drops whatever is still being spoken, so a burst of incoming messages
            // (such as history loading on attach) leaves only the latest being read.
            textToSpeech.speak(message, TextToSpeech.QUEUE_FLUSH, null, null);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_MICROPHONE_PERMISSION)
        {
            // An empty result array (an interrupted request) counts as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            {
                startVoiceRecognition();
            }
            else
            {
                Toast.makeText(this, "permiso de microfono denegado", Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void startVoiceRecognition()
    {
        // Rebuilt on each start, with the same model and locale as speechRecognizerIntent plus a
        // prompt text.
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, Locale.getDefault());
        intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Puedes Hablar!");

        try
        {
            // Results and errors come back through recognitionListener, not through this call.
            speechRecognizer.startListening(intent);
        }
        catch (ActivityNotFoundException a)
        {
            Toast.makeText(getApplicationContext(), "Algo paso!", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        // The node stops delivering messages to this screen, which is going away
        if (childEventListener != null)
        {
            // Without this the node would keep calling onChildAdded on a finished activity's list
            // and views.
            databaseReference.removeEventListener(childEventListener);
        }
        if (speechRecognizer != null)
        {
            // Frees the recognizer service connection held since onCreate.
            speechRecognizer.destroy();
        }
        if (textToSpeech != null)
        {
            // stop cuts any current utterance before shutdown releases the engine.
            textToSpeech.stop();
            textToSpeech.shutdown();
        }
        super.onDestroy();
    }

    /**
     * As a field initializer this is created when the activity is constructed, so it already
     * exists when createGraphicElements starts its thread.
     */
    private Runnable getMiniProfilePicture = new Runnable()
    {
        @Override
        public void run()
        {
            UserDAO dao = new UserDAO();
            // The DAO takes the contact id as a string; with no stored contact this asks for id
            // "0".
            UserBO bo = dao.getMiniUserProfilePicture( idContact + "");
            if(bo.getProfilePictureBitmap() != null)
            {
                // Views may only be touched on the UI thread, so the bitmap is handed over through
                // runOnUiThread; when there is no bitmap the layout's default picture stays.
                runOnUiThread(() -> contactProfilePicture.setImageBitmap(bo.getProfilePictureBitmap()));
            }
        }
    };

    // =========================================================================================
    // Eventos de los elementos del activity;
    // =========================================================================================
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.id_accessibility_text_image_button_main:
                // The handler returns the new visibility, which is stored so the next tap toggles
                // the menu the other way.
                accessibilityMenuIsVisible = accessibilityHandler.showAccessibilityMenu(getSupportFragmentManager(), accessibilityMenuIsVisible, accessibilityMenuFragment);            break;
            case R.id.id_chat_menu_options:
                chatMenuOptionsIsVisible = menusHandler.showChatMenuOptions(getSupportFragmentManager(), chatMenuOptionsIsVisible, chatMenuFragment);
                break;
            // The send button and recognized speech share the same sendMessage path.
            case R.id.id_send_message_imagebutton:
                sendMessage();
            default: break;
        }
    }

    // =========================================================================================
    // Enviar mensajes dentro del chat
    // =========================================================================================
    private void sendMessage()
    {
        // Empty text sends nothing, so tapping send on a blank field has no effect.
        if(messageEditText.getText().toString().length() > 0)
        {
            String messageToSend = messageEditText.getText().toString();
            // The field is cleared before sending, so the text lives only in messageToSend from
            // here on.
            messageEditText.setText("");
            MessageBO messageBO = new MessageBO();
            messageBO.setText(messageToSend);
            messageBO.setUserIdSender(idUser);
            messageBO.setUserIdReceiver(idContact);

            // Server copy first, by HTTP; its outcome arrives later in onResponse or
            // onErrorResponse and doesn't block the Firebase write.
            insertMessage(messageBO.getUserIdSender(),messageBO.getUserIdReceiver(), messageBO.getText());

            // push generates a new unique, time-ordered key, so each message becomes its own child
            // and triggers onChildAdded on both devices.
            String documentKey = databaseReference.push().getKey();
            databaseReference.child(documentKey).setValue(messageBO);
        }
    }

    // =========================================================================================
    // Ajustar el tamano del edit text para que se vea bien con el ImageView
    // =========================================================================================
    private void setMinHeightToEditText()
    {
        // Before layout a view's height is 0, so reading the button's height is deferred by 300 ms
        // to let the first layout pass happen.
        sendMessageImageButton.postDelayed(new Runnable() {
            @Override
            public void run() {
                messageEditText.setMinimumHeight(sendMessageImageButton.getHeight());
            }
        }, 300);
    }


    @Override
    public void onBackPressed()
    {
        // The selection is cleared so the contact list starts without a contact chosen; commit
        // writes it before the new activity starts.
        contactInformation.edit().remove("SELECTED_CONTACT").commit();
        Intent intent = new Intent(this, TextContactListActivity.class);
        startActivity(intent);
        finish();
        overridePendingTransition(R.anim.right_in,R.anim.right_out);
    }

    @Override
    public void onFragmentInteraction(Uri uri)
    {
    }

    // =========================================================================================
    // Getter para obtener la opcion de accesibilidad seleccionada
    // =========================================================================================
    @Override
    public void getAccessibilityOptionPressed(int accessibilityOptionPressed)
    {
        // Saves the chosen option to the theme preferences before refreshActivity reads them back
        // on restart.
        accessibilityHandler.changeThemePreferences(accessibilityOptionPressed, sharedPreferences);
        refreshActivity(accessibilityOptionPressed);
    }

    // =========================================================================================
    // Actualizar la interfaz luego de cambiar el menu de opciones
    // =========================================================================================
    private void refreshActivity(int accesibilityOptionPressed)
    {
        // Any option other than 120 restarts this activity so createGraphicElements applies the
        // new theme; 120 opens SiteMapActivity instead and leaves this one in the back stack.
        if (accesibilityOptionPressed != 120)
        {
            Intent intent = new Intent(this, TextChatActivity.class);
            startActivity(intent);
            finish();
        }
        else
        {
            // Stores the label of the current screen in the same preferences file for
            // SiteMapActivity.
            sharedPreferences.edit().putString("PRESENT_ACTIVITY", "                 1.1.1.1.1 Espa\u00f1ol escrito: Chat").apply();
            Intent intent = new Intent(this, SiteMapActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.up_in,R.anim.up_out);
        }
    }

    // =========================================================================================
    // Getter para el menu de opciones del chat
    // =========================================================================================
    @Override
    public void getMenuChatOptionPressed(int chatMenuOptions)
    {
        // 1101 opens the contact's profile and 1102 logs out; other codes are ignored.
        switch (chatMenuOptions)
        {
            case 1101:
                seeContactProfile();
                break;
            case 1102:
                logoutOption();
                break;
            default: break;
        }
    }

    private void seeContactProfile()
    {
        // No extras are passed, so ContactProfileActivity has to find the contact on its own.
        Intent intent = new Intent(this, ContactProfileActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.left_in,R.anim.left_out);
    }

    private void logoutOption()
    {
        // commit writes synchronously, so the keys are gone before finish closes the screen.
        sessionData.edit().remove("ID_USER").commit();
        sessionData.edit().remove("NAME_USER").commit();
        sessionData.edit().remove("NICKNAME_USER").commit();
        // verifySession puede llamar aqui antes de cargar la informacion del contacto
        if (contactInformation != null)
        {
            contactInformation.edit().remove("SELECTED_CONTACT").commit();
        }
        // finish only schedules the close; a caller such as verifySession keeps running after this
        // returns.
        finish();
        overridePendingTransition(R.anim.right_in,R.anim.right_out);
    }

    // =========================================================================================
    // Registrar los mensajes enviados en el servidor
    // =========================================================================================
    private void insertMessage(int idUserSender, int idUserReceiver, String messageText)
    {
        // Group chats post to a separate endpoint with the same parameters and return early, so
        // only one server request is made per message.
        if(contactStateId == 3)
        {
            insertMessageToGroup(idUserSender, idUserReceiver, messageText);
            return;
        }

        // Every message goes through the app's one request queue.
        RequestQueue request = RequestQueueSingleton.getRequestQueue(getApplicationContext());
        String url = "https://chat-server.example/android_app/insert_new_message.php";
        // this serves as both success and error listener, so replies from both endpoints share
        // onResponse and onErrorResponse.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this)
        {
            @Override
            public String getBodyContentType()
            {
                // Volley form-encodes the map from getParams into the POST body, matching this
                // content type.
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                // Ids are sent as decimal strings; the message text goes as typed or recognized.
                Map<String, String> params = new HashMap<>();
                params.put("idUserSender", ""+idUserSender);
                params.put("idUserReceiver", ""+idUserReceiver);
                params.put("message", messageText);
                return params;
            }
        };
        request.add(stringRequest);
    }

    /**
     * Identical to insertMessage apart from the endpoint, which is chosen by contactStateId.
     */
    private void insertMessageToGroup(int idUserSender, int idUserReceiver, String messageText)
    {
        RequestQueue request = RequestQueueSingleton.getRequestQueue(getApplicationContext());
        String url = "https://chat-server.example/android_app/insert_new_message_chatgroup.php";
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, this, this)
        {
            @Override
            public String getBodyContentType()
            {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                params.put("idUserSender", ""+idUserSender);
                params.put("idUserReceiver", ""+idUserReceiver);
                params.put("message", messageText);
                return params;
            }
        };
        request.add(stringRequest);
    }

    @Override
    public void onErrorResponse(VolleyError error)
    {
        // The message is in the chat but the server has no copy of it
        Toast.makeText(getApplicationContext(), "El mensaje no se pudo guardar en el servidor", Toast.LENGTH_LONG).show();
    }

    @Override
    public void onResponse(String response)
    {
        try
        {
            // The reply must be a JSON object with a "code" key; anything else throws
            // JSONException and is ignored without notice.
            JSONObject entry = new JSONObject(response);
            switch (entry.getString("code"))
            {
                // A "200" code and any other code lead to the same outcome: nothing changes on
                // screen.
                case "200":

                    break;
                default: break;
            }
        }
        catch (JSONException e)
        {
        }
    }

    /**
     * Loads a message list through MessageDAO off the UI thread and hands it over through
     * messagesList and hasFinishedQuery.
     */
    class GetMessagesListClass extends AsyncTask<String, String, String>
    {
        @Override
        protected String doInBackground(String... params)
        {
            MessageDAO dao = new MessageDAO();
            // Replaces the field with a new list object rather than filling the current one.
            messagesList = dao.listMessages(idUser, idContact);
            hasFinishedQuery = true;
            return null;
        }
    }

    /**
     * Set to true by GetMessagesListClass once the list is loaded; inflateMessagesList polls it.
     */
    boolean hasFinishedQuery = false;
    private Runnable InflateMessagesListTask = new Runnable()
    {
        @Override
        public void run()
        {
            inflateMessagesList();
        }
    };


    private void inflateMessagesList()
    {
        boolean stopVerify = false;
        // Checks the flag up to 30 times with a one-second sleep after each miss, so it gives up
        // after about 30 seconds with the adapter unchanged.
        for(int i = 0; i < 30 & !stopVerify ; i++ )
        {
            if(hasFinishedQuery)
            {
                stopVerify = true;
                // Balloon drawables come from the current theme's attributes, falling back to the
                // defaults used in createDatabaseNode when the theme doesn't define them.
                TypedArray sendingTypedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.sendingBalloon});
                int idSendingBalloon = sendingTypedArray.getResourceId(0, R.drawable.sending_text_balloon);

                TypedArray receivingTypedArray = getTheme().obtainStyledAttributes(new int[]{R.attr.receivingBalloon});
                int idReceivingBalloon = receivingTypedArray.getResourceId(0, R.drawable.receiving_text_balloon);

                // A new adapter over the loaded list replaces the one set up in
                // createDatabaseNode.
                messagesAdapter = new TextMessagesAdapter(messagesList, idSendingBalloon, idReceivingBalloon, idUser);
                mainRecyclerView.setAdapter(messagesAdapter);
            }
            else
            {
                try
                {
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    }

}
