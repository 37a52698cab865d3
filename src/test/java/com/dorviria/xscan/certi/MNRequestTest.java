/*
 * Runs MNRequest calls against a local stub FaceService, started once for the class, and feeds
 * them faces that FaceDetector finds in synthetic photos. The Result helper records which
 * OnResultCallback method fired and with what code. Its await runs the main looper until a
 * callback arrives, so several requests can be started together and checked afterwards. Most tests
 * build on register and createSet against the same service. The last tests reach the private reply
 * handler and RequestUtils directly, to check how replies and HTTP errors become SDK codes and on
 * which thread onError runs.
 */
package com.dorviria.xscan.certi;

import android.os.Looper;

import com.dorviria.xscan.Faces;
import com.dorviria.xscan.MNScanner;
import com.dorviria.xscan.bean.CodeMNImage;
import com.dorviria.xscan.bean.MNImage;
import com.dorviria.xscan.certi.bean.CompareResultBean;
import com.dorviria.xscan.certi.bean.CreateSetResultBean;
import com.dorviria.xscan.certi.bean.MatchNResultBean;
import com.dorviria.xscan.certi.bean.RegisterResultBean;
import com.dorviria.xscan.certi.bean.ResultBean;
import com.dorviria.xscan.certi.bean.UploadResultBean;
import com.dorviria.xscan.fun.FaceDetector;
import com.dorviria.xscan.net.RequestUtils;
import com.dorviria.xscan.net.http.callback.AbstractCallback;
import com.dorviria.xscan.net.http.callback.DefaultCallback;
import com.dorviria.xscan.net.http.callback.OnResultCallback;
import com.dorviria.xscan.utils.Utils;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import stubs.FaceService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MNRequestTest {

    private static final String APP = "test-app";
    /**
     * One instance is started and shared by all tests, so persons and sets registered in one test
     * stay on the service for the others.
     */
    private static FaceService service;

    private File photoA, photoB;

    /** What reached an OnResultCallback: "success", "network" or "server", with the code. */
    private static class Result<T> implements OnResultCallback<T> {
        volatile String kind;
        volatile int code;
        volatile T value;

        public void onSuccess(T t) {
            value = t;
            kind = "success";
        }

        public void onNetWorkError(int c, String message) {
            code = c;
            kind = "network";
        }

        public void onServerError(int c, String message) {
            code = c;
            kind = "server";
        }

        /**
         * Fails the test if no callback fires within ten seconds. The fields are volatile because
         * the callback can run on another thread.
         */
        Result<T> await() throws Exception {
            assertTrue(Faces.await(10000, () -> kind != null));
            return this;
        }
    }

    @Before
    public void setUp() throws IOException {
        // prepareResource follows init to ready the two models, as MNScannerTest checks, before
        // any photo is detected.
        if (service == null) service = FaceService.start(APP);
        MNScanner.getInstance().init(RuntimeEnvironment.getApplication(), APP);
        MNScanner.getInstance().prepareResource(null);
        photoA = Faces.photo("a.png", 480, 640, new Faces.Face(90, 120, 390, 520));
        // photoB is the same face, moved and with an open mouth, which the tests expect to score
        // lower against photoA's person.
        photoB = Faces.photo("b.png", 480, 640, new Faces.Face(90, 120, 390, 520).shift(0.2f, 0.1f).mouthOpen());
    }

    /**
     * Returns only what a callback delivered while processBitmap ran. If onError fires instead, or
     * the listener runs later, the result is null.
     */
    private static CodeMNImage detect(File photo) {
        CodeMNImage[] image = new CodeMNImage[1];
        new FaceDetector().processBitmap(photo.getPath(), new FaceDetector.OnBitmapDetectFinishListener() {
            public void onFinish(CodeMNImage result) {
                image[0] = result;
            }

            public void onError(String msg) {
            }
        });
        return image[0];
    }

    private String register(File photo) throws Exception {
        Result<RegisterResultBean> result = new Result<>();
        MNRequest.register(APP, Collections.<MNImage>singletonList(detect(photo)), result);
        assertEquals("success", result.await().kind);
        // Returns the person id that the service assigned.
        return result.value.getData().getPersonId();
    }

    /**
     * Encodes one detected photo as a post message in Base64, the form taken by the ImgMsg and
     * IMG_FEATURE calls.
     */
    private static String imgMsg(File photo) {
        return Utils.byte2Base64(MNImage.generatePostPB(Collections.<MNImage>singletonList(detect(photo))));
    }

    @Test
    public void uploadsAnswerAGuidPerImage() throws Exception {
        List<MNImage> images = new ArrayList<>();
        for (File photo : Arrays.asList(photoA, photoB, photoA)) images.add(detect(photo));
        Result<UploadResultBean> base = new Result<>();
        // Three images give one base guid, and the other two are uploaded as the rest.
        MNRequest.uploadBaseImgs(images, APP, base);
        List<String> guids = base.await().value.getData().getGuids();
        assertEquals(1, guids.size());

        Result<UploadResultBean> rest = new Result<>();
        MNRequest.uploadRestImgs(APP, images, guids, rest);
        assertEquals(2, rest.await().value.getData().getGuids().size());

        Result<UploadResultBean> none = new Result<>();
        // An empty list must fail as a network error with ERROR_NETWORK.
        MNRequest.uploadBaseImgs(new ArrayList<MNImage>(), APP, none);
        none.await();
        assertEquals("network", none.kind);
        assertEquals(MNFCResultCode.ERROR_NETWORK, none.code);
    }

    @Test
    public void comparesAPersonWithTheSameFaceHigherThanAnother() throws Exception {
        String person = register(photoA);
        assertNotNull(person);

        Result<CompareResultBean> msg = new Result<>(), url = new Result<>(), same = new Result<>(), other = new Result<>();
        // The four comparisons start together and are awaited afterwards. The same face, given by
        // message, URL or file, must score above 0.9 and more than 0.3 above photoB.
        MNRequest.comparePersonWithImgMsg(APP, imgMsg(photoA), person, msg);
        MNRequest.comparePersonWithImgUrl(APP, photoA.toURI().toString(), person, url);
        MNRequest.comparePersonWithImgFile(APP, photoA, person, same);
        MNRequest.comparePersonWithImgFile(APP, photoB, person, other);
        double otherScore = other.await().value.getData().getScore();
        for (Result<CompareResultBean> result : Arrays.asList(msg, url, same)) {
            double score = result.await().value.getData().getScore();
            assertTrue(score > 0.9);
            assertTrue(score > otherScore + 0.3);
        }

        Result<CompareResultBean> unknown = new Result<>(), unreadable = new Result<>();
        // An unknown person gives ERROR_PERSON_ID_INVALID_ERROR. A URL to a missing file gives a
        // server error with ERROR_IMG_INVALID_ERROR.
        MNRequest.comparePersonWithImgFile(APP, photoA, "nobody", unknown);
        MNRequest.comparePersonWithImgUrl(APP, new File(photoA.getParent(), "missing.png").toURI().toString(), person, unreadable);
        assertEquals(MNFCResultCode.ERROR_PERSON_ID_INVALID_ERROR, unknown.await().code);
        assertEquals(MNFCResultCode.ERROR_IMG_INVALID_ERROR, unreadable.await().code);
        assertEquals("server", unreadable.kind);
    }

    @Test
    public void matchNRanksThePersonsOfASet() throws Exception {
        String personA = register(photoA);
        String personB = register(photoB);
        Result<CreateSetResultBean> set = new Result<>();
        MNRequest.createSet(APP, set);
        String setId = set.await().value.getData().getSetId();
        assertNotNull(setId);

        Result<MatchNResultBean> byFile = new Result<>(), byPerson = new Result<>(), unknownSet = new Result<>();
        // Each source kind uses only its own argument: the file for IMG_BYTE, the person id for
        // IMG_PERSONID, the message for IMG_FEATURE and the URL for IMG_URL. The float is the
        // lowest score to return, and the int caps the number of results.
        MNRequest.matchN(APP, MNRequest.IMG_BYTE, setId, 0.9f, 5, null, null, photoA, null, byFile);
        MNRequest.matchN(APP, MNRequest.IMG_PERSONID, setId, -1f, 1, null, null, null, personB, byPerson);
        MNRequest.matchN(APP, MNRequest.IMG_FEATURE, "no-set", 0f, 1, null, imgMsg(photoA), null, null, unknownSet);

        List<MatchNResultBean.DataBean.ResultsBean> ranked = byFile.await().value.getData().getResults();
        assertTrue(ranked.size() >= 1);
        for (MatchNResultBean.DataBean.ResultsBean result : ranked) {
            assertTrue(result.getScore() >= 0.9);
            // personB comes from photoB, whose face scores under the 0.9 threshold against photoA,
            // so it must not appear.
            assertTrue(!result.getPersonId().equals(personB));
        }
        assertTrue(ranked.toString(), ranked.stream().anyMatch(r -> r.getPersonId().equals(personA)));
        List<MatchNResultBean.DataBean.ResultsBean> top = byPerson.await().value.getData().getResults();
        assertEquals(1, top.size());
        assertEquals(personB, top.get(0).getPersonId());
        assertEquals(MNFCResultCode.ERROR_SET_ID_INVALID_ERROR, unknownSet.await().code);
    }

    @Test
    public void anAppIdTheServiceDoesNotServeIsRejectedOnEveryCall() throws Exception {
        // Every kind of call made with an app id unknown to the service must come back as a server
        // error with ERROR_INVALID_APPID.
        String app = "unknown-app";
        Result<UploadResultBean> upload = new Result<>();
        MNRequest.uploadBaseImgs(Collections.<MNImage>singletonList(detect(photoA)), app, upload);
        Result<RegisterResultBean> register = new Result<>();
        MNRequest.register(app, Collections.<MNImage>singletonList(detect(photoA)), register);
        Result<CompareResultBean> compare = new Result<>();
        MNRequest.comparePersonWithImgMsg(app, imgMsg(photoA), "p", compare);
        Result<CreateSetResultBean> set = new Result<>();
        MNRequest.createSet(app, set);
        Result<MatchNResultBean> match = new Result<>();
        MNRequest.matchN(app, MNRequest.IMG_URL, "s", 0f, 1, photoA.toURI().toString(), null, null, null, match);
        for (Result<?> result : Arrays.asList(upload, register, compare, set, match)) {
            result.await();
            assertEquals("server", result.kind);
            assertEquals(MNFCResultCode.ERROR_INVALID_APPID, result.code);
        }
    }

    @Test
    public void aRejectedReplyReachesOnErrorOnTheMainThread() throws Exception {
        // A throwaway server on a free local port answers any path with status 500 and no body.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        Thread[] thread = new Thread[1];
        String[] message = new String[1];
        RequestUtils.postRequest("http://127.0.0.1:" + server.getAddress().getPort() + "/", new HashMap<String, String>(),
                new DefaultCallback<Object>() {
                    @Override
                    public void onError(Call call, Exception e) {
                        message[0] = e.getMessage();
                        thread[0] = Thread.currentThread();
                    }
                });
        // onError must run on the main looper's thread, and its message must carry the status.
        assertTrue(Faces.await(10000, () -> thread[0] != null));
        server.stop(0);
        assertEquals(Looper.getMainLooper().getThread(), thread[0]);
        assertTrue(message[0], message[0].contains("500"));
    }

    @SuppressWarnings("unchecked")
    private static <T extends ResultBean> Result<T> deal(Class<T> type, String json) throws Exception {
        Class<?> dealer = Class.forName(MNRequest.class.getName() + "$ResultDealCallback");
        Constructor<?> constructor = dealer.getDeclaredConstructor(Class.class, OnResultCallback.class);
        constructor.setAccessible(true);
        Result<T> result = new Result<>();
        AbstractCallback<T> callback = (AbstractCallback<T>) constructor.newInstance(type, result);
        if (json == null) {
            callback.onError(null, new IOException("offline"));
        } else {
            callback.onSuccess(json.isEmpty() ? null : new Gson().fromJson(json, type));
        }
        return result.await();
    }

    @Test
    public void repliesMapToTheSdkCodes() throws Exception {
        // Each row holds the reply, the expected callback and the code. Traced: code 10000 with
        // data.ec 10012 gives server 3002, and an unknown code such as 10099 or an ec such as 777
        // passes through unchanged. Code 10000 without data gives 1004, and only ec 0 reaches
        // onSuccess, leaving the code at 0.
        Object[][] cases = {
                {"", "server", 1004}, {"{\"code\":10001}", "server", 1004}, {"{\"code\":10002}", "server", 1001},
                {"{\"code\":10003}", "server", 1003}, {"{\"code\":10004}", "server", 3001},
                {"{\"code\":10005}", "server", 1005}, {"{\"code\":10015}", "server", 1005},
                {"{\"code\":10099}", "server", 10099}, {"{\"code\":10000}", "server", 1004},
                {"{\"code\":10000,\"data\":{\"ec\":10012}}", "server", 3002},
                {"{\"code\":10000,\"data\":{\"ec\":10011}}", "server", 3001},
                {"{\"code\":10000,\"data\":{\"ec\":10023}}", "server", 3003},
                {"{\"code\":10000,\"data\":{\"ec\":10027}}", "server", 2010},
                {"{\"code\":10000,\"data\":{\"ec\":777}}", "server", 777},
                {"{\"code\":10000,\"data\":{\"ec\":0,\"setId\":\"s\"}}", "success", 0},
                {null, "network", 1002}};
        for (Object[] c : cases) {
            Result<CreateSetResultBean> result = deal(CreateSetResultBean.class, (String) c[0]);
            // The reply text labels the failing row.
            assertEquals(String.valueOf(c[0]), c[1], result.kind);
            assertEquals(String.valueOf(c[0]), c[2], result.code);
        }
    }
}
