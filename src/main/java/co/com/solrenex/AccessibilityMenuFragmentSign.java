/*
 * Shows an accessibility menu of six tappable rows and turns each tap into an action. onCreateView
 * inflates the layout and registers this fragment as the click listener of every row, so onClick
 * receives all taps and dispatches by view id. Five rows send an integer option code to the
 * hosting activity through IAccessibilityMenuConnection, which decides what the code does. The
 * help row instead starts WebViewHelpActivity. newInstance packs two strings into the arguments
 * bundle, and onCreate reads them back.
 */
package co.com.solrenex;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import co.com.solrenex.util.IAccessibilityMenuConnection;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link AccessibilityMenuFragmentSign#newInstance} factory method to
 * create an instance of this fragment.
 */
public class AccessibilityMenuFragmentSign extends Fragment implements View.OnClickListener{
    /**
     * Bundle keys shared by newInstance, which writes them, and onCreate, which reads them;
     * changing only one side means the values are read back as null.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";


    /**
     * Row views looked up in onCreateView; each one reports its clicks to this fragment's onClick.
     */
    LinearLayout highContrastItemLinearLayout;
    LinearLayout greyScaleItemLinearLayout;
    LinearLayout darkModeItemLinearLayout;
    LinearLayout negativeColorsItemLinearLayout;
    LinearLayout resetItemLinearLayout;
    LinearLayout helpItemLinearLayout;

    /**
     * Set in onCreate from the arguments bundle; they stay null when the fragment has no
     * arguments.
     */
    private String mParam1;
    private String mParam2;


    /**
     * The fragment framework recreates fragments through this no-argument constructor, so inputs
     * must travel through setArguments rather than constructor parameters.
     */
    public AccessibilityMenuFragmentSign() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // Inflate the layout for this fragment
        View returnView =  inflater.inflate(R.layout.fragment_accessibility_menu_sign, container, false);

        // The result is not null-checked, so a layout without this id makes setOnClickListener
        // throw a NullPointerException.
        highContrastItemLinearLayout = returnView.findViewById(R.id.id_high_contrast_accessibility_item_layout);
        highContrastItemLinearLayout.setOnClickListener(this);

        greyScaleItemLinearLayout = returnView.findViewById(R.id.id_grey_scale_accessibility_item_layout);
        greyScaleItemLinearLayout.setOnClickListener(this);

        darkModeItemLinearLayout = returnView.findViewById(R.id.id_dark_mode_accessibility_item_layout);
        darkModeItemLinearLayout.setOnClickListener(this);

        negativeColorsItemLinearLayout = returnView.findViewById(R.id.id_negative_colors_accessibility_item_layout);
        negativeColorsItemLinearLayout.setOnClickListener(this);

        resetItemLinearLayout = returnView.findViewById(R.id.id_reset_accesibility_item_layout);
        resetItemLinearLayout.setOnClickListener(this);

        helpItemLinearLayout = returnView.findViewById(R.id.id_help_item_layout);
        helpItemLinearLayout.setOnClickListener(this);

        return returnView;
    }

    @Override
    public void onClick(View v) {
        // Option codes passed on to the hosting activity
        switch (v.getId()){

            // For example, tapping the high-contrast row calls changeTo(11). A view id not listed
            // here matches no case and does nothing.
            case R.id.id_high_contrast_accessibility_item_layout:
                changeTo(11);
                break;

            case R.id.id_grey_scale_accessibility_item_layout:
                changeTo(12);
                break;

            case R.id.id_dark_mode_accessibility_item_layout:
                changeTo(13);
                break;

            case R.id.id_negative_colors_accessibility_item_layout:
                changeTo(31);
                break;

            case R.id.id_reset_accesibility_item_layout:
                changeTo(10);
                break;

            // The help row sends no option code; it opens its own screen.
            case R.id.id_help_item_layout:
                openHelpWebView();
                break;

        }
    }

    /**
     * El metodo openHelpWebView invoca el activity
     *  que muestra la ayuda de la aplicacion
     */
    private void  openHelpWebView(){
        Intent intent = new Intent(getActivity(), WebViewHelpActivity.class);
        startActivity(intent);
    }

    /**
     * The host activity must implement IAccessibilityMenuConnection, or the cast throws a
     * ClassCastException. If the fragment is detached, getActivity() returns null and the call
     * throws a NullPointerException.
     */
    private void changeTo(int optionType){
        Activity currentActivity = getActivity();
        ((IAccessibilityMenuConnection)currentActivity).getAccessibilityOptionPressed(optionType);
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment AccessibilityMenuFragmentSign.
     */
    public static AccessibilityMenuFragmentSign newInstance(String param1, String param2) {
        AccessibilityMenuFragmentSign fragment = new AccessibilityMenuFragmentSign();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are null when the fragment is built with the constructor instead of
        // newInstance.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }


    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
