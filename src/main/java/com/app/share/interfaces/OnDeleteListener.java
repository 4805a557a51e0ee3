/*
 * Receives a transfer item to delete: its files, its history entry, or both.
 */
package com.app.share.interfaces;

import com.app.share.models.TransferFileData;

public interface OnDeleteListener {

    void onDeleteFile(TransferFileData transferFileData);

    void onDeleteHistory(TransferFileData transferFileData);

    void onDeleteBoth(TransferFileData transferFileData);
}
