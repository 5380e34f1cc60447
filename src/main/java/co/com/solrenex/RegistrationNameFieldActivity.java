/*
 * Name-entry screen where the user spells a name on an on-screen sign keyboard fragment shown
 * below a scrollable GridLayout field. Each key press appends a character to a string and a
 * drawable id to a list, and adds an ImageView cell to the grid. These three records grow and
 * shrink together, one entry per key. Tapping the field adds the keyboard and back removes it. The
 * keyboard flag, string, drawable list and selected field are saved in the instance state, and on
 * restore the images are redrawn and the keyboard is re-added.
 */
package co.com.solrenex;

import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import co.com.solrenex.util.IKeyboardConnection;

import java.util.ArrayList;

public class RegistrationNameFieldActivity extends AppCompatActivity implements SignKeyboardFragment.OnFragmentInteractionListener,
        View.OnClickListener, IKeyboardConnection{

    GridLayout registrationNameFieldLayout;
    ScrollView registrationNameFieldMainScroll;
    View auxView;

    /**
     * View id of the field being edited; 0 means no field is selected, and moveScrollTo(null) then
     * does nothing.
     */
    private int idSelectedField = 0;

    SignKeyboardFragment signKeyboardFragment = new SignKeyboardFragment();
    private boolean keyboardIsVisible = false;

    /**
     * Typed characters; kept in step with the drawable list and the grid's children so delete can
     * remove the last entry from all three.
     */
    private String stringSignFieldCompleteNameRegistration = "";
    private ArrayList<Integer> listSignFieldCompleteRegistrationDrawableResourceId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setTheme(R.style.AppTheme);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_name_field);
        getSupportActionBar().hide();

        registrationNameFieldLayout = findViewById(R.id.registration_name_field_layout);
        registrationNameFieldLayout.setOnClickListener(this);
        registrationNameFieldMainScroll = findViewById(R.id.id_activity_registration_name_field_main_scroll);

        listSignFieldCompleteRegistrationDrawableResourceId = new ArrayList<>();

        // The column count depends on measured widths, so it is computed after layout via post.
        calculateNumCols();
    }

    //METODO PARA ESTABLECER EL NUMERO DE COLUMNAS DEL LAYOUT DEL CAMPO NOMBRES
    private void calculateNumCols(){
        // Widths are read inside post because they are zero before the first layout pass. Example:
        // layout 1000 px wide and sample image 120 px gives 8.33, truncated to 8 columns. The
        // grid's children are then cleared, and its minimum height is kept at one image row plus
        // 13 so the empty field does not collapse.
        registrationNameFieldLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        ImageView auxProveImage = findViewById(R.id.id_prove_image_in_field);
                        float imageWidth = auxProveImage.getWidth();
                        float layoutWidth = registrationNameFieldLayout.getWidth();
                        float columnCount = layoutWidth/imageWidth;
                        int intColumnCount = (int)columnCount;
                        registrationNameFieldLayout.setColumnCount(intColumnCount);
                        registrationNameFieldLayout.removeAllViews();
                        registrationNameFieldLayout.setMinimumHeight(auxProveImage.getHeight() + 13 );
                    }
                }
        );
    }

    @Override
    public void onFragmentInteraction(Uri uri) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.registration_name_field_layout:
                showKeyboardFragment(R.id.registration_name_field_layout);
                break;
        }
    }

    /**
     * Adds the keyboard fragment only if it is not already shown, then scrolls to the given field
     * and remembers it. A 0 id skips the scroll.
     */
    private void showKeyboardFragment(int idSelectedField) {

        if (!keyboardIsVisible){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.id_frame_layout_container_registration_name_field_keyboard, signKeyboardFragment);
            // Puts the transaction on the back stack; back presses are handled in onBackPressed
            // without calling super.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
            keyboardIsVisible = true;
            // Weight 1 with MATCH_PARENT makes the scroll view share the remaining height with the
            // keyboard container instead of covering it.
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,1);
            registrationNameFieldMainScroll.setLayoutParams(param);
        }
        if (idSelectedField!=0){
            moveScrollTo(findViewById(idSelectedField));
            this.idSelectedField = idSelectedField;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the keyboard and clears the selected field; only when no keyboard is
        // shown does it close the screen with a right slide.
        if (keyboardIsVisible){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.id_frame_layout_container_registration_name_field_keyboard));
            fragmentTransaction.commit();
            keyboardIsVisible = false;
            idSelectedField = 0;
        } else {
            finish();
            overridePendingTransition(R.anim.right_in, R.anim.right_out);
        }
    }

    @Override
    public void getPressedSignKey(String keyCharacter) {
        // Each key sends exactly one character, so the string length matches the number of images.
        stringSignFieldCompleteNameRegistration = stringSignFieldCompleteNameRegistration + keyCharacter;
        Log.d("Nombre: ",stringSignFieldCompleteNameRegistration);
    }

    @Override
    public void getPressedSignKeyImage(int drawableResource) {
        // Records the id for state restore, draws it in the grid, then scrolls so the newest row
        // stays in view.
        listSignFieldCompleteRegistrationDrawableResourceId.add(drawableResource);
        putDrawableResource(drawableResource, registrationNameFieldLayout);
        moveScrollTo(registrationNameFieldLayout);
    }


    //METODO PARA MOVER EL LAYOUT QUE ESTE EN EFERENCIA AL IDSELECTEDFIELD ACTUAL
    @Override
    public void moveScrollTo(View view){
        // With a view, after 300 ms the field is scrolled so its bottom sits above the advance
        // button's height. Example: bottom 900 and button 120 give scrollTo(0, 780). With null, as
        // the keyboard's number toggle sends, it smooth-scrolls to the remembered field's bottom,
        // or does nothing when none is selected. The delay lets the layout settle after the
        // keyboard or row size changes.
        if(view!=null) {
            // Stored in a field the delayed runnable reads, so a later call before it runs changes
            // the view that runnable scrolls to.
            auxView = view;
            view.postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                    ImageButton auxImageButton = findViewById(R.id.id_image_button_advance);
                    int y =auxView.getBottom() - auxImageButton.getHeight();
                    registrationNameFieldMainScroll.scrollTo(0, y);
                    }
                }
                , 300);
        } else {
            if (idSelectedField != 0){
                auxView = findViewById(idSelectedField);
                auxView.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                int y =auxView.getBottom();
                                registrationNameFieldMainScroll.smoothScrollTo(0, y);
                            }
                        }, 300);
            }
        }

    }

    @Override
    public void getPressedControlKey(int keyCode) {
        // Only code 1 (delete) is handled; code 2 from the send key and any other code are
        // ignored.
        switch (keyCode){
            case 1: //SI SE SELECCIONA BORRAR BORRA EL ULTIMO CARACTER
                // The empty check prevents removing from an empty string, grid or list.
                if (stringSignFieldCompleteNameRegistration.length() > 0){
                    stringSignFieldCompleteNameRegistration = stringSignFieldCompleteNameRegistration.substring(0, stringSignFieldCompleteNameRegistration.length()-1);
                    // Removes the last grid cell and list entry along with the last character,
                    // relying on each key having added one of each.
                    registrationNameFieldLayout.removeViewAt(registrationNameFieldLayout.getChildCount()-1);
                    listSignFieldCompleteRegistrationDrawableResourceId.remove(listSignFieldCompleteRegistrationDrawableResourceId.size()-1);
                }
                break;
        }
    }

    //METODO PARA EVITAR PERDIDA DE INFORMACION AL EJECUTAR onCreate()
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The string, the drawable ids, the keyboard flag and the selected field are saved so a
        // recreated activity can rebuild the field.
        super.onSaveInstanceState(savedInstanceState);
        savedInstanceState.putBoolean("keyboardVisibility" , keyboardIsVisible);
        savedInstanceState.putString("completeNameString" , stringSignFieldCompleteNameRegistration);
        savedInstanceState.putIntegerArrayList("listIdDrawable",listSignFieldCompleteRegistrationDrawableResourceId);
        savedInstanceState.putInt("idSelectedField", idSelectedField);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        keyboardIsVisible = savedInstanceState.getBoolean("keyboardVisibility");
        stringSignFieldCompleteNameRegistration = savedInstanceState.getString("completeNameString");
        listSignFieldCompleteRegistrationDrawableResourceId = savedInstanceState.getIntegerArrayList("listIdDrawable");
        idSelectedField = savedInstanceState.getInt("idSelectedField");

        // Images are re-added after 300 ms so they come after the runnable posted by
        // calculateNumCols in onCreate, which clears the grid's children.
        if (listSignFieldCompleteRegistrationDrawableResourceId.size() > 0) {
            registrationNameFieldLayout.postDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < listSignFieldCompleteRegistrationDrawableResourceId.size(); i++) {
                                putDrawableResource(listSignFieldCompleteRegistrationDrawableResourceId.get(i), registrationNameFieldLayout);
                            }
                        }
                    }, 300);
        }

        // The restored keyboard fragment is removed and the flag cleared first, so
        // showKeyboardFragment's guard passes and it adds the keyboard again and scrolls to the
        // saved field.
        if (keyboardIsVisible){
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.remove(getSupportFragmentManager().findFragmentById(R.id.id_frame_layout_container_registration_name_field_keyboard));
            fragmentTransaction.commit();
            keyboardIsVisible = false;
            showKeyboardFragment(idSelectedField);
        }
    }

    //METODO PARA AGREGAR IMAGENES EN FORMA DE CARACTER SENIA AL CAMPO DE NOMBRE
    private void putDrawableResource(int drawableResource, GridLayout fieldGridLayout) {
        // Each character becomes a wrap-content ImageView appended as the last grid cell; the grid
        // wraps rows by its computed column count.
        ImageView auxCharacterImageView = new ImageView(this);
        auxCharacterImageView.setImageResource(drawableResource);
        auxCharacterImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        fieldGridLayout.addView(auxCharacterImageView);
    }
}
