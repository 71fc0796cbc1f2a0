/*
 * Runs BaseHttpDownloadService from start to end against a local HttpServer. Each request's path
 * gives the size in KB of an answer that is streamed slowly. The service is a subclass whose "db"
 * is an in-memory list, created through Robolectric. Its callback turns start, finish, forced-stop
 * and error reports into strings on a blocking queue. Tests enqueue Items and poll that queue in
 * order, so they check the order of events along with the queue size and the saved items. Teardown
 * destroys the service before stopping the server.
 */
package com.fenritor.service.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.IBinder;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BaseHttpDownloadServiceTest {

    /** The caller's side of the library: the "db" is a list. */
    public static class DownloadService extends BaseHttpDownloadService<Item> {
        /**
         * Only saving is observed: each finished item is appended here. The db's waiting list is
         * always empty, so nothing is restored, and clearing or updating status does nothing.
         */
        final List<Item> saved = new ArrayList<>();

        @Override
        protected void saveDownloadedItemToDb(Item item, File file) {
            saved.add(item);
        }

        @Override
        protected ArrayList<Item> queryWaitingDownloadingObjectsInDb() {
            return new ArrayList<>();
        }

        @Override
        protected void clearDownloadStatusOfAllItemsInDb() {
        }

        @Override
        protected void updateDownloadItemToDb(Item item) {
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    /**
     * A download target with a fixed URL and cache file. Its queue order is only stored for the
     * service, and toString gives the file name so that events read like "start first".
     */
    static class Item implements IHttpDownloadObject {
        final String url;
        final File file;
        int order;

        Item(String url, File file) {
            this.url = url;
            this.file = file;
        }

        public String getDownloadUrl() {
            return url;
        }

        public File getDownloadFile(Context context) {
            return file;
        }

        public void resetDownloadStatus() {
        }

        public int getDownloadingQueueOrder() {
            return order;
        }

        public void setDownloadingQueueOrder(int order) {
            this.order = order;
        }

        @Override
        public String toString() {
            return file.getName();
        }
    }

    private HttpServer server;
    private ServiceController<DownloadService> controller;
    private DownloadService service;
    /**
     * Filled by the callback and emptied by nextEvent. A blocking queue lets the test wait for
     * events that arrive after the call that caused them.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws IOException {
        // "/n" answers n KB, one KB every 50 ms.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The path after the slash is the size: "/4" answers 4 × 1024 = 4096 bytes over about
            // 200 ms.
            int kb = Integer.parseInt(exchange.getRequestURI().getPath().substring(1));
            // The exact length is declared before the body, and 1024L keeps the product a long.
            exchange.sendResponseHeaders(200, kb * 1024L);
            try (OutputStream out = exchange.getResponseBody()) {
                for (int i = 0; i < kb; i++) {
                    out.write(new byte[1024]);
                    // Flushing each KB and sleeping 50 ms spreads the body over time, so "/100"
                    // takes about 5 s, which leaves room to cancel it mid-way.
                    out.flush();
                    Thread.sleep(50);
                }
            } catch (IOException | InterruptedException e) {
                // the client went away
            }
        });
        // A cached pool serves requests on separate threads, so a slow answer does not hold up the
        // next connection.
        server.setExecutor(Executors.newCachedThreadPool());
        server.start();

        controller = Robolectric.buildService(DownloadService.class).create();
        service = controller.get();
        // Checking and progress reports are ignored. The overwrite confirmation always returns
        // true, so a file left in the cache never blocks a download.
        service.setDownloaderCallback(new IDownloadObjectCallback<Item>() {
            public void onDownloadObjectChecking(HttpDownloadObjectTask<Item> task, Item item) {
            }

            public void onDownloadObjectStart(HttpDownloadObjectTask<Item> task, Item item, File file) {
                events.add("start " + item);
            }

            public void onDownloadingObject(HttpDownloadObjectTask<Item> task, Item item, File file, long done, long total) {
            }

            public void onDownloadObjectFinish(HttpDownloadObjectTask<Item> task, Item item, boolean success, File file) {
                events.add("finish " + item + " " + success);
            }

            public boolean onDownloadOverwriteObjectConfirm(HttpDownloadObjectTask<Item> task, Item item, File file) {
                return true;
            }

            public void onDownloadObjectForcedStop(HttpDownloadObjectTask<Item> task, Item item) {
                events.add("stop " + item);
            }

            public void onDownloadObjectError(HttpDownloadObjectTask<Item> task, Item item, Exception e) {
                events.add("error " + item + " " + e.getClass().getSimpleName());
            }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop(0);
    }

    private Item item(String name, int kb) {
        // The URL path is the size in KB that the server will stream. The file goes in the app's
        // cache directory under the given name.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/" + kb;
        return new Item(url, new File(RuntimeEnvironment.getApplication().getCacheDir(), name));
    }

    private String nextEvent() throws InterruptedException {
        // Waits up to 10 s for the next event and fails instead of hanging when none comes.
        String event = events.poll(10, TimeUnit.SECONDS);
        assertNotNull("no download event", event);
        return event;
    }

    @Test
    public void queuedDownloadsFinishOneAfterTheOther() throws Exception {
        Item first = item("first", 4);
        Item second = item("second", 4);
        service.enqueueDownload(first);
        service.enqueueDownload(second);

        // While the first item downloads, both items count in the queue, and the second has a
        // handler that is not yet downloading: one download runs at a time.
        assertEquals("start first", nextEvent());
        assertEquals(2, service.getDownloadingQueueSize());
        assertFalse(service.findDownloadHandler(second).isDownloading());
        assertEquals("finish first true", nextEvent());
        assertEquals("start second", nextEvent());
        assertEquals("finish second true", nextEvent());
        // Four KB streamed means 4096 bytes written to the item's file.
        assertEquals(4096, second.file.length());
        // Items are saved in the order they finished, and both have left the queue afterwards.
        assertEquals(Arrays.asList(first, second), service.saved);
        assertEquals(0, service.getDownloadingQueueSize());
    }

    @Test
    public void cancelStopsTheDownloadAndDropsItsFile() throws Exception {
        Item slow = item("slow", 100);
        service.enqueueDownload(slow);
        assertEquals("start slow", nextEvent());

        // Cancelled while its 100 KB stream is still arriving, about 50 ms per KB.
        service.cancelDownloadObject(slow);

        assertEquals("stop slow", nextEvent());
        // After the stop, no finish or error may come within 300 ms, so the cancelled download is
        // never also reported as finished or failed.
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
        // The part of the file already written is removed.
        assertFalse(slow.file.exists());
        assertEquals(0, service.getDownloadingQueueSize());
        assertEquals(0, service.saved.size());
    }

    @Test
    public void withoutNetworkTheDownloadReportsANetworkError() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Robolectric's connectivity shadow then reports no active network. The enqueued item must
        // end in a NetworkErrorException and leave the queue.
        shadowOf(cm).setActiveNetworkInfo(null);

        service.enqueueDownload(item("offline", 4));

        assertEquals("error offline NetworkErrorException", nextEvent());
        assertEquals(0, service.getDownloadingQueueSize());
    }
}
