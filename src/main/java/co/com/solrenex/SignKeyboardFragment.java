/*
 * On-screen sign keyboard fragment that forwards every press to its host activity through
 * IKeyboardConnection. Character keys send a text character and then a drawable id. Control keys
 * send a numeric code, and a toggle shows or hides the number row and asks the host to re-scroll.
 * The host must implement IKeyboardConnection, since getActivity() is cast to it on every click.
 * Two switches map the same key ids to a character and to a drawable. Ids neither switch knows
 * fall back to "*" and a default image.
 */
package co.com.solrenex;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import co.com.solrenex.util.IKeyboardConnection;

public class SignKeyboardFragment extends Fragment {


    /**
     * 38 keys: ten digits, 27 letters including ñ, and space. Each id must exist in the inflated
     * layout because the findViewById result is used without a null check, and each should appear
     * in both lookup switches.
     */
    private final int KEYBOARD_CHARACTER_KEYS[] = new int[]{
            R.id.id_key_1,R.id.id_key_2,R.id.id_key_3,R.id.id_key_4,R.id.id_key_5,
            R.id.id_key_6,R.id.id_key_7,R.id.id_key_8,R.id.id_key_9,R.id.id_key_0,
            R.id.id_key_q,R.id.id_key_w,R.id.id_key_e,R.id.id_key_r,R.id.id_key_t,
            R.id.id_key_y,R.id.id_key_u,R.id.id_key_i,R.id.id_key_o,R.id.id_key_p,
            R.id.id_key_a,R.id.id_key_s,R.id.id_key_d,R.id.id_key_f,R.id.id_key_g,
            R.id.id_key_h,R.id.id_key_j,R.id.id_key_k,R.id.id_key_l,R.id.id_key_ni,
            R.id.id_key_z,R.id.id_key_x,R.id.id_key_c,R.id.id_key_v,R.id.id_key_b,
            R.id.id_key_n,R.id.id_key_m,R.id.id_space_key
    };

    //valores de control
    //1: borrar caracter
    //2: Siguiente boton

