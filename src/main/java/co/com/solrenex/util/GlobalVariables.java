/*
 * Builds the site map as a new mutable list on every call. Each entry is one screen, and its place
 * in the hierarchy is shown by its numbered prefix and leading spaces. Callers may change the
 * returned list without affecting later calls.
 */
package co.com.solrenex.util;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The site map: every screen name exactly as the screens store it in PRESENT_ACTIVITY.
 */
public class GlobalVariables {

    public ArrayList<String> getActivitiesMap() {
        return new ArrayList<>(Arrays.asList(
                "1. Menu de idioma",
                "     1.1 Español escrito: Menu Iniciar sesión / Registrarse",
                "         1.1.1 Español escrito: Formulario Iniciar sesión",
                "             1.1.1.1 Español escrito: Menú de contactos",
                "                 1.1.1.1.1 Español escrito: Chat",
                "                     1.1.1.1.1.1 Perfil de contacto",
                "                 1.1.1.1.2 Agregar contacto",
                "                 1.1.1.1.3 Editar perfil",
                "         1.1.2 Español escrito: Formulario de registro"));
    }
}
