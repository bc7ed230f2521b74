/*
 * Drives the utils library's public calls under Robolectric and checks their results, mostly by
 * round trips: a file is written, changed by a helper, then read back and compared with the bytes
 * it started from. setUp gives every test the running application as its context and a fresh
 * temporary directory. file() writes fixtures into that directory, and bytes() makes the
 * repeatable content they hold. The other tests compare encoding helpers, observer order,
 * adapter-built list and grid rows, toast de-duplication and device values directly with expected
 * results.
 */
package com.bradarix.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.bradarix.privacy.R;
import com.bradarix.utils.observable.ChangeObserListener;
import com.bradarix.utils.observable.ChangeObservable;
import com.bradarix.utils.ui.BaseGridView;
import com.bradarix.utils.ui.BaseListView;
import com.bradarix.utils.ui.onBaseViewListener;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The helper library's public calls. */
@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
    /**
     * Application from Robolectric, used wherever a helper needs a Context: stored data, assets,
     * views, toasts and device values.
     */
    private Application app;
    private File dir;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // A new directory per test keeps one test's fixtures out of another;
        // fileCopyMoveSaveLoadAndDelete removes its own at the end.
        dir = Files.createTempDirectory("utils").toFile();
    }

    private File file(String name, byte[] data) throws Exception {
        // Files.write creates or truncates, so reusing a name replaces the earlier content.
        File file = new File(dir, name);
        Files.write(file.toPath(), data);
        return file;
    }

    private static byte[] bytes(int length) {
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            // Each byte is i*7+3 cut to eight bits, so the content is not constant: 0 gives 3, 1
            // gives 10, and 36 gives 255, stored as -1. Calling bytes(n) again yields the same
            // array, which the comparisons below rely on.
            data[i] = (byte) (i * 7 + 3);
        }
        return data;
    }

    @Test
    public void tailEncryptionKeepsTheNameAndGivesTheBytesBack() throws Exception {
        // Runs the same round trip on a 10-byte and a 150-byte file so both sizes are covered.
        for (int length : new int[]{10, 150}) {
            // A non-ASCII name checks that such a name survives, since decode must hand back the
            // same path.
            File plain = file("照片" + length + ".jpg", bytes(length));
            String path = plain.getPath();
            // Before encode the file carries no mark for the tag, and decoding an unmarked file
            // gives null rather than a path.
            assertFalse(RandomFileEnDecypt.isRandFileEn(path, "tag"));
            assertNull(RandomFileEnDecypt.decode(path, "tag"));
            assertTrue(RandomFileEnDecypt.encode(path, "tag"));
            assertTrue(RandomFileEnDecypt.isRandFileEn(path, "tag"));
            // The mark is tied to the tag: the same file is not reported as encoded under a
            // different one.
            assertFalse(RandomFileEnDecypt.isRandFileEn(path, "other"));
            byte[] hidden = Files.readAllBytes(plain.toPath());
            // Only the first length bytes are compared because the encoded file may be longer;
            // Arrays.copyOf pads with zeros if it is shorter. The test only requires that the
            // leading bytes changed.
            assertFalse(Arrays.equals(bytes(length), Arrays.copyOf(hidden, length)));
            // decode returns the path it restored, and the content is then byte-for-byte the
            // original.
            assertEquals(path, RandomFileEnDecypt.decode(path, "tag"));
            assertArrayEquals(bytes(length), Files.readAllBytes(plain.toPath()));
        }
        // A path that does not exist makes encode report false.
        assertFalse(RandomFileEnDecypt.encode(new File(dir, "missing").getPath(), "tag"));
    }

    @Test
    public void tailEncryptionNCarriesContentOrName() throws Exception {
        for (int length : new int[]{10, 150}) {
            File plain = file("clip" + length, bytes(length));
            String path = plain.getPath();
            // encodeSecond stores a string with the file; decode then returns that string, not the
            // path, and puts the original bytes back.
            assertTrue(RandomFileEnDecyptN.encodeSecond(path, "secret: 7", "tag"));
            assertTrue(RandomFileEnDecyptN.isRandFileEn(path, "tag"));
            assertEquals("secret: 7", RandomFileEnDecyptN.decode(path, "tag"));
            assertArrayEquals(bytes(length), Files.readAllBytes(plain.toPath()));
            // After the string round trip the same file can be encoded the plain way, and decode
            // now returns the path.
            assertTrue(RandomFileEnDecyptN.encode(path, "tag"));
            assertEquals(path, RandomFileEnDecyptN.decode(path, "tag"));
            assertArrayEquals(bytes(length), Files.readAllBytes(plain.toPath()));
            // A second decode of the restored file finds no mark and gives null.
            assertNull(RandomFileEnDecyptN.decode(path, "tag"));
        }
    }

    @Test
    public void md5OfAFile() throws Exception {
        // The well-known MD5 of the three bytes abc, expected as 32 uppercase hex digits.
        assertEquals("900150983CD24FB0D6963F7D28E17F72",
                Md5Util.md5sum(file("abc", "abc".getBytes(StandardCharsets.US_ASCII)).getPath()));
        // A path with no file gives null.
        assertNull(Md5Util.md5sum(new File(dir, "missing").getPath()));
    }

    @Test
    public void fileCopyMoveSaveLoadAndDelete() throws Exception {
        FileUtil files = FileUtil.getInstance();
        File source = file("a.txt", bytes(3000));
        // CopyFile and copyFile are different methods: the first takes a full target path, the
        // second a target directory and a file name.
        assertTrue(files.CopyFile(source.getPath(), dir + "/b.txt"));
        assertArrayEquals(bytes(3000), Files.readAllBytes(new File(dir, "b.txt").toPath()));
        // sub/inner does not exist yet, so copyFile must create the missing directories before
        // writing c.txt.
        assertTrue(files.copyFile(source.getPath(), dir + "/sub/inner", "c.txt"));
        assertTrue(new File(dir, "sub/inner/c.txt").exists());
        assertFalse(files.copyFile(dir + "/missing", dir + "/sub", "d.txt"));

        // copyDir reports 0 on success and copies the whole tree, so sub/inner/c.txt arrives as
        // copy/inner/c.txt; a missing source gives -1.
        assertEquals(0, files.copyDir(dir + "/sub/", dir + "/copy/"));
        assertArrayEquals(bytes(3000), Files.readAllBytes(new File(dir, "copy/inner/c.txt").toPath()));
        assertEquals(-1, files.copyDir(dir + "/none/", dir + "/copy2/"));

        assertTrue(files.moveFile(dir + "/b.txt", dir + "/moved"));
        assertFalse(new File(dir, "b.txt").exists());
        assertTrue(new File(dir, "moved/b.txt").exists());

        // Stored data is keyed by name through the application context; loading a name never saved
        // gives null.
        assertTrue(files.SaveDataByMem(app, "mem.bin", bytes(40)));
        assertArrayEquals(bytes(40), files.LoadDataByMem(app, "mem.bin"));
        assertNull(files.LoadDataByMem(app, "nothing.bin"));
        // Reads protocal.txt from the app's assets; the prefix check confirms the right asset was
        // found and decodes as UTF-8.
        assertTrue(new String(files.LoadDataByAsset(app, "protocal.txt"), StandardCharsets.UTF_8).startsWith("App Lock"));

        // Runs last because every earlier step uses dir; deleteDir must remove the directory
        // itself along with its nested files.
        assertTrue(files.deleteDir(dir));
        assertFalse(dir.exists());
    }

    @Test
    public void hexObjectUrlAndNumberHelpers() {
        // Two uppercase digits per byte with no sign leaking in: 0x0A gives 0A, the negative byte
        // 0xFF gives FF, 0x10 gives 10.
        assertEquals("0AFF10", Util.bytes2HexString(new byte[]{0x0A, (byte) 0xFF, 0x10}));
        ArrayList<String> list = new ArrayList<>(Arrays.asList("x", "y"));
        // ArrayList is Serializable, so converting to bytes and back must yield an equal list.
        assertEquals(list, Util.ByteAToObj(Util.ObjToByteA(list)));
        // The space becomes %20 rather than + and the ampersand becomes %26, while the colon and
        // slashes are kept; null in gives null out.
        assertEquals("http://host/path/my%20file%26.txt", Util.convertUrlEncode("http://host/path/my file&.txt"));
        assertNull(Util.convertUrlEncode(null));
        assertEquals(42, Util.LongToInteger(42L));
    }

    @Test
    public void observersAreAddedOnceAndToldNewestFirst() {
        ChangeObservable observable = new ChangeObservable();
        List<String> calls = new ArrayList<>();
        ChangeObserListener first = o -> calls.add("first " + o);
        ChangeObserListener second = o -> calls.add("second " + o);
        // Adding first twice must register it once, as the single first entry in the expected
        // calls shows.
        observable.addObserver(first);
        observable.addObserver(first);
        observable.addObserver(second);
        observable.notifyOnChange("x");
        // Observers are told in reverse order of adding: second, added last, is called first.
        assertEquals(Arrays.asList("second x", "first x"), calls);
        observable.deleteObserver(second);
        calls.clear();
        observable.notifyOnChange("y");
        assertEquals(Arrays.asList("first y"), calls);
    }

    private onBaseViewListener titles(List<Integer> bound) {
        return new onBaseViewListener() {
            @Override
            public void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
            }

            // getView is called with a null convertView below, so the view arriving here must be
            // one the adapter already built from the set layout; the cast and findViewById need
            // that layout to hold a TextView with id title.
            @Override
            public View onCreateItemView(List<Object> objList, int position, View convertView, ViewGroup parent) {
                // Records each bound position so the test can check how often, and for which rows,
                // the listener ran.
                bound.add(position);
                ((TextView) convertView.findViewById(R.id.title)).setText((String) objList.get(position));
                return convertView;
            }
        };
    }

    @Test
    public void listAndGridBuildItemsFromTheSetLayout() {
        List<Object> items = Arrays.asList("one", "two");
        List<Integer> bound = new ArrayList<>();
        BaseListView list = new BaseListView(app);
        list.setLayoutResId(R.layout.layout_senior_list_item);
        list.setBaseListViewListener(titles(bound));
        list.setBaseCondition(items);
        // Asking for position 1 with no view to reuse makes the list build a fresh row and bind
        // the second item.
        View row = list.getAdapter().getView(1, null, new FrameLayout(app));
        assertEquals("two", ((TextView) row.findViewById(R.id.title)).getText().toString());

        BaseGridView grid = new BaseGridView(app);
        grid.setLayoutResId(R.layout.layout_senior_list_item);
        grid.setBaseGridViewListener(titles(bound));
        grid.setBaseCondition(items);
        // The grid's adapter counts exactly the items given to setBaseCondition.
        assertEquals(2, grid.getAdapter().getCount());
        View cell = grid.getAdapter().getView(0, null, new FrameLayout(app));
        assertEquals("one", ((TextView) cell.findViewById(R.id.title)).getText().toString());
        // One binding per getView call: position 1 from the list, then 0 from the grid; getCount
        // binds nothing.
        assertEquals(Arrays.asList(1, 0), bound);
    }

    @Test
    public void sameToastWithinTwoSecondsIsShownOnce() {
        // The same text twice back to back is shown once, well inside the two-second window the
        // test name gives.
        ToastUtil.makeText(app, "saved once");
        ToastUtil.makeText(app, "saved once");
        // Robolectric resets shadow state between tests, so this count covers only the toasts
        // shown here.
        assertEquals(1, ShadowToast.shownToastCount());
        // A different text is shown at once, so the suppression applies only to repeated text.
        ToastUtil.makeText(app, "another");
        assertEquals(2, ShadowToast.shownToastCount());
    }

    @Test
    public void deviceFacts() {
        // The resolution comes as digits, an x, then digits, in the shape of 480x800.
        assertTrue(PhoneUtil.obtainResolution(app).matches("\\d+x\\d+"));
        // Two calls give the same identifier, so the value is stable rather than made fresh per
        // call.
        assertEquals(PhoneUtil.obtainUUID(app), PhoneUtil.obtainUUID(app));
    }
}
