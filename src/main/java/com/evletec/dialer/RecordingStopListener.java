/*
 * Finishes a call recording when toggled on and stops the service in every case. Without
 * conversion, the encoded file replaces the file at the service's recording path. With conversion,
 * the encoded file is renamed to that path with a ".gre" extension. The stored record, the call
 * log message and CallRecUtils.encryptFile then receive the new path.
 */
package com.evletec.dialer;

import com.evletec.dialer.listener.ToggleListener;

import java.io.File;

class RecordingStopListener implements ToggleListener {
    final CallRecService service;
    final boolean convertRecording;

    RecordingStopListener(CallRecService service, boolean convertRecording) {
        this.service = service;
        this.convertRecording = convertRecording;
    }

    @Override
    public void onToggled(boolean on) {
        if (on) {
            File originalFile = new File(service.recordingPath);
            // The original is deleted first, so the encoded file can take its name or the records
            // can move to the new name.
            originalFile.delete();
            if (convertRecording) {
                int ext = service.recordingPath.lastIndexOf('.');
                String newFileName = service.recordingPath.substring(0, ext) + ".gre";
                File newFile = new File(newFileName);
                File encodingOriginFile = new File(service.encodedPath);
                // The length is read before the rename, while the encoded file is still at its old
                // path.
                long len = encodingOriginFile.length();
                encodingOriginFile.renameTo(newFile);
                new RecordDao(service.getBaseContext()).updateFileInfo(service.recordingPath, newFileName, service.recordDuration, len);
                new CallLogManager(service.getBaseContext()).updateMessage(service.recordingPath, newFileName);
                CallRecUtils.encryptFile(service.getBaseContext(),newFileName);
            } else {
                File encodingOriginFile = new File(service.encodedPath);
                encodingOriginFile.renameTo(originalFile);
            }
        }
        // This also runs when on is false, so the service stops without any file being touched.
        service.stopSelf();
    }
}
