// Stand-in for droidninja FilePicker (com.droidninja:filepicker), because it is not served here.
// Instead of the library's own gallery screens it opens the system picker (ACTION_GET_CONTENT for photos,
// ACTION_OPEN_DOCUMENT for documents) with the mime types asked for, from a headless child fragment of the caller;
// the picked Uris go back to the caller's onActivityResult under the library's request code and result key
// (FilePickerConst.KEY_SELECTED_MEDIA / KEY_SELECTED_DOCS). Camera capture, folder view, theme and orientation
// belong to the library's own screens and have no effect here.
package droidninja.filepicker;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import java.util.ArrayList;

public class FilePickerBuilder {
    /** Each pick*() call starts from the defaults again, as a fresh builder would. */
    public static final FilePickerBuilder instance = new FilePickerBuilder();
    private static final String[] DOC_TYPES = {"application/pdf", "application/msword",
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", "application/vnd.ms-powerpoint",
            "application/vnd.openxmlformats-officedocument.presentationml.presentation", "application/vnd.ms-excel",
            "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "text/plain"};

    private int maxCount;
    private boolean imagePicker, videoPicker, gifs, docSupport;

    private FilePickerBuilder() { reset(); }

    private void reset() {
        maxCount = 9;
        imagePicker = true;
        videoPicker = false;
        gifs = true;
        docSupport = true;
    }

    public FilePickerBuilder setMaxCount(int maxCount) { this.maxCount = maxCount; return this; }

    public FilePickerBuilder setSelectedFiles(ArrayList<Uri> selectedFiles) { return this; }

    public FilePickerBuilder setActivityTheme(int theme) { return this; }

    public FilePickerBuilder enableVideoPicker(boolean enable) { videoPicker = enable; return this; }

    public FilePickerBuilder enableImagePicker(boolean enable) { imagePicker = enable; return this; }

    public FilePickerBuilder enableCameraSupport(boolean enable) { return this; }

    public FilePickerBuilder showGifs(boolean show) { gifs = show; return this; }

    public FilePickerBuilder showFolderView(boolean show) { return this; }

    public FilePickerBuilder enableDocSupport(boolean enable) { docSupport = enable; return this; }

    public FilePickerBuilder withOrientation(int orientation) { return this; }

    public void pickPhoto(Fragment fragment) {
        ArrayList<String> types = new ArrayList<>();
        if (imagePicker) {
            if (gifs) types.add("image/*");
            else for (String t : new String[]{"image/jpeg", "image/png", "image/webp", "image/bmp", "image/heic"}) types.add(t);
        }
        if (videoPicker) types.add("video/*");
        start(fragment, new Intent(Intent.ACTION_GET_CONTENT), types, FilePickerConst.REQUEST_CODE_PHOTO, FilePickerConst.KEY_SELECTED_MEDIA);
    }

    public void pickFile(Fragment fragment, int requestCode) {
        ArrayList<String> types = new ArrayList<>();
        if (docSupport) for (String t : DOC_TYPES) types.add(t);
        start(fragment, new Intent(Intent.ACTION_OPEN_DOCUMENT), types, requestCode, FilePickerConst.KEY_SELECTED_DOCS);
    }

    private void start(Fragment fragment, Intent intent, ArrayList<String> types, int requestCode, String key) {
        if (types.isEmpty()) throw new IllegalStateException("nothing to pick: no media or document type enabled");
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(types.size() == 1 ? types.get(0) : "*/*");
        if (types.size() > 1) intent.putExtra(Intent.EXTRA_MIME_TYPES, types.toArray(new String[0]));
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxCount > 1);
        Bundle args = new Bundle();
        args.putParcelable("intent", intent);
        args.putInt("requestCode", requestCode);
        args.putInt("maxCount", maxCount);
        args.putString("key", key);
        reset();
        PickFragment pick = new PickFragment();
        pick.setArguments(args);
        fragment.getChildFragmentManager().beginTransaction().add(pick, "droidninja.filepicker").commitNow();
    }

    /** Starts the system picker for its parent fragment and hands the result back to it in the library's form. */
    public static class PickFragment extends Fragment {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (savedInstanceState == null) startActivityForResult(requireArguments().getParcelable("intent"), requireArguments().getInt("requestCode"));
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Bundle args = requireArguments();
            Intent out = null;
            if (resultCode == Activity.RESULT_OK && data != null) {
                ArrayList<Uri> uris = new ArrayList<>();
                ClipData clip = data.getClipData();
                if (clip != null) for (int i = 0; i < clip.getItemCount(); i++) uris.add(clip.getItemAt(i).getUri());
                else if (data.getData() != null) uris.add(data.getData());
                while (uris.size() > args.getInt("maxCount")) uris.remove(uris.size() - 1);
                out = new Intent().putParcelableArrayListExtra(args.getString("key"), uris);
            }
            Fragment parent = getParentFragment();
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (parent != null) parent.onActivityResult(requestCode, resultCode, out);
        }
    }
}
