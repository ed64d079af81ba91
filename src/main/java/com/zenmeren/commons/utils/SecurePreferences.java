package com.zenmeren.commons.utils;

/**
 * Preferencias guardadas de forma protegida. La aplicación solo declara un campo de este tipo y
 * no guarda ni lee nada con él, así que la clase no tiene miembros.
 */
public class SecurePreferences {
}
