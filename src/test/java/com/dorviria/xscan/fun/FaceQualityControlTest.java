package com.dorviria.xscan.fun;

import com.dorviria.xscan.Faces;
import com.dorviria.xscan.MNScanner;
import com.dorviria.xscan.bean.MNFace;
import com.immomo.cvcenter.CVCenter;
import com.momocv.MMFrame;
import com.momocv.videoprocessor.VideoInfo;
import com.momocv.videoprocessor.VideoProcessor;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FaceQualityControlTest {

    private static final int SIZE = 320;
    private final FaceQualityControl control = new FaceQualityControl();
    private final FaceQualityControl.Config loose = new FaceQualityControl.Config();
    private VideoProcessor processor;
    private MMFrame frame;
    private List<MNFace> faces;

    @Before
    public void setUp() {
        MNScanner.getInstance().init(RuntimeEnvironment.getApplication(), "test-app");
        MNScanner.getInstance().prepareResource(null);
        processor = (VideoProcessor) CVCenter.getInstance().syncNewDetector(1);
    }

    /** Runs the quality check on the frame's face and answers the face's error bits. */
    private int bits(byte[] data, FaceQualityControl.Config config) {
        frame = FaceDetector.Util.getMMFrame(data, 17, SIZE, SIZE, SIZE);
        VideoInfo info = new VideoInfo();
        processor.ProcessFrame(frame, FaceDetector.Util.getVideoProcessParams(0, 0, false, false), info);
        faces = new ArrayList<>();
        FaceDetector.Util.dealFaceInfo(info, faces);
        assertEquals(0, control.faceQualityDetect(frame, config, faces));
        return faces.get(0).mFaceErrorCode;
    }

    private static Faces.Face face() {
        return new Faces.Face(100, 100, 220, 220);
    }

    @Test
    public void eachQualityProblemSetsItsBit() {
        FaceQualityControl.Config strict = new FaceQualityControl.Config();
        strict.isStrict = true;
        assertEquals(0, bits(Faces.nv21(SIZE, SIZE, face()), loose));
        assertEquals(0x40000, bits(Faces.nv21(SIZE, SIZE, face().skin(90, 10).mouthOpen()), loose));
        assertEquals(0x20000, bits(Faces.nv21(SIZE, SIZE, face().skin(240, 150)), loose));
        assertEquals(0x80, bits(Faces.nv21(SIZE, SIZE, face().skin(180, 180).eyesClosed()), loose));
        assertEquals(0x400, bits(Faces.nv21(SIZE, SIZE, face().eyesClosed().shift(0.34f, 0)), loose));
        // a smooth face is blurred; a large one blurs in motion too
        assertEquals(0x20, bits(Faces.nv21(Faces.draw(SIZE, SIZE, false, face())), loose));
        assertEquals(0x20 | 0x10000, bits(Faces.nv21(Faces.draw(SIZE, SIZE, false, new Faces.Face(60, 60, 260, 260))), loose));

        byte[] spot = Faces.nv21(SIZE, SIZE, face());
        paint(spot, 150, 150, 190, 190, 255);
        assertEquals(0x10, bits(spot, loose));
        byte[] covered = Faces.nv21(SIZE, SIZE, face().skin(220, 60));
        paint(covered, 100, 148, 220, 220, 100);
        assertEquals(0x800 | 0x100000, bits(covered, strict));
    }

    private static void paint(byte[] data, int l, int t, int r, int b, int value) {
        for (int y = t; y < b; y++) {
            for (int x = l; x < r; x++) data[y * SIZE + x] = (byte) value;
        }
    }

    @Test
    public void stillFramesAreFlaggedUntilEnoughLiveFramesFollow() {
        FaceQualityControl.Config live = new FaceQualityControl.Config();
        live.liveDetect = true;
        byte[] still = Faces.nv21(SIZE, SIZE, face());
        assertEquals(0, bits(still, live));
        for (int i = 0; i < 4; i++) assertEquals(0x4000, bits(still, live));
        // four still frames counted, one live frame leaves three: still flagged
        assertEquals(0x4000, bits(Faces.nv21(SIZE, SIZE, face()), live));
        assertEquals(0, bits(Faces.nv21(SIZE, SIZE, face()), live));
    }

    @Test
    public void strictModeNeedsAHigherScore() {
        FaceQualityControl.Config strict = new FaceQualityControl.Config();
        strict.isStrict = true;
        assertEquals(0, bits(Faces.nv21(SIZE, SIZE, face()), strict));
        assertEquals(0x400 | 0x100000, bits(Faces.nv21(SIZE, SIZE, face().eyesClosed().shift(0.34f, 0)), strict));
    }

    @Test
    public void facesWithoutInputsAreFlaggedOrRefused() {
        bits(Faces.nv21(SIZE, SIZE, face()), loose);
        MNFace face = faces.get(0);
        face.mFaceErrorCode = 0;
        face.eulerAngles = null;
        assertEquals(0, control.faceQualityDetect(frame, loose, faces));
        assertEquals(0x1, face.mFaceErrorCode);

        assertEquals(FaceQualityControl.ERROR_NO_FACE_OR_NO_PARAMS, control.faceQualityDetect(frame, loose, new ArrayList<MNFace>()));
        MNScanner.getInstance().init(RuntimeEnvironment.getApplication(), "");
        assertEquals(FaceQualityControl.ERROR_MODEL_NOT_READY, new FaceQualityControl().faceQualityDetect(frame, loose, faces));
    }
}
