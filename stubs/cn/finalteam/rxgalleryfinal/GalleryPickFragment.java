/*
 * Stand-in for the RxGalleryFinal picture picker (cn.finalteam.rxgalleryfinal), which no package
 * registry serves here. A small working replacement with only the members the app calls: the
 * user picks one picture through the system picker and gets it as a file, without cropping.
 */
package cn.finalteam.rxgalleryfinal;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import cn.finalteam.rxgalleryfinal.rxbus.RxBusResultDisposable;
import cn.finalteam.rxgalleryfinal.rxbus.event.ImageRadioResultEvent;
import cn.finalteam.rxgalleryfinal.ui.RxGalleryListener;
import cn.finalteam.rxgalleryfinal.ui.base.IRadioImageCheckedListener;

/**
 * A view-less fragment that starts the system picker and receives its result.
 */
public class GalleryPickFragment extends Fragment {

    private static final String TAG = "GalleryPickFragment";

    private static final int REQUEST_CODE_PICK = 43;

    private RxBusResultDisposable<ImageRadioResultEvent> disposable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept while the activity is recreated behind the picker.
        setRetainInstance(true);
    }

    void pick(RxBusResultDisposable<ImageRadioResultEvent> disposable) {
        this.disposable = disposable;
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        startActivityForResult(intent, REQUEST_CODE_PICK);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CODE_PICK || resultCode != Activity.RESULT_OK
                || data == null || data.getData() == null) {
            return;
        }
        File file;
        try {
            file = copyToCache(data.getData());
        } catch (IOException e) {
            Log.e(TAG, "cannot read the picked picture", e);
            return;
        }
        if (disposable != null) {
            disposable.onNext(new ImageRadioResultEvent(file));
        }
        IRadioImageCheckedListener listener = RxGalleryListener.getInstance().getRadioImageCheckedListener();
        if (listener != null) {
            listener.cropAfter(file);
        }
    }

    /**
     * Copies the picked content into a new file in the cache folder.
     */
    private File copyToCache(Uri uri) throws IOException {
        ContentResolver resolver = requireContext().getContentResolver();
        String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(resolver.getType(uri));
        if (extension == null) {
            extension = "jpg";
        }
        File file = new File(requireContext().getCacheDir(), "picked_" + System.currentTimeMillis() + "." + extension);
        try (InputStream in = resolver.openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            if (in == null) {
                throw new IOException("no stream for " + uri);
            }
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) != -1) {
                out.write(buffer, 0, count);
            }
        }
        return file;
    }
}
