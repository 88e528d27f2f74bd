package com.garmevia.mobile.util;

import android.text.TextWatcher;

/**
 * Base of the screens' text watchers; subclasses give the three TextWatcher methods.
 */
public abstract class MyTextWatcher implements TextWatcher {
}
