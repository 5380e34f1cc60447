package co.com.solrenex.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import co.com.solrenex.co.com.solrenex.entity.MessageBO;

import io.socket.client.IO;
import io.socket.client.Socket;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared Socket.IO connection per process. The single registered listener receives incoming
 * messages on the main thread.
 */
public class SocketManager {
    private static SocketManager instance;
    private Socket socket;
    private static final String SOCKET_URL = "https://socket-server.example:3000/"; // URL del servidor Socket.io (TLS)

    // Nombre de los eventos (debe coincidir con los del servidor)
    public static final String NEW_MESSAGE = "new message";


    // Interfaz para notificar cuando llegan mensajes
    public interface MessageListener {
        void onNewMessage(MessageBO message);
    }

    private MessageListener messageListener;
    private Integer userId;

    /**
     * If IO.socket throws, socket stays null; connect, disconnect and isConnected check for that.
     */
    private SocketManager() {
        try {
            // Crear opciones de conexión
            IO.Options options = IO.Options.builder()
                    .setForceNew(true)   // Crear nueva conexión
                    .setMultiplex(true) // Habilitar multiplexación
                    .build();

    // Inicializar el socket con la URL del servidor
            socket = IO.socket(SOCKET_URL, options);
            configureSocketListeners();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Método para obtener la instancia única (Singleton)
    public static synchronized SocketManager getInstance() {
        // synchronized keeps two threads from creating two connections.
        if (instance == null) {
            instance = new SocketManager();
        }
        return instance;
    }

    // Conexión al servidor Socket.io
    public void connect(Integer userId) {
        // userId is stored only when not yet connected; calling again while connected keeps the
        // earlier id.
        if (socket != null && !socket.connected()) {
            this.userId = userId; // Se registra al conectar y tras cada reconexión (EVENT_CONNECT)
            socket.connect();
        }
    }

    // Desconexión del servidor
    public void disconnect() {
        if (socket != null && socket.connected()) {
            socket.disconnect();
        }
    }

    // Verificar si está conectado
    public boolean isConnected() {
        return socket != null && socket.connected();
    }

    // Registrar usuario en el servidor
    private void registerUser(Integer userId) {
        socket.emit("register user", userId);
    }

    // Unirse a un chat
    public void joinChat(Integer userId, Integer contactId, Integer contactStateId) {
        try {
            // A contactStateId of 3 marks the chat as a group.
            boolean isGroup = contactStateId == 3;
            JSONObject data = new JSONObject();
            data.put("userId", userId);
            data.put("contactId", contactId);
            data.put("isGroup", isGroup);
            // This event sends a JSONObject, while NEW_MESSAGE below is sent as JSON text.
            socket.emit("join chat", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Enviar un mensaje
    public void sendMessage(Integer senderId, Integer contactId, boolean isGroup, String message) {
        try {
            JSONObject data = new JSONObject();
            data.put("senderId", senderId);
            data.put("contactId", contactId);
            data.put("isGroup", isGroup);
            data.put("message", message);
            // Sent as a string, the same form the NEW_MESSAGE handler below casts incoming
            // payloads to.
            socket.emit(NEW_MESSAGE, data.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // Establecer el listener de mensajes
    public void setMessageListener(MessageListener listener) {
        // Only one listener is held at a time. Setting another replaces it, and null stops
        // delivery.
        this.messageListener = listener;
    }

    // Configurar listeners de Socket.io
    private void configureSocketListeners() {
        // Escuchar conexión
        socket.on(Socket.EVENT_CONNECT, args -> {
            // Conexión exitosa, también tras una reconexión automática: el servidor olvida al
            // usuario al caer la conexión, así que se registra de nuevo
            if (userId != null) {
                registerUser(userId);
            }
        });

        // Escuchar desconexión
        socket.on(Socket.EVENT_DISCONNECT, args -> {
            // Desconexión
        });

        // Escuchar nuevos mensajes
        socket.on(NEW_MESSAGE, args -> {
            try {
                // A payload that is not a String fails the cast and, like any missing field, drops
                // the message in the catch.
                String messageJson = (String) args[0];
                Log.d("SocketIO", "Mensaje recibido: " + messageJson);

                JSONObject jsonObject = new JSONObject(messageJson);
                MessageBO message = new MessageBO();

                // Usa los nombres exactos que envía el servidor
                message.setText(jsonObject.getString("message"));
                // getString also accepts numeric JSON values, so the ids parse whether the server
                // sends numbers or text.
                message.setUserIdSender(Integer.parseInt(jsonObject.getString("senderId")));
                message.setUserIdReceiver(Integer.parseInt(jsonObject.getString("contactId")));
                // timestamp must be a number; text that is not numeric drops the message.
                message.setRegistrationDate(String.valueOf(jsonObject.getLong("timestamp")));

                if (messageListener != null) {
                    // Socket.IO callbacks run off the main thread, so the listener is posted to
                    // the main looper for UI work.
                    new Handler(Looper.getMainLooper()).post(() ->
                            messageListener.onNewMessage(message)
                    );
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