    private final int KEYBOARD_CONTROL_KEYS[] = new int[]{
            R.id.id_key_delete, R.id.id_key_send
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container.
        View keyBoardFragmentView = inflater.inflate(R.layout.fragment_sign_keyboard, container, false);

        for (int i = 0; i < KEYBOARD_CHARACTER_KEYS.length; i++) {

            ImageButton auxImageButton = keyBoardFragmentView.findViewById(KEYBOARD_CHARACTER_KEYS[i]);

            // Both calls use the same key id, so the character and image sent to the host always
            // correspond.
            auxImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The activity is fetched at click time rather than at creation, so it
                    // reflects the current host after recreation.
                    Activity currentActivity = getActivity();
                    ((IKeyboardConnection) currentActivity).getPressedSignKey(getKeyCharacter(v.getId()));
                    ((IKeyboardConnection) currentActivity).getPressedSignKeyImage(getDrawableImageResource(v.getId()));
                }
            });
        }

        for (int i = 0; i < KEYBOARD_CONTROL_KEYS.length; i++){

            ImageButton auxImageButton = keyBoardFragmentView.findViewById(KEYBOARD_CONTROL_KEYS[i]);

            auxImageButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Activity currentActivity = getActivity();
                    // Delete maps to 1 and send to 2, matching the host's control-key switch; 0
                    // would only reach the host for an unlisted id.
                    int code = 0;
                    switch (v.getId()){
                        case R.id.id_key_delete:
                            code = 1;
                            break;
                        case R.id.id_key_send:
                            code = 2;
                    }
                    ((IKeyboardConnection) currentActivity).getPressedControlKey(code);
                }
            });
        }

        ImageButton numberKey = keyBoardFragmentView.findViewById(R.id.id_key_show_numbers);

        numberKey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any visibility other than GONE, including INVISIBLE, is switched to GONE, so the
                // toggle always ends in GONE or VISIBLE.
                LinearLayout auxNumbersLinearLayout = keyBoardFragmentView.findViewById(R.id.id_linear_layout_numbers);

                if (auxNumbersLinearLayout.getVisibility() == View.GONE) {
                    auxNumbersLinearLayout.setVisibility(View.VISIBLE);
                } else {
                    auxNumbersLinearLayout.setVisibility(View.GONE);
                }

                // Showing or hiding the number row changes the keyboard height, so the host is
                // asked to re-scroll to its remembered field.
                Activity currentActivity = getActivity();
                ((IKeyboardConnection) currentActivity).moveScrollTo(null);
            }
        });

        return keyBoardFragmentView;
    }

    //METODO PARA OBTENER EL CARACTER DEL BOTON
    private String getKeyCharacter(int idSignKey){
        // Letters are lowercase and ñ is written as a Unicode escape. Every result is a single
        // character, which the host's delete relies on when trimming one character per key.
        switch(idSignKey){
            case R.id.id_key_1: return "1";
            case R.id.id_key_2: return "2";
            case R.id.id_key_3: return "3";
            case R.id.id_key_4: return "4";
            case R.id.id_key_5: return "5";
            case R.id.id_key_6: return "6";
            case R.id.id_key_7: return "7";
            case R.id.id_key_8: return "8";
            case R.id.id_key_9: return "9";
            case R.id.id_key_0: return "0";
            case R.id.id_key_q: return "q";
            case R.id.id_key_w: return "w";
            case R.id.id_key_e: return "e";
            case R.id.id_key_r: return "r";
            case R.id.id_key_t: return "t";
            case R.id.id_key_y: return "y";
            case R.id.id_key_u: return "u";
            case R.id.id_key_i: return "i";
            case R.id.id_key_o: return "o";
            case R.id.id_key_p: return "p";
            case R.id.id_key_a: return "a";
            case R.id.id_key_s: return "s";
            case R.id.id_key_d: return "d";
            case R.id.id_key_f: return "f";
            case R.id.id_key_g: return "g";
            case R.id.id_key_h: return "h";
            case R.id.id_key_j: return "j";
            case R.id.id_key_k: return "k";
            case R.id.id_key_l: return "l";
            case R.id.id_key_ni: return "\u00f1";
            case R.id.id_key_z: return "z";
            case R.id.id_key_x: return "x";
            case R.id.id_key_c: return "c";
            case R.id.id_key_v:return "v";
            case R.id.id_key_b:return "b";
            case R.id.id_key_n: return "n";
            case R.id.id_key_m: return "m";
            case R.id.id_space_key: return " ";
        }
        return "*";
    }


    //METODO PARA OBTENER LA IMAGEN RESOUCE ID DE SU DRAWABLE
    private int getDrawableImageResource(int idSignKey){
        // Space maps to its own blank-character image; any unmapped id gets the default image
        // rather than failing.
        switch(idSignKey){
            case R.id.id_key_1: return R.drawable.sc_1;
            case R.id.id_key_2: return R.drawable.sc_2;
            case R.id.id_key_3: return R.drawable.sc_3;
            case R.id.id_key_4: return R.drawable.sc_4;
            case R.id.id_key_5: return R.drawable.sc_5;
            case R.id.id_key_6: return R.drawable.sc_6;
            case R.id.id_key_7: return R.drawable.sc_7;
            case R.id.id_key_8: return R.drawable.sc_8;
            case R.id.id_key_9: return R.drawable.sc_9;
            case R.id.id_key_0: return R.drawable.sc_0;
            case R.id.id_key_q: return R.drawable.sc_q;
            case R.id.id_key_w: return R.drawable.sc_w;
            case R.id.id_key_e: return R.drawable.sc_e;
            case R.id.id_key_r: return R.drawable.sc_r;
            case R.id.id_key_t: return R.drawable.sc_t;
            case R.id.id_key_y: return R.drawable.sc_y;
            case R.id.id_key_u: return R.drawable.sc_u;
            case R.id.id_key_i: return R.drawable.sc_i;
            case R.id.id_key_o: return R.drawable.sc_o;
            case R.id.id_key_p: return R.drawable.sc_p;
            case R.id.id_key_a: return R.drawable.sc_a;
            case R.id.id_key_s: return R.drawable.sc_s;
            case R.id.id_key_d: return R.drawable.sc_d;
            case R.id.id_key_f: return R.drawable.sc_f;
            case R.id.id_key_g: return R.drawable.sc_g;
            case R.id.id_key_h: return R.drawable.sc_h;
            case R.id.id_key_j: return R.drawable.sc_j;
            case R.id.id_key_k: return R.drawable.sc_k;
            case R.id.id_key_l: return R.drawable.sc_l;
            case R.id.id_key_ni: return R.drawable.sc_ni;
            case R.id.id_key_z: return R.drawable.sc_z;
            case R.id.id_key_x: return R.drawable.sc_x;
            case R.id.id_key_c: return R.drawable.sc_c;
            case R.id.id_key_v:return R.drawable.sc_v;
            case R.id.id_key_b:return R.drawable.sc_b;
            case R.id.id_key_n: return R.drawable.sc_n;
            case R.id.id_key_m: return R.drawable.sc_m;
            case R.id.id_space_key: return R.drawable.space_character_view;
        }
        return R.drawable.default_character_view;
    }

    /**
     * Callback contract implemented by the registration activity alongside IKeyboardConnection.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
