/*
 * Checks the map PDF download. Tapping the map icon on page 1 must store the served file under the
 * cache directory and start a viewer for it. A request whose checksum does not fit must give an
 * error and leave no file. saved is the path both tests inspect.
 */
package de.dalnolor.mobilef.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;

import de.dalnolor.mobilef.R;
import de.dalnolor.mobilef.data.codec.XorStringCodec;
import de.dalnolor.mobilef.data.net.ApiRequests;
import de.dalnolor.mobilef.data.net.AppError;
import de.dalnolor.mobilef.data.net.PdfErrorListener;
import de.dalnolor.mobilef.data.net.PdfSaveListener;
import de.dalnolor.mobilef.data.net.Urls;
import de.dalnolor.mobilef.support.Loop;
import de.dalnolor.mobilef.support.StandIn;
import de.dalnolor.mobilef.view._main_view.MainActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class PdfMapTest extends WithStandIn {
    private static File saved() {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), "pdf/mapview.pdf");
    }

    @Test
    public void mapIconSavesServedPdfAndStartsViewer() throws Exception {
        MainActivity activity = open();
        ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(1, false);
        Loop.idleFor(50);
        // Switching to page 1 starts the location permission request first. Taking it off the
        // queue here lets the wait below catch the viewer start alone.
        shadowOf(activity).getNextStartedActivity(); // the location permission request
        activity.findViewById(R.id.last_map).performClick();
        Loop.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        // The stored file must match the served file byte for byte.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/pdf/plan.pdf").toPath()), Files.readAllBytes(saved().toPath()));
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
        // The viewer receives a content URI from the app's file provider rather than a plain file
        // path.
        assertEquals("de.dalnolor.mobilef.fileprovider", viewer.getData().getAuthority());
        assertTrue(viewer.getData().getPath().endsWith("mapview.pdf"));
    }

    @Test
    public void wrongChecksumGivesNoFile() {
        AtomicReference<AppError> result = new AtomicReference<>();
        ApiRequests.ResponseCallback callback = (json, error) -> result.set(error);
        // crcp is fixed at 1, while crcf is computed with the app's checksum, and the request is
        // expected to fail.
        String url = StandIn.url() + Urls.pdfUrl + "?project=Halle+Nord&u=123&crcp=1&crcf="
                + XorStringCodec.CodecUtil.checksum("plan.pdf") + "&file=plan.pdf";
        // The request goes straight onto the app's queue with the same save and error listeners,
        // so no screen is involved. Both listeners report through callback.
        ApiRequests.requestQueue.add(new ApiRequests.ByteArrayRequest(url, new PdfSaveListener<>(callback), new PdfErrorListener(callback)));
        Loop.until(() -> result.get() != null);
        assertTrue(result.get().state);
        assertFalse(saved().exists());
    }
}
