/*
 * Goes through the media screens with the phone script of AppTest and checks the uploads in the
 * server's data folder, where stored() finds a file by name in any upload folder. Other tests call
 * CustomImage, FileAction, BrowseForm and FilesTransferForm directly. They check thumbnails,
 * missing files, row views kept across pause and reuse, an empty cursor and upload groups.
 */
package com.jalmeza.midp.pleexmedia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Instrumentation;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.jalmeza.midp.mmc.R;
import com.jalmeza.midp.toolkit.filesystem.FileAction;
import com.jalmeza.midp.toolkit.imageutil.CustomImage;
import com.jalmeza.midp.toolkit.wan.PleexData;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Hashtable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Files, then photos, music or videos: the files of that kind are listed, the ticked ones uploaded. */
public class MediaUploadTest extends AppTest {

	@Test
	public void twoPhotosAndASongReachTheServerByteForByte() throws Exception {
		logIn();
		// Two photos are ticked and sent; then back leads to the music list, where one song is
		// sent the same way.
		phone.run("click:home_files click:files_photos click:flower.png click:sunset.jpg click:file_upload_btn wait"
				+ " back click:files_music click:ringtone.mp3 click:file_upload_btn wait");
		assertEquals(FilesTransferForm.class, phone.front().getClass());
		// No transfer is left pending once the uploads have ended.
		assertEquals(0, PleexData.getFileTransferManager().getTransfersCount());
		for (String name : new String[] { "flower.png", "sunset.jpg", "ringtone.mp3" }) {
			assertArrayEquals(name, Files.readAllBytes(new File("stubs/device/media", name).toPath()), stored(name));
		}

		// the notice that all is sent opens the media menu
		NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification 1 reports that all is sent, and firing its intent must bring the media menu
		// to the front.
		Notification done = shadowOf(nm).getNotification(1);
		assertEquals("Upload finished", String.valueOf(done.tickerText));
		done.contentIntent.send();
		phone.run("wait:1");
		assertEquals(FilesMenu.class, phone.front().getClass());
	}

	@Test
	public void noFileOfThatKindIsSaidAndLeadsBack() throws Exception {
		File device = Files.createTempDirectory("device").toFile();
		new File(device, "media").mkdirs();
		// The device is seeded with an empty media folder, so the videos list has nothing to show.
		phone.seed(device);
		logIn();
		phone.run("click:home_files click:files_videos");
		assertTrue(phone.texts().contains("No file found."));
		phone.run("click:OK");
		assertEquals(FilesMenu.class, phone.front().getClass());
	}

