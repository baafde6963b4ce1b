// Replacement of the maker's library: asks whether to take a photo with the camera or pick one
// from the gallery, launches it, and hands the picked image to its listener as a FileInformation.
// The camera writes to the cache folder through the support FileProvider the manifest declares
// (authority <package>.fileprovider).
package com.imagePicker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;

import java.io.File;

public class ProfilePicDialog extends DialogFragment {

    private static final int REQUEST_CAMERA = 7101;
    private static final int REQUEST_GALLERY = 7102;
    private static final String KEY_CAMERA_URI = "camera_uri";

    /**
     * True from the launch of the camera or gallery; the app clears it when it resumes.
     */
    public static boolean isOpened;

    private ProfilePicDialogListner listener;
    private Uri cameraUri;

    /**
     * Every caller passes false: no "Remove photo" choice.
     */
    public static ProfilePicDialog getNewInstance(boolean showRemove) {
        return new ProfilePicDialog();
    }

    public void setProfilePicDialogListner(ProfilePicDialogListner listener) {
        this.listener = listener;
    }

    public void showDialog(Context context, FragmentManager fm) {
        show(fm, ProfilePicDialog.class.getSimpleName());
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState != null) cameraUri = savedInstanceState.getParcelable(KEY_CAMERA_URI);
        return new AlertDialog.Builder(getActivity()).setTitle("Choose a photo")
                .setItems(new String[]{"Camera", "Gallery"}, null).create();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Set here rather than with setItems' listener, which would dismiss the dialog before the
        // result comes back to this fragment.
        ((AlertDialog) getDialog()).getListView().setOnItemClickListener((parent, view, position, id) -> {
            if (position == 0) openCamera();
            else open(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), REQUEST_GALLERY);
        });
    }

    private void openCamera() {
        File file = new File(getContext().getCacheDir(), "camera/photo_" + System.currentTimeMillis() + ".jpg");
        file.getParentFile().mkdirs();
        cameraUri = FileProvider.getUriForFile(getContext(), getContext().getPackageName() + ".fileprovider", file);
        open(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT, cameraUri)
                .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION), REQUEST_CAMERA);
    }

    private void open(Intent intent, int requestCode) {
        try {
            startActivityForResult(intent, requestCode);
            isOpened = true;
        } catch (ActivityNotFoundException ignored) {
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable(KEY_CAMERA_URI, cameraUri);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK || listener == null) return;
        Uri uri = requestCode == REQUEST_CAMERA ? cameraUri : data == null ? null : data.getData();
        if (uri != null) listener.onProfilePicSelected(new FileInformation(uri));
    }

    public interface ProfilePicDialogListner {
        void onProfilePicSelected(FileInformation fileInformation);

        void onProfilePicRemoved();
    }
}
