/*
 * Drives FileSelectorActivity over a mounted external storage folder filled with sample files. The
 * intent gives an extension filter and a title. The test reads the listed rows back as a name plus
 * any visible size, enters a folder by clicking it, climbs back with Back, and leaves with a long
 * press, checking the folder path returned in a StringPair.
 */
package com.beltarex.gsmlib.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.beltarex.gsmlib.model.StringPair;
import com.beltarex.gsmsignalmonitoring.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileSelectorActivityTest {

  /**
   * Creates missing parent folders, then fills the file with size zero bytes so the listed size is
   * known.
   */
  private static void write(File file, int size) throws IOException {
    file.getParentFile().mkdirs();
    try (FileOutputStream out = new FileOutputStream(file)) { out.write(new byte[size]); }
  }

  /**
   * Renders each adapter row fresh and reads its name, adding the size only when that view is
   * visible; folders show no size.
   */
  private static List<String> rows(ListView list) {
    List<String> rows = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      View row = list.getAdapter().getView(i, null, list);
      TextView size = row.findViewById(R.id.fs_filesize);
      rows.add(((TextView) row.findViewById(R.id.fs_filename)).getText()
          + (size.getVisibility() == View.VISIBLE ? " " + size.getText() : ""));
    }
    return rows;
  }

  @Test public void browsesFoldersFirstFiltersByExtensionAndBacksOut() throws IOException {
    ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    File root = Environment.getExternalStorageDirectory();
    write(new File(root, "b.CSV"), 1536);
    write(new File(root, "a.txt"), 10);
    write(new File(root, "C.clf"), 500);
    write(new File(root, "z/inner.csv"), 0);
    Intent intent = new Intent().putExtra("FilterByExtension", new String[] {"csv", "clf"})
        .putExtra("Title", "Pick a file");
    FileSelectorActivity selector = Robolectric.buildActivity(FileSelectorActivity.class, intent).setup().get();
    ListView list = selector.findViewById(R.id.fs_listview);
    TextView folder = selector.findViewById(R.id.fs_folder);

    assertEquals("Pick a file", ((TextView) selector.findViewById(R.id.fs_title)).getText().toString());
    assertEquals(root.getName(), folder.getText().toString());
    // Folders come first and a.txt is filtered out, while b.CSV matches csv regardless of case.
    // b.CSV sorts before C.clf, so case is ignored in ordering. 1536 bytes shows as 2 KB and 500
    // as 500 B.
    assertEquals(List.of("z", "b.CSV 2 KB", "C.clf 500 B"), rows(list));

    list.performItemClick(null, 0, 0);
    assertEquals("z", folder.getText().toString());
    assertEquals(List.of("inner.csv 0 B"), rows(list));
    // Back climbs one folder; a long press on Back leaves with the folder and no file
    selector.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    assertEquals(root.getName(), folder.getText().toString());
    selector.dispatchKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK, 0, 0, 0, 0,
        KeyEvent.FLAG_LONG_PRESS));
    assertTrue(selector.isFinishing());
    assertEquals(Activity.RESULT_OK, shadowOf(selector).getResultCode());
    StringPair result = shadowOf(selector).getResultIntent()
        .getParcelableExtra(StringPair.class.getCanonicalName());
    // The key is the current folder with a trailing slash; no file was chosen, so the value is
    // null.
    assertEquals(root.getAbsolutePath() + "/", result.key);
    assertNull(result.value);
  }
}
