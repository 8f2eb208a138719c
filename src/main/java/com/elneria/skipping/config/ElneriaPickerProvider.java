/*
 * Extends FileProvider unchanged, adding no behaviour to the base file-sharing provider.
 */
package com.elneria.skipping.config;

import androidx.core.content.FileProvider;

public class ElneriaPickerProvider extends FileProvider {
}