	@Test
	public void aPhotosThumbnailIsTheMediaStoresThumbnailFile() throws Exception {
		logIn();
		try (Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA }, null, null, null)) {
			// The media store holds the two stub photos, and each photo's thumbnail, asked for by
			// its row id, must equal the photo's file bytes.
			assertEquals(2, c.getCount());
			while (c.moveToNext()) {
				byte[] file = Files.readAllBytes(new File(c.getString(1)).toPath());
				assertArrayEquals(c.getString(1), file, new CustomImage(c.getString(1)).getThumbnail(c.getInt(0)));
			}
		}
	}

	@Test
	public void withoutAThumbnailAPhotoIsTakenWholeWhenItFits() throws Exception {
		logIn();
		byte[] flower = Files.readAllBytes(new File("stubs/device/media/flower.png").toPath());
		File photo = File.createTempFile("photo", ".png");
		// exactly the size of the first read, then larger than the photos kept whole
		byte[] exact = Arrays.copyOf(flower, 10000);
		Files.write(photo.toPath(), exact);
		// The 10000-byte file is returned whole, while the 130000-byte one gives null.
		assertArrayEquals(exact, new CustomImage(photo.getPath()).getThumbnail());
		Files.write(photo.toPath(), Arrays.copyOf(flower, 130000));
		assertNull(new CustomImage(photo.getPath()).getThumbnail());
	}

	@Test
	public void aMissingFileCannotBeOpenedForReading() throws Exception {
		try {
			// The path names a file in a new, empty folder, so reading it must throw IOException.
			FileAction.read(new File(Files.createTempDirectory("media").toFile(), "gone.jpg").getPath());
			fail("opened a missing file");
		} catch (IOException expected) {
		}
	}

	@Test
	public void thumbnailsAreStillDrawnAfterThePhotosScreenIsPausedAndResumed() throws Exception {
		logIn();
		phone.run("click:home_files click:files_photos wait:2");
		BrowseForm form = (BrowseForm) phone.front();
		// Pausing and then resuming the list screen must not stop its rows' thumbnails from being
		// set.
		new Instrumentation().callActivityOnPause(form);
		new Instrumentation().callActivityOnResume(form);
		phone.run("wait:2");
		View row = form.getListAdapter().getView(0, null, form.getListView());
		// The sleep and the wait leave time for the thumbnail to be set on the row's image view.
		Thread.sleep(1500);
		phone.run("wait:1");
		// The row's icon must hold the very Drawable that the item keeps as its image.
		assertSame(((BrowseItem) form.getListAdapter().getItem(0)).getImage(), ((ImageView) row.findViewById(R.id.icon_file)).getDrawable());
	}

	@Test
	public void aRowViewReusedForAnotherFileGetsNoThumbnailOfTheFileItShowedBefore() throws Exception {
		File media = new File(Files.createTempDirectory("device").toFile(), "media");
		media.mkdirs();
		// Thirty copies of one photo, photo10 to photo39, make a list long enough for a row view
		// to be reused.
		for (int i = 10; i < 40; i++) {
			Files.copy(new File("stubs/device/media/flower.png").toPath(), new File(media, "photo" + i + ".png").toPath());
		}
		phone.seed(media.getParentFile());
		logIn();
		phone.run("click:home_files click:files_photos wait:2");
		BrowseForm form = (BrowseForm) phone.front();
		// fast scrolling: the first row's view shows the last file before the first one's thumbnail is drawn
		ListAdapter adapter = form.getListAdapter();
		View row = adapter.getView(0, null, form.getListView());
		Thread.sleep(1500);
		// The view made for row 0 is passed back for the last row, as a scrolling list reuses
		// views; the thumbnail loaded for row 0 must not then be set on it.
		adapter.getView(adapter.getCount() - 1, row, form.getListView());
		phone.run("wait:2");
		assertNotSame(((BrowseItem) adapter.getItem(0)).getImage(), ((ImageView) row.findViewById(R.id.icon_file)).getDrawable());
	}

	@Test
	public void aCursorWithNoFileGivenLaterIsSaidToHoldNoFile() throws Exception {
		logIn();
		phone.run("click:home_files click:files_photos wait:2");
		BrowseForm form = (BrowseForm) phone.front();
		// An empty cursor with the three columns that the photo list reads replaces the cursor
		// that the screen loaded.
		form.setCursor(new MatrixCursor(new String[] { MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA, MediaStore.Images.Media._ID }));
		phone.run("wait:2");
		assertTrue(phone.texts().contains("No file found."));
		// With no file, the screen says so and does not show the security title.
		assertFalse(phone.texts().contains(RuntimeEnvironment.getApplication().getString(R.string.browseForm_security_title)));
	}

	@Test
	public void twoGroupsSharedOneAfterTheOtherAreTwoGroups() throws Exception {
		logIn();
		phone.run("click:home_files click:files_photos wait:2");
		ListAdapter photos = ((BrowseForm) phone.front()).getListAdapter();
		// Uploading one photo first opens the transfer list, which the loop then drives directly.
		phone.run("click:flower.png click:file_upload_btn wait");
		FilesTransferForm list = (FilesTransferForm) phone.front();
		for (int i = 0; i < photos.getCount(); i++) {
			BrowseItem photo = (BrowseItem) photos.getItem(i);
			Hashtable<String, String> files = new Hashtable<String, String>();
			files.put(photo.getText(), photo.getPath());
			list.initUploadList(files);
			// Each listed photo is shared as its own named group; with the two stub photos, the
			// server must hold two groups, not one group holding both.
			list.uploadGroup("group " + i);
			phone.run("wait");
		}
		assertEquals(2, new File(serverData, "groups").list().length);
	}

	/** The bytes the stand-in server keeps under that file name, null when it has none. */
	private byte[] stored(String name) throws Exception {
		// listFiles gives null when the files folder does not exist, which counts as no upload.
		File[] uploads = new File(serverData, "files").listFiles();
		for (File upload : uploads == null ? new File[0] : uploads) {
			File f = new File(upload, name);
			if (f.exists()) return Files.readAllBytes(f.toPath());
		}
		return null;
	}
}
