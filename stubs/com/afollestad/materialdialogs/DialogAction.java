// Stand-in for the material-dialogs library (not served by any registry here): dialog buttons.
package com.afollestad.materialdialogs;

public enum DialogAction {
    POSITIVE, NEGATIVE
}
