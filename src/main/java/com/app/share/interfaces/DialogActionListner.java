/*
 * Callbacks a dialog invokes on its positive button or on cancel.
 */
package com.app.share.interfaces;

public interface DialogActionListner {
    void onPositiveButton();

    void onCancel();
}
