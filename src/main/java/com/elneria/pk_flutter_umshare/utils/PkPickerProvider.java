/*
 * A FileProvider subclass with no added behaviour; all URI handling is inherited.
 */
package com.elneria.pk_flutter_umshare.utils;

import androidx.core.content.FileProvider;

public class PkPickerProvider extends FileProvider {

}
