/*
 * Maps one character, given as a String, to the drawable that shows its hand sign. The lowercase
 * and uppercase forms of a letter share a drawable, and vowels with an acute or grave accent reuse
 * the drawable of the plain vowel. ñ and Ñ share a drawable of their own, and the digits 0 to 9
 * have one each. A space maps to a space drawable, and every other string falls to a default
 * drawable, so a non-null argument always yields one of the listed drawables.
 */
package co.com.solrenex.util;

import co.com.solrenex.R;

public class SignLanguageTranslator {

    /**
     * Holds no state, so one instance can translate any number of characters. A null argument
     * throws NullPointerException from the String switch. To show a word, each character must be
     * passed on its own; the string ab matches no case and yields the default drawable.
     */
    public int getDrawableResource (String character) {

        // Every branch overwrites this value, including default, so the initial 0 is never
        // returned.
        int returnValue = 0;

        switch (character) {

            case "1":
                // Digits map one-to-one onto sc_0 through sc_9, with no case or accent variants to
                // fold.
                returnValue = R.drawable.sc_1;
                break;

            case "2":
                returnValue = R.drawable.sc_2;
                break;

            case "3":
                returnValue = R.drawable.sc_3;
                break;

            case "4":
                returnValue = R.drawable.sc_4;
                break;

            case "5":
                returnValue = R.drawable.sc_5;
                break;

            case "6":
                returnValue = R.drawable.sc_6;
                break;

            case "7":
                returnValue = R.drawable.sc_7;
                break;

            case "8":
                returnValue = R.drawable.sc_8;
                break;

            case "9":
                returnValue = R.drawable.sc_9;
                break;

            case "0":
                returnValue = R.drawable.sc_0;
                break;

            case "a":
                // Matching is exact, so each lowercase letter needs its own case here, and its
                // uppercase twin further down returns the same drawable.
                returnValue = R.drawable.sc_a;
                break;

            case "b":
                returnValue = R.drawable.sc_b;
                break;

            case "c":
                returnValue = R.drawable.sc_c;
                break;

            case "d":
                returnValue = R.drawable.sc_d;
                break;

            case "e":
                returnValue = R.drawable.sc_e;
                break;

            case "f":
                returnValue = R.drawable.sc_f;
                break;

            case "g":
                returnValue = R.drawable.sc_g;
                break;

            case "h":
                returnValue = R.drawable.sc_h;
                break;

            case "i":
                returnValue = R.drawable.sc_i;
                break;

            case "j":
                returnValue = R.drawable.sc_j;
                break;

            case "k":
                returnValue = R.drawable.sc_k;
                break;

            case "l":
                returnValue = R.drawable.sc_l;
                break;

            case "m":
                returnValue = R.drawable.sc_m;
                break;

            case "n":
                returnValue = R.drawable.sc_n;
                break;

            case "ñ":
                // ñ has its own drawable, sc_ni, rather than reusing the one for n.
                returnValue = R.drawable.sc_ni;
                break;

            case "o":
                returnValue = R.drawable.sc_o;
                break;

            case "p":
                returnValue = R.drawable.sc_p;
                break;

            case "q":
                returnValue = R.drawable.sc_q;
                break;

            case "r":
                returnValue = R.drawable.sc_r;
                break;

            case "s":
                returnValue = R.drawable.sc_s;
                break;

            case "t":
                returnValue = R.drawable.sc_t;
                break;

            case "u":
                returnValue = R.drawable.sc_u;
                break;

            case "v":
                returnValue = R.drawable.sc_v;
                break;

            case "w":
                returnValue = R.drawable.sc_w;
                break;

            case "x":
                returnValue = R.drawable.sc_x;
                break;

            case "y":
                returnValue = R.drawable.sc_y;
                break;

            case "z":
                returnValue = R.drawable.sc_z;
                break;


            case "A":
                // Uppercase letters repeat the lowercase mapping, so case is lost in the output: Q
                // and q both return R.drawable.sc_q.
                returnValue = R.drawable.sc_a;
                break;

            case "B":
                returnValue = R.drawable.sc_b;
                break;

            case "C":
                returnValue = R.drawable.sc_c;
                break;

            case "D":
                returnValue = R.drawable.sc_d;
                break;

            case "E":
                returnValue = R.drawable.sc_e;
                break;

            case "F":
                returnValue = R.drawable.sc_f;
                break;

            case "G":
                returnValue = R.drawable.sc_g;
                break;

            case "H":
                returnValue = R.drawable.sc_h;
                break;

            case "I":
                returnValue = R.drawable.sc_i;
                break;

            case "J":
                returnValue = R.drawable.sc_j;
                break;

            case "K":
                returnValue = R.drawable.sc_k;
                break;

            case "L":
                returnValue = R.drawable.sc_l;
                break;

            case "M":
                returnValue = R.drawable.sc_m;
                break;

            case "N":
                returnValue = R.drawable.sc_n;
                break;

            case "Ñ":
                // Ñ shares sc_ni with ñ, keeping the same case folding as the other letters.
                returnValue = R.drawable.sc_ni;
                break;

            case "O":
                returnValue = R.drawable.sc_o;
                break;

            case "P":
                returnValue = R.drawable.sc_p;
                break;

            case "Q":
                returnValue = R.drawable.sc_q;
                break;

            case "R":
                returnValue = R.drawable.sc_r;
                break;

            case "S":
                returnValue = R.drawable.sc_s;
                break;

            case "T":
                returnValue = R.drawable.sc_t;
                break;

            case "U":
                returnValue = R.drawable.sc_u;
                break;

            case "V":
                returnValue = R.drawable.sc_v;
                break;

            case "W":
                returnValue = R.drawable.sc_w;
                break;

            case "X":
                returnValue = R.drawable.sc_x;
                break;

            case "Y":
                returnValue = R.drawable.sc_y;
                break;

            case "Z":
                returnValue = R.drawable.sc_z;
                break;


            //Tildes y otros caracteres
            case "á":
                // Accented vowels drop their accent: á, à, Á and À all return the drawable for a.
                // Only acute and grave marks are listed, so forms such as ü or â reach the default
                // case.
                returnValue = R.drawable.sc_a;
                break;

            case "à":
                returnValue = R.drawable.sc_a;
                break;

            case "Á":
                returnValue = R.drawable.sc_a;
                break;

            case "À":
                returnValue = R.drawable.sc_a;
                break;

            case "é":
                returnValue = R.drawable.sc_e;
                break;

            case "è":
                returnValue = R.drawable.sc_e;
                break;

            case "É":
                returnValue = R.drawable.sc_e;
                break;

            case "È":
                returnValue = R.drawable.sc_e;
                break;

            case "í":
                returnValue = R.drawable.sc_i;
                break;

            case "ì":
                returnValue = R.drawable.sc_i;
                break;

            case "Í":
                returnValue = R.drawable.sc_i;
                break;

            case "Ì":
                returnValue = R.drawable.sc_i;
                break;

            case "ó":
                returnValue = R.drawable.sc_o;
                break;

            case "ò":
                returnValue = R.drawable.sc_o;
                break;

            case "Ó":
                returnValue = R.drawable.sc_o;
                break;

            case "Ò":
                returnValue = R.drawable.sc_o;
                break;

            case "ú":
                // The u group completes the accent folding, with four variants mapping to sc_u
                // just as each other vowel's four variants map to its plain drawable.
                returnValue = R.drawable.sc_u;
                break;

            case "ù":
                returnValue = R.drawable.sc_u;
                break;

            case "Ú":
                returnValue = R.drawable.sc_u;
                break;

            case "Ù":
                returnValue = R.drawable.sc_u;
                break;

            //Space case
            case " ":
                // A space gets its own drawable rather than the default one, so gaps between words
                // stay distinct from unknown characters.
                returnValue = R.drawable.space_character_view;
                break;

            //Default case if the character is not found
            default:
                // Punctuation, symbols, letters outside this table, the empty string and any
                // string longer than one character all end here.
                returnValue = R.drawable.default_character_view_2;
                break;

        }

        return returnValue;

    }
}
