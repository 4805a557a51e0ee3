/*
 * Checks FileUtils helpers. Media types come from the file extension without regard to case, with
 * a file fallback and a folder type for directories, and every type from -1 to 16 has a nonzero
 * drawable. File sizes read in 1024 steps with at most one decimal. openFile builds a VIEW intent
 * on a FileProvider content URI with a read grant and the type guessed from the extension.
 * Utility.installApk uses the APK MIME type.
 */
package com.cytezo.shareall.fmanager.utils;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.cytezo.shareall.R;
import com.cytezo.shareall.fmanager.MediaConstants;
import com.cytezo.shareall.fmanager.appsbackup.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUtilsTest {

    @Test
    public void mediaTypeComesFromTheExtensionAndEveryTypeHasArt() throws Exception {
        // A dot in the directory's name checks that a folder is typed as a folder and not by that
        // suffix.
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "Photos.2020");
        assertTrue(dir.mkdirs());
        // The files are never created; "a.JPG" checks case, and a bare "pdf" checks that a name
        // with no dot gets no extension type.
        Object[][] cases = {
                {"a.JPG", MediaConstants.MEDIA_IMAGE}, {"b.webp", MediaConstants.MEDIA_IMAGE},
                {"c.mp4", MediaConstants.MEDIA_VIDEO}, {"d.3gp", MediaConstants.MEDIA_VIDEO},
                {"e.mp3", MediaConstants.MEDIA_AUDIO}, {"f.apk", MediaConstants.MEDIA_APK},
                {"g.pdf", MediaConstants.MEDIA_PDF}, {"h.txt", MediaConstants.MEDIA_TXT},
                {"i.zip", MediaConstants.MEDIA_ZIP}, {"j.docx", MediaConstants.MEDIA_DOC},
                {"k.xlsx", MediaConstants.MEDIA_XLS}, {"l.pptx", MediaConstants.MEDIA_PPT},
                {"m.unknown", MediaConstants.MEDIA_FILE}, {"pdf", MediaConstants.MEDIA_FILE},
        };
        for (Object[] c : cases)
            assertEquals((String) c[0], c[1], FileUtils.getMediaType(new File(dir, (String) c[0])));
        assertEquals(MediaConstants.MEDIA_FOLDER, FileUtils.getMediaType(dir));

        // Picasso throws on resource 0, so an unset or unknown type falls back to the file art.
        for (int type = -1; type <= 16; type++)
            assertNotEquals(0, FileUtils.getFileImage(type));
        assertEquals(R.drawable.fmanager_ic_cat_file, FileUtils.getFileImage(0));
        assertNotEquals(FileUtils.getFileImage(MediaConstants.MEDIA_IMAGE), FileUtils.getFileImage(MediaConstants.MEDIA_VIDEO));
    }

    @Test
    public void sizesReadInSteps() {
        assertEquals("0 B", FileUtils.formatFileSize(0));
        // 1023 stays in bytes; the unit changes only at 1024.
        assertEquals("1023 B", FileUtils.formatFileSize(1023));
        // 1536 / 1024 = 1.5 KB.
        assertEquals("1.5 KB", FileUtils.formatFileSize(1536));
        // An exact MB prints with no decimal.
        assertEquals("1 MB", FileUtils.formatFileSize(1024 * 1024));
        // 2469606195 / 1073741824 is about 2.29999, which rounds to 2.3 rather than truncating to
        // 2.2.
        assertEquals("2.3 GB", FileUtils.formatFileSize(2469606195L));
    }

    @Test
    public void openFileSharesAContentUriWithTheGuessedType() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File doc = new File(Environment.getExternalStorageDirectory(), "SHAREall/Documents/report.pdf");
        // The file is created so the FileProvider can map its path to a content URI.
        assertTrue(doc.getParentFile().mkdirs() && doc.createNewFile());

        FileUtils.openFile(app, doc.getPath(), null);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("content", intent.getData().getScheme());
        assertEquals("com.cytezo.shareall.fileprovider", intent.getData().getAuthority());
        assertEquals("application/pdf", intent.getType());
        assertTrue((intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);

        // The APK file is never created; only the started intent's type is checked.
        Utility.installApk(app, new File(doc.getParentFile(), "Notes_V3.apk").getPath());
        assertEquals("application/vnd.android.package-archive", shadowOf(app).getNextStartedActivity().getType());
    }
}
