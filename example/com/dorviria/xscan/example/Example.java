/*
 * Runs the SDK's whole flow in one test method: it inits with the app and an app id, prepares
 * resources, writes a synthetic PNG, detects faces in it, registers the detected image, and then
 * compares the photo file with the returned person id. The detection answer goes through a
 * listener into an AtomicReference that is read right after processBitmap returns. Network answers
 * arrive on the main looper, which await keeps running until a callback sets the reference.
 * Printer sets an empty string on any error, so the wait ends and the later steps are skipped.
 */
package com.dorviria.xscan.example;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.dorviria.xscan.MNScanner;
import com.dorviria.xscan.bean.CodeMNImage;
import com.dorviria.xscan.bean.MNFace;
import com.dorviria.xscan.bean.MNImage;
import com.dorviria.xscan.certi.MNRequest;
import com.dorviria.xscan.certi.bean.CompareResultBean;
import com.dorviria.xscan.certi.bean.RegisterResultBean;
import com.dorviria.xscan.fun.FaceDetector;
import com.dorviria.xscan.net.http.callback.OnResultCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;

import stubs.FaceService;

/**
 * The SDK's short example, run under Robolectric: set up, prepare, detect the face of a drawn
 * photo, then register it with the face service stand-in and compare the photo with that person.
 * Run it with: mvn -q test -Dtest=Example [-Dexample.appId=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The id is demo-app unless -Dexample.appId is given; the same id goes to init, the
        // service and both requests.
        String appId = System.getProperty("example.appId", "demo-app");
        MNScanner.getInstance().init(app, appId);
        // The callback only prints the map it gets.
        MNScanner.getInstance().prepareResource(map -> System.out.println("prepared: " + map));

        File photo = new File(app.getFilesDir(), "photo.png");
        drawPhoto(photo);

        // Holds the CodeMNImage from onFinish or the message String from onError, so its type
        // tells which callback ran.
        AtomicReference<Object> detected = new AtomicReference<>();
        new FaceDetector().processBitmap(photo.getPath(), new FaceDetector.OnBitmapDetectFinishListener() {
            @Override
            public void onFinish(CodeMNImage image) {
                detected.set(image);
            }

            @Override
            public void onError(String msg) {
                detected.set(msg);
            }
        });
        // Also stops on null, which is what remains when neither callback ran before processBitmap
        // returned.
        if (!(detected.get() instanceof CodeMNImage)) {
            System.out.println("error: " + detected.get());
            return;
        }
        CodeMNImage image = (CodeMNImage) detected.get();
        System.out.println("errorCode " + image.errorCode + ", faces " + image.faces.size());
        for (MNFace face : image.faces) {
            // A face with null features is printed as 0 bytes.
            System.out.println("face " + face.faceRect.toShortString() + " angles " + Arrays.toString(face.eulerAngles)
                    + " feature " + (face.features == null ? 0 : face.features.length) + " bytes");
        }

        // Started before any request and stopped in finally, so it is also stopped on the early
        // returns below and when a request throws.
        FaceService service = FaceService.start(appId);
        try {
            AtomicReference<String> personId = new AtomicReference<>();
            // Stays null until a callback runs; onSuccess stores the registered id, and Printer
            // stores an empty string on error.
            MNRequest.register(appId, Collections.<MNImage>singletonList(image), new Printer<RegisterResultBean>(personId) {
                @Override
                public void onSuccess(RegisterResultBean result) {
                    System.out.println("registered person " + result.getData().getPersonId());
                    personId.set(result.getData().getPersonId());
                }
            });
            // An empty id is Printer's error signal, so the compare step is skipped.
            await(personId);
            if (personId.get().isEmpty()) return;
            AtomicReference<String> done = new AtomicReference<>();
            // Compares the PNG file itself, not the detected image object, with the person just
            // registered.
            MNRequest.comparePersonWithImgFile(appId, photo, personId.get(), new Printer<CompareResultBean>(done) {
                @Override
                public void onSuccess(CompareResultBean result) {
                    System.out.println("compare score " + result.getData().getScore());
                    // Any non-null value ends await; the empty string here only marks that the
                    // compare finished.
                    done.set("");
                }
            });
            await(done);
        } finally {
            service.stop();
        }
    }

    /** A bright face with dark eyes and mouth on a dark background, with a little noise. */
    private static void drawPhoto(File file) throws Exception {
        // A 480x640 picture: the face is 300x400 at 90..390 by 120..520, the two eyes are 30x48
        // boxes at x 180 and 270, and the mouth is a 90x24 box.
        Bitmap bitmap = Bitmap.createBitmap(480, 640, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.rgb(40, 40, 40));
        Paint paint = new Paint();
        paint.setColor(Color.rgb(180, 180, 180));
        canvas.drawRect(90, 120, 390, 520, paint);
        paint.setColor(Color.rgb(60, 60, 60));
        canvas.drawRect(180, 238, 210, 286, paint);
        canvas.drawRect(270, 238, 300, 286, paint);
        canvas.drawRect(195, 396, 285, 420, paint);
        int[] pixels = new int[480 * 640];
        bitmap.getPixels(pixels, 0, 480, 0, 0, 480, 640);
        Random random = new Random(1);
        for (int i = 0; i < pixels.length; i++) {
            // Reads the blue byte, which equals the brightness because every drawn colour is grey,
            // then adds noise of -6..+6 and clamps to 0..255; for example 180 with nextInt 12
            // gives 186. The fixed seed gives the same picture on every run.
            int v = Math.max(0, Math.min(255, (pixels[i] & 0xFF) + random.nextInt(13) - 6));
            pixels[i] = Color.rgb(v, v, v);
        }
        bitmap.setPixels(pixels, 0, 480, 0, 0, 480, 640);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Runs the main looper, where the SDK answers, until the reference is set. */
    private static void await(AtomicReference<String> result) throws InterruptedException {
        // Gives up after 1000 rounds, about ten seconds of sleep, and leaves the reference unset
        // in that case.
        for (int i = 0; i < 1000 && result.get() == null; i++) {
            // Runs the tasks queued on the main looper, where the SDK's callbacks are posted.
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /**
     * Base for the request callbacks: both error kinds print the code and message and set an empty
     * string, so await ends and the caller sees a failed step; subclasses supply only onSuccess.
     */
    private abstract static class Printer<T> implements OnResultCallback<T> {
        private final AtomicReference<String> result;

        Printer(AtomicReference<String> result) {
            this.result = result;
        }

        @Override
        public void onNetWorkError(int code, String message) {
            System.out.println("network error " + code + ": " + message);
            result.set("");
        }

        @Override
        public void onServerError(int code, String message) {
            System.out.println("server error " + code + ": " + message);
            result.set("");
        }
    }
}
