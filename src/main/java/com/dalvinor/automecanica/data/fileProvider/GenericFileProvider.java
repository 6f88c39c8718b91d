package com.dalvinor.automecanica.data.fileProvider;

import androidx.core.content.FileProvider;

/**
 * FileProvider de la app para poder mandar archivos a otras apps o camaras con una uri valida
 */
public class GenericFileProvider extends FileProvider {
}
